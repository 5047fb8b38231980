/*
 * Builds a horizontal row of two TextViews: a label read from the layout's android:text, stretched
 * by weight 1, and a switch face whose text and background setSwitchStatus picks from on and off
 * resources. A tap on the face computes the opposite status and applies it through
 * setSwitchStatus, then calls onSwitchListener with it. Calling setSwitchStatus directly never
 * notifies the listener.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;

/**
 * 带标签的开关: the label (android:text) on the left, the switch on the right. A tap on the switch
 * flips it and tells onSwitchListener.
 */
public class LabelSwitch extends LinearLayout {
    public LabelSwitch$ESwitchStatus switchStatus = LabelSwitch$ESwitchStatus.OFF;
    public LabelSwitch$OnSwitchListener onSwitchListener;
    public final TextView switchView;

    public LabelSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only index 0 is requested, so getText(0) is the android:text value, or null when the
        // layout gives none; recycle hands the array back afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        TextView labelView = new TextView(context);
        labelView.setId(R.id.switch_text);
        labelView.setText(label);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new TextView(context);
        switchView.setId(R.id.switch_image);
        switchView.setGravity(Gravity.CENTER);
        switchView.setTextColor(Color.WHITE);
        // Minimum width of 56 dp in pixels, e.g. 112 px at density 2.
        switchView.setMinWidth((int) (56 * getResources().getDisplayMetrics().density));
        addView(switchView);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchStatus(switchStatus == LabelSwitch$ESwitchStatus.ON
                        ? LabelSwitch$ESwitchStatus.OFF : LabelSwitch$ESwitchStatus.ON);
                if (onSwitchListener != null)
                    onSwitchListener.onSwitchChanged(switchStatus);
            }
        });
        // Paints the initial OFF face; without it the switch has no text or background until the
        // first tap.
        setSwitchStatus(switchStatus);
    }

    public void setSwitchStatus(LabelSwitch$ESwitchStatus status) {
        switchStatus = status;
        boolean on = status == LabelSwitch$ESwitchStatus.ON;
        switchView.setText(on ? R.string.ui_switch_on : R.string.ui_switch_off);
        switchView.setBackgroundResource(on ? R.drawable.ui_switch_on : R.drawable.ui_switch_off);
    }
}
