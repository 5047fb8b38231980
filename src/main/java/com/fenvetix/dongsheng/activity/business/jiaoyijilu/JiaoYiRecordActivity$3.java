/*
 * Pull-to-refresh and load-more callbacks for the list. Both cancel the in-flight record request
 * and post a single load message: refresh starts at 0, and load-more starts at the current
 * loadedCount.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordRequest;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.PinneedSectionRereshListView$FreshListViewListener;
import com.fenvetix.library.util.ToastUtil;

class JiaoYiRecordActivity$3 implements PinneedSectionRereshListView$FreshListViewListener {
    final JiaoYiRecordActivity activity;

    JiaoYiRecordActivity$3(final JiaoYiRecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public final void onLoadMore() {
        // Load-more stops with a notice once loadedCount has reached totalCount.
        if (this.activity.totalCount <= this.activity.loadedCount && this.activity.loadedCount != 0) {
            ToastUtil.showToast(this.activity, R.string.jiaoyi_jilu_no_more_data);
            this.activity.listView.completeRefresh();
            return;
        }
        JiaoYiRecordRequest.getInstance(this.activity).cancelRequest();
        this.activity.handler.removeMessages(1000);// 连续触发时只处理最后一次
        // Sending loadedCount as arg1 makes it the StartPage. For example, 40 loaded of 45 asks
        // from 40, while 45 of 45 stops at the check above; a loadedCount of 0 always passes that
        // check.
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1000, this.activity.loadedCount, -1));
    }

    @Override
    public final void onRefresh() {
        JiaoYiRecordRequest.getInstance(this.activity).cancelRequest();
        this.activity.handler.removeMessages(1000);// 连续触发时只处理最后一次
        this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1000, 0, -1));
    }
}
