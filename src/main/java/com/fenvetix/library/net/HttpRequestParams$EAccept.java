/*
 * Lists the Accept values a request can ask for; accept holds the header text.
 */
package com.fenvetix.library.net;

/**
 * The answer a request accepts (its Accept header).
 */
public enum HttpRequestParams$EAccept {
    JSON("application/json"),
    STREAM("application/octet-stream");

    public final String accept;

    HttpRequestParams$EAccept(String accept) {
        this.accept = accept;
    }
}
