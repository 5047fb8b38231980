/*
 * What CaptureActivityHandler, DecodeThread and DecodeHandler need from the scan screen: its
 * camera, viewfinder and handler, plus a callback for a decoded result.
 */
package com.fenvetix.core.scanner.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.fenvetix.core.scanner.zxing.camera.CameraManager;
import com.google.zxing.Result;

/**
 * The scanning screen as the decode pipeline sees it.
 */
public interface TwoDimenHelper {
    /** 解码成功，bitmap 为识别区的缩略图（可为 null） */
    void handleDecode(Result result, Bitmap bitmap);

    Activity getActivity();

    ViewfinderView getViewfinderView();

    CameraManager getCameraManager();

    /**
     * May return null, in which case DecodeHandler drops its result.
     */
    Handler getHandler();
}
