/*
 * Enables the confirm screen's button once the field holds six or more characters and disables it
 * below that. For example, five characters keep it off, and the sixth turns it on with the deep
 * blue selector background.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvetix.dongsheng.R;

class ConfirmNewPWActivity$1 implements TextWatcher {
    final ConfirmNewPWActivity activity;

    ConfirmNewPWActivity$1(ConfirmNewPWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        if (str.length() >= 6) {
            activity.nextButton.setEnabled(true);
            activity.nextButton.setBackgroundResource(R.drawable.plat_btn_deep_blue_selector);
        } else {
            activity.nextButton.setEnabled(false);
        }
    }
}
