/*
 * Receives the entered pay password and sends the switch request, asking to enable password-free
 * paying when the switch still shows OFF; cancelling does nothing.
 */
package com.fenvetix.dongsheng.activity.setting;

import com.fenvetix.platform.common.DialogController$DialogConfirmClick;
import com.fenvetix.platform.request.login.RegisterRequestFactory;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;

class AccountSafeActivity$2 implements DialogController$DialogConfirmClick {
    final AccountSafeActivity activity;
    AccountSafeActivity$2(AccountSafeActivity accountSafeActivity) {
        activity = accountSafeActivity;
    }

    @Override
    public final void onPasswordConfirmed(Object obj) {
        // obj is turned into the password with toString, so it must be non-null.
        RegisterRequestFactory.createSwitchPayPasswordFreeRequest(activity.paymentPasswordSwitch.switchStatus == LabelSwitch$ESwitchStatus.OFF, obj.toString()).execute(activity.responseHandler);
    }

    @Override
    public final void onPasswordCancelled() {
    }
}
