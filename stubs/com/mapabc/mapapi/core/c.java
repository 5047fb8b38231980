/*
 * Stand-in for the map SDK's internal settings class "c" (com.mapabc.mapapi): a selects the page
 * searcher poisearch.b (true) or poisearch.c (false). Both search the same table.
 */
package com.mapabc.mapapi.core;

public class c {
    public static boolean a = true;
}
