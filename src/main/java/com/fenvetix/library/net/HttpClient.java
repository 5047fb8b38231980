/*
 * Sends the app's GET and POST requests through one AsyncHttpClient. Both request methods end in
 * send, which copies the shared headers onto the request and runs it with the shared HttpContext.
 * Cookies kept in that context and headers put in the map therefore apply to every later request.
 * Answers reach the caller only through the handler it passes in.
 */
package com.fenvetix.library.net;

import android.content.Context;

import com.loopj.lakala.http.AsyncHttpClient;
import com.loopj.lakala.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one HTTP client: its context holds the cookie store ("http.cookie-store"), its headers go with
 * every request.
 */
public class HttpClient {
    private static HttpClient instance;

    public final HttpContext httpContext = new BasicHttpContext();
    public final Map<String, String> headers = new HashMap<String, String>();
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** GET with the parameters as query string. */
    public void request(Context context, String url, HttpRequestParams params, AsyncHttpResponseHandler handler) {
        // Null params mean no query. When the URL already has a query string, the new parameters
        // are joined with "&", so "a?x=1" plus "y=2" gives "a?x=1&y=2".
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        send(new HttpGet(url), handler);
    }

    /** POST of the body, with its content type when given. */
    public void requestEntity(Context context, String url, HttpEntity entity, String contentType,
                              AsyncHttpResponseHandler handler) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        // With a null contentType, no Content-Type is set here, although a shared header can still
        // set one.
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        send(post, handler);
    }

    private void send(HttpRequestBase request, AsyncHttpResponseHandler handler) {
        // The headers are copied while holding the HttpRequestUtil class lock, so this copy is
        // serialized with any other code that locks on that class. Shared headers are set after
        // the request's own, so one with the same name, such as Content-Type, replaces the value
        // set earlier.
        synchronized (HttpRequestUtil.class) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        client.execute(request, httpContext, handler);
    }
}
