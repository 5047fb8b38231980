package com.fenvetix.ui.map;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.fenvetix.library.util.LogUtil;

/**
 * GPS and location-service checks for the map manager.
 */
public class MapUtil {

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Switches the GPS provider on when it is off and off when it is on. Only a system app may
     * change the setting; for others the setting stays as it is.
     */
    public static void toggleGps(Context context) {
        try {
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                    LocationManager.GPS_PROVIDER, !isGpsEnabled(context));
        } catch (SecurityException e) {
            LogUtil.log(e);
        }
    }

    /** True when GPS or network location is on. */
    public static boolean isLocationServiceAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
