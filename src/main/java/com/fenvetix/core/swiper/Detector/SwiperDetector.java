/*
 * Common detector state: context is where the receiver is registered, and started says whether it
 * is.
 */
package com.fenvetix.core.swiper.Detector;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * 刷卡器发现
 */
public abstract class SwiperDetector extends BroadcastReceiver {
    public Context context;
    public boolean started;
}
