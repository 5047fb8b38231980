/*
 * Cordova plugin whose "location" action starts a location lookup and answers with the city name,
 * or with an empty error.
 */
package com.fenvetix.platform.cordovaplugin;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;
import com.fenvetix.ui.map.ILocationCallback;
import com.fenvetix.ui.map.LKLMapabcMapManeger;

import org.json.JSONArray;

public class LocationPlugin extends CordovaPlugin {
    private FragmentActivity activity;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        boolean handled = false;
        this.activity = (FragmentActivity) this.cordova.getActivity();
        if ("location".equals(action)) {
            final LKLMapabcMapManeger maneger = LKLMapabcMapManeger.getInstance();
            // The manager is a shared instance, and its callback field is overwritten on every
            // call, so only the latest caller's context gets an answer.
            maneger.init(this.activity, true);
            maneger.callback = new ILocationCallback() {
                @Override
                public final void onLocationStart() {
                }

                @Override
                public final void onLocationSuccess() {
                    callbackContext.success(maneger.cityName);
                }

                @Override
                public final void onLocationFailed() {
                    // Failure and error send the same empty message, so the script cannot tell
                    // them apart.
                    callbackContext.error("");
                }

                @Override
                public final void onLocationError() {
                    callbackContext.error("");
                }
            };
            // The callback is set before locating starts, so no event is missed.
            maneger.startLocating();
            handled = true;
        }
        return handled;
    }
}
