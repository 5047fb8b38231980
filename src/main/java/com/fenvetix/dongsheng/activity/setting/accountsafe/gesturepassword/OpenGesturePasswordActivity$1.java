/*
 * Reacts when the user flips the gesture switch: turning it either on or off opens the
 * login-password dialog, so both directions need the password first.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.gesturepassword;

import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.component.LabelSwitch$OnSwitchListener;

class OpenGesturePasswordActivity$1 implements LabelSwitch$OnSwitchListener {
    final OpenGesturePasswordActivity activity;

    OpenGesturePasswordActivity$1(OpenGesturePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSwitchChanged(LabelSwitch$ESwitchStatus status) {
        // switchListenerEnabled is false while refreshSwitchState sets the switch from code, so
        // those changes open no dialog.
        if (activity.switchListenerEnabled) {
            if (status == LabelSwitch$ESwitchStatus.ON) {
                activity.showPasswordDialog();
            }
            if (status == LabelSwitch$ESwitchStatus.OFF) {
                activity.showPasswordDialog();
            }
        }
    }
}
