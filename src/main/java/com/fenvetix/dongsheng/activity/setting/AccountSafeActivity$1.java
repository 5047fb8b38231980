/*
 * Click handler for the pay-password-free switch. Before any toggle it requires both a pay
 * password and a security question, sending the user to set whichever is missing. Only then does
 * it ask for the pay password, with a prompt that matches the direction of the change. The
 * confirmation goes to AccountSafeActivity.confirmCallback.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.paypwd.PayPwdProcess;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;

class AccountSafeActivity$1 implements View.OnClickListener {
    final AccountSafeActivity activity;
    AccountSafeActivity$1(AccountSafeActivity accountSafeActivity) {
        activity = accountSafeActivity;
    }

    @Override
    public void onClick(View view) {
        boolean canSwitch;
        // turnOn starts true and becomes false unless the switch reads OFF, so tapping an OFF
        // switch asks to enable and any other status asks to disable.
        boolean turnOn = true;
        if (ApplicationEx.getInstance().session.currentUser.hasPayPassword) {
            if (ApplicationEx.getInstance().session.currentUser.hasSecurityQuestion) {
                canSwitch = true;
            } else {
                PayPwdProcess.promptSetSecurityQuestion(activity, activity.getString(R.string.wallet_question_prompt));
                canSwitch = false;
            }
        } else {
            PayPwdProcess.startSetPayPassword(activity);
            canSwitch = false;
        }
        if (canSwitch) {
            if (activity.paymentPasswordSwitch.switchStatus != LabelSwitch$ESwitchStatus.OFF) {
                turnOn = false;
            }
            PayPwdProcess.showPayPasswordDialog(
                    activity, null, activity.getString(turnOn ? R.string.plat_set_pay_input_password_notice_on : R.string.plat_set_pay_input_password_notice_off),
                    false, activity.confirmCallback);
        }
    }
}
