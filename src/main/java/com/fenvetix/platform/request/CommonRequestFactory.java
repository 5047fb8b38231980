/*
 * Static builders for the shared SMS-code, token and push endpoints, each of which fills a
 * BusinessRequestParams with fixed keys and wraps it in a BusinessRequest. The four SMS builders
 * call BusinessRequest.init and so use that method's defaults. The token and push builders instead
 * use BusinessRequest.create with JSON data and an explicit HTTP method.
 */
package com.fenvetix.platform.request;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class CommonRequestFactory {
    /**
     * Sends the mobile number with the business type and code to "common/getSMSCode.do". The
     * NoLogin variant below sends the same three keys to a separate path.
     */
    public static BusinessRequest getSmsCode(String mobileNo, String businessType, String businessCode) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobileNo);
        params.putParam("BusinessType", businessType);
        params.putParam("BusinessCode", businessCode);
        BusinessRequest request = new BusinessRequest();
        request.init("common/getSMSCode.do", params);
        return request;
    }

    public static BusinessRequest getSmsCodeNoLogin(String mobileNo, String businessType, String businessCode) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobileNo);
        params.putParam("BusinessType", businessType);
        params.putParam("BusinessCode", businessCode);
        BusinessRequest request = new BusinessRequest();
        request.init("common/getSMSCodeNoLogin.do", params);
        return request;
    }

    /**
     * Works like getSmsCode but also sends the code the user entered, under "SMSCode".
     */
    public static BusinessRequest verifySmsCode(String mobileNo, String smsCode, String businessType, String businessCode) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobileNo);
        params.putParam("SMSCode", smsCode);
        params.putParam("BusinessType", businessType);
        params.putParam("BusinessCode", businessCode);
        BusinessRequest request = new BusinessRequest();
        request.init("common/verifySMSCode.do", params);
        return request;
    }

    public static BusinessRequest verifySmsCodeNoLogin(String mobileNo, String smsCode, String businessType, String businessCode) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("Mobile", mobileNo);
        params.putParam("SMSCode", smsCode);
        params.putParam("BusinessType", businessType);
        params.putParam("BusinessCode", businessCode);
        BusinessRequest request = new BusinessRequest();
        // The path is spelled "verifySMSCodeNologin.do", with a lower-case "l", so it differs in
        // case from the "getSMSCodeNoLogin.do" path.
        request.init("common/verifySMSCodeNologin.do", params);
        return request;
    }

    public static BusinessRequest getTokenId(String merchantNo) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("MerchantNo", merchantNo);
        // Builds the request as a JSON POST, unlike the SMS builders above.
        return BusinessRequest.create("lottery/getTokenId.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest upPushToken(String pushToken, String objectId) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("PushToken", pushToken);
        params.putParam("ObjectId", objectId);
        // Sends the push token together with the object id as a JSON POST.
        return BusinessRequest.create("common/upPushToken.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest getPushNotice(String id) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.putParam("id", id);
        // This is the only builder in this class that uses GET, with the notice id sent under the
        // lower-case key "id".
        return BusinessRequest.create("common/getPushNotice.do", params, ERequestDataType.JSON, ERequestMethod.GET);
    }
}
