/*
 * Sends app statistic events to AVAnalytics. init stores the application context in a static
 * field, and onEvent builds a fresh map from the caller's extra values plus label, detail and
 * user, then hands it to the SDK with the event id. init must run before the first event, because
 * events sent earlier pass a null context.
 */
package com.fenvetix.platform.statistic;

import android.content.Context;

import com.avos.avoscloud.AVAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics events of the app, handed to the analytics SDK: an event id, a label, a detail and the user,
 * with optional extra values.
 */
public class StatisticManager {
    public static final String EVENT_ACTION = "action";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_TYPE = "type";
    public static final String launchEvent = "launch";
    public static final String upgradeEvent = "upgrade";
    public static final String registerEvent = "register";
    public static final String registerSmsCodeEvent = "registerSmsCode";

    /** Page ids of the activities traced on start (class name to id). */
    public static final Map<String, String> pageIds = new HashMap<String, String>();
    /** Page names of the main screen's fragments (simple class name to name). */
    public static final Map<String, String> pageNames = new HashMap<String, String>();

    static {
        // Each fragment's simple class name maps to itself.
        pageNames.put("HomeFragment", "HomeFragment");
        pageNames.put("QianBaoFragment", "QianBaoFragment");
        pageNames.put("FenvetixServiceFragment", "FenvetixServiceFragment");
        pageNames.put("SheZhiFragment", "SheZhiFragment");
    }

    private static Context context;

    /** The context the next events are sent with (null keeps the last one). */
    public static void init(Context context) {
        if (context != null) {
            // Keeping the application context rather than the given one means the static field
            // never holds an Activity.
            StatisticManager.context = context.getApplicationContext();
        }
    }

    public static void onEvent(String event, String label, String detail, String user) {
        onEvent(event, label, detail, user, null);
    }

    public static void onEvent(String event, String label, String detail, String user, Map<String, String> values) {
        Map<String, String> map = new HashMap<String, String>();
        if (values != null) {
            map.putAll(values);
        }
        // These three keys are put after the extra values, so they replace extras with the same
        // key, e.g. an extra "label" is sent with the label argument instead.
        map.put("label", label);
        map.put("detail", detail);
        map.put("user", user);
        AVAnalytics.onEvent(context, event, map);
    }
}
