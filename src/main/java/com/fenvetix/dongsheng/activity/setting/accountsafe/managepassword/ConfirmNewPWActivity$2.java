package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * Shows the "submitting" progress text while the update request runs.
 */
class ConfirmNewPWActivity$2 extends BusinessResponseHandler {

    ConfirmNewPWActivity$2(ConfirmNewPWActivity confirmnewpwactivity, FragmentActivity fragmentactivity, String s) {
        super(fragmentactivity, s, (byte)0);
        this.activity = confirmnewpwactivity;
    }

    @Override
    public final void onSuccess(JSONObject rep) {
        super.onSuccess(rep);
        ToastUtil.showToast(this.activity.self, R.string.set_ok);
        // -1 is RESULT_OK. InputNewPWActivity passes it back, and InputCurrentPWActivity then
        // finishes too, closing the whole flow.
        this.activity.setResult(-1);
        this.activity.finish();
    }

    final ConfirmNewPWActivity activity;
}
