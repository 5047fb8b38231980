/*
 * A background thread that shows the KSN dialog and reads the card reader's KSN through
 * SwiperController.getKsn. Back on the main thread it dismisses the dialog, then either hands the
 * KSN to the listener or shows a connect-failed toast. Both UI steps are posted to a main-looper
 * Handler because run executes off the main thread.
 */
package com.fenvetix.platform.swiper;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.core.swiper.SwiperController;
import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.DialogController;

import java.io.IOException;

/**
 * 连接刷卡器并读取KSN（后台线程），结果回到主线程
 */
public class GetSwipeKsnTask extends Thread {

    public interface GetKsnListener {
        void onKsnReceived(String ksn);

        void showKsnDialog();

        FragmentActivity getActivity();
    }

    private final SwiperController controller;
    private final GetKsnListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    GetSwipeKsnTask(SwiperController controller, GetKsnListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            public void run() {
                listener.showKsnDialog();
            }
        });
        String ksn = null;
        try {
            // A blocking call, which is why it runs on this thread. An IOException is treated as
            // no KSN, the same as a null result.
            ksn = controller.getKsn();
        } catch (IOException e) {
            ksn = null;
        }
        final String result = ksn;
        handler.post(new Runnable() {
            public void run() {
                // The dialog is dismissed in both outcomes, before the listener or the toast runs.
                DialogController.getInstance().dismiss();
                if (result != null) {
                    listener.onKsnReceived(result);
                } else {
                    ToastUtil.showToast(listener.getActivity(), R.string.plat_select_swipe_connect_failed);
                }
            }
        });
    }
}
