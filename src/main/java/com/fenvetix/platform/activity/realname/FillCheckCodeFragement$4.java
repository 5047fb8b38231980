/*
 * Handles the reply to the real-name verification request. Success marks the session user as
 * authenticated, shows a toast and returns a small JSON string through ActivityResult. Failure
 * shows a toast, opens ErrorShowActivity and finishes the hosting activity.
 */
package com.fenvetix.platform.activity.realname;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ActivityResult;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class FillCheckCodeFragement$4 extends BusinessResponseHandler {
    final FillCheckCodeFragement fillCheckCodeFragement;

    FillCheckCodeFragement$4(final FillCheckCodeFragement fragement
                             , final FragmentActivity activity
                             , final String message) {
        super(activity, message, (byte) 0);
        this.fillCheckCodeFragement = fragement;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        super.onSuccess(result);
        
        // Updates the shared session user, so any later read of realNameAuthenticated sees true.
        ApplicationEx.getInstance().session.currentUser.realNameAuthenticated = true;
        ToastUtil.showToast(this.fillCheckCodeFragement.getActivity(), "认证成功");

        JSONObject verifyResult = new JSONObject();

        // put only throws for a null key or a non-finite number, and neither can happen with these
        // constant strings.
        try {
            verifyResult.put("verify", "verify ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned text is the JSON object whose verify key holds verify ok.
        ActivityResult.returnResult(this.fillCheckCodeFragement.getActivity(), verifyResult.toString());
    }
    
    @Override
    public final void onFailure(BaseException exception) {
        // This override does not call super.onFailure, so a failure leads only to this toast and
        // the error page.
        ToastUtil.showToast(this.fillCheckCodeFragement.getActivity(), "认证失败");
        this.fillCheckCodeFragement.startActivity(new Intent(this.fillCheckCodeFragement.getActivity(), ErrorShowActivity.class));
        // Finishing the hosting activity leaves the error page in its place.
        this.fillCheckCodeFragement.getActivity().finish();
    }
}
