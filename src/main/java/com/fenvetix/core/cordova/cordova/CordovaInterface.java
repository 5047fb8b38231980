/*
 * The host screen as plugins see it: its Activity, the current page address, data for the page,
 * message handling, and starting Activities on a plugin's behalf.
 */
package com.fenvetix.core.cordova.cordova;

import android.app.Activity;
import android.content.Intent;

/**
 * 插件所见的宿主（Activity）
 */
public interface CordovaInterface {
    Activity getActivity();

    /** 当前页面地址 */
    String getCurrentUrl();

    void setCurrentUrl(String url);

    /** 原生带给页面的数据 */
    String getData();

    Object handleData(String key);

    /** 网页容器内的消息（CordovaWebView.postMessage） */
    Object onMessage(String id, Object data);

    /** 启动Activity，结果交回给command的onActivityResult */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
