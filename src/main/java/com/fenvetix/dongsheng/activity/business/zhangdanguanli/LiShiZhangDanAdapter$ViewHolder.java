/*
 * Caches a bill row's label, record list and divider, found once when the row is inflated. It also
 * sets the collapsed starting look: hidden divider, transparent label dividers and a right arrow.
 * The adapter fills and expands these views again for each position.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.ui.component.LabelTextView;

class LiShiZhangDanAdapter$ViewHolder {

	LabelTextView billLabel;
	ListView recordList;
    LinearLayout dividerLine;
    final LiShiZhangDanAdapter adapter;
	
	LiShiZhangDanAdapter$ViewHolder(LiShiZhangDanAdapter adapter, View convertView) {
        this.adapter = adapter;

		this.recordList = ((ListView)convertView.findViewById(R.id.lv_record));
        this.dividerLine = ((LinearLayout)convertView.findViewById(R.id.divider_line));
        // getView sets the divider's visibility again on every bind, so this is only the starting
        // state.
        this.dividerLine.setVisibility(View.GONE);

        this.billLabel = ((LabelTextView)convertView.findViewById(R.id.lishizhangdan_bill));
        this.billLabel.setTopDividerColor(Color.TRANSPARENT);
        this.billLabel.setRightIcon(R.drawable.l_right_arrow);
        this.billLabel.setBottomDividerColor(Color.TRANSPARENT);
    }
}
