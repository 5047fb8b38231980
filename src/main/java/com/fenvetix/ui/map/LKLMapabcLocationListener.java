/*
 * Copies each non-null fix into the manager's target coordinates, then posts 8080 on the manager's
 * handler. Status and provider changes are ignored.
 */
package com.fenvetix.ui.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the fix on the manager and posts 8080, which ends locating and starts the geocoding.
 */
public class LKLMapabcLocationListener implements LocationListener {
    final LKLMapabcMapManeger maneger;

    public LKLMapabcLocationListener(LKLMapabcMapManeger maneger) {
        this.maneger = maneger;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // Both coordinates are stored before the message is sent, so whatever handles 8080
            // reads the new fix.
            maneger.targetLatitude = location.getLatitude();
            maneger.targetLongitude = location.getLongitude();
            maneger.handler.sendEmptyMessage(8080);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
