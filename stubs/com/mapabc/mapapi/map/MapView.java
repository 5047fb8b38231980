/*
 * Stand-in for the map SDK's MapView (com.mapabc.mapapi): no tiles; a plain background with its
 * overlays drawn at their places. Obfuscated names as the app calls them: c() = the overlay list,
 * b() = the centre, d() = the latitude span and e() = the longitude span (micro-degrees).
 */
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller;
    GeoPoint center = new GeoPoint(39904200, 116407400);
    int zoom = 12;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        controller = new MapController(this);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> c() {
        return overlays;
    }

    public GeoPoint b() {
        return center;
    }

    /** Latitude span: 180 degrees halved once per zoom level. */
    public int d() {
        return (int) (180000000L >> zoom);
    }

    /** Longitude span, widened by the view's aspect ratio once it has a size. */
    public int e() {
        if (getWidth() > 0 && getHeight() > 0) {
            return (int) ((long) d() * getWidth() / getHeight());
        }
        return d();
    }

    /** Screen position of a point, from the centre and the spans. */
    public Point toPixels(GeoPoint point) {
        int width = getWidth();
        int height = getHeight();
        int x = width / 2 + (int) ((point.e - center.e) * width / Math.max(1, e()));
        int y = height / 2 - (int) ((point.d - center.d) * height / Math.max(1, d()));
        return new Point(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this);
        }
        super.onDraw(canvas);
    }
}
