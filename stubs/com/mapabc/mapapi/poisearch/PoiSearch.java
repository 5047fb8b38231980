/*
 * Stand-in for the map SDK's PoiSearch (com.mapabc.mapapi). The app reads its fields by their
 * obfuscated names: a = the bound, b = the query, c = the context, d = the key, e = the page
 * size, f = the search type.
 */
package com.mapabc.mapapi.poisearch;

import android.app.Activity;
import android.content.Context;

import com.mapabc.mapapi.core.GeoPoint;

public class PoiSearch {
    public SearchBound a;
    public Query b;
    public Context c;
    public String d = "";
    public int e = 20;
    public String f = "";

    public PoiSearch(Activity activity, Query query) {
        c = activity;
        b = query;
    }

    /** What to look for: words of the name, categories separated by "|", a city name or code. */
    public static class Query {
        final String query;
        final String category;
        final String city;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }
    }

    /** The rectangle to look in, from its lower-left to its upper-right corner. */
    public static class SearchBound {
        final GeoPoint lowerLeft;
        final GeoPoint upperRight;

        public SearchBound(GeoPoint lowerLeft, GeoPoint upperRight) {
            this.lowerLeft = lowerLeft;
            this.upperRight = upperRight;
        }
    }
}
