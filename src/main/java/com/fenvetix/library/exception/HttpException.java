/*
 * Keeps a status code and passes the response content as data; getError returns the cause given to
 * the constructor, which may be null.
 */
package com.fenvetix.library.exception;

/**
 * The request got no usable HTTP answer. statusCode is the HTTP status, 0 without an answer, or the app's
 * network codes 1004 (no network) and 1008 (no network, socket error).
 */
public class HttpException extends BaseException {
    public int statusCode;

    public HttpException(int statusCode, String content, String message, Throwable cause) {
        super(message, content, cause);
        this.statusCode = statusCode;
    }

    public Throwable getError() {
        return getCause();
    }
}
