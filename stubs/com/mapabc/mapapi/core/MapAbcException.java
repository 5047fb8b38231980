/*
 * Stand-in for the map SDK's checked search exception (com.mapabc.mapapi).
 */
package com.mapabc.mapapi.core;

public class MapAbcException extends Exception {
    public MapAbcException(String message) {
        super(message);
    }
}
