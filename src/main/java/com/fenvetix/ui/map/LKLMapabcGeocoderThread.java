/*
 * Looks up the locality of one point through the manager's geocoder. It writes the outcome into
 * the manager's shared fields before posting a message, so whatever handles the message sees
 * cityName and statusText already updated.
 */
package com.fenvetix.ui.map;

import android.location.Address;

import com.fenvetix.library.util.LogUtil;

import java.util.List;

/**
 * Names the city of a fix. cityName is set to it and 9090 is posted, or it becomes
 * "LOCATION_ERROR" and 8880 is posted.
 */
public class LKLMapabcGeocoderThread implements Runnable {
    final LKLMapabcMapManeger maneger;
    final double latitude;
    final double longitude;

    public LKLMapabcGeocoderThread(LKLMapabcMapManeger maneger, double latitude, double longitude) {
        this.maneger = maneger;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        String city = null;
        try {
            // getFromLocation is a blocking lookup, so run belongs off the main thread. Asking for
            // one result keeps only the first match.
            List<Address> addresses = maneger.geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                city = addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
        // An empty locality is treated the same as no city.
        if (city != null && city.length() > 0) {
            maneger.cityName = city;
            maneger.statusText = city;
            maneger.handler.sendEmptyMessage(9090);
        } else {
            maneger.cityName = "LOCATION_ERROR";
            maneger.statusText = maneger.defaultErrorText;
            maneger.handler.sendEmptyMessage(8880);
        }
    }
}
