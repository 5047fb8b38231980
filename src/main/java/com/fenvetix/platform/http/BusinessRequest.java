/*
 * Builds requests to the business server and sends them. init joins a path to the server URL from
 * PropertiesUtil and sets JSON over POST, create may then change the data type and method, and
 * execute adjusts the request before handing it to HttpRequest.execute. execute casts params to
 * BusinessRequestParams, and init ensures this by creating empty ones when given null.
 */
package com.fenvetix.platform.http;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.PropertiesUtil;

/**
 * A request to the business server: the path is joined to the server URL of PropertiesUtil; JSON POST unless
 * created otherwise.
 */
public class BusinessRequest extends HttpRequest {
    /** Sent by the web app: the handler gets the raw body (text mode). */
    public boolean fromPlugin;
    /** Cache rule the web app names; sent to the server as the parameter cacheRuleName. */
    public String cacheRuleName;

    public static String getBaseUrl() {
        return PropertiesUtil.getServerUrl();
    }

    /**
     * A null dataType keeps the JSON that init set. method is copied as given with no null check,
     * so it always replaces POST.
     */
    public static BusinessRequest create(String path, BusinessRequestParams params, ERequestDataType dataType,
                                         ERequestMethod method) {
        BusinessRequest request = new BusinessRequest();
        request.init(path, params);
        if (dataType != null) {
            request.dataType = dataType;
        }
        request.method = method;
        return request;
    }

    /** Path with or without a leading "/"; JSON and POST. */
    public void init(String path, BusinessRequestParams params) {
        // Strips one leading slash and appends the path straight after the base URL, so
        // "/common/x.do" and "common/x.do" give the same URL. Any separator must come from the
        // base URL itself.
        this.url = getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
        this.params = params == null ? new BusinessRequestParams() : params;
        this.dataType = ERequestDataType.JSON;
        this.method = ERequestMethod.POST;
    }

    /** Executes with a business handler, which learns the URL and parameters for its statistics. */
    public void execute(BusinessResponseHandler handler) {
        // The handler holds the same params object, so the cacheRuleName added below also shows in
        // the handler's statistics.
        BusinessRequestParams businessParams = (BusinessRequestParams) params;
        if (handler != null) {
            handler.url = url;
            handler.params = businessParams;
        }
        if (fromPlugin) {
            // Plugin requests skip the data-type handling, so the raw body reaches the handler.
            ignoreDataType = true;
        }
        if (!StringUtil.isEmpty(cacheRuleName)) {
            businessParams.put("cacheRuleName", cacheRuleName);
        }
        if (businessParams.multipart) {
            // Flags here are only ever set to true, so a request executed twice keeps them.
            businessParams.useFormEntity = true;
        }
        super.execute(handler);
    }
}
