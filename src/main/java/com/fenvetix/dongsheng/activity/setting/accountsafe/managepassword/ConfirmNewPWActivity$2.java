/*
 * Reply handler for the password update request sent from ConfirmNewPWActivity. Only success is
 * overridden, which toasts and closes the screen, so failures get the base handler's default
 * handling.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class ConfirmNewPWActivity$2 extends BusinessResponseHandler {

    ConfirmNewPWActivity$2(ConfirmNewPWActivity activity, FragmentActivity fragmentActivity, String progressText) {
        super(fragmentActivity, progressText, (byte)0);
        this.activity = activity;
    }

    @Override
    public final void onSuccess(JSONObject rep) {
        super.onSuccess(rep);
        // Uses self, the activity reference set in initData, as the toast context.
        ToastUtil.showToast(this.activity.self, R.string.set_ok);
        // InputNewPWActivity passes RESULT_OK back, and InputCurrentPWActivity then finishes too,
        // closing the whole flow.
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

    /**
     * Set in the constructor before any reply arrives; onSuccess uses it to reach the screen.
     */
    final ConfirmNewPWActivity activity;
}
