/*
 * Acts on the server's check of the entered login password. On success, a pending modify request
 * or a missing gesture password opens the gesture setup screen, and an existing gesture password
 * is blanked and saved, which disables the lock. On failure the switch is only resynced.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.gesturepassword;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class OpenGesturePasswordActivity$3 extends BusinessResponseHandler {
    final OpenGesturePasswordActivity activity;

    OpenGesturePasswordActivity$3(OpenGesturePasswordActivity activity, FragmentActivity fragmentActivity) {
        super(fragmentActivity, true);
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);


        // Only a click on the modify row sets this flag, so it outranks the switch state.
        if (activity.modifyRequested) {
            Intent intent = new Intent(activity.getApplicationContext(), SetGestureLockActivity.class);
            intent.setAction("com.set.gesture.settting");
            // The result triggers refreshSwitchState in onActivityResult.
            activity.startActivityForResult(intent, activity.gestureRequestCode);
            // Cleared right after launching so the next switch toggle follows the enable or
            // disable paths.
            activity.modifyRequested = false;
        } else if (!StringUtil.isNotEmpty(ApplicationEx.getInstance().session.currentUser.gesturePassword)) {
            Intent intent = new Intent(activity.getApplicationContext(), SetGestureLockActivity.class);
            intent.setAction("com.set.gesture.settting");
            activity.startActivityForResult(intent, activity.gestureRequestCode);
        } else {
            // Blanking the stored gesture password and saving the user disables the lock; the
            // refresh then shows the switch OFF.
            User user = ApplicationEx.getInstance().session.currentUser;
            user.gesturePassword = "";
            UserDao.getInstance().saveUser(user);
            activity.refreshSwitchState();
        }
    }

    @Override
    public final void onFailure(BaseException baseException) {
        super.onFailure(baseException);
        // The stored gesture password is untouched, so this flips the switch back to match it.
        activity.refreshSwitchState();
    }
}
