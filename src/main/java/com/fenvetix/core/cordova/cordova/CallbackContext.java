/*
 * Sends a plugin's results for one page call back through CordovaWebView, tagged with that call's
 * callbackId; once a result without keepCallback has been sent, later results are dropped.
 */
package com.fenvetix.core.cordova.cordova;

import org.json.JSONObject;

/**
 * 页面一次插件调用的回调
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    /**
     * Read and set under the object's lock, so two threads cannot both deliver a final result.
     */
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** 结果在keepCallback为false时结束本次调用，之后的结果不再送达 */
    public void sendPluginResult(PluginResult pluginResult) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = !pluginResult.getKeepCallback();
        }
        // Sent outside the lock; CordovaWebView queues the result and asks the page to pull it.
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
