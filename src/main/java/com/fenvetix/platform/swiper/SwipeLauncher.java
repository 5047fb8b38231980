/*
 * Runs card swipe sessions as a lazily created singleton around the one SwiperController held by
 * SwiperManager. startSwipe stores the SwipeListener. If there is no KSN or the controller is not
 * ready, it cancels with SET_SWIPE and opens the Bluetooth reader chooser; otherwise it calls
 * resumeSwipe. resumeSwipe reports the device, starts the swipe with a fresh random, and posts
 * every controller callback to the main thread for the listener captured when it began. stopSwipe
 * cancels a running swipe and drops the listener, so a later resumeSwipe does nothing.
 */
package com.fenvetix.platform.swiper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.core.swiper.SwiperController;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * 刷卡会话入口：选择刷卡器、取KSN、刷卡，并把结果交给当前的SwipeListener
 */
public class SwipeLauncher {

    /**
     * 刷卡被取消的原因
     */
    public enum CancelMode {
        /** 尚未设置刷卡器，已打开刷卡器选择页 */
        SET_SWIPE,
        /** 用户或新页面取消 */
        USER_CANCEL
    }

    public static class DeviceInfo {
        public String deviceName;
    }

    private static SwipeLauncher instance;

    /**
     * The same controller SwiperManager holds, set once in the constructor.
     */
    public final SwiperController controller;
    public DeviceInfo deviceInfo = new DeviceInfo();
    public boolean waitingForKsn;
    /**
     * Set from outside once a KSN is read; startSwipe goes straight to a swipe only when it is
     * non-null.
     */
    public String ksn;

    private SwipeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SwipeLauncher getInstance() {
        if (instance == null) {
            instance = new SwipeLauncher();
        }
        return instance;
    }

    private SwipeLauncher() {
        controller = SwiperManager.getInstance(this).swiperController;
    }

    /** 只有蓝牙刷卡器一种（ESwiperType），控制器不变 */
    public void setSwiperType(String swiperType) {
    }

    /**
     * 开始一次刷卡。没有可用的刷卡器时打开选择页，选好并取得KSN后由resumeSwipe继续
     */
    public void startSwipe(Activity activity, SwipeListener swipeListener) {
        listener = swipeListener;
        // The listener is stored even on this path, so resumeSwipe can continue with it once the
        // chooser has produced a KSN.
        if (ksn == null || !controller.isReady()) {
            swipeListener.onCancelled(CancelMode.SET_SWIPE);
            activity.startActivity(new Intent(activity, SwipeChooseBlueToothActivity.class));
            return;
        }
        resumeSwipe();
    }

    /**
     * 连接刷卡器并读取KSN，结果在主线程交给listener
     */
    public void getKsn(GetSwipeKsnTask.GetKsnListener ksnListener) {
        new GetSwipeKsnTask(controller, ksnListener).start();
    }

    /**
     * 刷卡器就绪后继续等待刷卡
     */
    public void resumeSwipe() {
        // Captured so that callbacks reach this listener even if startSwipe or stopSwipe later
        // changes the field.
        final SwipeListener current = listener;
        if (current == null) {
            return;
        }
        try {
            JSONObject device = new JSONObject();
            device.put("ksn", ksn);
            device.put("deviceName", deviceInfo.deviceName);
            // Reports the device as JSON with ksn and deviceName before the swipe starts. If
            // building the JSON fails, only this report is skipped and the swipe still goes on.
            current.onResponse(true, device);
        } catch (JSONException e) {
        }
        current.onSwipeStart();
        // A new random for each swipe: it is sent to the reader and also copied into the CardInfo,
        // so both use the same value.
        final String random = newRandom();
        controller.swipe(random, new SwiperController.SwipeCallback() {
            @Override
            public void onCardRead(final CardInfo cardInfo, final SwipeDefine.SwipeCardType cardType) {
                // The fields are filled before posting, and onSwipeEnd runs right after onCardRead
                // in the same main-thread step.
                cardInfo.ksn = ksn;
                cardInfo.random = random;
                handler.post(new Runnable() {
                    public void run() {
                        current.onCardRead(cardInfo, cardType);
                        current.onSwipeEnd();
                    }
                });
            }

            @Override
            public void onCancelled() {
                handler.post(new Runnable() {
                    public void run() {
                        current.onCancelled(CancelMode.USER_CANCEL);
                    }
                });
            }

            @Override
            public void onError(final String message, final boolean disconnected) {
                handler.post(new Runnable() {
                    public void run() {
                        // A disconnect goes to onDisconnected and drops the message; other errors
                        // pass the message to onError.
                        if (disconnected) {
                            current.onDisconnected();
                        } else {
                            current.onError(message);
                        }
                    }
                });
            }
        });
    }

    public void stopSwipe() {
        // Only a running swipe is cancelled, but the listener is cleared in every case.
        if (controller != null && controller.isRunning) {
            controller.cancel();
        }
        listener = null;
    }

    private static String newRandom() {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Sixteen upper-case hex digits, one per draw, e.g. nextInt returning 10 appends "A".
        for (int i = 0; i < 16; i++) {
            builder.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
        }
        return builder.toString();
    }
}
