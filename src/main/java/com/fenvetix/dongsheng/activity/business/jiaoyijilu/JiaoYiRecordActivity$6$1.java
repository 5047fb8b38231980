/*
 * Response handler for the delete request sent from the confirm dialog. An error message from a
 * TradeException is shown as a toast. On success, the background task runs operation 1 with the
 * dialog's group and child positions, which removes that record from the adapter data and then
 * reloads the list from the start.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class JiaoYiRecordActivity$6$1 extends BusinessResponseHandler {
    final JiaoYiRecordActivity$6 clickListener;

    JiaoYiRecordActivity$6$1(final JiaoYiRecordActivity$6 clickListener, final FragmentActivity fragmentActivity, final String dialogMessage) {
        // The message shown while the request runs comes from the caller.
        super(fragmentActivity, dialogMessage, (byte)0);
        this.clickListener = clickListener;
    }

    @Override
    public final void onFailure(final BaseException ex) {
        super.onFailure(ex);
        if (ex instanceof TradeException) {
            final String message = ((TradeException)ex).getErrorMessage();
            if (!TextUtils.isEmpty(message) && this.clickListener.activity.activity != null) {
                ToastUtil.showToast(this.clickListener.activity.activity, message);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onSuccess(final JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        // The activity keeps only one task, so a running one is cancelled before the delete result
        // is applied.
        if (this.clickListener.activity.asyncTask != null && this.clickListener.activity.asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.clickListener.activity.asyncTask.cancel(true);
        }
        (this.clickListener.activity.asyncTask = new JiaoYiRecordActivity$JiaoYiAyncTask(this.clickListener.activity)).execute(new String[] { "1", new StringBuilder().append(this.clickListener.groupPosition).toString(), new StringBuilder().append(this.clickListener.childPosition).toString() });
    }
}
