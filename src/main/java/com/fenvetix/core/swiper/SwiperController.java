/*
 * Front for the one Bluetooth adapter. isReady and getKsn pass straight through and block the
 * caller, while swipe runs readCard on a new thread and reports through SwipeCallback on that
 * thread. isRunning is the only shared state: it is volatile because the swipe thread clears it
 * and cancel reads it from another thread.
 */
package com.fenvetix.core.swiper;

import com.fenvetix.core.swiper.Adapter.SwiperAdapter;
import com.fenvetix.core.swiper.Adapter.SwiperAdapterBluetooth;
import com.fenvetix.platform.swiper.CardInfo;
import com.fenvetix.platform.swiper.SwipeDefine;

import java.io.IOException;

/**
 * 刷卡器控制：把连接、取KSN、刷卡交给当前类型的适配器，刷卡在后台线程进行
 */
public class SwiperController {

    public interface SwipeCallback {
        void onCardRead(CardInfo cardInfo, SwipeDefine.SwipeCardType cardType);

        void onCancelled();

        void onError(String message, boolean disconnected);
    }

    public final SwiperAdapter swiperAdapter = new SwiperAdapterBluetooth();
    public volatile boolean isRunning;

    /** 已选定刷卡器 */
    public boolean isReady() {
        return swiperAdapter.isReady();
    }

    /** 连接（如未连接）并读取KSN，阻塞调用 */
    public String getKsn() throws IOException {
        return swiperAdapter.getKsn();
    }

    public void swipe(final String random, final SwipeCallback callback) {
        // Set before the thread starts, so a cancel right after swipe still reaches the adapter.
        isRunning = true;
        new Thread("swipe") {
            public void run() {
                try {
                    CardInfo cardInfo = swiperAdapter.readCard(random);
                    // Cleared before the callback runs, so a callback may start another swipe.
                    isRunning = false;
                    if (cardInfo == null) {
                        callback.onCancelled();
                    } else {
                        callback.onCardRead(cardInfo, swiperAdapter.cardType(cardInfo));
                    }
                } catch (IOException e) {
                    isRunning = false;
                    // An I/O failure drops the link and reports disconnected as true; an
                    // IllegalStateException reports false and keeps the link.
                    swiperAdapter.disconnect();
                    callback.onError(e.getMessage(), true);
                } catch (IllegalStateException e) {
                    isRunning = false;
                    callback.onError(e.getMessage(), false);
                }
            }
        }.start();
    }

    public void cancel() {
        if (isRunning) {
            swiperAdapter.cancel();
        }
    }
}
