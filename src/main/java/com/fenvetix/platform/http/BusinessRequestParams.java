/*
 * Request parameters as kept by HttpRequestParams, plus a multipart flag that
 * BusinessRequest.execute turns into a form entity. guid is a random UUID made anew for each
 * instance.
 */
package com.fenvetix.platform.http;

import com.fenvetix.library.net.HttpRequestParams;

import java.io.InputStream;
import java.util.UUID;

/**
 * Parameters of a business request; multipart sends them as a multipart form with the file parts.
 * guid identifies the request in the request-duration statistics.
 */
public class BusinessRequestParams extends HttpRequestParams {
    public boolean multipart;
    public String guid = UUID.randomUUID().toString();

    public void putParam(String key, String value) {
        put(key, value);
    }

    public void putFile(String key, InputStream stream, String fileName) {
        put(key, stream, fileName);
    }
}
