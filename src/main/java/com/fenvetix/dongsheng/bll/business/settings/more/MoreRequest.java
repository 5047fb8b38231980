/*
 * Builds a feedback request carrying text under Suggestion and a direction request carrying
 * AppVersionCode. Each call uses its own new parameters.
 */
package com.fenvetix.dongsheng.bll.business.settings.more;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class MoreRequest {

    public static BusinessRequest createFeedBackRequest(String suggestion) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Suggestion", suggestion);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("setting/feedBack.do", params);

        return businessRequest;
    }


    /**
     * The version code is a string supplied by the caller; this method does not read it from
     * anywhere itself.
     */
    public static BusinessRequest createDirectionRequest(String appVersionCode) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("AppVersionCode", appVersionCode);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("common/direction.do", params);

        return businessRequest;
    }

}
