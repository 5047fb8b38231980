/*
 * Stores JSON as text through DBCache with a date expiry, and rebuilds it on read, choosing array
 * or object by the first non-blank character.
 */
package com.fenvetix.core.cache;

import com.fenvetix.core.dao.DBCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON values kept in table cache until their expiry date.
 */
public class JSONCache {
    private final DBCache dbCache = new DBCache();

    /** The JSONObject or JSONArray stored under the key, or null when there is none or it has expired. */
    public Object get(CacheKey key) {
        String data = dbCache.get(key);
        if (data == null) {
            return null;
        }
        try {
            // Stored text that fails to parse reads as null, the same as a missing entry.
            return data.trim().startsWith("[") ? new JSONArray(data) : new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Stores a JSON value (or its text) until the expiry date. */
    public void put(CacheKey key, ExpireDate expireDate, Object value) {
        // value must not be null; its toString is what gets stored, so a String is stored as
        // given.
        dbCache.saveByDate(key, expireDate, value.toString());
    }
}
