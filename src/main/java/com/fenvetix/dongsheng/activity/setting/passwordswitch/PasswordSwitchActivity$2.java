/*
 * Receives the password typed into the confirmation dialog and starts the server check of that
 * password; an empty entry is ignored, and cancelling the dialog does nothing.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.platform.common.DialogController$DialogConfirmClick;

class PasswordSwitchActivity$2 implements DialogController$DialogConfirmClick {
    final PasswordSwitchActivity activity;

    PasswordSwitchActivity$2(PasswordSwitchActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void onPasswordConfirmed(Object obj) {
        if (!obj.toString().equals("")) {
            // The password text goes to the response handler so the later save request can send it
            // again.
            PasswordRequest.createCheckPasswordInvalidRequest(obj.toString()).execute(new PasswordSwitchActivity$3(activity, activity, obj.toString()));
        }
    }

    @Override
    public final void onPasswordCancelled() {
    }
}
