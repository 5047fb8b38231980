/*
 * Stand-in for the app's obfuscated fork of the async HTTP library (com.loopj.*.http), written over Apache
 * httpcore/httpclient/httpmime. The single-letter members keep the names the app's code overrides.
 */
package com.loopj.lakala.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Callbacks of one request, all run on the main looper in this order: {@link #b()} when the request starts,
 * {@link #a(int, int)} while the body is read, {@link #a(int, Header[], byte[])} (success) or
 * {@link #a(int, Header[], byte[], Throwable)} (failure), then {@link #a()} when the request has ended.
 */
public abstract class AsyncHttpResponseHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The request has ended (after success or failure). */
    public void a() {
    }

    /** The request starts. */
    public void b() {
    }

    /** Progress: bytes read of total (total -1 when unknown). */
    public void a(int bytesWritten, int totalSize) {
    }

    /** Success: an HTTP status below 300 and the body. */
    public abstract void a(int statusCode, Header[] headers, byte[] body);

    /** Failure: another status with its body, or no answer (status 0) with the error. */
    public abstract void a(int statusCode, Header[] headers, byte[] body, Throwable error);

    void post(Runnable runnable) {
        handler.post(runnable);
    }
}
