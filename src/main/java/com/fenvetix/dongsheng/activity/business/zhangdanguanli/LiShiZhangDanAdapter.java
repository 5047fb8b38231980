/*
 * Adapter for the bill history list. Each row shows one CreditCardBill's bill date and its RMB
 * plus USD balance. A row can expand to show the bill's consumption records in a nested list.
 * selectedPosition decides which single row is expanded, and setSelectedPosition changes it and
 * redraws. A tap on a row's label is passed to itemClickListener with the row's position and
 * whether it is expanded.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvetix.dongsheng.R;
import com.fenvetix.ui.common.ListUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class LiShiZhangDanAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to build the nested record rows and their resources.
     */
    Context context;
    //存储所有账单的数组
    private ArrayList bills;
    //正在显示的消费记录的账单,展开显示该账单下的所有交易记录
    int selectedPosition = -1;
    /**
     * Set by the owner; while it is null, label taps are ignored.
     */
    LiShiZhangDanAdapter$OnLiShiZhangDanItemClickListener itemClickListener;

    /**
     * The list is kept as passed, not copied. Its elements must be CreditCardBill, because getBill
     * casts them.
     */
    public LiShiZhangDanAdapter(Context context, ArrayList data) {
        super();
        this.context = context;
        this.bills = data;
    }

    /**
     * Redraws every row so that the previously expanded bill collapses. -1 collapses them all.
     */
    public final void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    public final CreditCardBill getBill(int pos) {
        return (CreditCardBill) bills.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return getBill(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LiShiZhangDanAdapter$ViewHolder holder;
        // A row is inflated once and keeps its holder in its tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lishizhangdan_listview,
                    null);
            holder = new LiShiZhangDanAdapter$ViewHolder(this, convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (LiShiZhangDanAdapter$ViewHolder) convertView.getTag();
        }

        // A new RecordAdapter is built on every bind, so even a recycled row shows the records of
        // this position's bill.
        holder.recordList.setAdapter(new LiShiZhangDanAdapter$RecordAdapter(holder.adapter, position));
        // The record list lies inside this list, so it is as tall as all its records.
        ListUtil.setListViewHeight(holder.recordList);

        CreditCardBill bill = this.getBill(position);
        holder.billLabel.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        holder.billLabel.setValueTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.billLabel.setValueTextColor(Color.RED);
        holder.billLabel.setLabelTextColor(holder.adapter.context.getResources().getColor(R.color.gray_AAAAAA));
        // Calendar months start at 0, so 1 is added; for example, MONTH 0 is shown as 1月.
        holder.billLabel.setLabelText(String.format("%s年%s月%s日", bill.billDate
                .get(Calendar.YEAR), (bill.billDate.get(Calendar.MONTH) + 1),
                bill.billDate.get(Calendar.DAY_OF_MONTH)));
        // For example, newBalance "100.00" and usdNewBalance "0.00" show as ¥100.00+$0.00.
        holder.billLabel.setValueText("¥" + bill.newBalance + "+" + "$" + bill.usdNewBalance);

        // Only the selected row is expanded, however often it is bound. Every other row is
        // collapsed and shows the right arrow.
        if (selectedPosition == position) {
            holder.recordList.setVisibility(View.VISIBLE);
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.billLabel.setRightIcon(R.drawable.down_arrow);
        }
        else {
            holder.recordList.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.GONE);
            holder.billLabel.setRightIcon(R.drawable.l_right_arrow);
        }

        // A new listener is set on each bind, so the tap reports this row's current position.
        holder.billLabel.setOnClickListener(new LiShiZhangDanAdapter$ViewHolder$1(holder, position));
        return convertView;
    }
}
