/*
 * Stand-in for the map SDK's LocationManagerProxy (com.mapabc.mapapi): hands on to Android's
 * LocationManager. Obfuscated names as the app calls them: a = the LocationManager, c = the
 * context, a(provider, ms, m, listener) = request updates ("lbs" is network location),
 * a(listener) = remove updates, a() = release every listener.
 */
package com.mapabc.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    public LocationManager a;
    public Context c;
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();

    private LocationManagerProxy(Context context) {
        c = context;
        a = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy a(Context context) {
        return new LocationManagerProxy(context);
    }

    public void a(String provider, long minTimeMs, float minDistance, LocationListener listener) {
        String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        a.requestLocationUpdates(androidProvider, minTimeMs, minDistance, listener, Looper.getMainLooper());
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void a(LocationListener listener) {
        a.removeUpdates(listener);
        listeners.remove(listener);
    }

    public void a() {
        for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
            a(listener);
        }
    }
}
