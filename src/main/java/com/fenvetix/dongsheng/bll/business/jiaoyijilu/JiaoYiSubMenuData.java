/*
 * Turns the jiaoyi_jilu configuration into menu options and filter values. Options carry only
 * titles, and getFilterValue turns a chosen position back into its value, so both must read the
 * same array in the same order.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

import com.fenvetix.dongsheng.activity.business.jiaoyijilu.JiaoYiRecordActivity;
import com.fenvetix.ui.component.NavSubMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录的筛选菜单，来自配置 jiaoyi_jilu：
 * {"TransType":[{"title":..,"value":..}, ..], "Terminal":[..]}。
 * The chooser and the title submenu show the same TransType list, so a position means the same
 * type in both.
 */
public class JiaoYiSubMenuData {

    /** 交易类型菜单 */
    public static List getSubMenuList() {
        return options("TransType");
    }

    /** 交易类型选择页的选项 */
    public static ArrayList getMenuOptions() {
        return options("TransType");
    }

    /**
     * level 1 is the transaction type, level 2 the terminal. An index outside the list gives ""
     * (no filter).
     */
    public static String getFilterValue(int level, int index) {
        // Any level other than 1, such as 2 or 0, reads the Terminal list.
        JSONArray array = menu(level == 1 ? "TransType" : "Terminal");
        if (array == null || index < 0 || index >= array.length()) {
            return "";
        }
        return array.optJSONObject(index).optString("value");
    }

    private static JSONArray menu(String name) {
        JSONObject config = JiaoYiRecordActivity.getConfig();
        return config == null ? null : config.optJSONArray(name);
    }

    private static ArrayList options(String name) {
        ArrayList list = new ArrayList();
        JSONArray array = menu(name);
        // A missing configuration or array gives an empty list, and each call builds a new list.
        for (int i = 0; array != null && i < array.length(); i++) {
            NavSubMenu.Option option = new NavSubMenu.Option();
            // Only the title is copied; the value stays in the configuration and is looked up
            // again by position.
            option.title = array.optJSONObject(i).optString("title");
            list.add(option);
        }
        return list;
    }
}
