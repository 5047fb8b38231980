/*
 * Stand-in for the map SDK's PoiOverlay (com.mapabc.mapapi): a marker per POI. a(map) adds it to
 * the map; d(index) shows the popup of one POI above its marker (b(index) builds the popup).
 */
package com.mapabc.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapabc.mapapi.poisearch.PoiItem;

import java.util.List;

public class PoiOverlay extends Overlay {
    protected final Context context;
    private final Drawable marker;
    private final List<PoiItem> items;
    private MapView mapView;
    private View popup;

    public PoiOverlay(Context context, Drawable marker, List<PoiItem> items) {
        this.context = context;
        this.marker = marker;
        this.items = items;
    }

    public List<PoiItem> getItems() {
        return items;
    }

    public void a(MapView mapView) {
        this.mapView = mapView;
        mapView.c().add(this);
        mapView.invalidate();
    }

    public boolean d(int index) {
        if (mapView == null || index < 0 || index >= items.size()) {
            return false;
        }
        if (popup != null) {
            mapView.removeView(popup);
        }
        popup = b(index);
        mapView.addView(popup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        Point point = mapView.toPixels(items.get(index).getPoint());
        popup.setTranslationX(point.x);
        popup.setTranslationY(point.y - marker.getIntrinsicHeight());
        return true;
    }

    /** The popup of one POI: its title. */
    protected View b(int index) {
        TextView text = new TextView(context);
        text.setText(items.get(index).getTitle());
        return text;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView) {
        int width = Math.max(1, marker.getIntrinsicWidth());
        int height = Math.max(1, marker.getIntrinsicHeight());
        for (PoiItem item : items) {
            Point point = mapView.toPixels(item.getPoint());
            marker.setBounds(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
            marker.draw(canvas);
        }
    }
}
