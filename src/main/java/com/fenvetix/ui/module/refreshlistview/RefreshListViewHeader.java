/*
 * Wraps a spinner and hint text in container, which starts at 0 px high. Whatever drives the pull
 * sets its height with setVisibleHeight and changes the text with setState.
 */
package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的列表头部。container's height is how far the header is pulled open; content is the
 * hint shown inside. States: 0 normal, 1 ready (released refreshes), 2 refreshing.
 */
public class RefreshListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    public int state = STATE_NORMAL;
    public LinearLayout container;
    public View content;
    private TextView hintText;
    private ProgressBar progressBar;

    public RefreshListViewHeader(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        container.addView(progressBar, new LayoutParams(48, 48));
        hintText = new TextView(context);
        container.addView(hintText);
        // content is the same object as container, not a separate view.
        content = container;
        // container is added with LinearLayout.LayoutParams, which is the type setVisibleHeight
        // casts its params to.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        // Values other than 0 and 1 get the refreshing text, and the spinner shows only for 2.
        hintText.setText(state == STATE_NORMAL ? "\u4e0b\u62c9\u5237\u65b0"
                : state == STATE_READY ? "\u677e\u5f00\u5237\u65b0" : "\u6b63\u5728\u5237\u65b0...");
    }

    public void setVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        // Negative heights are clamped, so a pull of -15 leaves the header closed at 0.
        params.height = Math.max(height, 0);
        container.setLayoutParams(params);
    }

    public int getVisibleHeight() {
        return container.getLayoutParams().height;
    }
}
