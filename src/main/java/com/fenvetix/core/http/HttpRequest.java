/*
 * Wraps one HTTP request with an optional database cache in front of it. execute reads the cache
 * by key and rule, then hands cached data to the caller's handler, sends the request, or does
 * both. sendRequest picks POST or GET and wraps the caller's handler in a library callback chosen
 * by the expected data type. Text and JSON bodies go through handleResponse, which checks the
 * _ReturnCode/_ReturnData envelope, caches the payload and calls notifySuccess or notifyFailure;
 * file and binary bodies go through the inner handler classes. The cancelled flag only suppresses
 * callbacks here.
 */
package com.fenvetix.core.http;

import android.content.Context;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.CacheRule;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.dao.DBCache;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.net.HttpRequestParams;
import com.fenvetix.library.net.HttpRequestUtil;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.loopj.lakala.http.AsyncHttpResponseHandler;
import com.loopj.lakala.http.PersistentCookieStore;
import com.loopj.lakala.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.sqlcipher.Cursor;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个封装了Http请求的类
 */
public class HttpRequest {

    /**
     * 是否已经被取消了
     */
    public boolean cancelled = false;

    /**
     * 请求的http method, 默认是为POST
     */
    public ERequestMethod method = ERequestMethod.POST;

    /**
     * 请求参数
     */
    public HttpRequestParams params;

    /**
     * 期待返回的http数据的类型
     */
    public ERequestDataType dataType = ERequestDataType.JSON;

    /**
     * 上下文
     */
    public Context context;

    /**
     * http请求的url
     */
    public String url;

    /**
     * http请求的返回回调
     */
    HttpResoponseHandler responseHandler;

    /**
     * 网络请求缓存信息
     */
    public CacheKey cacheKey;

    /**
     * 网络请求缓存规则
     */
    public CacheRule cacheRule;

    /**
     * 缓存标记
     */
    public String cacheTag = "";


    /**
     * 是否忽略网络请求返回的数据类型, 这时,
     * 直接返回给onSuccess方法一个String类型的参数
     */
    public boolean ignoreDataType = false;

    /**
     * 是否收到回应
     */
    public boolean responded = false;

    /**
     * 根据缓存规则判断是否需要重新发送请求
     */
    private boolean shouldSendRequest;

    /**
     * 创建一个HttpRequest对象
     */
    public static HttpRequest create(HttpRequestParams params,
                                     ERequestDataType dataType, ERequestMethod method) {
        // A null data type defaults to JSON and null params to a fresh empty set, so execute can
        // always read params.accept. The url, context and cache settings are left for the caller
        // to set before execute.
        if (dataType == null) {
            dataType = ERequestDataType.JSON;
        }

        if (params == null) {
            params = new HttpRequestParams();
        }

        HttpRequest request = new HttpRequest();
        request.params = params;
        request.dataType = dataType;
        request.method = method;

        return request;
    }

    public HttpRequest() {
        super();

        // Every construction installs a new persistent cookie store on the shared request utility,
        // replacing whatever store an earlier request set.
        HttpRequestUtil.setCookieStore(new PersistentCookieStore(
                LibApplicationEx.getInstance()));
    }

    public String getUrl() {
        return url;
    }

    /**
     * 执行请求
     */
    public final void execute(HttpResoponseHandler handler) {
        // Stored first because both the cached-data path and the network callbacks report through
        // this handler.
        this.responseHandler = handler;

        // The Accept header is taken from the params and set on the shared utility before any
        // cache or network work.
        HttpRequestUtil.setHeader("Accept", params.accept.accept);

        // A non-empty cacheTag, or no rule at all, skips the cache read and always goes to the
        // network. Saving afterwards still depends only on the rule and key.
        if (!StringUtil.isEmpty(cacheTag) || cacheRule == null) {
            sendRequest();
            return;
        }

        DBCache dbCache = new DBCache();
        // Reads the stored body for this key string. When no row exists, cacheData becomes null
        // and the request is sent.
        String[] keyArgs = {dbCache.getKeyString(cacheKey)};
        Cursor cursor = dbCache.database.query("cache", DBCache.dataColumns, DBCache.keySelection,
                keyArgs, null, null, null);
        String cacheData;
        if (cursor.moveToFirst()) {
            cacheData = cursor.getString(cursor.getColumnIndex("data"));
        } else {
            cacheData = null;
        }
        cursor.close();
        // 如果没有取得数据则直接发送请求
        if (StringUtil.isEmpty(cacheData)) {
            sendRequest();
            return;
        }

        switch (cacheRule.mode) {
            // EveryTime always refreshes; the cached copy is still shown first when
            // useCacheWhileUpdating is set.
            case CacheUpdateModeEveryTime:
                shouldSendRequest = true;
                break;

            // Never serves the stored data for as long as a row exists. The network is only used
            // when the cache is empty or, for JSON, unparseable.
            case CacheUpdateModeNever:
                shouldSendRequest = false;
                break;

            case CacheUpdateModeByDate:
                shouldSendRequest = dbCache.isExpired(cacheKey);
                break;

            case CacheUpdateModeByVersion: {
                // A rule version of -1 is handled as date-only expiry. Otherwise the stored
                // version decides: rule 3 against stored 2 refreshes, while rule 3 against stored
                // 3 serves the cache.
                int version = cacheRule.version;
                if (version == -1) {
                    shouldSendRequest = dbCache.isExpired(cacheKey);
                } else {
                    String[] versionArgs = {dbCache.getKeyString(cacheKey)};
                    Cursor versionCursor = dbCache.database.query("cache", DBCache.versionColumns,
                            DBCache.keySelection, versionArgs, null, null, null);
                    // 缓存中没有记录时需要请求, 否则仅当规则版本更新时请求
                    shouldSendRequest = versionCursor.moveToFirst()
                            ? version > versionCursor.getInt(versionCursor.getColumnIndex("version"))
                            : true;
                    versionCursor.close();
                }
                break;
            }
            case CacheUpdateModeByVersionAndDate: {
                int version = cacheRule.version;
                // Starts true, so a missing version row forces a request.
                boolean update = true;
                if (version == -1) {
                    update = dbCache.isExpired(cacheKey);
                } else {
                    String[] versionArgs = {dbCache.getKeyString(cacheKey)};
                    Cursor versionCursor = dbCache.database.query("cache", DBCache.versionColumns,
                            DBCache.keySelection, versionArgs, null, null, null);
                    // Example: rule version 4, stored version 3, stored date past gives a request.
                    // The same row with a date not yet past, or with stored version 4, serves the
                    // cache.
                    if (versionCursor.moveToFirst()) {
                        ExpireDate expireDate = ExpireDate.parse(
                                versionCursor.getString(versionCursor.getColumnIndex("expire_date")));
                        int cachedVersion = versionCursor.getInt(versionCursor.getColumnIndex("version"));
                        // 只有缓存已过期且规则版本更新时才请求
                        if (!DBCache.isDateExpired(expireDate) || version <= cachedVersion) {
                            update = false;
                        }
                    }
                    versionCursor.close();
                }
                shouldSendRequest = update;
                break;
            }
            // Any other mode leaves shouldSendRequest at its previous value, which is false on a
            // request not executed before, so the cache is served.
            default:
                break;
        }

        // Three outcomes: serve the cache only, fetch only, or serve the cache now and fetch too.
        // In the last case the handler can receive onSuccess twice.
        if (!shouldSendRequest) {
            dispatchCachedData(cacheData);
        } else if (!cacheRule.useCacheWhileUpdating) {
            sendRequest();
        } else {
            dispatchCachedData(cacheData);
            sendRequest();
        }

    }

    /**
     * Cached JSON is tried as an object, then as an array; if neither parses, the network is used
     * instead. For FILE the stored string is used as a file path, and TEXT hands on the stored text
     * as a success. BINARY is never cached, so it dispatches nothing here.
     */
    private void dispatchCachedData(String cacheData) {
        if (this.dataType == ERequestDataType.JSON) {
            try {
                JSONObject jsonObject = new JSONObject(cacheData);
                notifySuccess(jsonObject);
            } catch (JSONException e) {
                try {
                    JSONArray jsonArray = new JSONArray(cacheData);
                    notifySuccess(jsonArray);
                } catch (JSONException e1) {
                    sendRequest();
                }
            }
        } else if (this.dataType == ERequestDataType.FILE) {
            File file = new File(cacheData);
            notifySuccess(file);
        } else if (this.dataType == ERequestDataType.TEXT) {
            // Clears any business error left on the handler by an earlier text response, so the
            // cached text arrives as a clean success.
            responseHandler.error = null;
            notifySuccess(cacheData);
        }
    }

    /**
     * POST is sent with requestJson and GET with request, using the context-taking overloads only
     * when context is set. A new library callback is built for each send.
     */
    private void sendRequest() {
        switch (method) {
            case POST: {
                AsyncHttpResponseHandler handler = createResponseHandler();
                if (context == null) {
                    HttpRequestUtil.requestJson(getUrl(), this.params, handler);
                } else {
                    HttpRequestUtil.requestJson(context, getUrl(), this.params, handler);
                }
                break;
            }
            case GET: {
                AsyncHttpResponseHandler handler = createResponseHandler();
                if (context == null) {
                    HttpRequestUtil.request(getUrl(), this.params, handler);
                } else {
                    HttpRequestUtil.request(context, getUrl(), this.params, handler);
                }
                break;
            }
        }

    }

    /**
     * responded is set even when the result is dropped. Null or cancelled results reach no
     * handler, and the runtime type of obj picks the onSuccess overload; any other type is
     * ignored.
     */
    private void notifySuccess(Object obj) {
        LogUtil.log();
        responded = true;
        if (obj == null || cancelled) {
            return;
        }
        if (obj instanceof JSONObject) {
            responseHandler.onSuccess((JSONObject) obj);

        } else if (obj instanceof JSONArray) {
            responseHandler.onSuccess((JSONArray) obj);

        } else if (obj instanceof String) {
            responseHandler.onSuccess((String) obj);

        } else if (obj instanceof File) {
            responseHandler.onSuccess((File) obj);
        } else if (obj instanceof byte[]) {
            responseHandler.onSuccess((byte[]) obj);
        }
    }

    private void notifyFailure(BaseException e) {
        LogUtil.log();
        // Marked as responded before the cancel check, matching notifySuccess.
        responded = true;

        if (cancelled) {
            return;
        }

        if (e instanceof HttpException) {
            HttpException ne = (HttpException) e;
            // 整个手机网络不可用
            if (ne.statusCode == 0
                    && !DeviceUtil.isNetworkAvailable(LibApplicationEx.getInstance())) {
                Throwable cause = ne.getError();
                if (cause instanceof SocketException || cause instanceof SocketTimeoutException) {
                    ne.statusCode = 1008;
                } else {
                    ne.statusCode = 1004;
                }
                responseHandler.onFailure(ne);

            } else {
                responseHandler.onFailure(e);
            }
        } else {
            responseHandler.onFailure(e);
        }

    }

    /**
     * 根据请求的返回格式创建http回调
     */
    private AsyncHttpResponseHandler createResponseHandler() {
        // With no caller handler, a callback that ignores every event is returned, so the request
        // still runs with nothing reported.
        if (responseHandler == null) {
            return new AsyncHttpResponseHandler() {

                @Override
                public void a() {
                }

                @Override
                public void a(int statusCode, Header[] headers, byte[] binaryData) {

                }

                @Override
                public void a(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                }
            };
        }

        AsyncHttpResponseHandler handler = null;

        // JSON and TEXT share one text callback; the body is then split by mode in handleResponse.
        if (dataType == ERequestDataType.JSON || dataType == ERequestDataType.TEXT) {
            handler = new TextHttpResponseHandler() {

                // Reports the start to the caller unless already cancelled.
                @Override
                public final void b() {
                    LogUtil.log();
                    if (cancelled) {
                        return;
                    }
                    responseHandler.onStart();
                }

                @Override
                public final void a(Header[] headers, String text) {
                    LogUtil.log("httprequst---onSuccess");
                    // Headers are put on the caller's handler before any success or failure, so
                    // its callbacks can read them.
                    responseHandler.headers = headers;


                    // ignoreDataType sends even JSON requests down the text path, so the caller
                    // gets the raw body as a String with error set or cleared.
                    if (ignoreDataType || dataType == ERequestDataType.TEXT) {
                        handleResponse(text, true);
                    } else if (dataType == ERequestDataType.JSON) {
                        handleResponse(text, false);
                    }
                }

                @Override
                public final void a(int statusCode, String content,
                                    Throwable error) {
                    LogUtil.log("httprequst---onFailure");

                    // Status, body text and throwable are wrapped in an HttpException so
                    // notifyFailure can apply the offline status rewrite.
                    HttpException ne = new HttpException(statusCode, content,
                            error.getMessage(), error);
                    notifyFailure(ne);
                }

                @Override
                public final void a(int bytesWritten, int totalSize) {
                    super.a(bytesWritten, totalSize);

                    // Progress is dropped once cancelled.
                    if (cancelled) {
                        return;
                    }

                    responseHandler.onProgress(bytesWritten, totalSize);
                }

                @Override
                public final void a() {
                    // The finish callback runs even after cancellation, so callers can always
                    // release what they set up at start.
                    if (responseHandler != null) {
                        responseHandler.onFinish();
                    }
                }

            };
        } else if (dataType == ERequestDataType.FILE) {
            // FILE writes into the file carried by the data type, while BINARY hands the raw bytes
            // on.
            handler = new FileHttpResponseHandler(dataType.file) {

            };
        } else if (dataType == ERequestDataType.BINARY) {
            handler = new ParameterizedFileHttpResponseHandler() {
            };
        }

        return handler;
    }

    /**
     * 将http返回的结果保存到数据库
     */
    private void saveToCache(String data) {
        // Nothing is stored without both a rule and a key. ByDate stores the parsed rule expiry
        // and ByVersionAndDate stores expiry and version. EveryTime, ByVersion and every other
        // mode store by version.
        if (cacheRule == null || cacheKey == null) {
            return;
        }
        DBCache dbCache = new DBCache();
        switch (cacheRule.mode) {
            case CacheUpdateModeByDate: {
                ExpireDate expireDate = ExpireDate.parse(cacheRule.expireDate);
                dbCache.saveByDate(cacheKey, expireDate, data);
                break;
            }
            case CacheUpdateModeByVersion:
            case CacheUpdateModeEveryTime: {
                dbCache.saveByVersion(cacheKey, cacheRule.version, data);
                break;
            }
            case CacheUpdateModeByVersionAndDate: {
                ExpireDate expireDate = ExpireDate.parse(cacheRule.expireDate);
                dbCache.saveByDateAndVersion(cacheKey, expireDate, data, cacheRule.version);
                break;
            }
            default: {
                dbCache.saveByVersion(cacheKey, cacheRule.version, data);
                break;
            }
        }
    }

    /**
     * Only _ReturnCode TS0000 with an object or array _ReturnData counts as success. Example:
     * {"_ReturnCode":"TS0000","_ReturnData":{"a":1}} caches and delivers {"a":1} in JSON mode, and
     * the whole body in text mode. In text mode, business and data errors still arrive through
     * onSuccess(String) with responseHandler.error set; in JSON mode they go to onFailure.
     */
    private void handleResponse(String body, boolean isText) {
        JSONObject jsonObject = null;

        // 先尝试解析获取json对象
        try {
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            // 服务器返回的数据非json, 错误报错
            notifyDataError(body, isText);
            return;
        }

        // optString gives an empty string for a missing code, which then fails the TS0000 check
        // and becomes a business error.
        String tipCode = jsonObject.optString("_ReturnCode");
        String tipMsg = jsonObject.optString("_ReturnMsg");

        // 只有当tipCode == TS0000才回调onSucc, 否则作业务错误回调
        if (!"TS0000".equals(tipCode)) {
            TradeException exception = new TradeException(tipCode, tipMsg);
            if (isText) {
                responseHandler.error = exception;
                notifySuccess(body);
            } else {
                // 作为错误回调
                notifyFailure(exception);
            }

            return;
        }

        try {
            // getJSONObject throws when _ReturnData is missing or is not an object, which moves
            // handling on to the array attempt.
            JSONObject object = jsonObject.getJSONObject("_ReturnData");

            if (isText) {
                responseHandler.error = null;
                saveToCache(body);
                notifySuccess(body);
            } else {
                // httpRequest存储时都是文本
                saveToCache(object.toString());
                // Only the payload is cached, so dispatchCachedData can later parse it back as an
                // object or array.
                notifySuccess(object);
            }

        } catch (JSONException e) {
            JSONArray array = null;
            try {
                // 返回的仍然有可能是jsonArray
                array = jsonObject.getJSONArray("_ReturnData");

                // The bare array is cached in both modes, so a later cached TEXT read returns the
                // array rather than the full envelope that the object branch stores.
                saveToCache(array.toString());

                if (isText) {
                    responseHandler.error = null;
                    notifySuccess(body);
                } else {
                    // httpRequest存储时都是文本
                    notifySuccess(array);
                }

            } catch (JSONException e1) {
                // 没有找到_ReturnData字段, 通常都是服务器返回数据错乱导致的
                notifyDataError(body, isText);
            }
        }

    }

    /**
     * Used for non-JSON bodies and for bodies without a usable _ReturnData. Text mode delivers the
     * raw body through onSuccess with error set; JSON mode fails with a ServerResultDataException.
     */
    private void notifyDataError(String data, boolean isText) {
        ServerResultDataException exception = new ServerResultDataException(data,
                "fenvetix server response data error");
        if (isText) {
            responseHandler.error = exception;
            notifySuccess(data);
        } else {
            // 作为错误回调
            notifyFailure(exception);
        }
    }

    /**
     * Handler of a FILE request: writes the body to the file the data type named when the request was
     * sent, then hands the file on.
     */
    class FileHttpResponseHandler extends BinaryResponseHandler {
        private final File file;

        FileHttpResponseHandler(File file) {
            this.file = file;
        }

        @Override
        final void deliver(byte[] body) {
            FileOutputStream out = null;
            try {
                // Parent directories are created first; a bare file name has no parent and skips
                // this step.
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
                out.write(body);
            } catch (IOException e) {
                // A write failure after a successful response is reported as an HttpException with
                // status 200, and the cache and success callbacks are skipped.
                notifyFailure(new HttpException(200, null, e.getMessage(), e));
                return;
            } finally {
                // Runs on both the success and failure paths, so the stream is closed before the
                // cache write or the return.
                FileUtil.closeQuietly(out);
            }
            // The absolute path is cached, which the FILE branch of dispatchCachedData reads back
            // as a File.
            saveToCache(file.getAbsolutePath());
            notifySuccess(file);
        }
    }

    /**
     * Handler of a BINARY request: hands the body on as bytes.
     */
    class ParameterizedFileHttpResponseHandler extends BinaryResponseHandler {
        @Override
        void deliver(byte[] body) {
            notifySuccess(body);
        }
    }

    /**
     * Start, progress, failure and end of a FILE or BINARY request, as the text handler above does them.
     */
    abstract class BinaryResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Each subclass decides what a successful body becomes.
         */
        abstract void deliver(byte[] body);

        @Override
        public final void b() {
            if (cancelled) {
                return;
            }
            responseHandler.onStart();
        }

        @Override
        public final void a(int statusCode, Header[] headers, byte[] body) {
            // Headers are set on the caller's handler before delivery, as in the text callback.
            responseHandler.headers = headers;
            deliver(body);
        }

        @Override
        public final void a(int statusCode, Header[] headers, byte[] body, Throwable error) {
            // A null body gives null content rather than an empty string; otherwise the bytes are
            // decoded with the platform default charset.
            notifyFailure(new HttpException(statusCode, body == null ? null : new String(body),
                    error.getMessage(), error));
        }

        @Override
        public final void a(int bytesWritten, int totalSize) {
            if (cancelled) {
                return;
            }
            responseHandler.onProgress(bytesWritten, totalSize);
        }

        @Override
        public final void a() {
            // Finish is reported even when the request was cancelled.
            responseHandler.onFinish();
        }
    }
}
