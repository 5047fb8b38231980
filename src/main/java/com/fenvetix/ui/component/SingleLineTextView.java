/*
 * Inflates a layout resource into itself and finds its title and right-text views by id, so that
 * layout must hold both ids. The title takes android:text from the XML; setClickable(true) makes
 * the row take touches even before a click listener is set.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;

/**
 * A clickable one-line row: title on the left, detail text and an arrow on the right. The title
 * comes from android:text in the layout or from setTitle.
 */
public class SingleLineTextView extends LinearLayout {

    private TextView titleView;
    private TextView rightTextView;

    public SingleLineTextView(Context context) {
        // Code-only constructor; with null attrs the title starts empty.
        this(context, null);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ui_single_line_text_view, this);
        titleView = (TextView) findViewById(R.id.ui_single_line_title);
        rightTextView = (TextView) findViewById(R.id.ui_single_line_right_text);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        setClickable(true);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public void setRightText(int resId) {
        rightTextView.setText(resId);
    }
}
