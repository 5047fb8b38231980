/*
 * Handles the reply to a check code send request and tells the fragment's checkCodeSender whether
 * sending worked. On success the returned Sid is saved in the shared card info bean.
 */
package com.fenvetix.platform.activity.realname;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class FillCheckCodeFragement$3 extends BusinessResponseHandler {
    final FillCheckCodeFragement fillCheckCodeFragement;

    FillCheckCodeFragement$3(final FillCheckCodeFragement fragement
                             , final FragmentActivity activity
                             , final String message) {
        super(activity, message, (byte) 0);
        this.fillCheckCodeFragement = fragement;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        super.onSuccess(result);
        final String sid = result.optString("Sid");
        // A missing Sid is stored as an empty string, because optString with no default returns
        // that rather than null.
        this.fillCheckCodeFragement.bankCardInfo.sid = sid;
        this.fillCheckCodeFragement.checkCodeSender.onSendSuccess();
    }

    @Override
    public final void onFailure(BaseException exception) {
        super.onFailure(exception);
        // The base failure handling runs first, and only then is the sender told the send failed.
        this.fillCheckCodeFragement.checkCodeSender.onSendFailed();
    }
}
