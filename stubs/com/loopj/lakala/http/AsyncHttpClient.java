/*
 * Stand-in for the app's obfuscated fork of the async HTTP library (see AsyncHttpResponseHandler).
 */
package com.loopj.lakala.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs requests on background threads; the handler's callbacks are posted to the main looper. */
public class AsyncHttpClient {
    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_CONNECTIONS = 10;

    /** Plain HTTP only: the app talks to its server on this machine. */
    private final CloseableHttpClient client = HttpClients.custom()
            .setConnectionManager(connections())
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS).build())
            .build();

    private final ExecutorService threads = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "async-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static PoolingHttpClientConnectionManager connections() {
        PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        manager.setMaxTotal(MAX_CONNECTIONS);
        return manager;
    }

    /** The body of the parameters: multipart when they hold file parts, else a URL-encoded form. */
    public static HttpEntity a(RequestParams params, AsyncHttpResponseHandler handler) {
        // The handler is ignored here, so uploads report no progress; in the loopj library the
        // handler goes to the entity, which reports the bytes written as it sends.
        return params.getEntity();
    }

    /**
     * Sends the request on a background thread with the context (cookie store). The client writes its
     * own defaults into a child context, so the caller's context stays as it was.
     */
    public void execute(final HttpUriRequest request, final HttpContext context,
                        final AsyncHttpResponseHandler handler) {
        threads.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.b();
                    }
                });
                try {
                    HttpResponse response = client.execute(request, new BasicHttpContext(context));
                    final int status = response.getStatusLine().getStatusCode();
                    final org.apache.http.Header[] headers = response.getAllHeaders();
                    final byte[] body = read(response.getEntity(), handler);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status < 300) {
                                handler.a(status, headers, body);
                            } else {
                                handler.a(status, headers, body, new HttpResponseException(status, "HTTP " + status));
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.a(0, null, null, e);
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.a();
                    }
                });
            }
        });
    }

    private static byte[] read(HttpEntity entity, final AsyncHttpResponseHandler handler) throws IOException {
        if (entity == null) return new byte[0];
        final long total = entity.getContentLength();
        InputStream in = entity.getContent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                final int done = out.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.a(done, (int) total);
                    }
                });
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
