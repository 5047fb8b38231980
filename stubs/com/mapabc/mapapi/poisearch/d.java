/*
 * Stand-in for the map SDK's search request "d" (com.mapabc.mapapi): matches the place table
 * against a query and a bound, and cuts the matches into pages.
 */
package com.mapabc.mapapi.poisearch;

import com.mapabc.mapapi.core.Cities;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.MapAbcException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class d {
    private final PoiSearch.Query query;
    private final PoiSearch.SearchBound bound;

    public d(PoiSearch.Query query, PoiSearch.SearchBound bound) {
        this.query = query;
        this.bound = bound;
    }

    /**
     * Matches the query, category, city and bound against a place table held in this stub, unlike
     * the map SDK, which sends the search to its online service.
     */
    List<PoiItem> matches() throws MapAbcException {
        if (query == null) {
            throw new MapAbcException("no query");
        }
        String[] city = Cities.find(query.city);
        List<String> categories = query.category == null ? new ArrayList<String>()
                : Arrays.asList(query.category.split("\\|"));
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (String[] place : Places.TABLE) {
            if (query.query != null && query.query.length() > 0 && !place[0].contains(query.query)) {
                continue;
            }
            if (!categories.isEmpty() && !categories.contains(place[2])) {
                continue;
            }
            if (city == null || !city[1].equals(place[3])) {
                continue;
            }
            GeoPoint point = new GeoPoint((long) (Double.parseDouble(place[4]) * 1E6),
                    (long) (Double.parseDouble(place[5]) * 1E6));
            if (bound != null && (point.d < bound.lowerLeft.d || point.d > bound.upperRight.d
                    || point.e < bound.lowerLeft.e || point.e > bound.upperRight.e)) {
                continue;
            }
            found.add(new PoiItem(point, place[0], place[1]));
        }
        return found;
    }

    /** Page number pageNumber (from 1) of pageSize matches. */
    List<PoiItem> page(int pageNumber, int pageSize) throws MapAbcException {
        List<PoiItem> all = matches();
        int from = Math.min(all.size(), (pageNumber - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new ArrayList<PoiItem>(all.subList(from, to));
    }

    /** Number of pages; an empty result still has one (empty) page. */
    int pageCount(int pageSize) throws MapAbcException {
        int count = matches().size();
        return Math.max(1, (count + pageSize - 1) / pageSize);
    }
}
