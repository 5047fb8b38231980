/*
 * Builds device requests on common paths: a query keyed by DeviceId alone, and a delete keyed by
 * DeviceId plus DeviceType. Each call creates its own parameters.
 */
package com.fenvetix.dongsheng.bll.business.settings.device;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class DeviceRequest {
    public static BusinessRequest createDeviceQueryRequest(String deviceId) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("DeviceId", deviceId);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("common/deviceQuery.do", params);
        return businessRequest;

    }

    /**
     * Deletion needs the type as well as the id; both strings are put in unchanged.
     */
    public static BusinessRequest createDeviceDeleteRequest(String deviceId, String deviceType) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("DeviceId", deviceId);
        params.put("DeviceType", deviceType);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("common/deviceDelete.do", params);
        return businessRequest;

    }




}
