/*
 * Stand-in for the app's obfuscated fork of the async HTTP library (see AsyncHttpResponseHandler).
 */
package com.loopj.lakala.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Request parameters: text values and file streams; sent as a query, a form or a multipart body. */
public class RequestParams {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    protected final Map<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

    static class FileWrapper {
        final InputStream stream;
        final String fileName;

        FileWrapper(InputStream stream, String fileName) {
            this.stream = stream;
            this.fileName = fileName;
        }
    }

    /** Sets a value (a null key or value is ignored). */
    public void put(String key, String value) {
        if (key != null && value != null) urlParams.put(key, value);
    }

    /** Adds a value; one value per key, as put. */
    public void add(String key, String value) {
        put(key, value);
    }

    /** Adds a file part read from the stream (a null key or stream is ignored). */
    public void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) fileParams.put(key, new FileWrapper(stream, fileName));
    }

    /** The text values as a query string (a=1&b=2), URL-encoded. */
    public String getParamString() {
        return URLEncodedUtils.format(pairs(), UTF8);
    }

    /** Multipart body when there are file parts, else a URL-encoded form. */
    HttpEntity getEntity() {
        if (fileParams.isEmpty()) {
            return new UrlEncodedFormEntity(pairs(), UTF8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF8);
        ContentType text = ContentType.create("text/plain", UTF8);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue(), text);
        }
        for (Map.Entry<String, FileWrapper> entry : fileParams.entrySet()) {
            FileWrapper file = entry.getValue();
            builder.addBinaryBody(entry.getKey(), file.stream, ContentType.APPLICATION_OCTET_STREAM,
                    file.fileName == null ? entry.getKey() : file.fileName);
        }
        return builder.build();
    }

    private List<NameValuePair> pairs() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }
}
