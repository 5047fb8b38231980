/*
 * Handles the reply to the password check and, on success, sends the settings change with the same
 * password, so the save request is made only once the password is accepted. It reads and adjusts
 * the owning activity's switchOn and selectedAmount fields, which the switch and seek bar
 * listeners keep current.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.common.LoginOut;
import com.fenvetix.dongsheng.bll.business.settings.PasswordSwitch.PasswordSwitchRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class PasswordSwitchActivity$3 extends BusinessResponseHandler {
    final PasswordSwitchActivity owner;
    final String password;

    PasswordSwitchActivity$3(PasswordSwitchActivity activity, FragmentActivity fragmentActivity, String password) {
        super(fragmentActivity, true);
        owner = activity;
        this.password = password;
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        super.onSuccess(jSONObject);
        // The server gets the flag and the amount as strings: switch on with 500 gives "1" and
        // "500", and switch off gives "0" and "0".
        int noPasswordEnabled = owner.switchOn ? 1 : 0;
        if (!owner.switchOn) {
            owner.selectedAmount = 0;
        }
        PasswordSwitchRequest.createNoPasswordPayRequest(String.valueOf(noPasswordEnabled), String.valueOf(owner.selectedAmount), password).execute(new PasswordSwitchActivity$3$1(this, owner, "提交中..."));
    }

    @Override
    public final void onFailure(BaseException baseException) {
        super.onFailure(baseException);
        if (baseException instanceof TradeException) {
            String message = ((TradeException) baseException).getErrorMessage();
            TradeException tradeException = (TradeException) baseException;
            if (!StringUtil.isEmpty(message)) {
                // Each listed error code gets its own response: a logout dialog, the password
                // prompt again with the server's text, or a plain message dialog for any other
                // code.
                if ("C40010".equals(tradeException.errorCode) || "C40011".equals(tradeException.errorCode))
                    new LoginOut().showLogoutDialog(owner, message, owner.getApplicationContext().getString(R.string.button_cancel), owner.getApplicationContext().getString(R.string.button_exit_logout));
                else if ("C40009".equals(tradeException.errorCode)) owner.promptPassword(message);
                else DialogController.getInstance().showMessageDialog(owner, message);
            }
        }
    }
}
