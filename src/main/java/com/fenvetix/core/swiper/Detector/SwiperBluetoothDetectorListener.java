/*
 * Receives the results of a Bluetooth search. SwiperDetectorBluetooth calls updateDeviceList for
 * each new device and once at the end, and calls onDetectorAttached when it first registers.
 */
package com.fenvetix.core.swiper.Detector;

import android.bluetooth.BluetoothDevice;

import com.fenvetix.core.swiper.SwiperController;

import java.util.List;

public interface SwiperBluetoothDetectorListener {
    /**
     * @param devices 已发现的全部设备
     * @param device  新发现的设备；null 表示搜索结束
     */
    void updateDeviceList(List devices, BluetoothDevice device);

    void onDetectorAttached(SwiperDetector detector);

    void onDetectorDetached(SwiperDetector detector);

    void onMessage(String message);

    SwiperController getSwiperController();
}
