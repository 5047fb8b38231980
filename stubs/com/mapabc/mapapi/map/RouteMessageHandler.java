/*
 * Stand-in for the map SDK's RouteMessageHandler (com.mapabc.mapapi): told when a route's
 * overlay is added to or removed from a map.
 */
package com.mapabc.mapapi.map;

public interface RouteMessageHandler {
    void onRouteShown(MapView mapView, RouteOverlay overlay, boolean shown);
}
