/*
 * Click handler for the countdown button that ties the verification-code field to the next button
 * through a NextStepTextWatcherControl, then asks the server to text a code to the signed-in
 * user's current mobile number.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.view.View;

import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.common.NextStepTextWatcherControl;

import java.util.HashMap;

class ReplaceUserPhoneInput01Activity$2 implements View.OnClickListener {
    final ReplaceUserPhoneInput01Activity activity;

    ReplaceUserPhoneInput01Activity$2(ReplaceUserPhoneInput01Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HashMap inputMap = new HashMap();
        inputMap.put(activity.verifyCodeInput.inputEdit, 6);
        new NextStepTextWatcherControl(inputMap, activity.nextButton);

        // The number comes from the session rather than from any input, so the code goes to the
        // phone already on the account.
        String phoneNum = ApplicationEx.getInstance().session.currentUser.mobileNumber;
        ReplaceUserPhoneInput01Activity.requestSmsCode(activity, phoneNum);
    }
}
