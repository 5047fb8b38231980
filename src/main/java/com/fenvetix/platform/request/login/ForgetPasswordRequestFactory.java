/*
 * Builds the requests of the forget-password flow without sending them: captcha image, mobile
 * check, ID-card check and password reset. Each method fills a new BusinessRequestParams with the
 * server's field names and returns a fresh BusinessRequest, and the caller runs execute. Only
 * getCaptcha departs from init's JSON POST.
 */
package com.fenvetix.platform.request.login;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

/**
 * Forget-password requests. The captcha is tied to the server session (cookie), so the image and the
 * mobile check must come from the same client.
 */
public class ForgetPasswordRequestFactory {
    /**
     * The answer is the captcha image itself (bytes).
     */
    public static BusinessRequest getCaptcha() {
        // create is needed here because init alone would set JSON and POST, while the captcha is
        // fetched with GET as binary data.
        return BusinessRequest.create("common/getCaptcha.do", new BusinessRequestParams(), ERequestDataType.BINARY,
                ERequestMethod.GET);
    }

    /**
     * Checks the captcha and that the mobile is registered; the answer holds AuthFlag.
     */
    public static BusinessRequest verifyMobile(String mobile, String captcha, String businessType, String businessCode) {
        // The four values are passed as given, with no checks here. The keys must match the
        // server's field names exactly.
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobile);
        params.putParam("VerifyCode", captcha);
        params.putParam("BusinessType", businessType);
        params.putParam("BusinessCode", businessCode);
        BusinessRequest request = new BusinessRequest();
        request.init("common/verifyMobile.do", params);
        return request;
    }

    /**
     * Sends only the mobile and the ID number, the latter under the key Identifier.
     */
    public static BusinessRequest verifyIdCard(String mobile, String idCard) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobile);
        params.putParam("Identifier", idCard);
        BusinessRequest request = new BusinessRequest();
        request.init("common/verifyIdCard.do", params);
        return request;
    }

    /**
     * Both passwords come encrypted.
     */
    public static BusinessRequest resetPassword(String mobile, String password, String confirmPassword) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobile);
        params.putParam("Password", password);
        params.putParam("ConfirmPassword", confirmPassword);
        BusinessRequest request = new BusinessRequest();
        request.init("common/resetPassword.do", params);
        return request;
    }
}
