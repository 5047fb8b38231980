/*
 * Stand-in for the app's obfuscated fork of the async HTTP library (see AsyncHttpResponseHandler).
 */
package com.loopj.lakala.http;

import org.apache.http.Header;

import java.nio.charset.Charset;

/** Hands the body on as text (UTF-8). */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Success with the body as text. */
    public abstract void a(Header[] headers, String body);

    /** Failure with the body as text (or null) and the error (never null). */
    public abstract void a(int statusCode, String body, Throwable error);

    @Override
    public void a(int statusCode, Header[] headers, byte[] body) {
        a(headers, body == null ? "" : new String(body, UTF8));
    }

    @Override
    public void a(int statusCode, Header[] headers, byte[] body, Throwable error) {
        a(statusCode, body == null ? null : new String(body, UTF8), error);
    }
}
