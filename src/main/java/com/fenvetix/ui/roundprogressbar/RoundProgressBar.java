/*
 * Draws a background ring and a progress arc over the same oval. onDraw also moves progress toward
 * targetProgress, posting a new frame every 20 ms until the two meet. Assigning targetProgress
 * alone does not redraw, so an invalidate must follow it.
 */
package com.fenvetix.ui.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over it for the progress out of max. setProgress shows a value at once;
 * targetProgress makes the ring climb to it (one step per frame when animated) and report each
 * step to onProcessListener.
 */
public class RoundProgressBar extends View {

    public interface OnProcessListener {
        void onProgress(int progress);
    }

    public int max = 100;
    public int targetProgress;
    public OnProcessListener onProcessListener;
    private int progress;
    private boolean animated = true;
    private int roundColor = Color.LTGRAY;
    private int roundProgressColor = Color.rgb(0xF6, 0x9E, 0x13);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setRoundColor(int color) {
        roundColor = color;
        invalidate();
    }

    public void setRoundProgressColor(int color) {
        roundProgressColor = color;
        invalidate();
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // The value is clamped into 0..max, so with max 100, 130 becomes 100 and -5 becomes 0.
        // targetProgress moves with it, so no animation follows.
        this.progress = Math.max(0, Math.min(max, progress));
        this.targetProgress = this.progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress != targetProgress) {
            // The target is clamped too, so a target above max stops the ring at max.
            int target = Math.max(0, Math.min(max, targetProgress));
            // When animated, progress moves 1 toward the target on each frame: going from 10 to
            // 13, the listener hears 11, 12 and 13 about 20 ms apart. When not animated, progress
            // jumps straight to the target.
            progress = animated ? progress + Integer.signum(target - progress) : target;
            if (onProcessListener != null) {
                onProcessListener.onProgress(progress);
            }
            if (progress != target) {
                postInvalidateDelayed(20);
            }
        }
        // On a 240 px view the stroke is 20 px and the radius 100, so the outer edge of the stroke
        // reaches 110 px and stays inside the view.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStrokeWidth(stroke);
        paint.setColor(roundColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(roundProgressColor);
        // The sweep starts at the top (-90°) and runs clockwise. A max of 0 or less is treated as
        // 1 in the division.
        canvas.drawArc(oval, -90, 360f * progress / Math.max(1, max), false, paint);
    }
}
