/*
 * Runs one HTTP call asked for by web content. The constructor reads the options from the request
 * and params JSON. send() then does one of two things: for local files it reads the file and
 * answers the callback at once; otherwise it builds a BusinessRequest and runs it with an
 * HttpPluginResponseHandler. Most fields are package-visible because that handler reads and
 * updates them while the request runs. The owning HttpRequest supplies URL resolution, the
 * activity and the web view.
 */
package com.fenvetix.platform.cordovaplugin;

import android.text.TextUtils;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.PluginResult;
import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.bean.PluginObj;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class HttpPlugin {
    final HttpRequest owner;
    /**
     * Cleared by the response handler when a login-invalid error arrives.
     */
    boolean dialogEnabled;
    /**
     * Set to true only in the handler's onFinish, after the last result has been sent.
     */
    boolean finished;
    PluginObj pluginObj;
    CallbackContext callback;
    BusinessRequest request;
    String dataType;
    PluginResult result;
    /**
     * Sent back unchanged as "index" in every result, so the script can match each reply to its
     * call.
     */
    String queueIndex;
    boolean autoToast;
    boolean fullScreenMask;
    /**
     * When this is null, no mask dialog is shown or hidden for this request.
     */
    String maskMsg;
    private JSONObject files;
    private JSONObject paramsObject;
    private JSONObject requestObject;

    public HttpPlugin(HttpRequest owner, JSONObject requestObject, JSONObject paramsObject, CallbackContext callback) {
        this.owner = owner;
        this.finished = false;
        this.dialogEnabled = true;

        this.requestObject = requestObject;
        this.paramsObject = paramsObject;

        this.queueIndex = requestObject.optString("queueIndex", "");
        this.dataType = HttpRequest.getDataType(requestObject);
        this.autoToast = requestObject.optBoolean("autoToast", false);
        this.fullScreenMask = requestObject.optBoolean("isFullScreenMask", false);
        this.files = requestObject.optJSONObject("files");
        this.callback = callback;
        this.pluginObj = new PluginObj();
        this.maskMsg = null;

        // The text "null" in either option turns the mask off. An empty request maskMsg falls back
        // to the params field _MaskMsg. Example: maskMsg "Loading" gives "Loading". A missing
        // maskMsg with _MaskMsg "null" gives null. A missing maskMsg with no _MaskMsg gives "",
        // which is not null, so a mask with an empty message is still shown.
        if (!requestObject.optString("maskMsg", "").equals("null")) {
            this.maskMsg = requestObject.optString("maskMsg", "");
            if (TextUtils.isEmpty(this.maskMsg)) {
                if (!paramsObject.optString("_MaskMsg", "").equals("null")) {
                    this.maskMsg = paramsObject.optString("_MaskMsg", "");
                } else {
                    this.maskMsg = null;
                }
            }
        }
    }

    public final boolean send() {
        boolean sent;

        // The data type "LocalFile" never goes to the network and is answered synchronously.
        if (dataType.equals("LocalFile")) {
            sent = loadLocalFile();
        } else {
            BusinessRequestParams params = new BusinessRequestParams();

            // Every value passes through optString, so nested objects or arrays are sent as their
            // JSON text.
            Iterator<String> it = this.paramsObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.put(key, this.paramsObject.optString(key));
            }

            if (this.files != null) {
                try {
                    // Each file is read fully into memory and sent under its name after the last
                    // "/". For example, "/sdcard/a/b.png" is sent as "b.png".
                    params.multipart = true;
                    Iterator<String> fileKeys = this.files.keys();
                    while (fileKeys.hasNext()) {
                        String fileKey = fileKeys.next();
                        String filePath = this.files.optString(fileKey);
                        params.putFile(fileKey, new ByteArrayInputStream(FileUtil.readBytes(new File(filePath))), filePath.substring(filePath.lastIndexOf("/") + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 上传文件读取失败, 不发送请求
                    this.callback.error(e.getMessage());
                    return true;
                }
            }

            String method = this.requestObject.optString("method", "");
            String url = requestObject.optString("url", "");
            String cacheRuleName = this.requestObject.optString("cacheRuleName");
            // The payload is JSON only for "RemoteJSON", matched ignoring case, and TEXT for
            // anything else. Only the exact string "POST" gives POST, so "post" or a missing
            // method means GET.
            BusinessRequest businessRequest = BusinessRequest.create("", params, this.dataType.equalsIgnoreCase("RemoteJSON") ? ERequestDataType.JSON : ERequestDataType.TEXT, method.equals("POST") ? ERequestMethod.POST : ERequestMethod.GET);
            businessRequest.url = this.owner.resolveUrl(url, this.dataType);
            businessRequest.fromPlugin = true;
            businessRequest.cacheRuleName = cacheRuleName;
            // Kept so that HttpRequest's cancel action can flag this request.
            this.request = businessRequest;
            BusinessResponseHandler handler = new HttpPluginResponseHandler(this, this.owner.activity);
            // With a full-screen mask, touching outside the dialog does not cancel it.
            handler.canceledOnTouchOutside = !this.fullScreenMask;
            this.request.execute(handler);
            sent = true;
        }
        return sent;
    }

    private boolean loadLocalFile() {
        String url = this.requestObject.optString("url");
        try {
            String content = FileUtil.readFile(new File(this.owner.resolveUrl(url, this.dataType).substring("file://".length())));
            // put data in a json object and use the cordovaCallbackcontext
            // callback method to return it
            JSONObject result = new JSONObject();
            result.put("index", this.queueIndex);
            result.put("data", content);
            result.put("isFromCache", false);
            result.put("isFinished", true);
            result.put("status", 200);
            result.put("canShowDialog", true);
            this.callback.success(result);
        } catch (JSONException e) {
            // Here the error is only logged and the callback gets no answer; an IOException, by
            // contrast, sends its message to the error callback.
            LogUtil.log(e);
        } catch (IOException e) {
            LogUtil.log(e);
            this.callback.error(e.getMessage());
        }
        return true;
    }
}
