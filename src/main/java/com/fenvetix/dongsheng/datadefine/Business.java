/*
 * Holds one screen-config entry read from JSON; optString yields "" for a missing key, so the
 * constructor leaves no field null.
 */
package com.fenvetix.dongsheng.datadefine;

import org.json.JSONObject;

/**
 * One entry of a screen config (mywallet, fenvetix_service): business id, shown name and icon name.
 */
public class Business {
    public String id;
    public String name;
    public String icon;

    public Business(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        icon = json.optString("icon");
    }
}
