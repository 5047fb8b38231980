/*
 * Turns touches into an ordered list of grid cells and draws that list. onTouchEvent maps each
 * touch point to a cell through cellAt, records each new cell in both pattern and
 * patternDrawLookup, and sends a copy when the finger lifts. onDraw reads the same shared state:
 * lines join consecutive cells, patternDrawLookup decides which circles are filled, and
 * patternDisplayMode picks the colour or replays the cells. Any outside code that sets these
 * fields must keep pattern and patternDrawLookup in step, then call invalidate.
 */
package com.fenvetix.ui.module.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 手势密码九宫格: the finger joins cells of a 3x3 grid; each cell counts once. When the finger is
 * lifted the drawn cells go to onPatternListener. The caller may redraw a pattern in another display
 * mode (Wrong, Animate) through the public state below and invalidate().
 */
public class LockPatternView extends View {
    private static final int ANIMATE_MILLIS_PER_CELL = 700;
    private static final int COLOR_CELL = Color.parseColor("#B0BEC5");
    private static final int COLOR_CORRECT = Color.parseColor("#1E88E5");
    private static final int COLOR_WRONG = Color.parseColor("#FF3E3E");

    public LockPatternView$OnPatternListener onPatternListener;
    /**
     * The capacity is 9, the most a pattern can hold, since each cell counts only once.
     */
    public ArrayList<LockPatternView$Cell> pattern = new ArrayList<LockPatternView$Cell>(9);
    /**
     * An entry is true when that cell is in pattern. It stops addCellAt from adding a cell twice
     * and marks which circles are filled.
     */
    public boolean[][] patternDrawLookup = new boolean[3][3];
    public LockPatternView$DisplayMode patternDisplayMode = LockPatternView$DisplayMode.Correct;
    /**
     * A start time on the SystemClock.elapsedRealtime scale, which the caller sets before
     * switching to Animate.
     */
    public long animatingPeriodStart;
    /**
     * The last touch point, -1 until the first touch.
     */
    public float inProgressX = -1;
    public float inProgressY = -1;
    private boolean patternInProgress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The view is made square using the smaller allowed side, so the cells are square when the
        // padding is even.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    public float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    public float getCenterYForRow(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    public void clearPatternDrawLookup() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                patternDrawLookup[row][column] = false;
            }
        }
    }

    public void clearPattern() {
        pattern.clear();
        clearPatternDrawLookup();
        patternDisplayMode = LockPatternView$DisplayMode.Correct;
        patternInProgress = false;
        invalidate();
    }

    /**
     * The cell whose circle (a third of the cell wide on each side of its centre) holds the point,
     * or null.
     */
    private LockPatternView$Cell cellAt(float x, float y) {
        // The test is per axis, so each hit area is a square reaching a third of a cell from the
        // centre. With 90 px cells, points within 30 px of the centre hit, which leaves 30 px gaps
        // between cells.
        float radiusX = cellWidth() / 3f;
        float radiusY = cellHeight() / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.abs(x - getCenterXForColumn(column)) <= radiusX
                        && Math.abs(y - getCenterYForRow(row)) <= radiusY) {
                    return LockPatternView$Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        LockPatternView$Cell cell = cellAt(x, y);
        // A cell already in the pattern is ignored, so crossing it again adds nothing.
        if (cell != null && !patternDrawLookup[cell.row][cell.column]) {
            patternDrawLookup[cell.row][cell.column] = true;
            pattern.add(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts over, dropping any pattern being shown and its display
                // mode.
                clearPattern();
                patternInProgress = true;
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event batches the points since the last event, and checking each one
                // keeps a fast swipe from skipping the cells between reported points.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The lift point counts as well. A copy is then sent, so the next touch clearing
                // pattern does not change the listener's list.
                addCellAt(x, y);
                patternInProgress = false;
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<LockPatternView$Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without telling the listener.
                clearPattern();
                return true;
            default:
                return true;
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pattern.size();
        if (patternDisplayMode == LockPatternView$DisplayMode.Animate && count > 0) {
            // Replays the pattern: one more cell lit every ANIMATE_MILLIS_PER_CELL, then again.
            long elapsed = (SystemClock.elapsedRealtime() - animatingPeriodStart) % ((count + 1) * ANIMATE_MILLIS_PER_CELL);
            // With 3 cells the cycle is 4 × 700 = 2800 ms. From 0 to 699 ms nothing is lit, from
            // 1400 ms the first two cells and the line between them are lit, and from 2100 ms all
            // three are lit; then the cycle repeats.
            int shown = (int) (elapsed / ANIMATE_MILLIS_PER_CELL);
            // Animate overwrites patternDrawLookup with only the cells shown so far.
            clearPatternDrawLookup();
            for (int i = 0; i < shown && i < count; i++) {
                LockPatternView$Cell cell = pattern.get(i);
                patternDrawLookup[cell.row][cell.column] = true;
            }
            // count now limits the lines drawn below to the cells already lit.
            count = Math.min(shown, count);
            // Schedules the next frame, so the replay keeps going as long as the mode stays
            // Animate and the pattern is not empty.
            postInvalidateDelayed(ANIMATE_MILLIS_PER_CELL);
        }
        int lit = patternDisplayMode == LockPatternView$DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // Each circle's diameter is half the smaller cell side, and lines are a quarter of that
        // radius thick.
        float radius = Math.min(cellWidth(), cellHeight()) / 4f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 4f);
        paint.setColor(lit);
        for (int i = 1; i < count; i++) {
            LockPatternView$Cell from = pattern.get(i - 1);
            LockPatternView$Cell to = pattern.get(i);
            canvas.drawLine(getCenterXForColumn(from.column), getCenterYForRow(from.row),
                    getCenterXForColumn(to.column), getCenterYForRow(to.row), paint);
        }
        // The trailing line from the last cell to the finger is drawn only while the finger is
        // down.
        if (patternInProgress && count > 0) {
            LockPatternView$Cell last = pattern.get(count - 1);
            canvas.drawLine(getCenterXForColumn(last.column), getCenterYForRow(last.row), inProgressX, inProgressY, paint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = patternDrawLookup[row][column];
                // Cells in the pattern are filled with the lit colour, and the others are drawn as
                // grey outlines.
                paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(on ? lit : COLOR_CELL);
                canvas.drawCircle(getCenterXForColumn(column), getCenterYForRow(row), radius, paint);
            }
        }
    }
}
