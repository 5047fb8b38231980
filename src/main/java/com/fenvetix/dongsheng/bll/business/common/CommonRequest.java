/*
 * Builds requests to the common endpoints. queryBankList is reached through the singleton and
 * executes at once with a binary POST, so the handler receives raw bytes. The two city-list
 * methods are static and return an initialised request that has not been executed, which the
 * caller must run with its own handler.
 */
package com.fenvetix.dongsheng.bll.business.common;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;

public class CommonRequest {

    private static CommonRequest instance;

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CommonRequest getInstance() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    /**
     * The bank list, handed to the handler as raw bytes.
     */
    public void queryBankList(BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        // No parameters are sent; the BINARY data type is what makes the response arrive as bytes.
        BusinessRequest.create("common/bankListQry.do", params, ERequestDataType.BINARY, ERequestMethod.POST).execute(handler);
    }

    /**
     * Cities where the business serves: List and HotList of {Cname, Cpy, Ccode}.
     */
    public static BusinessRequest getCityList(String busId) {
        BusinessRequestParams params = new BusinessRequestParams();
        // BusId is the only parameter, so the city list depends only on the business id.
        params.put("BusId", busId);
        BusinessRequest request = new BusinessRequest();
        request.init("common/cityListQry.do", params);
        return request;
    }

    /**
     * Travel destinations of the business, in the same shape as getCityList.
     */
    public static BusinessRequest getTravelCityList(String busId) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("BusId", busId);
        BusinessRequest request = new BusinessRequest();
        request.init("common/travelCityListQry.do", params);
        return request;
    }
}
