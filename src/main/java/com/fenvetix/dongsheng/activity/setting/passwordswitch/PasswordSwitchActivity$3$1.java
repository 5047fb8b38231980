/*
 * Handles the reply to the request that saves the new no-password settings, which is the last step
 * after the password check succeeds.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class PasswordSwitchActivity$3$1 extends BusinessResponseHandler {
    final PasswordSwitchActivity$3 parentHandler;
    PasswordSwitchActivity$3$1(PasswordSwitchActivity$3 parent, FragmentActivity activity, String message) {
        super(activity, message, (byte) 0);
        parentHandler = parent;
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        User user = ApplicationEx.getInstance().session.currentUser;
        // The session user is updated from the activity's current choices only after the server
        // accepts them, and is then persisted so the next initData reads them; with the switch
        // off, selectedAmount was already set to zero.
        user.noPasswordEnabled = parentHandler.owner.switchOn;
        user.noPasswordAmount = parentHandler.owner.selectedAmount;
        UserDao.getInstance().saveUser(user);
        // The keyboard left by the password dialog is hidden before the screen closes.
        parentHandler.owner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        parentHandler.owner.finish();
    }

    @Override
    public final void onFailure(BaseException exception) {
        super.onFailure(exception);
        // Only trade errors with a non-empty message are shown, as a toast, and the activity stays
        // open so the user can retry.
        if(exception instanceof TradeException) {
            String message = ((TradeException)exception).getErrorMessage();
            if(!StringUtil.isEmpty(message)) {
                ToastUtil.showToast(parentHandler.owner.getApplicationContext(), message);
            }
        }

    }
}
