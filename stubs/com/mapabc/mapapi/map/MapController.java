/*
 * Stand-in for the map SDK's MapController (com.mapabc.mapapi): moves a MapView.
 * g is the SDK's animator, which the app calls directly as g.a(point, listener).
 */
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public class MapController {
    private final MapView mapView;
    public final a g;

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.g = new a(this);
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }
}
