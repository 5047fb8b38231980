/*
 * Maps the screen's dpi to a density bucket and converts dp to pixels from the display metrics.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen density and dp to px conversion.
 */
public class DimenUtil {

    public enum EScreenDensity {
        LDPI, MDPI, HDPI, XHDPI, XXHDPI
    }

    /**
     * The nearest density bucket at or below the screen's density; anything above xhdpi is xxhdpi.
     */
    public static EScreenDensity getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // The platform thresholds of 160, 240, 320 and 480 dpi bound the buckets, so a 213 dpi
        // screen falls to MDPI and a 640 dpi screen to XXHDPI.
        if (dpi < DisplayMetrics.DENSITY_MEDIUM) {
            return EScreenDensity.LDPI;
        } else if (dpi < DisplayMetrics.DENSITY_HIGH) {
            return EScreenDensity.MDPI;
        } else if (dpi < DisplayMetrics.DENSITY_XHIGH) {
            return EScreenDensity.HDPI;
        } else if (dpi < DisplayMetrics.DENSITY_XXHIGH) {
            return EScreenDensity.XHDPI;
        }
        return EScreenDensity.XXHDPI;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5 px, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
