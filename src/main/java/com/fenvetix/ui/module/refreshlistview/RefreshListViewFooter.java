/*
 * A centred row holding a spinner and hint text; setState stores the state and updates both to
 * match it.
 */
package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上拉加载更多的列表底部。States: 0 normal, 1 ready (released loads more), 2 loading.
 */
public class RefreshListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    public int state = STATE_NORMAL;
    private TextView hintText;
    private ProgressBar progressBar;

    public RefreshListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The padding and the 48 by 48 spinner are in raw pixels, not density-scaled, so they look
        // smaller on dense screens.
        setPadding(0, 20, 0, 20);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(48, 48));
        hintText = new TextView(context);
        addView(hintText);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        // Each state gets its own hint text. Any value other than 0 or 1 gets the loading text,
        // while the spinner shows only for 2.
        hintText.setText(state == STATE_NORMAL ? "\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a"
                : state == STATE_READY ? "\u677e\u5f00\u52a0\u8f7d\u66f4\u591a" : "\u52a0\u8f7d\u4e2d...");
    }
}
