/*
 * Runs after the last group is expanded. It hides any active footer or header indicator and then
 * calls the list's load-more listener, which either asks for the next page or reports that none
 * remain.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import com.fenvetix.dongsheng.bll.business.jiaoyijilu.PinneedSectionRereshListView;

class JiaoYiRecordActivity$JiaoYiAyncTask$1 implements Runnable {
    final JiaoYiRecordActivity$JiaoYiAyncTask task;

    JiaoYiRecordActivity$JiaoYiAyncTask$1(final JiaoYiRecordActivity$JiaoYiAyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final PinneedSectionRereshListView listView = this.task.activity.listView;
        if (listView.isFooterRefreshing()) {
            listView.hideFooter();
        }
        if (listView.isHeaderRefreshing()) {
            listView.hideHeader();
        }
        if (listView.refreshListener != null) {
            listView.refreshListener.onLoadMore();
        }
    }
}
