/*
 * Builds one BusinessRequest for each password operation on the settings endpoints. Each static
 * method fills a new BusinessRequestParams with the caller's strings under fixed keys, binds it to
 * a path through init and returns the request. No state is kept between calls, so the methods can
 * be called in any order, and none of them checks the values it is given.
 */
package com.fenvetix.dongsheng.bll.business.settings;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class PasswordRequest {

    /**
     * All three values are put in as given. Nothing here checks that NewPassword matches
     * ConfirmPassword or differs from Password, so this method does not reject a mismatch.
     */
    public static BusinessRequest createUpdatePasswordRequest(String oldPassword, String newPassword, String confirmPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Password", oldPassword);
        params.put("NewPassword", newPassword);
        params.put("ConfirmPassword", confirmPassword);

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/updPassword.do", params);

        return businessRequest;
    }


    /**
     * Sends only one password, under Password, the same key that createUpdatePasswordRequest uses
     * for the old password.
     */
    public static BusinessRequest createCheckPasswordInvalidRequest(String password) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Password", password);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/checkPwdInvalid.do", params);

        return businessRequest;
    }

    /**
     * Sets the first pay password (encrypted) under PayPassword.
     */
    public static BusinessRequest createSetPayPasswordRequest(String payPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("PayPassword", payPassword);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/setPayPwd.do", params);

        return businessRequest;
    }

    /**
     * Replaces the pay password: the current one under PayPassword, the new one under
     * NewPayPassword, both encrypted.
     */
    public static BusinessRequest createUpdatePayPasswordRequest(String payPassword, String newPayPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("PayPassword", payPassword);
        params.put("NewPayPassword", newPayPassword);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/updPayPwd.do", params);

        return businessRequest;
    }

    /**
     * Sets the pay-password security question, confirmed by the pay password (encrypted).
     */
    public static BusinessRequest createSetPayPasswordQuestionRequest(String questionId, String answer, String payPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("QuestionId", questionId);
        params.put("Answer", answer);
        // The pay password uses the PayPassword key, as in createSetPayPasswordRequest and
        // createUpdatePayPasswordRequest, so all three requests carry it in the same field.
        params.put("PayPassword", payPassword);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/setPayPwdQuestion.do", params);

        return businessRequest;
    }

    /**
     * Sets a new pay password (encrypted) once the question and its answer match the stored ones.
     */
    public static BusinessRequest createResetPayPasswordRequest(String questionId, String answer, String newPayPassword) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("QuestionId", questionId);
        params.put("Answer", answer);
        // Unlike createUpdatePayPasswordRequest, this request sends no current pay password;
        // QuestionId and Answer are its only other fields.
        params.put("NewPayPassword", newPayPassword);
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.init("/setting/resetPayPwd.do", params);

        return businessRequest;
    }

}
