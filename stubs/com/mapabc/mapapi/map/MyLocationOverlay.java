/*
 * Stand-in for the map SDK's MyLocationOverlay (com.mapabc.mapapi): listens to Android's
 * LocationManager and draws the user's position. Obfuscated names as the app uses them:
 * i = the last fix, h = the location manager while enabled, f = tasks waiting for the first fix,
 * a(location) = the fix as a GeoPoint.
 */
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.location.LocationManagerProxy;

import java.util.LinkedList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
    public Location i;
    public LocationManagerProxy h;
    public final LinkedList<Runnable> f = new LinkedList<Runnable>();
    private final Context context;
    private final MapView mapView;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public static GeoPoint a(Location location) {
        return new GeoPoint((long) (location.getLatitude() * 1E6), (long) (location.getLongitude() * 1E6));
    }

    public boolean enableMyLocation() {
        h = LocationManagerProxy.a(context);
        List<String> providers = h.a.getProviders(true);
        boolean started = false;
        for (String provider : providers) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                h.a(provider, 1000, 10, this);
                started = true;
            }
        }
        return started;
    }

    public void disableMyLocation() {
        if (h != null) {
            h.a();
            h = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        i = location;
        while (h != null && !f.isEmpty()) {
            new Thread(f.removeFirst()).start();
        }
        mapView.postInvalidate();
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

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        if (i == null) {
            return;
        }
        Point point = mapView.toPixels(a(i));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        canvas.drawCircle(point.x, point.y, 12, paint);
    }
}
