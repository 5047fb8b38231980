/*
 * Receives the result of the password dialog. A confirmed password goes to the server check, and
 * OpenGesturePasswordActivity$3 handles the reply; cancelling abandons the pending action.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.gesturepassword;

import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.platform.common.DialogController$DialogConfirmClick;

class OpenGesturePasswordActivity$2 implements DialogController$DialogConfirmClick {
    final OpenGesturePasswordActivity activity;

    OpenGesturePasswordActivity$2(OpenGesturePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordConfirmed(Object object) {
        PasswordRequest.createCheckPasswordInvalidRequest((String) object)
                .execute(new OpenGesturePasswordActivity$3(activity, activity));
    }

    @Override
    public final void onPasswordCancelled() {
        // Clearing the flag stops a later toggle from being taken as a modify, and the refresh
        // flips the switch back to the stored state.
        activity.modifyRequested = false;
        activity.refreshSwitchState();
    }
}
