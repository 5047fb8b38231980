/*
 * Builds its children in code: a vertical column of a black title over a grey subtitle taking all
 * free width, then a tip text, a value text and a right-arrow image at their natural sizes. The
 * arrow shows by default; setShowArrow(false) sets it GONE so it takes no space.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;

/**
 * One row: a title over a subtitle on the left, then a tip, a value and an arrow on the right.
 */
public class TwoLineSingleLineTextView extends LinearLayout {

    private TextView titleView;
    private TextView subTitleView;
    private TextView tipView;
    private TextView valueView;
    private ImageView arrowView;

    public TwoLineSingleLineTextView(Context context) {
        // Code-only constructor; attrs are only passed to super, so both constructors build the
        // same row.
        this(context, null);
    }

    public TwoLineSingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        left.addView(titleView);
        subTitleView = new TextView(context);
        subTitleView.setTextColor(Color.GRAY);
        left.addView(subTitleView);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tipView = new TextView(context);
        addView(tipView);
        valueView = new TextView(context);
        addView(valueView);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.l_right_arrow);
        addView(arrowView);
    }

    public void setShowArrow(boolean show) {
        // GONE rather than INVISIBLE, so the value moves to the right edge.
        arrowView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTipVisibility(int visibility) {
        tipView.setVisibility(visibility);
    }

    public void setValueTextAppearance(int style) {
        // The Context-taking form, which applies a text appearance style resource to the value
        // only.
        valueView.setTextAppearance(getContext(), style);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setSubTitleText(String text) {
        subTitleView.setText(text);
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }
}
