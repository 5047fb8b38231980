/*
 * Joins a web page to native plugins. The page calls Bridge.exec, which hands the call to the
 * Dispatcher given in attachBridge. Plugin results come back through sendPluginResult into the
 * pending JSON array, and the page is nudged on the UI thread to call retrieveJsMessages, which
 * drains that array. pending has its own lock because bridge methods run on a WebView background
 * thread while results may arrive from any thread.
 */
package com.fenvetix.core.cordova.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网页容器的WebView：持有页面用过的插件，转发容器内消息，把插件结果排队交给页面。
 * 页面经由名为 "_cordovaNative" 的桥调用 exec，并用 retrieveJsMessages 取回排队的结果；
 * 有新结果时原生调用页面的 cordova.pull()。
 */
public class CordovaWebView extends WebView {
    public static final String BRIDGE_NAME = "_cordovaNative";

    /** 宿主，负责把页面的调用分派给插件 */
    public interface Dispatcher {
        void exec(String service, String action, String callbackId, String args);
    }

    public CordovaInterface cordova;
    /**
     * Keeps insertion order, so postMessage asks plugins in the order they were added.
     */
    public final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private final JSONArray pending = new JSONArray();
    private Dispatcher dispatcher;

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开放给页面的桥
     */
    public void attachBridge(CordovaInterface cordova, Dispatcher dispatcher) {
        this.cordova = cordova;
        this.dispatcher = dispatcher;
        // The injected object is seen only by pages loaded after this call, so the bridge has to
        // be attached before the page is loaded.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * 发给各插件和宿主的消息；先得到的非空返回值为准（插件在前，宿主在后）
     */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : plugins.values()) {
            Object result = plugin.onMessage(id, data);
            if (result != null) {
                return result;
            }
        }
        // When no plugin answers and no host is attached, the result is null.
        return cordova == null ? null : cordova.onMessage(id, data);
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        JSONObject message = new JSONObject();
        try {
            message.put("callbackId", callbackId);
            message.put("status", result.getStatus().name());
            // A null message becomes JSON null, so the key is still present for the page.
            message.put("message", result.getMessage() == null ? JSONObject.NULL : result.getMessage());
            message.put("keepCallback", result.getKeepCallback());
        } catch (JSONException e) {
            return;
        }
        // Results may arrive on any thread while the bridge thread drains the array, so both sides
        // lock on pending.
        synchronized (pending) {
            pending.put(message);
        }
        // evaluateJavascript must run on the UI thread, hence post; several results queued before
        // the page pulls are fetched in one pull.
        post(new Runnable() {
            public void run() {
                // The guard skips pages that have no cordova object.
                evaluateJavascript("window.cordova && cordova.pull();", null);
            }
        });
    }

    /**
     * 取走排队的结果（JSON数组）
     */
    public String retrieveJsMessages() {
        synchronized (pending) {
            String messages = pending.toString();
            // The text is taken first and the array is then emptied in place, both under the lock,
            // so nothing is lost or returned twice. Example: two queued results give
            // "[{...},{...}]" and leave pending empty; an empty queue gives "[]".
            while (pending.length() > 0) {
                pending.remove(0);
            }
            return messages;
        }
    }

    public class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String args) {
            // Runs on the WebView's JavaScript bridge thread, so the Dispatcher is called off the
            // UI thread.
            dispatcher.exec(service, action, callbackId, args);
        }

        @JavascriptInterface
        public String retrieveJsMessages() {
            return CordovaWebView.this.retrieveJsMessages();
        }
    }
}
