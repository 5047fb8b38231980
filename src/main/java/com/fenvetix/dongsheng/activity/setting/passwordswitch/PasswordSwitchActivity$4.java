/*
 * Keeps the activity's switchOn flag and its two panels in step with the switch. On shows the
 * amount picker and hides the no-password prompt, off does the reverse, and any other status
 * changes nothing.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import android.view.View;

import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.component.LabelSwitch$OnSwitchListener;

class PasswordSwitchActivity$4 implements LabelSwitch$OnSwitchListener {
    final PasswordSwitchActivity activity;

    PasswordSwitchActivity$4(PasswordSwitchActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void onSwitchChanged(LabelSwitch$ESwitchStatus switchStatus) {
        if (switchStatus == LabelSwitch$ESwitchStatus.ON) {
            // switchOn is the value that confirmExit compares with the starting state and that the
            // save request sends.
            activity.switchOn = true;
            activity.payFreeLayout.setVisibility(View.VISIBLE);
            activity.noPasswordPromptLayout.setVisibility(View.GONE);
        } else if (switchStatus == LabelSwitch$ESwitchStatus.OFF) {
            activity.switchOn = false;
            activity.payFreeLayout.setVisibility(View.GONE);
            activity.noPasswordPromptLayout.setVisibility(View.VISIBLE);
        }
    }
}
