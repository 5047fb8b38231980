package com.fenvetix.platform.swiper;

import com.fenvetix.core.swiper.ESwiperType;
import com.fenvetix.core.swiper.SwiperController;

/**
 * 按刷卡器类型持有当前的SwiperController
 */
public class SwiperManager {
    private static SwiperManager instance;

    public SwiperController swiperController;
    private final SwipeLauncher launcher;

    private SwiperManager(SwipeLauncher launcher) {
        this.launcher = launcher;
        swiperController = new SwiperController(ESwiperType.Bluetooth);
    }

    public static synchronized SwiperManager getInstance(SwipeLauncher launcher) {
        if (instance == null) {
            instance = new SwiperManager(launcher);
        }
        return instance;
    }

    void setSwiperType(ESwiperType type) {
        if (swiperController.type != type) {
            swiperController.cancel();
            swiperController = new SwiperController(type);
        }
    }
}
