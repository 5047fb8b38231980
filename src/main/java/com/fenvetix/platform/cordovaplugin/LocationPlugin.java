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
    public boolean execute(String str, JSONArray jSONArray, final CallbackContext callbackContext) {
        boolean z = false;
        this.activity = (FragmentActivity) this.cordova.getActivity();
        if ("location".equals(str)) {
            final LKLMapabcMapManeger maneger = LKLMapabcMapManeger.getInstance();
            maneger.init(this.activity, true);
            maneger.callback = new ILocationCallback() {
                @Override
                public final void onLocationStart() {
                }

                @Override
                public final void onLocationSuccess() {
                    String str = maneger.cityName;
                    callbackContext.success(str);
                }

                @Override
                public final void onLocationFailed() {
                    callbackContext.error("");
                }

                @Override
                public final void onLocationError() {
                    callbackContext.error("");
                }
            };
            maneger.startLocating();
            z = true;
        }
        return z;
    }
}
