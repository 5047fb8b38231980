/*
 * Stand-in for the map SDK's RouteOverlay (com.mapabc.mapapi): draws a route as a line.
 * a(map) adds it to the map, b(map) removes it, e holds the handlers told of both.
 */
package com.mapabc.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.mapabc.mapapi.route.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
    public final List<RouteMessageHandler> e = new ArrayList<RouteMessageHandler>();
    private final Route route;

    public RouteOverlay(MapActivity activity, Route route) {
        this.route = route;
    }

    public void a(MapView mapView) {
        mapView.c().add(this);
        mapView.invalidate();
        for (RouteMessageHandler handler : e) {
            if (handler != null) {
                handler.onRouteShown(mapView, this, true);
            }
        }
    }

    public void b(MapView mapView) {
        mapView.c().remove(this);
        mapView.invalidate();
        for (RouteMessageHandler handler : e) {
            if (handler != null) {
                handler.onRouteShown(mapView, this, false);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        paint.setStrokeWidth(6);
        Point last = null;
        for (int i = 0; i < route.points.size(); i++) {
            Point point = mapView.toPixels(route.points.get(i));
            if (last != null) {
                canvas.drawLine(last.x, last.y, point.x, point.y, paint);
            }
            last = point;
        }
    }
}
