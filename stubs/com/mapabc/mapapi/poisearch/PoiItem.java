/*
 * Stand-in for the map SDK's PoiItem (com.mapabc.mapapi): one place found by a POI search.
 */
package com.mapabc.mapapi.poisearch;

import com.mapabc.mapapi.core.GeoPoint;

public class PoiItem {
    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public PoiItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
