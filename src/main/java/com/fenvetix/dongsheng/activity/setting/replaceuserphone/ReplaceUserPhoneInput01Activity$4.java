/*
 * Response handler for the request that sends the SMS code. On success it sets a hint naming the
 * last four digits of the phone and starts the field's countdown. On a TradeException it shows the
 * server's message, stops the countdown and disables the next button.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class ReplaceUserPhoneInput01Activity$4 extends BusinessResponseHandler {
    final ReplaceUserPhoneInput01Activity activity;
    final String phoneNumber;

    ReplaceUserPhoneInput01Activity$4(ReplaceUserPhoneInput01Activity activity, FragmentActivity context, String loadingMessage, String phone) {
        super(context, loadingMessage, (byte)0);
        this.activity = activity;
        this.phoneNumber = phone;
    }

    @Override
    public final void onSuccess(JSONObject object) {
        super.onSuccess(object);
        // Takes the last four characters, so a number ending in 1234 puts 1234 in the hint; the
        // number must be at least four characters long.
        String content = activity.getString(R.string.phone_no_get_sms_code,
                phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()));
        activity.verifyCodeInput.setHint(content);
        activity.verifyCodeInput.startCountDown();
    }

    @Override
    public final void onFailure(BaseException ex) {
        super.onFailure(ex);
        // Failures other than TradeException get only the base handler's treatment, and the
        // countdown keeps running.
        if (ex instanceof TradeException) {
            String error = ((TradeException) ex).getErrorMessage();
            if (!StringUtil.isEmpty(error)) {
                ToastUtil.showToast(activity.getApplicationContext(), error);
            }
            activity.verifyCodeInput.stopCountDown();
            activity.nextButton.setEnabled(false);
        }
    }
}
