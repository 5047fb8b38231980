package com.fenvetix.dongsheng.bll.business.settings;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class PasswordRequest {

    /**
     * Builds the password-change request. The old, new and confirm values go out unchanged under
     * Password, NewPassword and ConfirmPassword. Nothing here compares new with confirm.
     */
    public static BusinessRequest createUpdatePasswordRequest(String orignPassword, String newPassword, String confirmPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Password", orignPassword);
        params.put("NewPassword", newPassword);
        params.put("ConfirmPassword", confirmPassword);

        BusinessRequest anBusinessRequest = new BusinessRequest();
        anBusinessRequest.init("/setting/updPassword.do", params);

        return anBusinessRequest;
    }


    /**
     * Sends one password for the server to check, under the key Password.
     */
    public static BusinessRequest createCheckPasswordInvalidRequest(String password) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Password", password);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/checkPwdInvalid.do", params);

        return businessRequest;
    }


}
