/*
 * Builds, without sending, the requests for the wallet summary and a user's avatar; the caller
 * executes the returned BusinessRequest with its own handler.
 */
package com.fenvetix.dongsheng.bll.business.qianbao;

import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class WalletRequest {

    /**
     * The logged-in user's wallet: UserName, WalletBalance, BankCardCount, GiftNum.
     */
    public static BusinessRequest queryWalletInfo() {
        // There are no parameters, so the request does not name the user.
        BusinessRequestParams params = new BusinessRequestParams();
        BusinessRequest request = new BusinessRequest();
        request.init("wallet/walletInfoQry.do", params);
        return request;
    }

    /**
     * The user's avatar: URL of the image and its CreateTime.
     */
    public static BusinessRequest queryAvatar(String userId) {
        BusinessRequestParams params = new BusinessRequestParams();
        // The only parameter; the avatar is looked up by this id.
        params.put("UserId", userId);
        BusinessRequest request = new BusinessRequest();
        request.init("common/avatarQry.do", params);
        return request;
    }
}
