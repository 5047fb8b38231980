/*
 * Thin static wrapper over one shared HttpClient. request sends the parameters as an ordinary
 * request, and requestJson sends them as a body entity. setCookieStore and setHeader change state
 * on that shared client, so they affect every later request in the process. An exception thrown
 * while starting a request is not rethrown: it goes to the caller's response handler with code 0
 * and the exception as the last argument.
 */
package com.fenvetix.library.net;

import android.content.Context;

import com.loopj.lakala.http.AsyncHttpClient;
import com.loopj.lakala.http.AsyncHttpResponseHandler;
import com.loopj.lakala.http.PersistentCookieStore;

public class HttpRequestUtil {

    /**
     * Fetched once at class load; every method here works on this same client.
     */
    private static HttpClient httpClient = HttpClient.getInstance();

    public static void request(String url, HttpRequestParams httpRequestParams,
                               AsyncHttpResponseHandler responseHandler) {
        try {
            httpClient.request(null, url, httpRequestParams, responseHandler);
        } catch (Exception e) {
            responseHandler.a(0, null, null, e);
        }
    }

    public static void request(Context context, String url, HttpRequestParams httpRequestParams,
                               AsyncHttpResponseHandler responseHandler) {
        try {
            httpClient.request(context, url, httpRequestParams, responseHandler);
        } catch (Exception e) {
            responseHandler.a(0, null, null, e);
        }
    }


    public static void requestJson(String url, HttpRequestParams httpRequestParams, AsyncHttpResponseHandler responseHandler) {
        requestJson(null, url, httpRequestParams, responseHandler);
    }

    public static void requestJson(Context context, String url, HttpRequestParams httpRequestParams, AsyncHttpResponseHandler responseHandler) {

        try {
            // useFormEntity picks the body: either the entity AsyncHttpClient.a returns for these
            // params and handler, sent with no content type, or the params' JSON entity, sent as
            // application/json.
            if (httpRequestParams.useFormEntity)
                httpClient.requestEntity(context, url, AsyncHttpClient.a(httpRequestParams, responseHandler), null, responseHandler);
            else
                httpClient.requestEntity(context, url, httpRequestParams.getJsonEntity(), "application/json", responseHandler);
        } catch (Exception e) {
            responseHandler.a(0, null, null, e);
        }
    }

    public static void setCookieStore(PersistentCookieStore cookieStore) {
        PersistentCookieStore store = (PersistentCookieStore) httpClient.httpContext.getAttribute("http.cookie-store");
        // Only the first store set is kept; later calls leave an existing store in place.
        if (store == null) {
            httpClient.httpContext.setAttribute("http.cookie-store", cookieStore);
        }
    }

    /**
     * @usage 用于在整个应用中添加请求头, 如用户电话number
     */
    public static synchronized void setHeader(String key, String value) {
        // Replaces any earlier value for key on headers shared by all requests; the method is
        // synchronized on the class, so two callers can't interleave the remove and the put.
        httpClient.headers.remove(key);
        httpClient.headers.put(key, value);
    }

}
