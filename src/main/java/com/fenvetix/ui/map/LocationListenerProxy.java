/*
 * Sits between the location manager and a listener that can be swapped: every event is passed on
 * unchanged to locationListener, and events are dropped while it is null. Setting locationListener
 * to null stops delivery at once, without touching the registration with the manager.
 */
package com.fenvetix.ui.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.mapabc.mapapi.location.LocationManagerProxy;

/**
 * The listener registered with the location manager. It hands every event on to
 * locationListener while one is set, so the manager can detach it before unregistering.
 */
public class LocationListenerProxy implements LocationListener {
    public LocationListener locationListener;
    public LocationManagerProxy locationManager;

    public LocationListenerProxy(LocationManagerProxy locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The field is read on every event, so a listener that is set or cleared later takes
        // effect from the next callback.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (locationListener != null) {
            locationListener.onStatusChanged(provider, status, extras);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (locationListener != null) {
            locationListener.onProviderEnabled(provider);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (locationListener != null) {
            locationListener.onProviderDisabled(provider);
        }
    }
}
