/*
 * Builds requests for identity verification and security-level settings, ranging from plain
 * key-value calls to a multipart upload of two ID-card images. Each method fills new parameters
 * and returns the request. Only the auth-state request reads shared state: the current user's
 * login name from the application session.
 */
package com.fenvetix.dongsheng.bll.business.settings.userinfo;

import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

import java.io.ByteArrayInputStream;

public class UserInfoRequest {

    /**
     * The parameter set stays empty, so the path alone selects this query.
     */
    public static BusinessRequest createSecurityLevelUpQueryRequest() {
        BusinessRequestParams params = new BusinessRequestParams();

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/securityLevelUpQuery.do", params);

        return businessRequest;

    }

    public static BusinessRequest createUserAuthStateRequest() {
        BusinessRequestParams params = new BusinessRequestParams();
        // The login name is read when the request is built, so session.currentUser must be
        // non-null at that moment. A later login change does not alter a request that was already
        // built.
        params.add("LoginName", ApplicationEx.getInstance().session.currentUser.loginName);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/queryUserAuthState.do", params);

        return businessRequest;
    }

    public static BusinessRequest createIdCardImageUploadRequest(String name, String cardNo  ,byte[] idCardUp , byte[]idCardDown) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.add("Identifier", cardNo);
        params.add("CustomerName", name);
        // The multipart flag is set only here, on the one request in this class that carries
        // streams.
        params.multipart = true;
        // ByteArrayInputStream wraps each array without copying it, so the arrays must stay
        // unchanged until the request is sent. A null array throws here.
        ByteArrayInputStream frontStream = new ByteArrayInputStream(idCardUp);
        ByteArrayInputStream backStream = new ByteArrayInputStream(idCardDown);


        params.put("IdentifierImageFront", frontStream , null);
        params.put("IdentifierImageBack", backStream  , null);


        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/idCardImageUpload.do", params);

        return businessRequest;
    }

    public static BusinessRequest createSecurityLevelUpApplyRequest(String applyReason) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.add("ApplyReason", applyReason);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/securityLevelUpApply.do", params);

        return businessRequest;
    }

    public static BusinessRequest createIdCardImageQueryRequest(String frontFileName, String backFileName) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.add("FrontFileName", frontFileName);
        params.add("BackFileName", backFileName);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/getUserIdCardImage.do", params);

        return businessRequest;

    }



}
