/*
 * Routes the record screen's work through three message codes handled on the handler's thread:
 * 1000 loads a page of records, 2000 asks to delete one record, and 3000 handles a tap on a list
 * item. A tap on a group title runs the shared background task to toggle that group, and a tap on
 * a record opens its detail screen. The task lives in the activity's single asyncTask field, so a
 * running one is cancelled before it is replaced.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.dongsheng.activity.business.jiaoyixiangqing.JiaoYiDetailActivity;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;

class JiaoYiRecordActivity$1 extends Handler {
    final JiaoYiRecordActivity activity;

    JiaoYiRecordActivity$1(final JiaoYiRecordActivity recordActivity) {
        super();
        this.activity = recordActivity;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1000: {
                // 读取交易流水
                JiaoYiRecordActivity.requestRecords(this.activity, msg.arg1);
                return;
            }
            case 2000: {
                // 删除交易流水
                JiaoYiRecordActivity.confirmDelete(this.activity, msg.arg1, msg.arg2);
                return;
            }
            case 3000: {
                // buildItems gives header items a childPosition of -1, so arg2 == -1 marks a tap
                // on a group title.
                if (msg.arg2 == -1) {
                    // 点击了分组标题，切换该组的展开状态
                    if (this.activity.asyncTask != null && this.activity.asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        this.activity.asyncTask.cancel(true);
                    }
                    (this.activity.asyncTask = new JiaoYiRecordActivity$JiaoYiAyncTask(this.activity)).execute(new String[] { "3", new StringBuilder().append(msg.arg1).toString() });
                    return;
                }
                // 查看交易详情
                final JiaoYiRecordActivity recordActivity = this.activity;
                final int groupPosition = msg.arg1;
                final int childPosition = msg.arg2;
                final JiaoYiDetailBean detailBean = recordActivity.adapter.getDetailBean(groupPosition, childPosition);
                if (detailBean != null && recordActivity.activity != null) {
                    final Intent intent = new Intent(recordActivity.activity, JiaoYiDetailActivity.class);
                    intent.putExtra("INTENT_DATA_OBJECT_TYPE", detailBean);
                    // An existing detail screen is brought forward instead of stacked again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    recordActivity.startActivity(intent);
                    return;
                }
                return;
            }
            default: {}
        }
    }
}
