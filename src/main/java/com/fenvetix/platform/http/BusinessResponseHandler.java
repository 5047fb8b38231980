/*
 * Wraps the HTTP callbacks of a business request so that each one can show or dismiss a shared
 * progress dialog, record a timing statistic and route errors to the user. onStart stamps the
 * start time and, if requested, opens a progress dialog through DialogController. Every onSuccess
 * variant marks the status as "success" and calls finishRequest, while onFailure stores the error
 * message as the status and passes the error to showError. onFinish reports a "requestDuration"
 * event built from url, params.guid, the elapsed time and status. The dialogActive flag is shared
 * between showError and finishRequest and decides whether finishRequest closes the dialog.
 */
package com.fenvetix.platform.http;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.http.HttpResoponseHandler;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.CacheException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.ServerResultDataException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.platform.swiper.TerminalKey;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessResponseHandler extends HttpResoponseHandler {


    boolean noActivity;
    public boolean canceledOnTouchOutside = true;
    public FragmentActivity activity;
    public boolean showDialog;
    private String dialogMessage;
    /**
     * Whether finishRequest dismisses the progress dialog (the constructors' dismissDialog).
     * showError clears it after showing a trade or server-data error.
     */
    private boolean dialogActive;
    /**
     * Set in onStart; if onStart never ran, onFinish reports the raw current time as the duration.
     */
    private long startTime = 0;
    String url = "";
    /**
     * Holds "success" after any onSuccess, or the error message after onFailure, and stays empty
     * if neither ran before onFinish.
     */
    private String status = "";
    BusinessRequestParams params;

    /**
     * Every public constructor delegates here, and its dismissDialog argument becomes
     * dialogActive.
     */
    private BusinessResponseHandler(FragmentActivity activity, boolean showDialog, String dialogMessage, boolean isCanceledOnTouchOutside, boolean dismissDialog) {
        this.activity = activity;
        this.showDialog = showDialog;
        this.dialogMessage = dialogMessage;
        this.canceledOnTouchOutside = isCanceledOnTouchOutside;
        this.dialogActive = dismissDialog;
    }

    /**
     * With no activity, showError shows nothing and finishRequest never dismisses a dialog, though
     * finishRequest still resets the cancel flag.
     */
    public BusinessResponseHandler() {
        this(null, false, null, false, true);
        this.noActivity = true;
    }

    public BusinessResponseHandler(FragmentActivity activity) {
        this(activity, false, null, true, true);
    }

    public BusinessResponseHandler(FragmentActivity activity, boolean showDialog) {
        this(activity, showDialog, null, true, true);
    }

    /**
     * Passing a progress title turns the progress dialog on.
     */
    public BusinessResponseHandler(FragmentActivity activity, String progressTitle) {
        this(activity, true, progressTitle, true, true);
    }

    public BusinessResponseHandler(FragmentActivity activity, boolean showDialog, boolean dismissDialog) {
        this(activity, showDialog, null, true, dismissDialog);
    }

    /**
     * Gives the same setup as the (activity, String) constructor.
     */
    public BusinessResponseHandler(FragmentActivity activity, String dialogMessage, byte isShowErrorDialog) {
        this(activity, true, dialogMessage, true, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.startTime = System.currentTimeMillis();
        if (this.showDialog) {
            // The touch-outside setting is passed to DialogController only after showProgress has
            // been called.
            DialogController.getInstance().showProgress(this.activity, this.dialogMessage);
            DialogController.getInstance().setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        }
    }

    @Override
    public final void onProgress(int currentSize, int totalSize) {
        super.onProgress(currentSize, totalSize);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // For example, a start at 1000 ms and a finish at 1250 ms give a totalTime of "250".
        long totalTime = System.currentTimeMillis() - this.startTime;
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", this.url);
        // params is dereferenced without a check, so it must be assigned before onFinish runs.
        map.put("guid", this.params.guid);
        map.put("totalTime", String.valueOf(totalTime));
        map.put("status", this.status);
        // The activity is null when the no-argument constructor was used.
        StatisticManager.init(this.activity);
        StatisticManager.onEvent("requestDuration", "", "", DeviceUtil.getDeviceInfo(), map);
        // Runs the same dismissal and cancel-flag reset that each onSuccess already ran.
        finishRequest();
    }

    @Override
    public final void onSuccess(File file) {
        super.onSuccess(file);
        this.status = "success";
        finishRequest();
    }

    @Override
    public void onSuccess(JSONObject response) {
        super.onSuccess(response);
        this.status = "success";
        // Only the JSONObject and String responses go through TerminalKey.checkResponse. The File,
        // JSONArray and byte[] responses do not.
        TerminalKey.checkResponse(response);
        finishRequest();
    }

    @Override
    public final void onSuccess(JSONArray response) {
        super.onSuccess(response);
        this.status = "success";
        finishRequest();
    }

    @Override
    public void onSuccess(String response) {
        super.onSuccess(response);
        this.status = "success";
        TerminalKey.checkResponse(response);
        finishRequest();
        // error is inherited from HttpResoponseHandler. If it is set after a successful String
        // response, that error is shown once the dialog has been handled.
        if (this.error != null) {
            showError(this.error);
        }
    }

    @Override
    public void onSuccess(byte[] response) {
        super.onSuccess(response);
        this.status = "success";
        finishRequest();
    }

    @Override
    public void onFailure(BaseException error) {
        this.status = error.getErrorMessage();
        // This dismissal ignores dialogActive, so a failure closes the dialog even when the
        // handler was built with dismissDialog false.
        if (!(this.activity == null || this.activity.isFinishing())) {
            DialogController.getInstance().dismiss();
        }
        showError(error);
    }

    /**
     * Does nothing when there is no activity. HTTP and trade errors become toasts, cache errors
     * stay silent, server-data errors open a message dialog, and other BaseException types show
     * nothing.
     */
    private void showError(BaseException e) {
        if (this.activity != null) {
            if (e instanceof HttpException) {
                // Status code 1004 selects the "network unavailable" string, and any other status
                // code selects the generic HTTP error string.
                if (((HttpException) e).statusCode == 1004) {
                    ToastUtil.showToast(this.activity, this.activity.getString(R.string.plat_network_unavailable));
                } else {
                    ToastUtil.showToast(this.activity, this.activity.getString(R.string.plat_http_error));
                }
            } else if (e instanceof TradeException) {
                TradeException tradeException = (TradeException) e;
                String code = tradeException.errorCode;
                if (LoginUtil.isLoginInvalid(code)) {
                    // LoginUtil.handleLoginInvalid gets the first chance to deal with the code.
                    // The login screen is started only when it returns false.
                    if (!LoginUtil.handleLoginInvalid(code, tradeException.getErrorMessage(), this.activity)) {
                        LoginUtil.startLogin(this.activity);
                    }
                } else {
                    ToastUtil.showToast(this.activity, tradeException.getErrorMessage());
                }
                // Clearing the flag stops any later finishRequest on this handler from dismissing
                // a dialog.
                this.dialogActive = false;
            } else if (e instanceof CacheException) {
                // cache errors are not shown to the user
            } else if (e instanceof ServerResultDataException) {
                DialogController.getInstance().showMessageDialog(this.activity, ((ServerResultDataException) e).getErrorMessage());
                this.dialogActive = false;
            }
        }
    }

    private void finishRequest() {
        // The flag is static, so finishing any handler resets it for every request.
        HttpCancelHandler.canceled = false;
        // The dialog is dismissed only while dialogActive is set and the activity exists and is
        // not finishing.
        if (this.dialogActive && this.activity != null && !this.activity.isFinishing()) {
            DialogController.getInstance().dismiss();
        }
    }
}
