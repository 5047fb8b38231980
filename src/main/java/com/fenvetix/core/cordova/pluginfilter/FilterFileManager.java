/*
 * Flattens a plugin allow-list JSON into "page|service|action" strings, which PluginFilter then
 * matches against the current page.
 */
package com.fenvetix.core.cordova.pluginfilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 读插件白名单配置：{ "页面文件名或*": { "插件名": ["action", ...] 或 "*" } }，
 * 每项展开为 "页面|插件|action"
 */
public class FilterFileManager {

    public static List<String> parseFile(JSONObject jsonObject) {
        // A null config gives null, not an empty list.
        if (jsonObject == null) {
            return null;
        }
        List<String> entries = new ArrayList<String>();
        Iterator<String> pages = jsonObject.keys();
        while (pages.hasNext()) {
            String page = pages.next();
            JSONObject services = jsonObject.optJSONObject(page);
            if (services == null) {
                // Pages whose value is not a JSON object are skipped.
                continue;
            }
            Iterator<String> names = services.keys();
            while (names.hasNext()) {
                String service = names.next();
                JSONArray actions = services.optJSONArray(service);
                if (actions == null) {
                    // A non-array value is used as text. For example, {"a.html":{"Cam":"*"}} gives
                    // "a.html|Cam|*".
                    entries.add(page + "|" + service + "|" + services.optString(service));
                } else {
                    for (int i = 0; i < actions.length(); i++) {
                        // Example: {"*":{"Cam":["open","close"]}} gives "*|Cam|open" and
                        // "*|Cam|close".
                        entries.add(page + "|" + service + "|" + actions.optString(i));
                    }
                }
            }
        }
        return entries;
    }
}
