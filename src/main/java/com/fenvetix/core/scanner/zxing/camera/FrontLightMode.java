/*
 * Reads the torch preference. A missing key falls back to OFF, and a stored value must exactly
 * match ON, AUTO or OFF, since valueOf throws IllegalArgumentException otherwise.
 */
package com.fenvetix.core.scanner.zxing.camera;

import android.content.SharedPreferences;

/**
 * 闪光灯模式：ON 常亮，AUTO 随环境光（AmbientLightManager），OFF 关闭
 */
public enum FrontLightMode {
    ON, AUTO, OFF;

    public static final String KEY_FRONT_LIGHT_MODE = "preferences_front_light_mode";

    private static FrontLightMode parse(String modeString) {
        return modeString == null ? OFF : valueOf(modeString);
    }

    public static FrontLightMode fromPreferences(SharedPreferences sharedPrefs) {
        return parse(sharedPrefs.getString(KEY_FRONT_LIGHT_MODE, OFF.toString()));
    }
}
