/*
 * Builds the requests for logging in, device authorisation and opening the wallet, each from a
 * fresh BusinessRequestParams.
 */
package com.fenvetix.platform.request.login;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

/**
 * Login-related requests. All of them use putParam and rely on BusinessRequest.init for the data
 * type and HTTP method.
 */
public class LoginRequestFactory {
    public static BusinessRequest loginRequest(String userName, String password) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("LoginName", userName);
        // The password is put into the params exactly as the caller passed it.
        params.putParam("Password", password);
        BusinessRequest request = new BusinessRequest();
        request.init("common/login.do", params);
        return request;
    }

    public static BusinessRequest deviceAuthRequest(String machineCode, String smsCode, String deviceName) {
        BusinessRequestParams params = new BusinessRequestParams();
        // The machine code is sent under the key "DeviceId".
        params.putParam("DeviceId", machineCode);
        params.putParam("SMSCode", smsCode);
        params.putParam("DeviceName", deviceName);
        BusinessRequest request = new BusinessRequest();
        request.init("common/deviceAuth.do", params);
        return request;
    }

    public static BusinessRequest openWalletRequest() {
        // Opening the wallet sends an empty parameter set.
        BusinessRequestParams params = new BusinessRequestParams();
        BusinessRequest request = new BusinessRequest();
        request.init("common/openWallet.do", params);
        return request;
    }
}
