/*
 * Click handler for the next button that reads the typed SMS code, shows a prompt toast when the
 * field is empty, and otherwise sends the code to be checked through submitSmsCode.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.text.TextUtils;
import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;

class ReplaceUserPhoneInput01Activity$3 implements View.OnClickListener {
    final ReplaceUserPhoneInput01Activity activity;

    ReplaceUserPhoneInput01Activity$3(ReplaceUserPhoneInput01Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String inputCode = activity.verifyCodeInput.getInputText();
        // Empty text never reaches the server.
        if (TextUtils.isEmpty(inputCode)) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.please_input_sms_code);
        } else {
            ReplaceUserPhoneInput01Activity.submitSmsCode(activity, inputCode);
        }
    }
}
