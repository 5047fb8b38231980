/*
 * Builds a vertical layout in code, with titleView and subtitleView above barsView, an anonymous
 * view whose onDraw calls drawBars. setBars copies the given list and asks barsView to redraw.
 * drawBars then reads bars, showValues and each Bar's fields at draw time.
 */
package com.fenvetix.ui.module.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled bar graph: titleView, subtitleView, barsView (the view the bars are drawn in) and
 * showValues (whether each bar's value is written above it). Bars are drawn left to right in
 * list order, scaled to the largest value.
 */
public class BarGraph extends LinearLayout {

    public View barsView;
    public boolean showValues;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * getBars returns this list itself, and nothing here redraws when it is changed through that
     * reference.
     */
    private final List<Bar> bars = new ArrayList<Bar>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.GRAY);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        barsView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawBars(this, canvas);
            }
        };
        // Height 0 with weight 1 gives barsView all the height left after the two text views.
        addView(barsView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public List<Bar> getBars() {
        return bars;
    }

    public void setBars(List<Bar> newBars) {
        bars.clear();
        bars.addAll(newBars);
        // postInvalidate works from any thread, so setBars need not be called on the UI thread.
        barsView.postInvalidate();
    }

    void drawBars(View view, Canvas canvas) {
        if (bars.isEmpty()) {
            return;
        }
        // This is 12 sp in pixels, so labels follow the user's font scale.
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Because the maximum starts at 0, negative values can never become it. If every value is
        // 0 or less, no bar gets any height.
        float maxValue = 0;
        for (Bar bar : bars) {
            maxValue = Math.max(maxValue, bar.value);
        }
        // Each bar gets an equal slot and fills the middle half of it: a width of 300 with 3 bars
        // gives slots of 100, and bar 1 spans 125 to 175.
        float slot = view.getWidth() / (float) bars.size();
        // One and a half text lines are kept free above the bars for values and below them for
        // labels.
        float top = textSize * 1.5f;
        float bottom = view.getHeight() - textSize * 1.5f;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float left = slot * i + slot / 4;
            float right = slot * (i + 1) - slot / 4;
            // Bars scale against the largest value: with maxValue 80, a bar of 20 gets a quarter
            // of the space. Negative values are drawn with no height.
            float height = maxValue > 0 ? (bottom - top) * Math.max(0, bar.value) / maxValue : 0;
            paint.setColor(bar.color);
            canvas.drawRect(left, bottom - height, right, bottom, paint);
            paint.setColor(Color.DKGRAY);
            if (bar.label != null) {
                canvas.drawText(bar.label, (left + right) / 2, view.getHeight() - textSize / 3, paint);
            }
            if (showValues) {
                canvas.drawText(String.valueOf(bar.value), (left + right) / 2, bottom - height - textSize / 3, paint);
            }
        }
    }
}
