/*
 * Builds home-page business requests; each is a new BusinessRequest initialised with a service
 * path and its parameters, and nothing is sent here. Callers get a welcome query, or a hide
 * request for a credit card, a transfer card with its business type, a mobile number or a set of
 * messages.
 */
package com.fenvetix.dongsheng.activity.business.homepage.rerquest;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class HomeRequest {
    public static BusinessRequest createWelcomeRequest() {
        // The welcome query is sent with an empty parameter set.
        BusinessRequestParams params = new BusinessRequestParams();
        BusinessRequest queryWelcomeRequest = new BusinessRequest();
        queryWelcomeRequest.init("common/welcomeQry.do", params);
        return queryWelcomeRequest;
    }

    public static BusinessRequest createHideCardRequest(String cardNo) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("PayeeAcNo", cardNo);
        BusinessRequest removeCardRequest = new BusinessRequest();
        removeCardRequest.init("common/hideCreditCard.do", params);
        return removeCardRequest;
    }

    public static BusinessRequest createHideTransferCardRequest(String cardNo, String busType) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("PayeeAcNo", cardNo);
        params.put("BusinessType", busType);
        BusinessRequest removeCardRequest = new BusinessRequest();
        removeCardRequest.init("common/hideTransferCard.do", params);
        return removeCardRequest;
    }

    public static BusinessRequest createHideMobileRequest(String mobile) {
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("Mobile", mobile);
        BusinessRequest removeRequest = new BusinessRequest();
        removeRequest.init("common/hideMobilePhone.do", params);
        return removeRequest;
    }

    public static BusinessRequest createHideMessagesRequest(String... ids) {
        // Builds a bracketed list with unquoted keys and ids inserted as given: ids "7" and "9"
        // give [{MessageId:7},{MessageId:9}], and no ids give [].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ids.length; i++) {
            // The comma is skipped after the last id only, so the list has no trailing separator.
            sb.append("{MessageId:").append(ids[i]).append("}").append(i == ids.length - 1 ? "" : ",");
        }
        sb.append("]");

        BusinessRequestParams params = new BusinessRequestParams();
        params.put("MessageList", sb.toString());
        BusinessRequest removeRequest = new BusinessRequest();
        removeRequest.init("common/hideMessage.do", params);
        return removeRequest;
    }
}
