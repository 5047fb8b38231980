/*
 * Stand-in for the map SDK's GeoPoint (com.mapabc.mapapi): a point in micro-degrees.
 * Fields keep the SDK's obfuscated names the app reads: d = latitude E6, e = longitude E6.
 */
package com.mapabc.mapapi.core;

public class GeoPoint {
    public long d;
    public long e;

    public GeoPoint(long latitudeE6, long longitudeE6) {
        d = latitudeE6;
        e = longitudeE6;
    }

    public double getLatitude() {
        return d / 1E6;
    }

    public double getLongitude() {
        return e / 1E6;
    }
}
