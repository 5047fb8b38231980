/*
 * One result for the page: a status, a message that is a String, a JSONObject or null, and
 * keepCallback, which CallbackContext reads to decide whether more results may follow.
 */
package com.fenvetix.core.cordova.cordova;

import org.json.JSONObject;

/**
 * 插件交给页面的一个结果
 */
public class PluginResult {
    public enum Status {
        NO_RESULT, OK, ERROR
    }

    private final Status status;
    private final Object message;
    /**
     * False by default, so a result ends its call unless setKeepCallback(true) is called before it
     * is sent.
     */
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        // The cast selects the private constructor; without it, a null argument would be ambiguous
        // between the String and JSONObject overloads.
        this(status, (Object) null);
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    /** 结果内容：字符串、JSONObject或null */
    public Object getMessage() {
        return message;
    }
}
