/*
 * Reader kinds; SwiperController always builds the Bluetooth adapter.
 */
package com.fenvetix.core.swiper;

/**
 * 刷卡器类型
 */
public enum ESwiperType {
    Bluetooth
}
