/*
 * Lists the ConsumerRecord entries of one bill as TwoLineSingleLineTextView rows. Each row shows
 * the description, the transaction date and the amount with its currency prefix. The records list
 * is the same object the outer adapter's bill holds, so the count and rows follow that bill's
 * list.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvetix.dongsheng.R;
import com.fenvetix.ui.component.TwoLineSingleLineTextView;

import java.util.ArrayList;

class LiShiZhangDanAdapter$RecordAdapter extends BaseAdapter {

	private ArrayList records;
    private int billPosition;
    final LiShiZhangDanAdapter outerAdapter;

	public LiShiZhangDanAdapter$RecordAdapter(LiShiZhangDanAdapter adapter, int position)
    {
	    super();
		this.outerAdapter = adapter;
		this.billPosition = position;
		// position must be a valid bill index in the outer adapter; getBill reads that bill's
		// records once, here.
		this.records = adapter.getBill(position).records;
	}

	public int getCount()
	{
		return this.records.size();
	}

	private ConsumerRecord getRecord(int position)
    {
		// Every element must be a ConsumerRecord, or this cast fails.
		return (ConsumerRecord)this.records.get(position);
	}

	public Object getItem(int position)
    {
		return getRecord(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
    {
		View recordView;
		if (convertView != null)
        {
	        recordView = convertView;
		}
        else
        {
            // New rows get no arrow, a hidden tip and 10 px vertical padding. Recycled rows keep
            // this setup.
            TwoLineSingleLineTextView sltv = new TwoLineSingleLineTextView(this.outerAdapter.context);
            sltv.setShowArrow(false);
            sltv.setTipVisibility(View.INVISIBLE);
            sltv.setValueTextAppearance(R.style.text_style_large);
            sltv.setPadding(0, 10, 0, 10);
            recordView = sltv;
		}

		TwoLineSingleLineTextView sltv = (TwoLineSingleLineTextView)recordView;
		ConsumerRecord record = getRecord(position);

        sltv.setTitleText(record.desc);
        sltv.setSubTitleText(record.getTransDateText());

        String amountText = "";
		// Type 1 gives ¥, type 2 gives +$, and any other value, including the default 0, shows the
		// amount alone; for example, type 2 with "12.00" shows +$12.00.
		switch (record.currencyType)
        {
			case 1://cny
                amountText = "¥";
                break;
			case 2://usd
				amountText = "+$";
		}
		amountText = amountText + record.amountMoney;
		sltv.setValueText(amountText);
		
		// A new listener is set on each bind, so a recycled row carries its current position.
		recordView.setOnClickListener(new LiShiZhangDanAdapter$RecordAdapter$1(this, position));
	    return recordView;
    }
}
