/*
 * Runs on the decode thread's looper. Each DECODE message turns one frame into luminance data
 * through the screen's CameraManager and tries the configured formats with a MultiFormatReader,
 * then replies to the screen's handler. QUIT ends the looper. The reader is used only on this
 * thread and is reset after every frame.
 */
package com.fenvetix.core.scanner.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes one preview frame (message 400000, obj the NV21 bytes, arg1 width, arg2 height) and
 * reports 200000 with the result or 300000 to the screen's handler; 600000 stops the thread.
 */
final class DecodeHandler extends Handler {
    private final TwoDimenHelper helper;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private boolean running = true;

    DecodeHandler(TwoDimenHelper helper, Map<DecodeHintType, Object> hints) {
        this.helper = helper;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // After QUIT, any messages still queued are dropped.
        if (!running) {
            return;
        }
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            running = false;
            // Ends Looper.loop in DecodeThread.run, so the thread finishes.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = helper.getCameraManager().buildLuminanceSource(data, width, height);
        // A null source is reported as not found.
        if (source != null) {
            try {
                rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // 本帧没有二维码
            } finally {
                // Reset in finally, so state from this frame, found or not, does not carry into
                // the next.
                multiFormatReader.reset();
            }
        }
        Handler handler = helper.getHandler();
        // With no screen handler, the result is dropped, and since no DECODE_FAILED is sent, no
        // further frame is requested.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // source is non-null here, because a result exists only if decoding ran.
            int[] pixels = source.renderThumbnail();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(pixels,
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // The screen's handler answers this by requesting the next frame.
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
