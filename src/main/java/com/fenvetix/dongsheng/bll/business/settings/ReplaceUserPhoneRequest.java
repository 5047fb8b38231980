/*
 * Builds two settings requests: one carries a mobile number under Mobile and the other an ID-card
 * number under Identifier. Each call makes its own parameters and keeps no state.
 */
package com.fenvetix.dongsheng.bll.business.settings;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class ReplaceUserPhoneRequest {

    /**
     * The number is put in as passed; no format check happens in this method.
     */
    public static BusinessRequest createUpdateUserMobileRequest(String mobile) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Mobile", mobile);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/updUserMobile.do", params);

        return businessRequest;
    }

    /**
     * Checks the ID-card number of the logged-in user before the phone is replaced, under Identifier.
     */
    public static BusinessRequest createCheckIdCardRequest(String identifier) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Identifier", identifier);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/checkIdCard.do", params);

        return businessRequest;
    }

}
