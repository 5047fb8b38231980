/*
 * Tests the wallet tab of the main screen against the backend's per-login wallet and avatar
 * records. Before each test the screen starts and the preference keys holding the two query
 * intervals and the avatar time are removed, so the first opening of the tab queries. Tests then
 * edit the wallet record, reopen the tab and read the views' texts. They also tap rows to check
 * which screen each launches, according to the session's pay-password and security-question flags.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.PopupWindow;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.jiaoyijilu.JiaoYiChooseActivity;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.dongsheng.activity.setting.UserPhotoSetting;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.activity.paypwd.PayPwdSetActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdSetQuestionActivity;
import com.fenvetix.platform.activity.realname.RealnameActivity;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet tab: its summary (at most once per 20 s, retried by a tap), the avatar, and the rows
 * behind the pay-password gate.
 */
public class QianBaoFragmentTest extends TabsTestBase {
    /**
     * The backend's wallet record for the logged-in user; changes to it show up in the tab's next
     * summary query.
     */
    private JSONObject wallet;

    @Before
    public void walletNotFetchedYet() throws Exception {
        wallet = backend.state("tabs").getJSONObject("wallet").getJSONObject(LOGIN);
        startMain();
        // With these removed, the tab behaves as if it had never fetched: no interval is running
        // and no avatar time is known.
        LklPreferences.getInstance().remove("UserInfoIntervalTime");
        LklPreferences.getInstance().remove("AvatarIntervalTime");
        LklPreferences.getInstance().remove("CreateTime");
    }

    /**
     * Returns the combined text of a view; the expected strings below end with a bar, which is how
     * texts() ends each text.
     */
    private String text(int id) {
        return texts(main.findViewById(id));
    }

    /** Waits until the tab's avatar query and download have ended. */
    private void avatarLoaded() throws Exception {
        // The avatar is done when the stored CreateTime equals the server's and a bitmap is saved
        // under the login; waiting for requests to end then keeps late answers out of the
        // following steps.
        String current = backend.state("tabs").getJSONObject("avatars").getJSONObject(LOGIN).getString("CreateTime");
        idleUntil(() -> current.equals(LklPreferences.getInstance().getString("CreateTime"))
                && ImageUtil.loadBitmap(main, LOGIN) != null);
        idleUntilRequestsEnd();
    }

    private void reopenWallet() {
        // Removing the interval key lets the next opening query again instead of waiting out the
        // 20 s.
        LklPreferences.getInstance().remove("UserInfoIntervalTime");
        showTab(R.id.tab1);
        showTab(R.id.tab2);
    }

    @Test
    public void summaryShowsNameBalanceCountsAndAvatarAndRetriesAFailedQuery() throws Exception {
        showTab(R.id.tab2);
        idleUntil(() -> text(R.id.id_money).equals("余额：128.50 元|"));
        assertEquals("张三|", text(R.id.id_user_name));
        assertTrue(text(R.id.id_my_cards).contains("2 张") && text(R.id.id_hongbao).contains("0 个"));
        idleUntil(() -> ImageUtil.loadBitmap(main, LOGIN) != null);
        // The stored CreateTime is the one from the backend's avatar record.
        assertEquals("20261201093000000", LklPreferences.getInstance().getString("CreateTime"));

        // Within 20 s the tab asks again for nothing.
        int queries = requests("wallet/walletInfoQry.do");
        showTab(R.id.tab1);
        showTab(R.id.tab2);
        idleFor(200);
        assertEquals(queries, requests("wallet/walletInfoQry.do"));

        // An answer without WalletBalance turns the money text into the failure-and-retry text; a
        // tap on it queries again without waiting for the interval.
        wallet.remove("WalletBalance");
        reopenWallet();
        idleUntil(() -> text(R.id.id_money).equals("查询余额失败,点击重试|"));
        wallet.put("WalletBalance", "99.00");
        main.findViewById(R.id.id_money).performClick();
        idleUntil(() -> text(R.id.id_money).equals("余额：99.00 元|"));
    }

    @Test
    public void aPictureFromTheAlbumIsCroppedUploadedSavedAndShown() throws Exception {
        showTab(R.id.tab2);
        avatarLoaded();
        main.findViewById(R.id.id_photo).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        // Choosing the album starts a pick for result with the REQUEST_ALBUM code, and the result
        // handed back below drives the crop and upload.
        chooser.getContentView().findViewById(R.id.photo_chooser_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(UserPhotoSetting.REQUEST_ALBUM, pick.requestCode);

        File picture = new File(main.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 640 by 480 picture is cropped to the 200 by 200 bitmap checked below.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String before = backend.state("tabs").getJSONObject("avatars").getJSONObject(LOGIN).getString("CreateTime");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload gives the avatar a new CreateTime on the server; waiting for the local copy
        // to change shows that the upload answer was stored.
        idleUntil(() -> !before.equals(LklPreferences.getInstance().getString("CreateTime")));

        JSONObject avatar = backend.state("tabs").getJSONObject("avatars").getJSONObject(LOGIN);
        assertEquals(avatar.getString("CreateTime"), LklPreferences.getInstance().getString("CreateTime"));
        Bitmap saved = ImageUtil.loadBitmap(main, LOGIN);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.id_photo)).getDrawable());
    }

    @Test
    public void paymentRowsPassThePayPasswordGateFirst() throws Exception {
        // Empty card and gift lists set up the no-card and no-red-packet branches tested at the
        // end.
        wallet.put("BankCards", new JSONArray()).put("Gifts", new JSONArray());
        showTab(R.id.tab2);
        idleUntil(() -> text(R.id.id_money).startsWith("余额"));
        // The end of the avatar download closes the dialog on screen: let it end first.
        avatarLoaded();
        assertTrue(text(R.id.id_chognzhi).startsWith("充值|"));

        // Without a pay password the gated row leads to the pay-password setup screen.
        session().currentUser.hasPayPassword = false;
        main.findViewById(R.id.id_chognzhi).performClick();
        assertEquals(PayPwdSetActivity.class.getName(), target(started()));

        session().currentUser.hasPayPassword = true;
        // With a password but no security question a prompt appears, and confirming it opens the
        // question setup.
        session().currentUser.hasSecurityQuestion = false;
        main.findViewById(R.id.id_zhuanchu).performClick();
        assertTrue(dialogText(main).contains(main.getString(R.string.wallet_question_prompt)));
        press(main, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        assertEquals(PayPwdSetQuestionActivity.class.getName(), target(started()));

        session().currentUser.hasSecurityQuestion = true;
        // With both flags set, each row's id name is resolved at run time and the title of its web
        // screen is checked.
        String[][] rows = {{"id_chognzhi", "充值"}, {"id_zhuanchu", "转账汇款"}, {"id_qcode", "我的二维码"}};
        for (String[] row : rows) {
            main.findViewById(main.getResources().getIdentifier(row[0], "id", main.getPackageName())).performClick();
            Intent intent = started();
            assertEquals(WebActivity.class.getName(), target(intent));
            assertEquals(row[1], intent.getStringExtra("BUSINESS_TITLE_KEY"));
        }
        main.findViewById(R.id.id_record).performClick();
        assertEquals(JiaoYiChooseActivity.class.getName(), target(started()));

        // No card: binding one; no red packet: a toast.
        main.findViewById(R.id.id_my_cards).performClick();
        assertEquals(RealnameActivity.class.getName(), target(started()));
        main.findViewById(R.id.id_hongbao).performClick();
        assertEquals("您还没有红包", ShadowToast.getTextOfLatestToast());

        // One card and one gift change both rows to open their business screens once the tab has
        // reloaded.
        wallet.put("BankCards", new JSONArray().put("6222020000005678")).put("Gifts", new JSONArray().put("G1"));
        reopenWallet();
        idleUntil(() -> text(R.id.id_hongbao).contains("1 个"));
        main.findViewById(R.id.id_my_cards).performClick();
        assertEquals("我的银行卡", started().getStringExtra("BUSINESS_TITLE_KEY"));
        main.findViewById(R.id.id_hongbao).performClick();
        assertEquals("红包", started().getStringExtra("BUSINESS_TITLE_KEY"));
    }
}
