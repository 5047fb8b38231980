/*
 * Keeps one shared holder for the transaction-record request in flight, so a caller can cancel the
 * previous request before storing and sending a new one.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

import android.content.Context;

import com.fenvetix.platform.http.BusinessRequest;

/**
 * 交易记录请求：保存当前的请求，以便新请求发出前取消它
 */
public class JiaoYiRecordRequest {
    /**
     * Created on the first getInstance and reused for the rest of the process.
     */
    private static JiaoYiRecordRequest instance;

    public Context context;
    public BusinessRequest businessRequest;

    private JiaoYiRecordRequest(Context context) {
        this.context = context;
    }

    /** The context follows the latest caller, so a closed screen is not kept. */
    public static synchronized JiaoYiRecordRequest getInstance(Context context) {
        if (instance == null) {
            instance = new JiaoYiRecordRequest(context);
        }
        instance.context = context;
        return instance;
    }

    public void cancelRequest() {
        if (businessRequest != null) {
            // Setting the flag and dropping the reference makes a second cancelRequest do nothing.
            businessRequest.cancelled = true;
            businessRequest = null;
        }
    }
}
