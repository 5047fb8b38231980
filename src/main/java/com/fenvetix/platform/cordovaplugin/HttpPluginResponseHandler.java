package com.fenvetix.platform.cordovaplugin;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.cordova.cordova.PluginResult;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.CordovaActivity;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.swiper.TerminalKey;

import org.json.JSONException;
import org.json.JSONObject;

class HttpPluginResponseHandler extends BusinessResponseHandler {
    final HttpPlugin plugin;

    HttpPluginResponseHandler(HttpPlugin httpPlugin, FragmentActivity activity) {
        super(activity, true);
        this.plugin = httpPlugin;
    }

    @Override
    public final void onFinish() {
        if (this.plugin.maskMsg != null) {
            HttpPlugin httpPlugin = this.plugin;

            httpPlugin.pluginObj.action = "show";
            httpPlugin = this.plugin;

            httpPlugin.pluginObj.message = this.plugin.maskMsg;
            httpPlugin = this.plugin;

            httpPlugin.pluginObj.cancelable = !this.plugin.fullScreenMask;
            this.plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    HttpPluginResponseHandler.this.plugin.owner.webView.postMessage("requestShowDialog", HttpPluginResponseHandler.this.plugin.pluginObj);
                }
            });
        }
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        TerminalKey.checkResponse(jSONObject);
        if (this.plugin.maskMsg != null) {
            HttpPlugin httpPlugin = this.plugin;

            httpPlugin.pluginObj.action = "hide";
            httpPlugin = this.plugin;

            httpPlugin.pluginObj.message = this.plugin.maskMsg;
            this.plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    HttpPluginResponseHandler.this.plugin.owner.webView.postMessage("requestShowDialog", HttpPluginResponseHandler.this.plugin.pluginObj);
                }
            });
        }
        try {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("index", this.plugin.queueIndex);
            jSONObject2.put("data", jSONObject.toString());
            jSONObject2.put("isFromCache", false);
            jSONObject2.put("isFinished", true);
            jSONObject2.put("status", 200);
            jSONObject2.put("canShowDialog", true);
            HttpPlugin httpPlugin = this.plugin;

            httpPlugin.result = new PluginResult(PluginResult.Status.OK, jSONObject2);
            this.plugin.result.setKeepCallback(true);

            this.plugin.callback.sendPluginResult(this.plugin.result);
        } catch (JSONException e) {

            LogUtil.log(e);
        }

    }


    @Override
    public final void onSuccess(String str) {
        boolean z;


        TerminalKey.checkResponse(str);
        if (this.plugin.maskMsg != null) {
            HttpPlugin httpPlugin = this.plugin;

            httpPlugin.pluginObj.action = "hide";
            httpPlugin = this.plugin;

            httpPlugin.pluginObj.message = this.plugin.maskMsg;
            this.plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    HttpPluginResponseHandler.this.plugin.owner.webView.postMessage("requestShowDialog", HttpPluginResponseHandler.this.plugin.pluginObj);
                }
            });
        }

        if (!this.plugin.dataType.equals("RemoteJSON")) {
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject();
                jSONObject.put("index", plugin.queueIndex);
                jSONObject.put("data", str);
                jSONObject.put("isFromCache", false);
                jSONObject.put("isFinished", true);
                jSONObject.put("status", 200);
                jSONObject.put("canShowDialog", true);
                plugin.result = new PluginResult(PluginResult.Status.OK, jSONObject);
                plugin.result.setKeepCallback(true);
                plugin.callback.sendPluginResult(plugin.result);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BaseException baseException = this.error;
        if (baseException != null) {
            if ((baseException instanceof TradeException)) {
                final TradeException th = (TradeException) baseException;
                if (LoginUtil.isLoginInvalid(th.errorCode)) {

                    z = false;
                    plugin.dialogEnabled = false;
                    plugin.owner.activity.runOnUiThread(new Runnable() {
                        public void run() {

                            plugin.owner.webView.postMessage("loginInvalid", th);
                        }
                    });
                } else {

                    z = true;
                    if (plugin.autoToast)
                        plugin.owner.webView.postMessage(CordovaActivity.SHOW_TOAST, th.getErrorMessage());
                }
            } else {
                if ((baseException instanceof ServerResultDataException)) {
                    ServerResultDataException tempError = (ServerResultDataException) baseException;

                    if (plugin.autoToast)
                        plugin.owner.webView.postMessage(CordovaActivity.SHOW_TOAST, tempError.getErrorMessage());
                    z = true;
                } else {
                    z = true;
                }
            }
        } else {
            z = true;
        }

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("index", this.plugin.queueIndex);
            jsonObj.put("data", str);
            jsonObj.put("isFromCache", false);
            jsonObj.put("isFinished", true);
            jsonObj.put("status", 200);
            jsonObj.put("canShowDialog", z);
            this.plugin.result = new PluginResult(PluginResult.Status.OK, jsonObj);
            this.plugin.result.setKeepCallback(true);
            this.plugin.callback.sendPluginResult(this.plugin.result);
            return;
        } catch (JSONException e) {
            LogUtil.log(e);
        }


    }


    @Override
    public final void onFailure(BaseException baseException) {
        if (plugin.maskMsg != null) {
            plugin.pluginObj.action = "hide";
            plugin.pluginObj.message = plugin.maskMsg;
            plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    plugin.owner.webView.postMessage("requestShowDialog", plugin.pluginObj);
                }
            });
        }
        if (plugin.autoToast)
            super.onFailure(baseException);
        try {
            JSONObject jSONObject = new JSONObject();
            int code = 1002;
            if (baseException instanceof HttpException) {
                HttpException th = (HttpException) baseException;
                code = th.statusCode;
                jSONObject.put("_ReturnCode", code);
                jSONObject.put("_ReturnData", baseException.getData());
                jSONObject.put("_ReturnMsg", this.plugin.owner.activity.getString(R.string.plat_http_error));
            } else if ((baseException instanceof TradeException)) {
                code = 4000;
            } else if ((baseException instanceof ServerResultDataException)) {
                code = 4001;
            }
            String jSONObject2 = jSONObject.toString();
            jSONObject = new JSONObject();
            jSONObject.put("index", plugin.queueIndex);
            jSONObject.put("data", jSONObject2);
            jSONObject.put("isFromCache", false);
            jSONObject.put("isFinished", true);
            jSONObject.put("status", code);
            jSONObject.put("canShowDialog", true);
            plugin.result = new PluginResult(PluginResult.Status.ERROR, jSONObject);
            plugin.result.setKeepCallback(true);

            plugin.callback.sendPluginResult(plugin.result);

        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Override
    public final void onStart() {
        plugin.finished = true;
        plugin.result = new PluginResult(PluginResult.Status.OK, "invokeFinish");
        plugin.result.setKeepCallback(false);
        plugin.callback.sendPluginResult(plugin.result);
    }
}
