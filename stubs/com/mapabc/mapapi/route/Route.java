/*
 * Stand-in for the map SDK's Route (com.mapabc.mapapi): the points of one route, in order.
 */
package com.mapabc.mapapi.route;

import com.mapabc.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {
    public final List<GeoPoint> points = new ArrayList<GeoPoint>();
}
