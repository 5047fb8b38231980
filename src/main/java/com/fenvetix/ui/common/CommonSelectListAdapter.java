/*
 * List adapter that shows each CommmonSelectData as one TextView with its content, and marks the
 * selected row with a drawable on its right when showChecked is set. setSelectedPosition stores
 * the row and refreshes the list. getView picks the mark anew for every row, recycled ones
 * included. The items list is held by reference, so outside changes appear after the next refresh.
 */
package com.fenvetix.ui.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 通用选择列表: one row per item showing its content; the selected row carries the checked mark.
 */
public class CommonSelectListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CommmonSelectData> items;
    private final int checkedDrawable;
    private final boolean showChecked;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public CommonSelectListAdapter(Context context, ArrayList<CommmonSelectData> items, int checkedDrawable, boolean showChecked) {
        this.context = context;
        this.items = items;
        this.checkedDrawable = checkedDrawable;
        this.showChecked = showChecked;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always TextViews made below, so the cast holds; styling is applied
        // only when a new view is made.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            // 14 dp converted for the current screen, e.g. density 2 gives 28 px on each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        text.setText(items.get(position).content);
        // 0 removes the drawable, so a recycled row that was once selected loses its mark.
        int right = showChecked && position == selectedPosition ? checkedDrawable : 0;
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, right, 0);
        return text;
    }
}
