/*
 * Response handler for a record-list request made by requestRecords, which remembers the start
 * value it asked with. On success, the raw JSON and that start value go to the background task for
 * parsing and merging. On failure, the list's refresh indicators are stopped and the menu choice
 * that led to the failed load is undone.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class JiaoYiRecordActivity$5 extends BusinessResponseHandler {
    final JiaoYiRecordActivity recordActivity;
    final int startPage;

    JiaoYiRecordActivity$5(final JiaoYiRecordActivity recordActivity, final FragmentActivity fragmentActivity, final int startPage) {
        super(fragmentActivity);
        this.recordActivity = recordActivity;
        this.startPage = startPage;
    }

    @Override
    public final void onFailure(final BaseException ex) {
        super.onFailure(ex);
        this.recordActivity.listView.completeRefresh();
        JiaoYiRecordActivity.updateLoadingState(this.recordActivity, false, false);
        // initialPosition changes on a menu tap, but selectedPosition changes only after a
        // successful first page. A mismatch therefore means the new filter failed, and rebuilding
        // the menu restores the previous choice and its filter.
        if (this.recordActivity.initialPosition != this.recordActivity.selectedPosition) {
            this.recordActivity.setupSubMenu();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A pull or load-more gesture already shows its own indicator, so the progress bar is
        // shown only for other loads.
        if (this.recordActivity.listView.isHeaderRefreshing() || this.recordActivity.listView.isFooterRefreshing()) {
            JiaoYiRecordActivity.updateLoadingState(this.recordActivity, false, false);
            return;
        }
        JiaoYiRecordActivity.updateLoadingState(this.recordActivity, true, false);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
    }

    @Override
    public final void onSuccess(final JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        if (this.recordActivity.asyncTask != null && this.recordActivity.asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.recordActivity.asyncTask.cancel(true);
        }
        (this.recordActivity.asyncTask = new JiaoYiRecordActivity$JiaoYiAyncTask(this.recordActivity)).execute(new String[] { "0", (jsonObject == null) ? "" : jsonObject.toString(), new StringBuilder().append(this.startPage).toString() });
    }
}
