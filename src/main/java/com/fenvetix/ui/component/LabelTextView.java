/*
 * Stacks three children vertically: a 1-pixel top divider, a padded horizontal row and a 1-pixel
 * bottom divider. The row holds the label, which takes the free width and pushes the rest right,
 * then the right-aligned value, then an icon that stays GONE and takes no space until setRightIcon
 * gives it a drawable. The setters only forward to these child views, so they can be called any
 * time after construction.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with a label on the left (android:text in a layout), a value on the right, an optional icon after the value, and a
 * divider line above and below.
 */
public class LabelTextView extends LinearLayout {

    public TextView labelView;
    public TextView valueView;
    private ImageView rightIconView;
    private View topDivider;
    private View bottomDivider;

    /**
     * Code-only constructor; with null attrs the label starts empty.
     */
    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topDivider = newDivider(context);
        addView(topDivider);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp on every side of the row, e.g. 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        labelView = new TextView(context);
        labelView.setTextColor(Color.DKGRAY);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        labelView.setText(a.getText(0));
        a.recycle();
        // Width 0 with weight 1: the label gets whatever width the value and icon leave.
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueView = new TextView(context);
        valueView.setTextColor(Color.BLACK);
        valueView.setGravity(Gravity.RIGHT);
        row.addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightIconView = new ImageView(context);
        rightIconView.setVisibility(GONE);
        row.addView(rightIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bottomDivider = newDivider(context);
        addView(bottomDivider);
    }

    /**
     * Each call makes a new view, so the top and bottom dividers can be recolored separately; the
     * height is 1 pixel, not 1 dp.
     */
    private static View newDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return divider;
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    public void setLabelTextSize(int unit, float size) {
        labelView.setTextSize(unit, size);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }

    public void setValueTextSize(int unit, float size) {
        valueView.setTextSize(unit, size);
    }

    public void setValueTextColor(int color) {
        valueView.setTextColor(color);
    }

    /** A drawable resource shown after the value. */
    public void setRightIcon(int drawableId) {
        rightIconView.setImageResource(drawableId);
        // The constructor leaves the icon GONE, and nothing in this class hides it again once this
        // runs.
        rightIconView.setVisibility(VISIBLE);
    }

    public void setTopDividerColor(int color) {
        topDivider.setBackgroundColor(color);
    }

    public void setBottomDividerColor(int color) {
        bottomDivider.setBackgroundColor(color);
    }
}
