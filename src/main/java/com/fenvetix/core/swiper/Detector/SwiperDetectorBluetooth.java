/*
 * Searches for Bluetooth readers. startDiscovery registers this receiver once for found and
 * finished broadcasts and restarts the adapter's discovery. onReceive adds each new device to
 * devices and tells the listener. The list is cleared at every start and handed to the listener as
 * the same object each time.
 */
package com.fenvetix.core.swiper.Detector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙刷卡器，把发现的设备报给listener
 */
public class SwiperDetectorBluetooth extends SwiperDetector {
    public SwiperBluetoothDetectorListener listener;
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private final Context owner;

    public SwiperDetectorBluetooth(Context context) {
        owner = context;
    }

    public void startDiscovery() {
        devices.clear();
        if (!started) {
            // Registration uses the owner context and sets started, so repeated starts register
            // only once and onDetectorAttached fires only once.
            context = owner;
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(this, filter);
            started = true;
            if (listener != null) {
                listener.onDetectorAttached(this);
            }
        }
        // A discovery already running is cancelled first, so the search starts over.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // BluetoothDevice equality is by address, so a device seen twice in one search is
            // added and reported once.
            if (device != null && !devices.contains(device)) {
                devices.add(device);
                listener.updateDeviceList(devices, device);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            listener.updateDeviceList(devices, null);
        }
    }
}
