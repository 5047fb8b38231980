/*
 * Switches the torch from light sensor readings, using two separate thresholds so it does not
 * flicker near a single level.
 */
package com.fenvetix.core.scanner.zxing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.fenvetix.core.scanner.zxing.camera.CameraManager;

/**
 * AUTO 闪光灯模式：环境太暗时打开闪光灯，足够亮时关闭。The screen registers and unregisters it
 * with the light sensor.
 */
public final class AmbientLightManager implements SensorEventListener {
    private static final float TOO_DARK_LUX = 45.0f;
    /**
     * Between 45 and 450 lux nothing changes; for example, 200 lux keeps the torch in whatever
     * state it is.
     */
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    public final Context context;
    public CameraManager cameraManager;
    public Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float ambientLightLux = sensorEvent.values[0];
        // Readings that arrive before a camera manager is set are ignored.
        if (cameraManager != null) {
            if (ambientLightLux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (ambientLightLux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }
}
