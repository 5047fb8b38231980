package com.fenvetix.dongsheng.bll.business.settings;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class ReplaceUserPhoneRequest {

    /**
     * The new mobile number goes out unchanged under the key Mobile. This method does not check
     * its format or whether it is empty.
     */
    public static BusinessRequest createUpdateUserMobileRequest(String mobile) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Mobile", mobile);

        BusinessRequest anBusinessRequest = new BusinessRequest();
        anBusinessRequest.init("/setting/updUserMobile.do", params);

        return anBusinessRequest;
    }

}
