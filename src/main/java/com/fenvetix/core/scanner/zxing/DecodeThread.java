/*
 * Runs a looper thread for DecodeHandler and hands its handler to the main thread once it is
 * ready; the hints limit decoding to the listed formats and feed candidate points to the
 * viewfinder.
 */
package com.fenvetix.core.scanner.zxing;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, with its own looper and DecodeHandler.
 */
public class DecodeThread extends Thread {
    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final TwoDimenHelper helper;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once the handler exists; getHandler waits on it, so it does not return before
     * run has set the handler.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(final TwoDimenHelper helper) {
        this.helper = helper;
        // Codes in any other format are never found.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.ITF));
        // Called on the decode thread; ViewfinderView.addPossibleResultPoint is synchronized, so
        // points can be added here while onDraw reads them.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                if (helper.getViewfinderView() != null) {
                    helper.getViewfinderView().addPossibleResultPoint(point);
                }
            }
        });
    }

    public Handler getHandler() {
        try {
            // If the wait is interrupted, it stops early and the handler may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare, so the handler binds to this thread's looper.
        handler = new DecodeHandler(helper, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
