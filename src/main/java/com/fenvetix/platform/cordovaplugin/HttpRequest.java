package com.fenvetix.platform.cordovaplugin;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.http.BusinessRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends CordovaPlugin {
    FragmentActivity activity;
    private HttpPlugin pluginHandler;

    static String getDataType(JSONObject jSONObject) {
        String string = jSONObject.optString("dataType", "");
        return string;
    }

    @Override
    public boolean execute(String str, JSONArray jSONArray, CallbackContext callbackContext) {
        boolean z = true;
        this.activity = (FragmentActivity) this.cordova.getActivity();

        if (str.equalsIgnoreCase("request")) {
            z = handleRequest(jSONArray, callbackContext);
        } else if (str.equalsIgnoreCase("cancel")) {
            if (pluginHandler != null) {
                if (pluginHandler.request != null) {
                    pluginHandler.request.cancelled = true;
                }
            }
        } else {
            z = false;
        }
        return z;
    }

    private boolean handleRequest(JSONArray jSONArray, CallbackContext callbackContext) {
        boolean a;
        JSONObject jSONObject;

        JSONObject optJSONObject = jSONArray.optJSONObject(0);

        Object obj = jSONArray.opt(1);
        JSONObject jSONObject2 = new JSONObject();

        if (obj == null || StringUtil.isEmpty(obj.toString())) {
            this.pluginHandler = new HttpPlugin(this, optJSONObject, new JSONObject(), callbackContext);
            a = this.pluginHandler.send();
        } else {
            if (obj instanceof JSONObject) {
                jSONObject = jSONArray.optJSONObject(1);
            } else {
                jSONObject = jSONObject2;
                if ((obj instanceof String)) {
                    try {
                        jSONObject = new JSONObject(jSONArray.optString(1));
                    } catch (JSONException e) {
                    }
                }
            }
            this.pluginHandler = new HttpPlugin(this, optJSONObject, jSONObject, callbackContext);
            a = this.pluginHandler.send();
        }
        return a;
    }

    String resolveUrl(String str, String str2) {
        String str3;
        if (str.contains("msvr://")) {
            str3 = str.substring("msvr://".length(), str.length());
        } else {
            str3 = str;
        }

        if (!str3.contains("://")) {
            if (str3.subSequence(0, 1).equals("/")) {
                str3 = "file://" + PackageFileManager.getInstance().getWwwPath() + str3;
            } else if (str2.equals("RemoteJSON") || str2.equals("RemoteFile")) {
                str3 = BusinessRequest.getBaseUrl() + str3;
            } else {
                str3 = this.cordova.getCurrentUrl().subSequence(0, this.cordova.getCurrentUrl().lastIndexOf("/") + 1) + str3;
            }
        }
        return str3;
    }
}
