/*
 * Builds the credit-bill and bill-mailbox requests, each through BusinessRequest.create with JSON
 * data and POST. Most methods copy their string arguments under fixed keys. Two wrap entries in a
 * JSONArray and send its text as a single parameter, and the email submission reads the logged-in
 * user's login name from the session. Each call builds new parameters, so this class enforces no
 * call order, though several requests share the AppEmailKey key.
 */
package com.fenvetix.dongsheng.bll.business.zhangdanguanli;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDGLRequestFactory {


    public static BusinessRequest createSubmitEmailRequest(String email, String password) {

        BusinessRequestParams params = new BusinessRequestParams();

        // Mobile is filled from the session's login name rather than from an argument, so
        // currentUser must be set when this runs.
        params.add("Mobile", ApplicationEx.getInstance().session.currentUser.loginName);
        params.add("Email", email);
        params.add("Password", password);
        return BusinessRequest.create("credit/submitEmail.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createEmailStateQueryRequest(String appEmailKey) {

        BusinessRequestParams params = new BusinessRequestParams();
        params.add("AppEmailKey", appEmailKey);

        return BusinessRequest.create("credit/emailStateQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createSetEmailCodeRequest(String appEmailKey, String validCode) {

        BusinessRequestParams params = new BusinessRequestParams();
        params.add("AppEmailKey", appEmailKey);
        params.add("ValidCode", validCode);

        return BusinessRequest.create("credit/setEmailCode.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }


    public static BusinessRequest createSetPasswordRequest(String appEmailKey, String ivdPassword) {

        BusinessRequestParams params = new BusinessRequestParams();
        params.add("AppEmailKey", appEmailKey);
        params.add("IvdPassword", ivdPassword);

        return BusinessRequest.create("credit/setPassword.json", params, ERequestDataType.JSON, ERequestMethod.POST);

    }

    /**
     * parameters is a raw List whose elements must all be ImportBillParameter, or the cast throws
     * ClassCastException. An empty list sends EmailList as "[]".
     */
    public static BusinessRequest createBillsQueryRequest(List parameters) {

        BusinessRequestParams params = new BusinessRequestParams();
        JSONArray emailList = new JSONArray();
        for (int i = 0; i < parameters.size(); i++) {
            ImportBillParameter parameter = (ImportBillParameter) parameters.get(i);
            JSONObject entry = new JSONObject();
            try {
                // JSONObject.put removes the key when the value is null, so an unset field is left
                // out of its entry rather than sent as null. A thrown exception is only logged,
                // and the partly filled entry is still added.
                entry.put("AppEmailKey", parameter.appEmailKey);
                entry.put("Email", parameter.email);
                entry.put("LastDate", parameter.lastDate);
            } catch (JSONException e) {
                LogUtil.log(e);
            }
            emailList.put(entry);
        }
        // The whole array goes as one string, one object per parameter in list order; two
        // parameters give an EmailList like [{...},{...}].
        params.add("EmailList", emailList.toString());

        return BusinessRequest.create("credit/billsQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createShoppingListQueryRequest(String billId) {

        BusinessRequestParams params = new BusinessRequestParams();
        params.add("BillId", billId);
        // A fixed cacheRuleName goes with every shopping-list request, alongside BillId.
        params.add("cacheRuleName", "ShoppingSheet");

        return BusinessRequest.create("credit/shoppingListQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }


    public static BusinessRequest createQueryCreditEmailRequest() {
        BusinessRequestParams params = new BusinessRequestParams();

        // BillEmailFlag is fixed to "0" here, while createEmailStateSettingRequest lets the caller
        // choose it.
        params.add("BillEmailFlag", "0");

        return BusinessRequest.create("credit/queryCreditEmail.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createCreditCardRemoveRequest(String creditCardNo, String appEmailKey) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.add("CreditCardNo", creditCardNo);
        params.add("AppEmailKey", appEmailKey);

        return BusinessRequest.create("credit/creditCardRemove.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createEmailStateSettingRequest(String email, String billEmailFlag) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.add("Email", email);

        params.add("BillEmailFlag", billEmailFlag);
        return BusinessRequest.create("credit/emailStateSetting.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createResetEmailRequest(String appEmailKey) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.add("AppEmailKey", appEmailKey);

        return BusinessRequest.create("credit/resetEmail.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    /**
     * Builds the same path and BankId parameter as createBankQueryRequest.
     */
    public static BusinessRequest createBankListQueryRequest(String bankId) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.add("BankId", bankId);
        return BusinessRequest.create("credit/banksQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    /**
     * All six values are strings formatted by the caller. Nex, Ney, Swx and Swy are sent as given,
     * with no range check.
     */
    public static BusinessRequest createStoreInfoQueryRequest(String nex, String ney, String swx, String swy, String pageSize, String pageStart) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.add("Nex", nex);
        params.add("Ney", ney);
        params.add("Swx", swx);
        params.add("Swy", swy);
        params.add("PageSize", pageSize);
        params.add("PageStart", pageStart);
        return BusinessRequest.create("credit/storeInfoQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

    public static BusinessRequest createBillQueryRequest(String billId) {

        BusinessRequestParams params = new BusinessRequestParams();
        params.add("BillId", billId);

        return BusinessRequest.create("credit/billQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }


    public static BusinessRequest createBankQueryRequest(String bankId) {

        BusinessRequestParams params = new BusinessRequestParams();
        params.add("BankId", bankId);
        return BusinessRequest.create("credit/banksQry.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }


    /**
     * Wraps the single BankId and TailNo pair in a one-element array, sent as text under List. If
     * put throws, the error is dropped and the entry may lack keys; a null argument leaves its key
     * out.
     */
    public static BusinessRequest createBillsByAccountQueryRequest(String bankId, String tail) {
        BusinessRequestParams params = new BusinessRequestParams();
        JSONArray array = new JSONArray();
        JSONObject entry = new JSONObject();
        try {
            entry.put("BankId", bankId);
            entry.put("TailNo", tail);
        } catch (JSONException e) {
        }
        array.put(entry);
        params.add("List", array.toString());

        return BusinessRequest.create("credit/billsQryByAcNo.do", params, ERequestDataType.JSON, ERequestMethod.POST);
    }

}
