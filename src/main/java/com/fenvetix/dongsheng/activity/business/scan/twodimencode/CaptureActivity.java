/*
 * Drives a barcode-scanning screen that owns the camera, the decode handler and the beep,
 * light-sensor and inactivity helpers, and can also decode a picture picked from the gallery. Each
 * resume builds a new CameraManager. It then either opens the camera at once or waits for
 * surfaceCreated, and both paths go through initCamera. Pause stops the decode thread and handler,
 * then the light sensor, then the camera driver. Camera decodes and gallery decodes both end in
 * handleDecode, which beeps, may rescan in bulk mode and hands the result to scanCallBack. The
 * hasSurface flag is shared between the surface callbacks and the lifecycle methods.
 */
package com.fenvetix.dongsheng.activity.business.scan.twodimencode;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.fenvetix.core.scanner.zxing.AmbientLightManager;
import com.fenvetix.core.scanner.zxing.BeepManager;
import com.fenvetix.core.scanner.zxing.CaptureActivityHandler;
import com.fenvetix.core.scanner.zxing.CaptureActivityHandler$State;
import com.fenvetix.core.scanner.zxing.InactivityTimer;
import com.fenvetix.core.scanner.zxing.IntentSource;
import com.fenvetix.core.scanner.zxing.TwoDimenHelper;
import com.fenvetix.core.scanner.zxing.ViewfinderView;
import com.fenvetix.core.scanner.zxing.camera.CameraManager;
import com.fenvetix.core.scanner.zxing.camera.FrontLightMode;
import com.fenvetix.core.scanner.zxing.result.ResultHandler;
import com.fenvetix.core.scanner.zxing.result.ResultHandlerFactory;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.dialog.DialogUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class CaptureActivity extends AppBaseActivity implements SurfaceHolder.Callback, TwoDimenHelper {
    private static final String logTag = CaptureActivity.class.getSimpleName();

    /**
     * Set once the bottom button bar has been placed, so the delayed layout pass in onAppResume is
     * scheduled only until it first runs.
     */
    boolean bottomLayoutAdjusted;
    /**
     * Only metadata entries of these types are copied into the string passed to the scan callback.
     * All other entries in a result's metadata map are dropped.
     */
    private static final Collection displayMetadataTypes = EnumSet.of(
            ResultMetadataType.ISSUE_NUMBER,
            ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL,
            ResultMetadataType.POSSIBLE_COUNTRY
            );
    /**
     * Display height in pixels, read in initData. The delayed layout pass uses it to place the
     * bottom bar between the frame bottom and the screen edge.
     */
    int screenHeight;
    ViewfinderView viewfinderView;
    private ImageView flashlightView;
    private ImageView albumView;
    private SurfaceView previewView;
    /**
     * True while a preview surface exists. If it is already true on resume, the camera opens
     * directly instead of waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Reset to NONE on each resume. Bulk mode in handleDecode applies only for NONE, and the back
     * key restarts scanning only for NONE or ZXING_LINK.
     */
    private IntentSource intentSource;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    /**
     * Replaced with a new instance on each resume and shared with the viewfinder, the light
     * manager and the decode handler.
     */
    CameraManager cameraManager;
    /**
     * Null until initCamera opens the driver, and null again after onPause. Every use here checks
     * it for null first.
     */
    CaptureActivityHandler captureHandler;
    /**
     * Last decoded result. While it is non-null, the back key restarts scanning instead of leaving
     * the screen.
     */
    private Result lastResult;

    /**
     * Receives each non-null result from handleDecode. While it is null, handleDecode still beeps
     * and handles bulk mode but delivers nothing.
     */
    CaptureActivity$TwoDimenScanCallBack scanCallBack;

    /**
     * The torch button only toggles, so the current state is kept here and flipped on each click.
     */
    private boolean flashlightOn;
    /**
     * Request code for the gallery picker. Because it is a final constant, it can serve as the
     * case label in onActivityResult.
     */
    private final int requestCode = 2000;// 调用系统相册

    public CaptureActivity() {
        bottomLayoutAdjusted = false;
        flashlightOn = false;
        hasSurface = false;
        screenHeight = 0;
        picturePath = "";
    }

    /**
     * Loads the layout and reads the screen height for the later bottom-bar layout. It also wires
     * the back item and the two image buttons, and creates the timer, beep and light helpers that
     * resume and pause drive.
     */
    @Override
    protected void initData(Bundle bundle)
    {
        // Keeps the screen on while scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_capture);
        albumView = (ImageView)findViewById(R.id.viewfinder_view_open_album_imageview);
        flashlightView = (ImageView)findViewById(R.id.viewfinder_view_open_flashlight_imageview);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        // Because of the setContentView override, this listener lands on the scan layout's own
        // bar. Its back item closes the screen.
        navigationBar.onNavBarClickListener = new NavigationBar$OnNavBarClickListener() {
            @Override
            public final void onNavigationItemClick(NavigationBar$NavigationBarItem navbaritem)
            {
                if(navbaritem == NavigationBar$NavigationBarItem.back)
                {
                    finish();
                }
            }
        };
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        flashlightView.setOnClickListener(this);
        albumView.setOnClickListener(this);
    }

    /**
     * Rebuilds the camera state on every return to the screen. The manager is replaced because
     * onPause closed the old driver.
     */
    @Override
    protected final void onAppResume()
    {
        super.onAppResume();
        // While the keyguard restricts input, the surface is treated as absent, so the camera
        // opens only from surfaceCreated.
        if(((KeyguardManager)getSystemService("keyguard")).inKeyguardRestrictedInputMode())
        {
            hasSurface = false;
        }
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView)findViewById(R.id.activity_capture_viewfinder_view);
        previewView = (SurfaceView)findViewById(R.id.activity_capture_preview_view);
        viewfinderView.cameraManager = cameraManager;
        lastResult = null;
        // A decode handler is created again in initCamera, and only after the driver opens.
        captureHandler = null;
        SurfaceHolder surfaceholder = previewView.getHolder();
        surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Either the surface is already there and the camera opens now, or the callback is
        // registered so that surfaceCreated opens it later.
        if(hasSurface)
        {
            initCamera(surfaceholder);
        } else
        {
            surfaceholder.addCallback(this);
        }
        beepManager.updatePrefs();
        ambientLightManager.cameraManager = cameraManager;
        // The light sensor is registered only in AUTO front-light mode and only if the device has
        // one. onPause unregisters it under the same non-null check.
        if(FrontLightMode.fromPreferences(PreferenceManager.getDefaultSharedPreferences(ambientLightManager.context)) == FrontLightMode.AUTO)
        {
            SensorManager sensormanager = (SensorManager)ambientLightManager.context.getSystemService("sensor");
            ambientLightManager.lightSensor = sensormanager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if(ambientLightManager.lightSensor != null)
            {
                sensormanager.registerListener(ambientLightManager, ambientLightManager.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        inactivityTimer.onResume();
        intentSource = IntentSource.NONE;
        if(!bottomLayoutAdjusted)
        {
            // 布局完成后把底部按钮栏放到取景框下方的中间位置
            (new Handler()).postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    // Setting the flag first means later resumes schedule no further passes.
                    bottomLayoutAdjusted = true;
                    LinearLayout linearlayout = (LinearLayout)findViewById(R.id.viewfinder_bottom_linear);
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)linearlayout.getLayoutParams();
                    // Example: with a screen of 1920, a frameBottom of 1200 and a bar height of
                    // 200, the margin is (1920-1200-200)/2 = 260. That leaves 260 px both above
                    // and below the bar.
                    layoutparams.setMargins(0, 0, 0, (screenHeight - viewfinderView.frameBottom - linearlayout.getHeight()) / 2);
                    linearlayout.setLayoutParams(layoutparams);
                }
            }, 500L);
        }
    }

    /**
     * Hides the base activity's navigation bar and points the field at the bar in the scan layout.
     * It must run before initData sets the click listener, or the listener would go to the hidden
     * bar.
     */
    @Override
    public void setContentView(int resLayoutId)
    {
        super.setContentView(resLayoutId);
        navigationBar.setVisibility(View.GONE);
        navigationBar = (NavigationBar)findViewById(R.id.scan_navigation_bar);
    }

    @Override
    protected void onPause()
    {
        if(captureHandler != null)
        {
            CaptureActivityHandler handler = captureHandler;
            // Marking the handler DONE happens before preview stops, and the quit message goes to
            // the decode thread afterwards.
            handler.state = CaptureActivityHandler$State.DONE;
            handler.cameraManager.stopPreview();
            // 通知解码线程退出
            Message.obtain(handler.decodeThread.getHandler(), CaptureActivityHandler.QUIT).sendToTarget();
            try
            {
                // Waits up to 500 ms for the decode thread to end. A timeout or interruption is
                // ignored and teardown continues.
                handler.decodeThread.join(500L);
            }
            catch(InterruptedException e)
            {
            }
            // Drops decode outcomes already queued, so they are not processed after pause.
            handler.removeMessages(CaptureActivityHandler.DECODE_SUCCEEDED);
            handler.removeMessages(CaptureActivityHandler.DECODE_FAILED);
            // Cleared so that initCamera creates a fresh handler on the next resume.
            captureHandler = null;
        }
        if(inactivityTimer != null)
        {
            inactivityTimer.onPause();
        }
        if(ambientLightManager != null)
        {
            AmbientLightManager manager = ambientLightManager;
            if(manager.lightSensor != null)
            {
                ((SensorManager)manager.context.getSystemService("sensor")).unregisterListener(manager);
                manager.cameraManager = null;
                manager.lightSensor = null;
            }
        }
        if(cameraManager != null)
        {
            // The driver is closed only after the handler and sensor no longer use this manager.
            cameraManager.closeDriver();
        }
        if(hasSurface && previewView != null)
        {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(inactivityTimer != null)
        {
            inactivityTimer.shutdown();
        }
    }

    /**
     * Clears the surface flag when the stop does not happen under the keyguard, so the next resume
     * waits for surfaceCreated. Under the keyguard the flag is left as it is.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(!((KeyguardManager)getSystemService("keyguard")).inKeyguardRestrictedInputMode())
        {
            hasSurface = false;
        }
    }

    /**
     * Opens the driver on the surface and creates a decode handler only if none exists. An already
     * open camera is left alone, as after a late surface callback. Open failures are only logged,
     * so the screen stays up without a preview, and the viewfinder is redrawn in every case.
     */
    private void initCamera(SurfaceHolder surfaceholder)
    {
        int orientation = getResources().getConfiguration().orientation;
        if(surfaceholder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if(cameraManager.isOpen())
        {
            Log.w(logTag, "initCamera() while already open -- late SurfaceView callback?");
        } else
        {
            try
            {
                cameraManager.openDriver(this, surfaceholder);
                if(captureHandler == null)
                {
                    captureHandler = new CaptureActivityHandler(this, cameraManager);
                }
            }
            catch(IOException ioexception)
            {
                Log.w(logTag, ioexception);
            }
            catch(RuntimeException runtimeexception)
            {
                Log.w(logTag, "Unexpected error initializing camera", runtimeexception);
            }
        }
        viewfinderView.invalidate();
    }

    /**
     * The album button opens a chooser for any image under requestCode and then logs a trace
     * event. The torch button flips flashlightOn and sends it to the camera, but only once a
     * manager exists.
     */
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        if(view.getId() == R.id.viewfinder_view_open_album_imageview)
        {
            try
            {
                // 调用系统相册
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*"); // 打开所有可识别的图片
                startActivityForResult(Intent.createChooser(intent, "选择二维码图片"),
                        requestCode);

            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            StatisticManager.init(this);
            StatisticManager.onEvent("pageTrace", "Scan-3", "", ApplicationEx.getInstance().session.currentUser.userId);
        } else
        if(view.getId() == R.id.viewfinder_view_open_flashlight_imageview && cameraManager != null)
        {
            flashlightOn = !flashlightOn;
            cameraManager.setTorch(flashlightOn);
        }
    }

    /**
     * Camera and focus keys are always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        switch(keyCode)
        {
        default:
            return super.onKeyDown(keyCode, keyevent);

        case KeyEvent.KEYCODE_BACK:
            // Example: with source NONE and a result shown, the code skips the break, restarts
            // scanning at once and falls into return true. With source NONE and no result, it
            // breaks out to the superclass.
            if(intentSource != IntentSource.NONE && intentSource != IntentSource.ZXING_LINK || lastResult == null)
            {
                break;
            }

            restartPreviewAfterDelay(0L);
            // fall through

        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    /**
     * Opens the camera only on the first creation. A repeated callback while hasSurface is true
     * does nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        if(surfaceholder == null)
        {
            Log.e(logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        } else
        if(!hasSurface)
        {
            hasSurface = true;
            initCamera(surfaceholder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // Only the flag is cleared; the camera is shut down in onPause.
        hasSurface = false;
    }

    /**
     * Called for camera decodes and, through runOnUiThread, for gallery picks. A non-null bitmap
     * counts as a real hit and triggers the beep, and a result handler is made only for a non-null
     * result.
     */
    @Override
    public final void handleDecode(Result result, Bitmap bitmap)
    {
        // Counts as user activity for the inactivity timer.
        inactivityTimer.onActivity();
        lastResult = result;
        ResultHandler resulthandler;
        boolean hasBitmap;
        if(result != null)
        {
            resulthandler = ResultHandlerFactory.makeResultHandler(this, result);
        } else
        {
            resulthandler = null;
        }
        if(bitmap != null)
        {
            hasBitmap = true;
        } else
        {
            hasBitmap = false;
        }
        if(hasBitmap)
        {
            beepManager.playBeepSoundAndVibrate();
        }
        switch(intentSource)
        {
        case NONE:
            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // In bulk mode the text is shown briefly and scanning restarts after one second
            // instead of stopping on the result.
            if(hasBitmap && sharedpreferences.getBoolean("preferences_bulk_mode", false))
            {
                Toast.makeText(this, (new StringBuilder()).append(getResources().getString(R.string.msg_bulk_mode_scanned)).append(" (").append(result.getText()).append(')').toString(), Toast.LENGTH_SHORT).show();
                restartPreviewAfterDelay(1000L);
            }
            break;
        default:
            break;
        }

        // Matching metadata values are joined one per line and the trailing newline is cut. Values
        // A and B give "A\nB", and a map with none of the types gives an empty string.
        if(scanCallBack!=null&&result!=null){
            Map map = result.getResultMetadata();
            StringBuilder stringbuilder = new StringBuilder(20);
            if(map != null)
            {
                for(Map.Entry entry : (Set<Map.Entry>) map.entrySet())
                {
                    if(displayMetadataTypes.contains(entry.getKey()))
                    {
                        stringbuilder.append(entry.getValue()).append('\n');
                    }
                }

                if(stringbuilder.length() > 0)
                {
                    stringbuilder.setLength(stringbuilder.length() - 1);
                }
            }
            scanCallBack.onScanResult(result,resulthandler,stringbuilder.toString());
        }
    }

    /**
     * The tip is shown as the viewfinder's prompt text.
     */
    @Override
    protected void showCustomView(String message)
    {
        // runOnUiThread runs the update at once when already on the UI thread; otherwise it queues
        // it.
        runOnUiThread(new CaptureActivity$5(this, message));
    }

    @Override
    public final Activity getActivity()
    {
        return this;
    }

    /**
     * Schedules a preview restart on the decode handler, if one exists. It clears the last result
     * at once, so the back key stops restarting.
     */
    private void restartPreviewAfterDelay(long delayMillis)
    {
        if(captureHandler != null)
        {
            captureHandler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, delayMillis);
        }
        lastResult = null;
    }

    @Override
    public final ViewfinderView getViewfinderView()
    {
        return viewfinderView;
    }

    @Override
    public final CameraManager getCameraManager()
    {
        return cameraManager;
    }

    @Override
    public final Handler getHandler()
    {
        // Returns null between pause and the next successful camera open.
        return captureHandler;
    }

    /**
     * Lets the background decode thread show the failure dialog, which is built on the UI thread.
     */
    private void showScanFailDialogOnUiThread(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                showScanFailDialog(message);
            }
        });
    }

    // 暂停预览并弹出识别失败提示，确认后恢复扫描
    private void showScanFailDialog(String message)
    {
        // Preview stays stopped while the dialog is up. The dialog cannot be cancelled, so only
        // its right button resumes preview and decoding.
        cameraManager.stopPreview();
        AlertDialog alertdialog = DialogUtil.createAlertDialog(
                getSupportFragmentManager(),
                0,
                "二维码扫描",
                message,
                "",
                "确定",
                "",
                new AlertDialog$Builder$AlertDialogClickListener() {
                    @Override
                    public final void onDialogButtonClick(
                            AlertDialog$Builder$ButtonTypeEnum buttontypeenum,
                            AlertDialog dialog) {
                        if (buttontypeenum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
                            dialog.dismiss();
                            // The handler is null after onPause, so each restart step is guarded
                            // separately.
                            if (cameraManager != null) {
                                cameraManager.startPreview();
                            }
                            if (captureHandler != null) {
                                captureHandler.restartPreviewAndDecode();
                            }
                        }
                    }
                });
        alertdialog.setCancelable(false);
        alertdialog.showDialog();
    }

    /**
     * Only a successful gallery pick is handled. The image's file path is read from the media
     * store, and the file is then decoded on a new thread.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (RESULT_OK == res) {
            switch (req) {

                case requestCode:
                    String[] proj = {MediaStore.Images.Media.DATA};

                    // 获取选中图片的路径
                    Cursor cursor = managedQuery(data.getData(), proj, null, null, null);

                    // With no row, picturePath is empty and the pick reports a decode failure.
                    picturePath = "";
                    if (cursor != null && cursor.moveToFirst()) {
                        picturePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                    }

                    // Decoding runs off the UI thread; its outcome is handled on the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // 获取解析结果
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                // The first decode fills in only the dimensions in opts, without
                                // allocating pixels.
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(picturePath, opts);
                                opts.inJustDecodeBounds = false;
                                // 按图片高度比例压缩
                                int be = (int)(opts.outHeight /
                                        200f);
                                if (be <= 0){
                                    be = 1;
                                }
                                opts.inSampleSize = be;
                                final Bitmap orgBitmap=BitmapFactory.decodeFile(picturePath, opts);
                                // An empty path makes decodeBitmap return null, which leads to the
                                // decode-fail toast. A file that yields no bitmap fails inside
                                // decodeBitmap and reaches the generic catch.
                                final Result rawResult = decodeBitmap(picturePath,orgBitmap);
                                // The outcome is handled on the UI thread, like a camera result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                if(rawResult!=null){
                                    handleDecode(rawResult, orgBitmap);
                                }else{
                                    if (null == CaptureActivity.this
                                            || CaptureActivity.this.isFinishing()) {
                                        return;
                                    }
                                    ToastUtil
                                            .showToast(CaptureActivity.this,
                                                    CaptureActivity.this
                                                            .getString(R.string.result_decode_fail));
                                }
                                    }
                                });
                            } catch (NotFoundException e) {
                                // NotFoundException means no code was found and shows the no-code
                                // dialog; any other failure shows a generic failure dialog. Both
                                // are skipped once the activity is finishing.
                                if (null == CaptureActivity.this
                                        || CaptureActivity.this.isFinishing()) {
                                    return;
                                }
                                showScanFailDialogOnUiThread(CaptureActivity.this
                                        .getString(R.string.scan_no_two_dimen));
                            } catch (Exception e) {
                                if (null == CaptureActivity.this
                                        || CaptureActivity.this.isFinishing()) {
                                    return;
                                }
                                showScanFailDialogOnUiThread("解析失败");
                            }
                        }
                    }).start();
            }

        }
    }
    String picturePath;

    /**
     * Decodes one code from the bitmap's ARGB pixels using a hybrid binarizer and a multi-format
     * reader with no hints. The path only gates the work: an empty path returns null, and a
     * non-empty path requires a non-null bitmap. It throws NotFoundException when no code is
     * found.
     */
    public static Result decodeBitmap(String path,Bitmap bitmap) throws NotFoundException {
        if(TextUtils.isEmpty(path)){
            return null;
        }else{
            Hashtable hints = new Hashtable();
            int width=bitmap.getWidth();
            int height=bitmap.getHeight();
            // One int per pixel, so a 300x200 sampled bitmap needs 60000 entries.
            int[] pixels=new int[width*height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            /**
             * 新建一个RGBLuminanceSource对象
             */
            RGBLuminanceSource source=new RGBLuminanceSource(width, height, pixels);
            /**
             * 将图片转换成二进制图片
             */
            BinaryBitmap binaryBitmap=new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader formatReader=new MultiFormatReader();
            return formatReader.decode(binaryBitmap, hints);
        }
    }
}
