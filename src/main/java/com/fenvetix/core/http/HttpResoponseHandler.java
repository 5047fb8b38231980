/*
 * Callback base that a caller subclasses, overriding only the events it needs; every method here
 * does nothing by default. HttpRequest chooses the onSuccess overload by result type, sets error
 * alongside a text success, and fills headers before network delivery.
 */
package com.fenvetix.core.http;

import com.fenvetix.library.exception.BaseException;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用来处理自定义的HttpRequst回调
 */
public class HttpResoponseHandler {

    /**
     * Set only on text-mode results. It holds a TradeException or ServerResultDataException
     * delivered with the raw body, and is cleared to null on a clean text success or cached text.
     */
    public BaseException error;

    /**
     * 网络请求开始执行
     */
    public void onStart() {
    }

    /**
     * 网络请求结束
     */
    public void onFinish() {
    }

    /**
     * 网络请求成功时的回调
     */
    public void onSuccess(JSONObject json) {
    }

    public void onSuccess(JSONArray array) {
    }

    public void onSuccess(String str) {
    }

    public void onSuccess(File file) {
    }

    public void onSuccess(byte[] bytes) {
    }

    /**
     * 网络请求失败时的回调
     */
    public void onFailure(BaseException e) {
    }

    /**
     * 进度更新
     */
    public void onProgress(int current, int total) {
    }

    /**
     * Filled by HttpRequest with the response headers before network results are delivered; cached
     * results leave it as it was.
     */
    Header[] headers;
}
