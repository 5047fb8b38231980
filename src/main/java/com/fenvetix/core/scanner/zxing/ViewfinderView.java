/*
 * Draws the scan overlay from the camera manager's framing rectangle and redraws every 40 ms,
 * moving the scan line and showing candidate points the decode thread added since the last draw.
 * Nothing is drawn until cameraManager is set.
 */
package com.fenvetix.core.scanner.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenvetix.core.scanner.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框：框外变暗，框的四角，移动的扫描线，框下的提示文字。frameBottom is the frame's bottom
 * edge once drawn.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 40L;

    public CameraManager cameraManager;
    /**
     * 0 until the first draw.
     */
    public int frameBottom;
    public String promptText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int laserOffset;
    private List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        frameBottom = frame.bottom;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Alpha 0x60, about 38% black, dims the four bands around the frame.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        // 四角
        paint.setColor(0xff22c35e);
        // Corner arms are a tenth of the frame width, for example 60 px for a 600 px frame, and 8
        // px thick.
        int corner = frame.width() / 10;
        int thick = 8;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);
        // 扫描线
        laserOffset = (laserOffset + 6) % frame.height();
        canvas.drawRect(frame.left + thick, frame.top + laserOffset, frame.right - thick,
                frame.top + laserOffset + 3, paint);
        paint.setColor(0xffffd54f);
        synchronized (this) {
            for (ResultPoint point : possibleResultPoints) {
                // Treats points as relative to the frame's top-left corner and adds its offset.
                canvas.drawCircle(frame.left + point.getX(),
                        frame.top + point.getY(), 4, paint);
            }
            // Cleared after drawing, so each point shows for one draw only.
            possibleResultPoints.clear();
        }
        if (promptText != null) {
            paint.setColor(0xffffffff);
            // 14 dp text, for example 42 px at density 3, drawn centred 40 dp below the frame.
            paint.setTextSize(14 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(promptText, width / 2, frame.bottom + 40 * getResources().getDisplayMetrics().density,
                    paint);
        }
        // Schedules the next draw of the frame area in 40 ms, which keeps the scan line moving.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Uses the same lock as onDraw, since the decode thread calls it.
     */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
