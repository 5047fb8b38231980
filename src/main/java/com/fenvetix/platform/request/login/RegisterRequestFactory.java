/*
 * Builds the registration requests without sending them: a check whether a mobile is free, the
 * registration itself, and a switch for paying without the pay password. Each method fills a new
 * BusinessRequestParams with server field names and returns a BusinessRequest that init set up as
 * a JSON POST.
 */
package com.fenvetix.platform.request.login;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

/**
 * Registration requests, in LoginRequestFactory's style.
 */
public class RegisterRequestFactory {
    /**
     * Fails with C40001 when the mobile is already registered.
     */
    public static BusinessRequest checkMobile(String mobile) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobile);
        BusinessRequest request = new BusinessRequest();
        request.init("common/checkMobile.do", params);
        return request;
    }

    /**
     * Both passwords come encrypted; the optional customer fields may be empty.
     */
    public static BusinessRequest register(String mobile, String password, String confirmPassword, int passwordLevel,
                                           String deviceId, String custName, String identifierType, String identifier,
                                           String email, String province, String city, String address, String inviteCode) {
        // All thirteen fields are always put, optional ones included, so the server gets whatever
        // the caller passes, empty strings too.
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobile);
        params.putParam("Password", password);
        params.putParam("ConfirmPassword", confirmPassword);
        // The int level is sent as text, e.g. 2 becomes "2".
        params.putParam("PasswordLevel", String.valueOf(passwordLevel));
        params.putParam("DeviceId", deviceId);
        params.putParam("CustName", custName);
        params.putParam("IdentifierType", identifierType);
        params.putParam("Identifier", identifier);
        params.putParam("Email", email);
        params.putParam("Province", province);
        params.putParam("City", city);
        params.putParam("Address", address);
        params.putParam("InviteCode", inviteCode);
        BusinessRequest request = new BusinessRequest();
        request.init("common/register.do", params);
        return request;
    }

    /**
     * Turns paying without the pay password on or off; the pay password confirms it.
     */
    public static BusinessRequest createSwitchPayPasswordFreeRequest(boolean enable, String payPassword) {
        BusinessRequestParams params = new BusinessRequestParams();
        // The flag goes as "1" or "0", e.g. true gives Enable=1.
        params.putParam("Enable", enable ? "1" : "0");
        params.putParam("PayPassword", payPassword);
        BusinessRequest request = new BusinessRequest();
        // Unlike the other two requests, this path is under setting/ rather than common/.
        request.init("setting/payPwdFree.do", params);
        return request;
    }
}
