/*
 * Balance query screen. A swipe starts when the screen opens, and onCardRead keeps the card, shows
 * its masked number and reveals the PIN field. The guide button then sends the query with a PIN
 * block built from the six-digit PIN and the card number. A successful answer opens
 * YuEChaXunResultActivity with the response and closes this screen. Other swipe events only update
 * the prompt, and onDestroy stops any swipe still running.
 */
package com.fenvetix.dongsheng.activity.business.yuechaxun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.yuechaxun.YuEChaXunBean;
import com.fenvetix.dongsheng.bll.business.yuechaxun.YuEChaXunRequest;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;
import com.fenvetix.platform.swiper.SwipeLauncher;
import com.fenvetix.platform.swiper.SwipeListener;

import org.json.JSONObject;

/**
 * 余额查询：刷卡，在手机上输入密码，查询后打开结果页
 */
public class YuEChaXunActivity extends AppBaseActivity implements SwipeListener {

    private TextView promptView;
    private EditText pinEdit;
    private Button queryButton;
    /**
     * Null until a card is read.
     */
    private CardInfo cardInfo;
    private SwipeDefine.SwipeCardType cardType;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_yuechaxun);
        navigationBar.setTitle(R.string.yu_e_cha_xun_title);
        promptView = (TextView) findViewById(R.id.yuechaxun_prompt);
        pinEdit = (EditText) findViewById(R.id.yuechaxun_pin_edit);
        queryButton = (Button) findViewById(R.id.id_common_guide_button);
        queryButton.setText(R.string.yu_e_cha_xun_query);
        queryButton.setOnClickListener(this);
        // BaseActivity.onCreate在initData之后取消进行中的刷卡，刷卡在其后开始
        queryButton.post(new Runnable() {
            @Override
            public void run() {
                SwipeLauncher.getInstance().startSwipe(YuEChaXunActivity.this, YuEChaXunActivity.this);
            }
        });
    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() != R.id.id_common_guide_button) {
            return;
        }
        // With no card yet, the button retries the swipe instead of querying.
        if (cardInfo == null) {
            SwipeLauncher.getInstance().startSwipe(this, this);
            return;
        }
        String pin = pinEdit.getText().toString();
        // Exactly six digits, no more and no fewer.
        if (!pin.matches("\\d{6}")) {
            ToastUtil.showToast(this, getString(R.string.plat_swipe_input_password_hint));
            return;
        }
        // IC cards send "1" and "051"; every other card type sends "0" and "021".
        String cardTypeCode = cardType == SwipeDefine.SwipeCardType.IC_CARD ? "1" : "0";
        String posemc = cardType == SwipeDefine.SwipeCardType.IC_CARD ? "051" : "021";
        YuEChaXunRequest.createQueryBalanceRequest(cardInfo.track3, pinBlock(pin, cardInfo.pan),
                cardInfo.random, cardInfo.ksn, cardTypeCode, cardInfo.track2, cardInfo.icc55,
                posemc, cardInfo.cardSn, cardInfo.pan, "01")
                .execute(new BusinessResponseHandler(this, true) {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        super.onSuccess(responseObject);
                        Intent intent = new Intent(YuEChaXunActivity.this, YuEChaXunResultActivity.class);
                        // The whole response reaches the result page as a YuEChaXunBean built from
                        // its JSON text.
                        intent.putExtra("data", new YuEChaXunBean(responseObject.toString()));
                        startActivity(intent);
                        // Closing this screen means going back from the result page skips the
                        // query form.
                        finish();
                    }
                });
    }

    /**
     * ISO 9564 格式0的PIN块：PIN域与卡号域（卡号去掉校验位的后12位）异或，16位十六进制
     */
    static String pinBlock(String pin, String pan) {
        // Example: PIN 123456 and card 1234567890123456 give PIN field 06123456FFFFFFFF and card
        // field 0000456789012345, which XOR to 0612713176FEDCBA.
        StringBuilder pinField = new StringBuilder("0" + pin.length() + pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        // The card number needs at least 13 digits, or substring throws.
        String digits = pan.substring(0, pan.length() - 1);
        String panField = "0000" + digits.substring(digits.length() - 12);
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Both fields are read as hex, so each F of the PIN padding XORs as 15 with the card
            // digit.
            int value = Character.digit(pinField.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16);
            block.append(Character.toUpperCase(Character.forDigit(value, 16)));
        }
        return block.toString();
    }

    @Override
    public void onSwipeStart() {
        promptView.setText(R.string.plat_swipe_please_swipe);
    }

    @Override
    public void onSwipeEnd() {
    }

    @Override
    public void onCardRead(CardInfo card, SwipeDefine.SwipeCardType type) {
        cardInfo = card;
        cardType = type;
        String pan = card.pan;
        // Shows the first 6 and last 4 digits with six asterisks between, whatever the number's
        // length.
        promptView.setText(pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
        pinEdit.setVisibility(View.VISIBLE);
        pinEdit.requestFocus();
    }

    @Override
    public void onError(String message) {
        ToastUtil.showToast(this, message);
        promptView.setText(R.string.plat_swipe_prompt_swipe_error_hint);
    }

    @Override
    public void onResponse(boolean success, JSONObject jsonObject) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        promptView.setText(R.string.plat_swipe_prompt_communication_error_hint);
    }

    @Override
    public void onCancelled(SwipeLauncher.CancelMode cancelMode) {
        if (cancelMode == SwipeLauncher.CancelMode.SET_SWIPE) {
            promptView.setText(R.string.plat_select_swipe);
        } else {
            promptView.setText(R.string.plat_swipe_cancel);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the swipe this screen started before the activity is torn down.
        SwipeLauncher.getInstance().stopSwipe();
        super.onDestroy();
    }
}
