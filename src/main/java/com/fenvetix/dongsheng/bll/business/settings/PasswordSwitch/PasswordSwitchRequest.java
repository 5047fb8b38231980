/*
 * Builds the no-password-payment setting request. State, Amount and TrsPassword are put as given
 * into a new parameter set, which is bound to one settings path and returned.
 */
package com.fenvetix.dongsheng.bll.business.settings.PasswordSwitch;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class PasswordSwitchRequest {
    public static BusinessRequest createNoPasswordPayRequest(String state, String amount, String trsPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("State", state);
        params.put("Amount", amount);
        params.put("TrsPassword", trsPassword);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/noPasswordPay.do", params);
        return businessRequest;
    }
}
