/*
 * Shows records grouped by date, with the caller filling recordList and itemList. The visible rows
 * are built lazily by visibleItems and cached against the identity of itemList, and getCount,
 * getItem and getView all read that cache. toggleGroup only flips a group's expanded flag and does
 * not clear the cache, so the caller must call notifyDataSetChanged afterwards for rows to appear
 * or disappear. Two view types map directly to item.type: 0 for a record row and 1 for a date
 * header.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期分组的交易记录。itemList holds a header item per group followed by the group's records;
 * the list shows the headers and the records of expanded groups. A record's delete button sends
 * message 2000 (arg1 group, arg2 child) to handler.
 */
public class JiaoYiQueryAdapter extends BaseAdapter {
    private Activity activity;
    public Handler handler;
    /** 各组记录（JiaoYiRecordBean） */
    public List recordList;
    /** 全部列表项（JiaoYiQueryAdapter$Item） */
    public List itemList;

    public JiaoYiQueryAdapter(Activity activity) {
        this.activity = activity;
    }

    /** 显示中的列表项：标题和展开组的记录, worked out again once itemList is set anew or the data change */
    private List visibleItems = new ArrayList();
    /** The itemList that visibleItems were worked out from; null after notifyDataSetChanged. */
    private List visibleFrom;

    @Override
    public void notifyDataSetChanged() {
        // Clearing visibleFrom forces a rebuild on the next read. This is needed after toggleGroup
        // or after an in-place change to itemList, because the identity check cannot see either.
        visibleFrom = null;
        super.notifyDataSetChanged();
    }

    private List visibleItems() {
        // Assigning a new list object to itemList rebuilds the cache even without
        // notifyDataSetChanged; changing the contents of the same list does not.
        if (visibleFrom == null || visibleFrom != itemList) {
            List items = new ArrayList();
            // A null itemList yields no rows.
            for (int i = 0; itemList != null && i < itemList.size(); i++) {
                JiaoYiQueryAdapter$Item item = (JiaoYiQueryAdapter$Item) itemList.get(i);
                // Headers are always kept, and records only when their group is expanded. For
                // example, group A expanded with 2 records and group B collapsed with 3 gives 7
                // items but 4 visible rows: A's header, A's 2 records and B's header.
                if (item.type == 1 || ((JiaoYiRecordBean) recordList.get(item.groupPosition)).expanded) {
                    items.add(item);
                }
            }
            visibleItems = items;
            visibleFrom = itemList;
        }
        return visibleItems;
    }

    public synchronized void toggleGroup(int groupPosition) {
        // An out-of-range group is ignored, and the caller still needs notifyDataSetChanged to
        // refresh the rows.
        if (recordList != null && groupPosition >= 0 && groupPosition < recordList.size()) {
            JiaoYiRecordBean record = (JiaoYiRecordBean) recordList.get(groupPosition);
            record.expanded = !record.expanded;
        }
    }

    public JiaoYiDetailBean getDetailBean(int groupPosition, int childPosition) {
        // Returns null for any out-of-range group or child instead of throwing.
        if (recordList == null || groupPosition < 0 || groupPosition >= recordList.size()) {
            return null;
        }
        List details = ((JiaoYiRecordBean) recordList.get(groupPosition)).detailList;
        if (details == null || childPosition < 0 || childPosition >= details.size()) {
            return null;
        }
        return (JiaoYiDetailBean) details.get(childPosition);
    }

    public JiaoYiQueryAdapter$Item getListItem(int position) {
        // position counts visible rows, not entries in itemList.
        return (JiaoYiQueryAdapter$Item) visibleItems().get(position);
    }

    @Override
    public int getCount() {
        return visibleItems().size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns item.type, which is 0 or 1 and so below this count, as ListView
        // requires.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getListItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JiaoYiQueryAdapter$Item item = getListItem(position);
        if (item.type == 1) {
            // ListView recycles only views of the same type, so a header layout is reused only for
            // headers, and a record layout only for records.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_jiaoyi_group, null);
            }
            // The date and arrow are set on every bind, because a recycled header may still show
            // another group's date and state.
            JiaoYiRecordBean record = (JiaoYiRecordBean) recordList.get(item.groupPosition);
            ((TextView) convertView.findViewById(R.id.item_jiaoyi_group_date)).setText(record.date);
            ((TextView) convertView.findViewById(R.id.item_jiaoyi_group_arrow))
                    .setText(record.expanded ? "\u25B2" : "\u25BC");
            return convertView;
        }
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_jiaoyi_record, null);
        }
        JiaoYiDetailBean bean = getDetailBean(item.groupPosition, item.childPosition);
        ((TextView) convertView.findViewById(R.id.item_jiaoyi_record_name)).setText(bean.tradeType);
        ((TextView) convertView.findViewById(R.id.item_jiaoyi_record_amount)).setText(bean.amount);
        ((TextView) convertView.findViewById(R.id.item_jiaoyi_record_time))
                .setText(JiaoYiDetailView.formatTime(bean.tradeTime));
        ((TextView) convertView.findViewById(R.id.item_jiaoyi_record_status)).setText(bean.statusMessage);
        // The listener is replaced on every bind, so a recycled row's delete button reports the
        // item bound now, not the earlier one.
        convertView.findViewById(R.id.item_jiaoyi_record_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // Message 2000 carries the group in arg1 and the child in arg2; with no
                    // handler set, the click does nothing.
                    handler.sendMessage(handler.obtainMessage(2000, item.groupPosition, item.childPosition));
                }
            }
        });
        return convertView;
    }
}
