/*
 * Builds the security-check request with the caller's GestureFlag string as its only parameter;
 * the method keeps no state between calls.
 */
package com.fenvetix.dongsheng.bll.business.settings.accountsafe;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class AccountSafeRequest {


    public static BusinessRequest createSecurityCheckRequest(String gestureFlag) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("GestureFlag", gestureFlag);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("setting/securityCheck.do", params);

        return businessRequest;

    }


}
