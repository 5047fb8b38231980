/*
 * Builds the balance query request. Eleven strings go under fixed keys, including one named
 * _TerminalId, and BusinessRequest.create binds them to the path with JSON data and POST, where
 * the settings requests use init. Nothing is validated or kept between calls.
 */
package com.fenvetix.dongsheng.bll.business.yuechaxun;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;

public class YuEChaXunRequest {
    public static BusinessRequest createQueryBalanceRequest(String otrack, String pinkey, String random, String terminalId, String cardType, String track2, String icc55, String posemc, String cardSn, String pan, String chnType) {
        BusinessRequestParams params = new BusinessRequestParams();

        params.put("Otrack", otrack);
        params.put("Pinkey", pinkey);
        params.put("Random", random);
        params.put("_TerminalId", terminalId);
        params.put("CardType", cardType);
        params.put("Track2", track2);
        params.put("Icc55", icc55);
        params.put("Posemc", posemc);
        params.put("CardSn", cardSn);
        params.put("Pan", pan);
        params.put("ChnType", chnType);
        BusinessRequest businessRequest = BusinessRequest.create("common/queryBalance.do", params, ERequestDataType.JSON, ERequestMethod.POST);
        return businessRequest;
    }
}
