/*
 * Stand-in for the map SDK's animator "a" (com.mapabc.mapapi): a(point, listener) moves the map
 * to the point and runs the listener once it is there. There is no frame-by-frame animation.
 */
package com.mapabc.mapapi.map;

import com.mapabc.mapapi.core.GeoPoint;

public class a {
    private final MapController controller;

    a(MapController controller) {
        this.controller = controller;
    }

    public void a(GeoPoint point, Runnable onArrived) {
        controller.setCenter(point);
        if (onArrived != null) {
            onArrived.run();
        }
    }
}
