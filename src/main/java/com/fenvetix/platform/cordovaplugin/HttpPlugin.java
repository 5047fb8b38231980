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
    boolean dialogEnabled;
    boolean finished;
    PluginObj pluginObj;
    CallbackContext callback;
    BusinessRequest request;
    String dataType;
    PluginResult result;
    String queueIndex;
    boolean autoToast;
    boolean fullScreenMask;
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
        boolean z;

        if (dataType.equals("LocalFile")) {
            z = loadLocalFile();
        } else {
            BusinessRequestParams params = new BusinessRequestParams();

            Iterator<String> it = this.paramsObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.put(key, this.paramsObject.optString(key));
            }

            if (this.files != null) {
                if (this.files != null) {
                    Exception exception;

                    try {
                        params.multipart = true;
                        Iterator<String> it2 = this.files.keys();
                        while (it2.hasNext()) {
                            String key2 = it2.next();
                            String str = this.files.optString(key2);
                            params.putFile(key2, new ByteArrayInputStream(FileUtil.readBytes(new File(str))), str.substring(str.lastIndexOf("/") + 1));
                        }
                    } catch (Exception e) {
                        exception = e;
                        exception.printStackTrace();
                        // 上传文件读取失败, 不发送请求
                        this.callback.error(exception.getMessage());
                        return true;
                    }
                }
            }

            String str2 = HttpRequest.getDataType(this.requestObject);
            String optString = this.requestObject.optString("method", "");
            String str3 = requestObject.optString("url", "");
            String str4 = this.requestObject.optString("cacheRuleName");
            BusinessRequest businessRequest = BusinessRequest.create("", params, str2.equalsIgnoreCase("RemoteJSON") ? ERequestDataType.JSON : ERequestDataType.TEXT, optString.equals("POST") ? ERequestMethod.POST : ERequestMethod.GET);
            businessRequest.url = this.owner.resolveUrl(str3, str2);
            businessRequest.fromPlugin = true;
            businessRequest.cacheRuleName = str4;
            this.request = businessRequest;
            BusinessResponseHandler businessResponseHandlerHttpPluginResponseHandler = new HttpPluginResponseHandler(this, this.owner.activity);
            businessResponseHandlerHttpPluginResponseHandler.canceledOnTouchOutside = this.fullScreenMask ? false : true;
            this.request.execute(businessResponseHandlerHttpPluginResponseHandler);
            z = true;
        }
        return z;
    }

    private boolean loadLocalFile() {
        JSONException e;
        IOException e2;
        String str = this.requestObject.optString("url");
        try {
            String content = FileUtil.readFile(new File(this.owner.resolveUrl(str, this.dataType).substring("file://".length())));
            // put data in a json object and use the cordovaCallbackcontext
            // callback method to return it
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("index", this.queueIndex);
            jSONObject2.put("data", content);
            jSONObject2.put("isFromCache", false);
            jSONObject2.put("isFinished", true);
            jSONObject2.put("status", 200);
            jSONObject2.put("canShowDialog", true);
            this.callback.success(jSONObject2);
        } catch (JSONException e3) {
            e = e3;
            LogUtil.log(e);
        } catch (IOException e4) {
            e2 = e4;
            LogUtil.log(e2);
            this.callback.error(e2.getMessage());
        }
        return true;
    }
}
