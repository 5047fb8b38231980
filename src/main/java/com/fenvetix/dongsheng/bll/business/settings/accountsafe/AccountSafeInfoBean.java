/*
 * Holds the security check summary as five strings; the constructor reads nothing from the
 * response, so every field starts null.
 */
package com.fenvetix.dongsheng.bll.business.settings.accountsafe;

import org.json.JSONObject;

/**
 * Result of setting/securityCheck.do. SafeCheckActivity fills each field from the response.
 */
public class AccountSafeInfoBean {
    public String deviceCount;
    public String authFlag;
    public String score;
    public String avatarFlag;
    public String gestureFlag;

    public AccountSafeInfoBean(JSONObject response) {
    }
}
