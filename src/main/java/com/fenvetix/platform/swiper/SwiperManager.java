/*
 * Lazily created, synchronized singleton holding the one SwiperController that SwipeLauncher uses.
 * getInstance always returns the first instance created.
 */
package com.fenvetix.platform.swiper;

import com.fenvetix.core.swiper.SwiperController;

/**
 * 持有刷卡器的SwiperController（只有蓝牙刷卡器一种）
 */
public class SwiperManager {
    private static SwiperManager instance;

    public final SwiperController swiperController = new SwiperController();

    public static synchronized SwiperManager getInstance(SwipeLauncher launcher) {
        if (instance == null) {
            instance = new SwiperManager();
        }
        return instance;
    }
}
