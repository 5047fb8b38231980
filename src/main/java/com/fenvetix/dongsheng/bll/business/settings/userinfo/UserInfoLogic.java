/*
 * Maps an ID-card audit state code to a display label.
 */
package com.fenvetix.dongsheng.bll.business.settings.userinfo;

public class UserInfoLogic {

    /**
     * idCardState must not be null. Any code that matches none of the checks, even one differing
     * only in case, returns the empty string.
     */
    public static String getAuditStateText(String idCardState) {
        String result = "";
        if(idCardState.equals("NONE")) {
            result = "未审核";
        }

        if(idCardState.equals("REJECT") || idCardState.equals("REFUSE")) {
            result = "审核未通过";
        }

        if(idCardState.equals("PASS")) {
            result = "审核通过";
        }

        if(idCardState.equals("APPLY")) {
            result = "审核中";
        }

        return result;
    }

}
