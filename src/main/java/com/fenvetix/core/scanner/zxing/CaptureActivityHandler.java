/*
 * Main-thread half of the scan loop. The constructor starts DecodeThread and the preview, then
 * requests one preview frame for the decode thread's handler with code DECODE. The decode thread
 * answers here with DECODE_SUCCEEDED or DECODE_FAILED. A failure requests the next frame, while a
 * success hands the result to the screen and waits for RESTART_PREVIEW. state keeps at most one
 * frame request outstanding.
 */
package com.fenvetix.core.scanner.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.core.scanner.zxing.camera.CameraManager;
import com.google.zxing.Result;

/**
 * Runs the scan on the main thread: asks the camera for one preview frame at a time, hands it to
 * the decode thread, and gives a found code to the screen. Messages: 100000 restart, 200000
 * decoded (obj Result, bitmap in the data), 300000 nothing found.
 */
public class CaptureActivityHandler extends Handler {
    public static final int RESTART_PREVIEW = 100000;
    public static final int DECODE_SUCCEEDED = 200000;
    public static final int DECODE_FAILED = 300000;
    /**
     * DECODE and QUIT are handled by DecodeHandler on the decode thread, not here.
     */
    public static final int DECODE = 400000;
    public static final int QUIT = 600000;

    private final TwoDimenHelper helper;
    public final DecodeThread decodeThread;
    public CaptureActivityHandler$State state;
    public final CameraManager cameraManager;

    public CaptureActivityHandler(TwoDimenHelper helper, CameraManager cameraManager) {
        this.helper = helper;
        this.cameraManager = cameraManager;
        // getHandler blocks until the thread has made its handler, so frame requests never target
        // null.
        decodeThread = new DecodeThread(helper);
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
        // request the first frame.
        state = CaptureActivityHandler$State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = CaptureActivityHandler$State.SUCCESS;
                Bundle bundle = message.getData();
                // The thumbnail may be missing; the screen then gets null.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                helper.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // 没有识别到，继续取下一帧
                state = CaptureActivityHandler$State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /** 识别结束后重新开始取帧解码 */
    public void restartPreviewAndDecode() {
        // The state check makes a repeat restart a no-op; for example, RESTART_PREVIEW arriving
        // during PREVIEW requests no second frame.
        if (state == CaptureActivityHandler$State.SUCCESS) {
            state = CaptureActivityHandler$State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
            // postInvalidate lets the viewfinder redraw safely from this call.
            if (helper.getViewfinderView() != null) {
                helper.getViewfinderView().postInvalidate();
            }
        }
    }
}
