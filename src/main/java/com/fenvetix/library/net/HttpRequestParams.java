/*
 * Extends the HTTP library's RequestParams with a choice between a JSON body and a form body, plus
 * the Accept value to send.
 */
package com.fenvetix.library.net;

import com.loopj.lakala.http.RequestParams;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Parameters of an app request: sent as a JSON body, or as a form (multipart with files) when
 * useFormEntity is set.
 */
public class HttpRequestParams extends RequestParams {
    public boolean useFormEntity = false;

    /** What the request accepts; its value is the Accept header. */
    public HttpRequestParams$EAccept accept = HttpRequestParams$EAccept.JSON;

    /** The text values as one JSON object. */
    public HttpEntity getJsonEntity() {
        // Only the entries of urlParams go into the object, which is sent as UTF-8 text with the
        // application/json content type.
        return new StringEntity(new JSONObject(urlParams).toString(), ContentType.APPLICATION_JSON);
    }
}
