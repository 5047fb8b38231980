/*
 * Drives the default android.hardware.Camera for a code scanner. openDriver opens and configures
 * it, startPreview and stopPreview toggle the preview, and requestPreviewFrame arms a one-shot
 * callback that posts one frame to a Handler. The camera and the previewing flag are shared state,
 * guarded by the instance lock in every synchronized method. The expected order is openDriver,
 * startPreview, repeated requestPreviewFrame, stopPreview, closeDriver; each step does nothing
 * when the camera is missing or already in that state.
 */
package com.fenvetix.core.scanner.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.fenvetix.core.scanner.zxing.TwoDimenHelper;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头：打开、预览、闪光灯，以及把一帧预览交给解码线程。The scan frame is a centred square, on
 * screen (getFramingRect) and in the preview frame (the area decoded).
 */
public final class CameraManager {
    private final Context context;
    /**
     * Null while closed; isOpen and every guard below test it.
     */
    public Camera camera;
    private boolean previewing;
    /**
     * Built from the display metrics on the first getFramingRect call and then cached, so later
     * metric changes are not seen.
     */
    private Rect framingRect;
    /**
     * One callback is reused for every frame request; its handler field arms and disarms it.
     */
    private final PreviewCallback previewCallback = new PreviewCallback();

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(TwoDimenHelper helper, SurfaceHolder holder) throws IOException {
        // With no id, Camera.open opens the first back-facing camera and returns null when there
        // is none, hence the check.
        Camera theCamera = Camera.open();
        if (theCamera == null) {
            throw new IOException("Camera.open() failed");
        }
        // Stored before the preview setup so that, if setPreviewDisplay throws, closeDriver can
        // still release the opened camera.
        camera = theCamera;
        theCamera.setPreviewDisplay(holder);
        // 竖屏显示
        theCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = theCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        // The torch comes on only for the ON preference; AUTO and OFF both leave it off here.
        setTorch(FrontLightMode.fromPreferences(PreferenceManager.getDefaultSharedPreferences(context))
                == FrontLightMode.ON);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset so that a later openDriver followed by startPreview really starts the preview.
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            // Disarms the callback, so a frame already on its way is dropped instead of being
            // posted after the stop.
            previewCallback.handler = null;
            previewing = false;
        }
    }

    /** 闪光灯常亮或关闭；不支持的摄像头不变 */
    public synchronized void setTorch(boolean newSetting) {
        if (camera == null) {
            return;
        }
        // Parameters are read fresh each time, so the focus mode set in openDriver is kept.
        Camera.Parameters parameters = camera.getParameters();
        String mode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** 请求一帧预览，送到 handler 的 message（obj 数据，arg1 宽，arg2 高） */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            // Each request overwrites the target. onPreviewFrame clears it after one post, so
            // every frame needs a new request.
            previewCallback.handler = handler;
            previewCallback.message = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 屏幕上的扫描框 */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: metrics of 1080x1920 give side 675, left 202 and top 415 (a third of the
            // spare 1245), so the square sits above the vertical middle.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // Same 5/8 ratio but in preview pixels and centred both ways: a 1920x1080 frame gives side
        // 675 at (622, 202). It is not synchronized because it uses only its arguments.
        int side = Math.min(width, height) * 5 / 8;
        return new PlanarYUVLuminanceSource(data, width, height, (width - side) / 2, (height - side) / 2,
                side, side, false);
    }

    private static final class PreviewCallback implements Camera.PreviewCallback {
        Handler handler;
        int message;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Read once into a local, so stopPreview nulling the field meanwhile cannot break the
            // post.
            Handler thePreviewHandler = handler;
            if (thePreviewHandler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // Width goes in arg1, height in arg2 and the raw frame bytes in obj, using the
                // current preview size.
                thePreviewHandler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                handler = null;
            }
        }
    }
}
