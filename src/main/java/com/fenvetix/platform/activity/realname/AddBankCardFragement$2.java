/*
 * Response handler for a bank card lookup: a successful result becomes the fragment's
 * BankCardInfoBean, and the flow then moves straight on to the real-name query.
 */
package com.fenvetix.platform.activity.realname;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.realname.BankCardInfoBean;

import org.json.JSONObject;

class AddBankCardFragement$2 extends BusinessResponseHandler {
    final AddBankCardFragement addBankCardFragement;

    AddBankCardFragement$2(AddBankCardFragement fragement
                           , FragmentActivity activity
                           , String message) {
        super(activity, message, (byte) 0);
        this.addBankCardFragement = fragement;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        super.onSuccess(result);
        this.addBankCardFragement.bankCardInfo = new BankCardInfoBean(result);
        // Must come after the assignment above, because the real-name handler writes fields into
        // bankCardInfo and would throw if it were still null.
        AddBankCardFragement.requestRealNameInfo(this.addBankCardFragement);
    }
    
}
