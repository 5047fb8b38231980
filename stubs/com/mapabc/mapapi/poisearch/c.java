/*
 * Stand-in for the map SDK's page searcher "c" (com.mapabc.mapapi), used when core.c.a is false:
 * a = page number, b = page size, d = search type; f() fetches that page.
 */
package com.mapabc.mapapi.poisearch;

import com.mapabc.mapapi.core.MapAbcException;

import java.net.Proxy;
import java.util.ArrayList;

public class c {
    final d request;
    public int a = 1;
    public int b = 20;
    public String d = "";

    public c(d request, Proxy proxy, String key) {
        this.request = request;
    }

    public ArrayList f() throws MapAbcException {
        return new ArrayList(request.page(a, b));
    }
}
