/*
 * Background step for list changes, driven by a string array whose first entry picks the
 * operation: 0 parses a page response, 1 removes a deleted record, and 3 toggles a group.
 * doInBackground only turns the strings into numbers and a parsed page in the task's fields; every
 * change to the adapter's lists happens in onPostExecute on the main thread. After the grouped
 * records change, the flat item list is rebuilt with buildItems and the adapter is notified.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiListBean;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiQueryAdapter;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordBean;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class JiaoYiRecordActivity$JiaoYiAyncTask extends AsyncTask {
    final JiaoYiRecordActivity activity;
    int operation = -1;
    /**
     * Group and child indexes read from the parameters; -1 means not supplied.
     */
    int groupIndex = -1;
    int childIndex = -1;
    /**
     * The page parsed by operation 0; it stays null when the response string was empty.
     */
    JiaoYiListBean listBean = null;

    JiaoYiRecordActivity$JiaoYiAyncTask(final JiaoYiRecordActivity recordActivity) {
        super();
        this.activity = recordActivity;
    }

    private synchronized void applyResults() {
        // A loadedCount of 0 here means the page starts a fresh list, so both the grouped records
        // and the flattened items are dropped first.
        if (this.activity.loadedCount == 0) {
            final JiaoYiQueryAdapter adapter = this.activity.adapter;
            if (adapter.recordList != null) {
                adapter.recordList.clear();
                adapter.recordList = null;
            }
            if (adapter.itemList != null) {
                adapter.itemList.clear();
                adapter.itemList = null;
            }
        }
        if (this.listBean != null) {
            // loadedCount grows by the page's pageCount and is what the next load-more sends as
            // StartPage.
            this.activity.loadedCount += this.listBean.pageCount;
            final JiaoYiQueryAdapter adapter = this.activity.adapter;
            final List<JiaoYiRecordBean> records = this.listBean.recordList;
            if (adapter.recordList == null) {
                adapter.recordList = new LinkedList<>();
            }
            if (records != null) {
                // Groups are split by date, so one day can straddle two pages. For example, if the
                // list ends with a group dated D holding 3 records and the new page starts with D
                // holding 2, the 2 join the existing group and only the page's later groups are
                // appended.
                if (!adapter.recordList.isEmpty()) {
                    final int size = adapter.recordList.size();
                    if (((JiaoYiRecordBean) adapter.recordList.get(size - 1)).date.equals(records.get(0).date)) {
                        // 新一页的第一组与已有最后一组日期相同，合并到同一组
                        ((JiaoYiRecordBean) adapter.recordList.get(size - 1)).detailList.addAll(records.get(0).detailList);
                        final int count = records.size();
                        for (int i = 1; i < count; i++) {
                            adapter.recordList.add(records.get(i));
                        }
                    } else {
                        adapter.recordList.addAll(records);
                    }
                } else {
                    adapter.recordList.addAll(records);
                }
            }
        }
        this.activity.adapter.itemList = JiaoYiRecordActivity.buildItems(this.activity.adapter.recordList);
        JiaoYiRecordActivity.updateLoadingState(this.activity, false, true);
        this.activity.listView.completeRefresh();
        this.activity.adapter.notifyDataSetChanged();
    }

    private synchronized void parseResponse(final String[] params) {
        // params[2] is the start value; 0 means a reload, so the count restarts before parsing.
        if (Integer.parseInt(params[2]) == 0) {
            JiaoYiRecordActivity.resetLoadedCount(this.activity);
        }
        if (!TextUtils.isEmpty(params[1])) {
            this.listBean = new JiaoYiListBean();
            try {
                this.listBean.parse(new JSONObject(params[1]));
                // Only the first page of a load sets totalCount and confirms the menu position
                // tapped for it as the selected one.
                if (this.activity.loadedCount == 0) {
                    this.activity.selectedPosition = this.activity.initialPosition;
                    this.activity.totalCount = this.listBean.totalCount;
                }
            }
            catch (Exception ex) {}
        }
    }

    @Override
    protected Object doInBackground(final Object[] objects) {
        final String[] params = (String[])objects;
        this.operation = Integer.parseInt(params[0]);
        switch (this.operation) {
            case 0: {
                this.parseResponse(params);
                return null;
            }
            case 1: {
                this.groupIndex = Integer.parseInt(params[1]);
                this.childIndex = Integer.parseInt(params[2]);
                return null;
            }
            case 3: {
                // The group is toggled in onPostExecute, on the main thread that the list reads it
                // from.
                this.groupIndex = Integer.parseInt(params[1]);
                return null;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        switch (this.operation) {
            case 0: {
                // 组合数据
                this.applyResults();
                break;
            }
            case 1: {
                if (this.groupIndex == -1 || this.childIndex == -1) {
                    return;
                }
                final JiaoYiQueryAdapter adapter = this.activity.adapter;
                if (adapter.recordList != null && groupIndex >= 0 && childIndex >= 0) {
                    ((JiaoYiRecordBean) adapter.recordList.get(groupIndex)).detailList.remove(childIndex);
                }
                // The items are rebuilt after the removal so list positions match, then a load
                // from 0 refreshes the counts and data from the server.
                this.activity.adapter.itemList = JiaoYiRecordActivity.buildItems(this.activity.adapter.recordList);
                this.activity.adapter.notifyDataSetChanged();
                this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1000, 0, -1));
                break;
            }
            case 3: {
                this.activity.adapter.toggleGroup(this.groupIndex);
                this.activity.adapter.notifyDataSetChanged();
                if (this.groupIndex == -1) {
                    return;
                }
                final List records = this.activity.adapter.recordList;
                // With 5 groups, only groupIndex 4 qualifies, since the size must equal groupIndex
                // + 1.
                if (records != null && records.size() > this.groupIndex && records.size() == this.groupIndex + 1
                        && ((JiaoYiRecordBean) records.get(this.groupIndex)).expanded) {
                    // 展开的是最后一组时自动加载更多
                    this.activity.handler.postDelayed(new JiaoYiRecordActivity$JiaoYiAyncTask$1(this), 200L);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
