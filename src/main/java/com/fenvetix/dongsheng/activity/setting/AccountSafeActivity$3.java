/*
 * Handles the reply to the switch request. On success it sets the stored user's noPasswordEnabled
 * to the opposite of what the switch showed, saves the user and redraws the switch. onFinish
 * closes the progress dialog whenever the base handler finishes the request.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;

import org.json.JSONObject;

class AccountSafeActivity$3 extends BusinessResponseHandler {
    final AccountSafeActivity activity;
    AccountSafeActivity$3(AccountSafeActivity accountSafeActivity, FragmentActivity fragmentActivity) {
        super(fragmentActivity, true);
        activity = accountSafeActivity;
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        DialogController.getInstance().dismiss();
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        super.onSuccess(jSONObject);
        boolean isOn;
        // The switch still shows the old state here, so OFF means the request enabled the feature;
        // for example, OFF gives isOn true and the switch is redrawn ON.
        if (activity.paymentPasswordSwitch.switchStatus == LabelSwitch$ESwitchStatus.OFF) {
            isOn = true;
        } else {
            isOn = false;
        }
        User user = ApplicationEx.getInstance().session.currentUser;
        user.noPasswordEnabled = isOn;
        UserDao.getInstance().saveUser(user);
        AccountSafeActivity.refreshPayPwdSwitch(activity, isOn);
    }
}
