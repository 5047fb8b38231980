/*
 * Hands every action to the base CordovaPlugin's execute, adding no actions or handling of its
 * own, so results depend entirely on that base.
 */
package com.fenvetix.platform.cordovaplugin;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class LotteryPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, args, callbackContext);
    }
}
