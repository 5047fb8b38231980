package com.fenvetix.dongsheng.bll.business.settings.PasswordSwitch;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class PasswordSwitchRequest {
    /**
     * Each argument maps to the server key of the same name. Amount stays a string and is not
     * parsed or checked here.
     */
    public static BusinessRequest createNoPasswordPayRequest(String State, String Amount, String TrsPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("State", State);
        params.put("Amount", Amount);
        params.put("TrsPassword", TrsPassword);

        BusinessRequest anBusinessRequest = new BusinessRequest();
        anBusinessRequest.init("/setting/noPasswordPay.do", params);
        return anBusinessRequest;
    }
}
