/*
 * Stand-in for the map SDK's Overlay (com.mapabc.mapapi): something drawn over a MapView.
 */
package com.mapabc.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    public abstract void draw(Canvas canvas, MapView mapView);
}
