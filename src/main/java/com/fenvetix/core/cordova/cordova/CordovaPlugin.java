/*
 * Base class for native plugins; cordova and webView stay null until initialize sets them, so
 * overrides of execute and onMessage rely on it having run.
 */
package com.fenvetix.core.cordova.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面可调用的原生插件
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * @return 认识该action时为true
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The default recognises no action; subclasses override it and return true for the actions
        // they handle.
        return false;
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
