/*
 * Decides which server and web-app URLs the app uses. getServerUrl takes the test URL when test
 * mode is on; otherwise it takes the server.url system property, with a local fallback, and it
 * always ends the result with a slash. Every test switch is read from LklPreferences but forced
 * off while isRelease is true, so release builds ignore stored test settings. The setters only
 * write the preferences and do not check isRelease.
 */
package com.fenvetix.platform.common;

/**
 * Server addresses of the app. The release server URL is the setting "server.url" (a system property, set by
 * the start command); in non-release builds the test panel of the login screen can switch to a test URL and to
 * a remote web app (sencha) URL, kept in the preferences.
 */
public class PropertiesUtil {
    /**
     * Defaults to false, so every switch follows the stored preference until something sets this
     * to true.
     */
    public static boolean isRelease = false;

    private static final String KEY_TEST_URL = "test_url";
    private static final String KEY_TEST_ENABLED = "test_enabled";
    private static final String KEY_SENCHA_URL = "sencha_url";
    private static final String KEY_SENCHA_ENABLED = "sencha_enabled";
    private static final String KEY_SENCHA_REMOTE_ENABLED = "sencha_remote_enabled";
    private static final String KEY_ST_ENABLED = "st_enabled";

    /** Base URL of the business server, ending in "/". */
    public static String getServerUrl() {
        String url = isTestEnabled() ? getTestUrl() : System.getProperty("server.url", "http://127.0.0.1:8080/");
        // Makes the ending uniform: a base ending in "api" gains "/", while one ending in "api/"
        // stays as it is, so callers can append paths such as common/checkVersion.do directly.
        return url.endsWith("/") ? url : url + "/";
    }

    public static boolean isStEnabled() {
        return !isRelease && LklPreferences.getInstance().getBoolean(KEY_ST_ENABLED);
    }

    public static String getTestUrl() {
        return LklPreferences.getInstance().getString(KEY_TEST_URL);
    }

    public static void setTestUrl(String url) {
        LklPreferences.getInstance().putString(KEY_TEST_URL, url);
    }

    public static boolean isTestEnabled() {
        return !isRelease && LklPreferences.getInstance().getBoolean(KEY_TEST_ENABLED);
    }

    public static void setTestEnabled(boolean enabled) {
        LklPreferences.getInstance().putBoolean(KEY_TEST_ENABLED, enabled);
    }

    public static String getSenchaUrl() {
        return LklPreferences.getInstance().getString(KEY_SENCHA_URL);
    }

    public static void setSenchaUrl(String url) {
        LklPreferences.getInstance().putString(KEY_SENCHA_URL, url);
    }

    public static boolean isSenchaEnabled() {
        return !isRelease && LklPreferences.getInstance().getBoolean(KEY_SENCHA_ENABLED);
    }

    public static void setSenchaEnabled(boolean enabled) {
        LklPreferences.getInstance().putBoolean(KEY_SENCHA_ENABLED, enabled);
    }

    public static boolean isSenchaRemoteEnabled() {
        return !isRelease && LklPreferences.getInstance().getBoolean(KEY_SENCHA_REMOTE_ENABLED);
    }

    public static void setSenchaRemoteEnabled(boolean enabled) {
        LklPreferences.getInstance().putBoolean(KEY_SENCHA_REMOTE_ENABLED, enabled);
    }
}
