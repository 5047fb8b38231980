/*
 * Handles the real-name query reply by copying the identifier, customer name and auth flag into
 * the fragment's existing card info bean. It then hands that bean to a new BankCardInfoFragement,
 * which is shown through the fragment's switch.
 */
package com.fenvetix.platform.activity.realname;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class AddBankCardFragement$3 extends BusinessResponseHandler {
    final AddBankCardFragement addBankCardFragement;

    AddBankCardFragement$3(AddBankCardFragement fragement, FragmentActivity activity) {
        super(activity, true);
        this.addBankCardFragement = fragement;
    }

    @Override
    public final void onSuccess(JSONObject result) {
        super.onSuccess(result);
        this.addBankCardFragement.bankCardInfo.identifier = result.optString("Identifier");
        this.addBankCardFragement.bankCardInfo.custName = result.optString("CustName");
        this.addBankCardFragement.bankCardInfo.authFlag = result.optString("AuthFlag");
        // Identifier and name are reset to an empty string whenever StringUtil.isEmpty reports
        // them empty; authFlag is kept exactly as returned.
        if (StringUtil.isEmpty(this.addBankCardFragement.bankCardInfo.identifier)) {
            this.addBankCardFragement.bankCardInfo.identifier = "";
        }
        if (StringUtil.isEmpty(this.addBankCardFragement.bankCardInfo.custName)) {
            this.addBankCardFragement.bankCardInfo.custName = "";
        }
        
        BankCardInfoFragement fragement = new BankCardInfoFragement();
        Bundle data = new Bundle();
        // The bean travels as a Parcelable under the key data, so the receiving fragment has to
        // read it with that same key.
        data.putParcelable("data", this.addBankCardFragement.bankCardInfo);
        fragement.setArguments(data);
        this.addBankCardFragement.switchFragment(fragement);
    }
    
}
