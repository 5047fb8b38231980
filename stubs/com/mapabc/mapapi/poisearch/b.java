/*
 * Stand-in for the map SDK's page searcher "b" (com.mapabc.mapapi), used when core.c.a is true:
 * b = page number, c = page size, n = search type; f() fetches that page.
 */
package com.mapabc.mapapi.poisearch;

import com.mapabc.mapapi.core.MapAbcException;

import java.net.Proxy;
import java.util.ArrayList;

public class b {
    final d request;
    public int b = 1;
    public int c = 20;
    public String n = "";

    public b(d request, Proxy proxy, String key) {
        this.request = request;
    }

    public ArrayList f() throws MapAbcException {
        return new ArrayList(request.page(b, c));
    }
}
