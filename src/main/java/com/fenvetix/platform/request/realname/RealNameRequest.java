/*
 * Sends the real-name verification requests for one login name: card lookup, lookup of saved
 * real-name data, sending the SMS code, and the final check. create binds the login name once.
 * Each method fills its own parameters and calls send, which adds LoginName and executes at once
 * with the given handler. The Sid returned for sendCheckCode must be stored in the card bean
 * together with the typed SMS code before calling verify.
 */
package com.fenvetix.platform.request.realname;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;

/**
 * 实名认证的请求：查卡、查实名信息、发验证码、认证
 */
public class RealNameRequest {
    private final String loginName;

    private RealNameRequest(String loginName) {
        this.loginName = loginName;
    }

    public static RealNameRequest create(String loginName) {
        return new RealNameRequest(loginName);
    }

    private void send(String path, BusinessRequestParams params, BusinessResponseHandler handler) {
        // Every request gets LoginName here, so the public methods do not add it themselves.
        params.put("LoginName", loginName);
        // JSON and POST are passed explicitly and match init's defaults. The request is executed
        // at once rather than returned.
        BusinessRequest.create(path, params, ERequestDataType.JSON, ERequestMethod.POST).execute(handler);
    }

    /** 按卡号查询银行卡信息 */
    public void queryCardInfo(String accountNo, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("AccountNo", accountNo);
        send("realname/queryCardInfo.do", params, handler);
    }

    /** 查询用户已有的实名信息：Identifier, CustName, AuthFlag */
    public void queryAuthInfo(BusinessResponseHandler handler) {
        send("realname/queryAuthInfo.do", new BusinessRequestParams(), handler);
    }

    /** 向银行预留手机号发送验证码，返回 Sid */
    public void sendCheckCode(BankCardInfoBean card, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("AccountNo", card.accountNo);
        params.put("MobileNo", card.mobileNo);
        send("realname/sendSMSCode.do", params, handler);
    }

    /** 以验证码完成实名认证 */
    public void verify(BankCardInfoBean card, BusinessResponseHandler handler) {
        BusinessRequestParams params = new BusinessRequestParams();
        // The Sid comes from the earlier sendCheckCode answer and the code from the user. The card
        // and mobile are the ones the code was sent for.
        params.put("Sid", card.sid);
        params.put("SMSCode", card.smsCode);
        params.put("AccountNo", card.accountNo);
        params.put("MobileNo", card.mobileNo);
        params.put("CustName", card.custName);
        params.put("IdentifierType", card.identifierType);
        params.put("Identifier", card.identifier);
        send("realname/verify.do", params, handler);
    }
}
