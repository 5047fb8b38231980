/*
 * Builds a two-column detail list in code. Each addLine appends a row whose label and value share
 * the width, and formatTime prepares compact timestamps for display.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyixiangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 交易详情：每行左边是名称，右边是值，按 addLine 的顺序排列
 */
public class JiaoYiDetailView extends LinearLayout {

    public JiaoYiDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addLine(String label, String value) {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        // These are raw pixels, not dp.
        line.setPadding(0, 8, 0, 8);
        TextView labelText = new TextView(getContext());
        labelText.setText(label);
        labelText.setTextColor(0xff888888);
        // Weights of 2 and 3 with zero width give the label 40% of the row and the value 60%.
        line.addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        TextView valueText = new TextView(getContext());
        valueText.setText(value);
        valueText.setTextColor(0xff333333);
        line.addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(line);
    }

    /** yyyyMMddHHmmss 转成 yyyy-MM-dd HH:mm:ss；其他格式原样返回 */
    public static String formatTime(String time) {
        // Only strings of exactly 14 characters are parsed; null and other lengths come back
        // unchanged.
        if (time == null || time.length() != 14) {
            return time;
        }
        try {
            // New formatters are made on each call because SimpleDateFormat is not thread-safe.
            // Parsing is lenient, so a month of 13 rolls into the next year instead of failing.
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(in.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
