/*
 * Stand-in for the map SDK's PoiPagedResult (com.mapabc.mapapi): a = the pages by number (slot 0
 * unused, a page not fetched yet is null), b or c = the searcher that fetches a page, a() = true
 * while page 1 exists.
 */
package com.mapabc.mapapi.poisearch;

import com.mapabc.mapapi.core.MapAbcException;

import java.util.ArrayList;
import java.util.List;

public class PoiPagedResult {
    public final List a = new ArrayList();
    public b b;
    public c c;

    private PoiPagedResult(int pageCount, ArrayList firstPage) {
        for (int i = 0; i <= pageCount; i++) {
            a.add(null);
        }
        a.set(1, firstPage);
    }

    public static PoiPagedResult a(b searcher, ArrayList firstPage) throws MapAbcException {
        PoiPagedResult result = new PoiPagedResult(searcher.request.pageCount(searcher.c), firstPage);
        result.b = searcher;
        return result;
    }

    public static PoiPagedResult a(c searcher, ArrayList firstPage) throws MapAbcException {
        PoiPagedResult result = new PoiPagedResult(searcher.request.pageCount(searcher.b), firstPage);
        result.c = searcher;
        return result;
    }

    public boolean a() {
        return a.size() > 1;
    }
}
