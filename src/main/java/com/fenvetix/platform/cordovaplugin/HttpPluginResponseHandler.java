/*
 * Turns the life-cycle events of a request started by HttpPlugin into Cordova plugin results.
 * onStart tells the web view to show the mask. Each success or failure path first tells it to hide
 * the mask, then sends a result object holding index, data, status and canShowDialog, with the
 * callback kept open. onFinish sends a final "invokeFinish" result that closes the callback. Web
 * view messages about the mask go through runOnUiThread, and each result is also stored in
 * plugin.result.
 */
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
    public final void onStart() {
        // The mask can be cancelled unless it is full-screen.
        if (this.plugin.maskMsg != null) {
            this.plugin.pluginObj.action = "show";
            this.plugin.pluginObj.message = this.plugin.maskMsg;
            this.plugin.pluginObj.cancelable = !this.plugin.fullScreenMask;
            this.plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Show and hide use the same "requestShowDialog" message and differ only in
                    // pluginObj.action. The runnable reads the shared pluginObj when it runs, not
                    // when it is posted.
                    HttpPluginResponseHandler.this.plugin.owner.webView.postMessage("requestShowDialog", HttpPluginResponseHandler.this.plugin.pluginObj);
                }
            });
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        TerminalKey.checkResponse(response);
        if (this.plugin.maskMsg != null) {
            this.plugin.pluginObj.action = "hide";
            this.plugin.pluginObj.message = this.plugin.maskMsg;
            this.plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    HttpPluginResponseHandler.this.plugin.owner.webView.postMessage("requestShowDialog", HttpPluginResponseHandler.this.plugin.pluginObj);
                }
            });
        }
        try {
            JSONObject result = new JSONObject();
            result.put("index", this.plugin.queueIndex);
            // The response is sent as JSON text, so the script gets a string in both onSuccess
            // overloads.
            result.put("data", response.toString());
            result.put("isFromCache", false);
            result.put("isFinished", true);
            result.put("status", 200);
            result.put("canShowDialog", true);
            this.plugin.result = new PluginResult(PluginResult.Status.OK, result);
            // Keeping the callback open lets onFinish send its final result through the same
            // context.
            this.plugin.result.setKeepCallback(true);

            this.plugin.callback.sendPluginResult(this.plugin.result);
        } catch (JSONException e) {

            LogUtil.log(e);
        }

    }


    @Override
    public final void onSuccess(String response) {
        boolean canShowDialog;


        TerminalKey.checkResponse(response);
        if (this.plugin.maskMsg != null) {
            this.plugin.pluginObj.action = "hide";
            this.plugin.pluginObj.message = this.plugin.maskMsg;
            this.plugin.owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    HttpPluginResponseHandler.this.plugin.owner.webView.postMessage("requestShowDialog", HttpPluginResponseHandler.this.plugin.pluginObj);
                }
            });
        }

        // This compares exactly, whereas send compared ignoring case, so a data type such as
        // "remotejson" takes this early branch. Only exact "RemoteJSON" goes on to the error
        // checks below.
        if (!this.plugin.dataType.equals("RemoteJSON")) {
            JSONObject result;
            try {
                result = new JSONObject();
                result.put("index", plugin.queueIndex);
                result.put("data", response);
                result.put("isFromCache", false);
                result.put("isFinished", true);
                result.put("status", 200);
                result.put("canShowDialog", true);
                plugin.result = new PluginResult(PluginResult.Status.OK, result);
                plugin.result.setKeepCallback(true);
                plugin.callback.sendPluginResult(plugin.result);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reads the error field inherited from BusinessResponseHandler. A login-invalid trade
        // error turns off canShowDialog and dialogEnabled and sends "loginInvalid" to the web
        // view. Other trade errors and data errors only show a toast, and only when autoToast is
        // set.
        if (this.error != null) {
            if (this.error instanceof TradeException) {
                final TradeException tradeException = (TradeException) this.error;
                if (LoginUtil.isLoginInvalid(tradeException.errorCode)) {

                    canShowDialog = false;
                    plugin.dialogEnabled = false;
                    plugin.owner.activity.runOnUiThread(new Runnable() {
                        public void run() {

                            plugin.owner.webView.postMessage("loginInvalid", tradeException);
                        }
                    });
                } else {

                    canShowDialog = true;
                    if (plugin.autoToast)
                        plugin.owner.webView.postMessage(CordovaActivity.SHOW_TOAST, tradeException.getErrorMessage());
                }
            } else {
                if (this.error instanceof ServerResultDataException) {
                    ServerResultDataException dataException = (ServerResultDataException) this.error;

                    if (plugin.autoToast)
                        plugin.owner.webView.postMessage(CordovaActivity.SHOW_TOAST, dataException.getErrorMessage());
                    canShowDialog = true;
                } else {
                    canShowDialog = true;
                }
            }
        } else {
            canShowDialog = true;
        }

        // Unlike the other success paths, canShowDialog here carries the value worked out above.
        JSONObject result;
        try {
            result = new JSONObject();
            result.put("index", this.plugin.queueIndex);
            result.put("data", response);
            result.put("isFromCache", false);
            result.put("isFinished", true);
            result.put("status", 200);
            result.put("canShowDialog", canShowDialog);
            this.plugin.result = new PluginResult(PluginResult.Status.OK, result);
            this.plugin.result.setKeepCallback(true);
            this.plugin.callback.sendPluginResult(this.plugin.result);
            return;
        } catch (JSONException e) {
            LogUtil.log(e);
        }


    }


    /**
     * With autoToast set, the base handler's failure handling runs before the result is built.
     */
    @Override
    public final void onFailure(BaseException error) {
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
            super.onFailure(error);
        try {
            JSONObject data = new JSONObject();
            // The status defaults to 1002, with empty data "{}". Trade errors map to 4000 and data
            // errors to 4001. An HttpException uses its own status code and fills data. For
            // example, a 500 response gives status 500 and data holding _ReturnCode 500, the error
            // data and the localized HTTP error message.
            int code = 1002;
            if (error instanceof HttpException) {
                HttpException httpException = (HttpException) error;
                code = httpException.statusCode;
                data.put("_ReturnCode", code);
                data.put("_ReturnData", error.getData());
                data.put("_ReturnMsg", this.plugin.owner.activity.getString(R.string.plat_http_error));
            } else if (error instanceof TradeException) {
                code = 4000;
            } else if (error instanceof ServerResultDataException) {
                code = 4001;
            }
            JSONObject result = new JSONObject();
            result.put("index", plugin.queueIndex);
            result.put("data", data.toString());
            result.put("isFromCache", false);
            result.put("isFinished", true);
            result.put("status", code);
            result.put("canShowDialog", true);
            // This is sent as an ERROR result but keeps the callback open, so onFinish can still
            // send its closing result.
            plugin.result = new PluginResult(PluginResult.Status.ERROR, result);
            plugin.result.setKeepCallback(true);

            plugin.callback.sendPluginResult(plugin.result);

        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Override
    public final void onFinish() {
        // keepCallback false releases the callback, so this must be the last result sent for the
        // request.
        plugin.finished = true;
        plugin.result = new PluginResult(PluginResult.Status.OK, "invokeFinish");
        plugin.result.setKeepCallback(false);
        plugin.callback.sendPluginResult(plugin.result);
    }
}
