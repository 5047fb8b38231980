/*
 * Reply handler for the current-password check. Success moves on to InputNewPWActivity with the
 * plain current password. Failure takes the base handling, and for a trade error carrying a
 * message and code C40010 it also offers a cancel-or-log-out alert.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class InputCurrentPWActivity$2 extends BusinessResponseHandler {

    InputCurrentPWActivity$2(InputCurrentPWActivity activity, FragmentActivity fragmentActivity) {
        super(fragmentActivity, true);
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject object) {
        super.onSuccess(object);

        Intent intent = new Intent(activity.self, InputNewPWActivity.class);
        // The plain text is forwarded: InputNewPWActivity compares against it, and
        // ConfirmNewPWActivity encrypts it for the update.
        intent.putExtra("currentPW", activity.currentPassword);
        // Request code 0 is what InputCurrentPWActivity.onActivityResult checks in order to finish
        // once the flow completes.
        activity.self.startActivityForResult(intent, 0);
    }

    @Override
    public final void onFailure(BaseException baseexception) {
        if (baseexception instanceof TradeException) {
            String error = ((TradeException) baseexception).getErrorMessage();
            // An empty message or any other code gets only the default handling; e.g. code C40010
            // with an empty message still skips the alert.
            if (StringUtil.isEmpty(error) || !"C40010".equals(((TradeException) baseexception).errorCode)) {
                super.onFailure(baseexception);
            } else {
                // super first: it lets the end of the request leave the dialog below open.
                super.onFailure(baseexception);
                DialogController.getInstance().showAlertDialog(activity.self, null, error, activity.self.getString(R.string.button_cancel), activity.self.getString(R.string.button_exit_logout), new InputCurrentPWActivity$2$1(InputCurrentPWActivity$2.this));
            }
        } else {
            super.onFailure(baseexception);
        }
    }

    final InputCurrentPWActivity activity;
}
