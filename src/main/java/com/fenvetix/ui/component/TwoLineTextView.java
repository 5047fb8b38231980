/*
 * Lays out an icon, a weighted column of two texts and a right text in one horizontal row, the
 * column taking the width the icon and right text leave. The left-side colour and size setters
 * always change both lines together. icon is public and gets no image here, so callers set it
 * directly.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with an icon, two lines of text on the left and one text on the right.
 */
public class TwoLineTextView extends LinearLayout {

    public ImageView icon;
    private TextView leftTopText;
    private TextView leftBottomText;
    private TextView rightText;

    public TwoLineTextView(Context context) {
        this(context, null);
    }

    public TwoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        // Raw pixels: 12 px on each side of the column at any density.
        left.setPadding(12, 0, 12, 0);
        leftTopText = new TextView(context);
        leftTopText.setTextColor(0xff333333);
        left.addView(leftTopText);
        leftBottomText = new TextView(context);
        leftBottomText.setTextColor(0xff888888);
        left.addView(leftBottomText);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightText = new TextView(context);
        addView(rightText);
    }

    public void setLeftTopText(String text) {
        leftTopText.setText(text);
    }

    public void setLeftBottomText(String text) {
        leftBottomText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftTopText.setTextColor(color);
        leftBottomText.setTextColor(color);
    }

    /** size in pixels */
    public void setLeftTextSize(float size) {
        // COMPLEX_UNIT_PX uses size as it is, e.g. 36 gives 36 px on every screen, unlike the sp
        // default of setTextSize(float).
        leftTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        leftBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }
}
