/*
 * Runs the balance inquiry through the card reader that WebTestBase provides. swipeAndQuery()
 * builds YuEChaXunActivity and chooses a reader, then swipeAndType() waits for a swipe command,
 * swipes a card, types the PIN and presses the shared confirm button. A successful query finishes
 * the activity and starts YuEChaXunResultActivity with a YuEChaXunBean, while a wrong PIN only
 * shows a toast. The result screen is also built straight from a bean to check its card view and
 * quick-pay link. The last test sends ZhuanZhangHuiKuanData's mobile check request into a
 * RecordingHandler and reads its result or failure.
 */
package com.fenvetix.dongsheng.activity.business.yuechaxun;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.yuechaxun.YuEChaXunBean;
import com.fenvetix.dongsheng.bll.business.zhuanzhanghuikuan.ZhuanZhangHuiKuanData;
import com.fenvetix.platform.activity.WebTestBase;
import com.fenvetix.platform.activity.realname.RealnameActivity;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.testing.RecordingHandler;
import com.fenvetix.ui.component.LoadImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance inquiry of a swiped card (PIN typed on the phone), its result screen, and the transfer mobile check. */
public class YuEChaXunTest extends WebTestBase {
    /**
     * Replaced whenever a balance screen is built, so swipeAndType() always types into the current
     * screen.
     */
    private YuEChaXunActivity query;

    @Before
    public void swipeACard() throws Exception {
        login("13900000000");
        // Bluetooth is reported as enabled before any screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private void swipeAndQuery(String pin) throws Exception {
        query = Robolectric.buildActivity(YuEChaXunActivity.class).setup().get();
        chooseReader(query, true);
        swipeAndType(pin);
    }

    /** The reader is asked for a card: the card is swiped and the PIN typed on the balance screen. */
    private void swipeAndType(String pin) throws Exception {
        // The reader records every command it receives as text; the swipe happens only after the
        // screen has asked for one.
        idleUntil(() -> reader.received.toString().contains("SWIPE:"));
        reader.swipe("6222020200112233445", "6222020200112233445=29122010000000000", "", "2912", "", "");
        final EditText pinEdit = (EditText) query.findViewById(R.id.yuechaxun_pin_edit);
        // The PIN field becomes visible only once the swipe has been processed.
        idleUntil(() -> pinEdit.getVisibility() == View.VISIBLE);
        pinEdit.setText(pin);
        Thread.sleep(850); // the screens' click debounce: the chooser's confirm button has the same id
        query.findViewById(R.id.id_common_guide_button).performClick();
    }

    @Test
    public void swipedCardAndPinGiveTheBalance() throws Exception {
        swipeAndQuery("246810");
        // Finishing is the sign that the query succeeded and the next screen was started.
        idleUntil(query::isFinishing);
        Intent result = shadowOf(query).getNextStartedActivity();
        assertEquals(YuEChaXunResultActivity.class.getName(), result.getComponent().getClassName());
        YuEChaXunBean bean = result.getParcelableExtra("data");
        assertEquals("5230.18", bean.amount);
        // The swiped card number comes back masked to its first six and last four digits.
        assertEquals("622202******3445", bean.bankCardNo);

        // 查询其他卡: the new balance screen swipes with the chosen reader, and nothing cancels that swipe
        YuEChaXunResultActivity shown = Robolectric.buildActivity(YuEChaXunResultActivity.class, result).setup().get();
        shown.findViewById(R.id.query_another_singleTxt).performClick();
        assertTrue(shown.isFinishing());
        Intent another = shadowOf(shown).getNextStartedActivity();
        assertEquals(YuEChaXunActivity.class.getName(), another.getComponent().getClassName());
        // Built from the intent the result screen sent, and without chooseReader, so it reuses the
        // reader chosen before.
        query = Robolectric.buildActivity(YuEChaXunActivity.class, another).setup().get();
        swipeAndType("246810");
        idleUntil(query::isFinishing);
        assertEquals(YuEChaXunResultActivity.class.getName(), shadowOf(query).getNextStartedActivity().getComponent().getClassName());
        // The reader's command log is the failure message, so an unexpected CANCEL can be seen.
        assertFalse(reader.received.toString(), reader.received.toString().contains("CANCEL"));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        swipeAndQuery("123456");
        idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused PIN starts no screen.
        assertEquals(null, shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void resultScreenShowsTheCardAndItsActions() throws Exception {
        JSONObject answer = new JSONObject().put("AccountNo", "6222020200112233445").put("AccountType", "0")
                .put("BankName", "中国工商银行").put("BankCode", "0102").put("SignFlag", "1").put("Amount", "5230.18")
                .put("BankCardNo", "622202******3445");
        Intent intent = new Intent().putExtra("data", new YuEChaXunBean(answer.toString()));
        YuEChaXunResultActivity screen = Robolectric.buildActivity(YuEChaXunResultActivity.class, intent).setup().get();
        BankCardView card = (BankCardView) screen.findViewById(R.id.bank_card);
        // The balance is shown with a full-width yen sign before the amount from the answer.
        assertEquals("￥5230.18", card.balanceView.getText().toString());
        assertEquals(View.VISIBLE, card.fasterIcon.getVisibility());
        final LoadImageView logo = (LoadImageView) card.findViewById(R.id.bank_icon);
        // The bank logo loads asynchronously, so its image view is waited on.
        idleUntil(() -> logo.imageView.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.bindCard_singleTxt).performClick();
        Intent quickPay = shadowOf(screen).getNextStartedActivity();
        assertEquals(RealnameActivity.class.getName(), quickPay.getComponent().getClassName());
        // The quick-pay link passes the full AccountNo, not the masked card number, as bankNo to
        // RealnameActivity.
        assertEquals("{\"bankNo\":\"6222020200112233445\"}", quickPay.getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data"));
    }

    @Test
    public void transferMobileCheckRequestAsksTheServer() throws Exception {
        final RecordingHandler known = new RecordingHandler();
        ZhuanZhangHuiKuanData.buildMobileCheckRequest("13800000000").execute(known);
        // The handler sets ended when the request completes either way, and result or failure
        // holds the outcome.
        idleUntil(() -> known.ended);
        assertEquals("张三", ((JSONObject) known.result).getString("CustomerName"));

        final RecordingHandler unknown = new RecordingHandler();
        ZhuanZhangHuiKuanData.buildMobileCheckRequest("13700000000").execute(unknown);
        idleUntil(() -> unknown.ended);
        // An unknown number ends in a TradeException whose errorCode the handler keeps.
        assertEquals("T00001", ((TradeException) unknown.failure).errorCode);
    }
}
