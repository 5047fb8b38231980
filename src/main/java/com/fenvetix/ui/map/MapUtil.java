/*
 * Provides static checks of the platform LocationManager's providers and a switch for the location
 * setting. Each call looks the manager up again from the given context.
 */
package com.fenvetix.ui.map;

import android.content.Context;
import android.location.LocationManager;
import android.os.Process;

import com.fenvetix.library.util.LogUtil;

/**
 * GPS and location-service checks for the map manager.
 */
public class MapUtil {

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off instead of throwing.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Switches location (and with it GPS) on when GPS is off, and off when it is on. Only a
     * system app may change the setting; for others it stays as it is.
     */
    public static void toggleGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The new state is the opposite of the GPS state read just before, so with GPS on,
            // location is switched off.
            manager.setLocationEnabledForUser(!isGpsEnabled(context), Process.myUserHandle());
        } catch (SecurityException e) {
            LogUtil.log(e);
        } catch (NoSuchMethodError e) {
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
