/*
 * Turns a row tap into a single 3000 message carrying the tapped item's group and child positions,
 * and keeps the tapped row at its place on screen.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import android.view.View;
import android.widget.AdapterView;

import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiQueryAdapter$Item;

class JiaoYiRecordActivity$2 implements AdapterView.OnItemClickListener {
    final JiaoYiRecordActivity activity;

    JiaoYiRecordActivity$2(final JiaoYiRecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
        // The list's header views come before the adapter rows; with one header view, position 3
        // is adapter index 2.
        final int index = position - this.activity.listView.getHeaderViewsCount();
        if (index >= 0 && index < this.activity.adapter.getCount()) {
            final JiaoYiQueryAdapter$Item item = this.activity.adapter.getListItem(index);
            this.activity.handler.removeMessages(3000);// 连续点击时只处理最后一次
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(3000, item.groupPosition, item.childPosition));
            // Re-anchors the row at its current top, so toggling a group does not make the list
            // jump.
            this.activity.listView.setSelectionFromTop(index + this.activity.listView.getHeaderViewsCount(), view.getTop());
        }
    }
}
