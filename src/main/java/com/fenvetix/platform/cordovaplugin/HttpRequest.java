/*
 * Cordova plugin with two actions, "request" and "cancel", plus URL resolution used by HttpPlugin.
 * Each request builds a new HttpPlugin and stores it in pluginHandler, replacing the previous one,
 * so cancel reaches only the most recent request. Cancelling only sets a flag and sends no result
 * itself.
 */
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

    static String getDataType(JSONObject requestObject) {
        return requestObject.optString("dataType", "");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean handled = true;
        // Refreshed on every call, because HttpPlugin and its handler reach the activity through
        // this owner.
        this.activity = (FragmentActivity) this.cordova.getActivity();

        if (action.equalsIgnoreCase("request")) {
            handled = handleRequest(args, callbackContext);
        } else if (action.equalsIgnoreCase("cancel")) {
            if (pluginHandler != null) {
                if (pluginHandler.request != null) {
                    pluginHandler.request.cancelled = true;
                }
            }
        } else {
            // Unknown actions return false.
            handled = false;
        }
        return handled;
    }

    /**
     * args[0] is the request object. args[1] may be a JSONObject, a JSON string, or empty. A
     * string that cannot be parsed, or any other type, gives empty params without error. The
     * return value comes from send().
     */
    private boolean handleRequest(JSONArray args, CallbackContext callbackContext) {
        boolean sent;
        JSONObject paramsObject;

        JSONObject requestObject = args.optJSONObject(0);

        Object params = args.opt(1);

        if (params == null || StringUtil.isEmpty(params.toString())) {
            this.pluginHandler = new HttpPlugin(this, requestObject, new JSONObject(), callbackContext);
            sent = this.pluginHandler.send();
        } else {
            if (params instanceof JSONObject) {
                paramsObject = args.optJSONObject(1);
            } else {
                paramsObject = new JSONObject();
                if (params instanceof String) {
                    try {
                        paramsObject = new JSONObject(args.optString(1));
                    } catch (JSONException e) {
                    }
                }
            }
            this.pluginHandler = new HttpPlugin(this, requestObject, paramsObject, callbackContext);
            sent = this.pluginHandler.send();
        }
        return sent;
    }

    String resolveUrl(String url, String dataType) {
        String resolved;
        if (url.contains("msvr://")) {
            resolved = url.substring("msvr://".length(), url.length());
        } else {
            resolved = url;
        }

        if (!resolved.contains("://")) {
            if (resolved.subSequence(0, 1).equals("/")) {
                resolved = "file://" + PackageFileManager.getInstance().getWwwPath() + resolved;
            } else if (dataType.equals("RemoteJSON") || dataType.equals("RemoteFile")) {
                resolved = BusinessRequest.getBaseUrl() + resolved;
            } else {
                resolved = this.cordova.getCurrentUrl().subSequence(0, this.cordova.getCurrentUrl().lastIndexOf("/") + 1) + resolved;
            }
        }
        return resolved;
    }
}
