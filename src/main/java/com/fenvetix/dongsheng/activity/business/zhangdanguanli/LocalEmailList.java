/*
 * Keeps a per-user JSON map from string keys to date strings in JSONCache, stored under
 * "bill-mail" with the current login name. saveEntry and removeEntry load the map, change one key
 * and write the whole map back. clearEntries writes an empty map, and loadEntries returns the
 * cached map or a new empty one. Every method reads session.currentUser.loginName, so it needs a
 * logged-in user.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.cache.JSONCache;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.ApplicationEx;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalEmailList {

    public static void saveEntry(String key, String date) {
        JSONCache cache = new JSONCache();
        CacheKey cacheKey = CacheKey.of("bill-mail",
                ApplicationEx.getInstance().session.currentUser.loginName);
        // Every write renews the expiry with afterDays(120), so the whole map expires relative to
        // its last change.
        ExpireDate expireDate = ExpireDate.afterDays(120);
        Object cachedObj = cache.get(cacheKey);
        JSONObject objCached = null;
        try {
            // A missing entry, or a cached value that is not a JSONObject, is replaced by a new
            // map.
            if (cachedObj == null || !(cachedObj instanceof JSONObject)) {
                objCached = new JSONObject();
            } else {
                objCached = (JSONObject) cachedObj;
            }
            // Putting an existing key replaces its date; a null date removes the key.
            objCached.put(key, date);
            cache.put(cacheKey, expireDate, objCached);
        } catch (JSONException e) {
            LogUtil.log(e);
        }
    }

    public static JSONObject loadEntries() {
        JSONCache cache = new JSONCache();
        CacheKey cacheKey = CacheKey.of("bill-mail",
                ApplicationEx.getInstance().session.currentUser.loginName);
        Object cachedObj = cache.get(cacheKey);
        JSONObject objCached = null;
        // Never returns null, so callers can use the result without checking it.
        if (cachedObj != null && cachedObj instanceof JSONObject) {
            objCached = (JSONObject) cachedObj;
        } else {
            objCached = new JSONObject();
        }
        return objCached;
    }

    public static void removeEntry(String key) {
        try {
            // The loaded map is written back even when the key was absent, which still renews the
            // expiry.
            JSONObject obj = LocalEmailList.loadEntries();
            if (obj != null) {
                obj.remove(key);
                JSONCache cache = new JSONCache();
                CacheKey cacheKey = CacheKey.of("bill-mail",
                        ApplicationEx.getInstance().session.currentUser.loginName);
                ExpireDate expireDate = ExpireDate.afterDays(120);
                cache.put(cacheKey, expireDate, obj);
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    public static void clearEntries() {
        try {
            JSONCache cache = new JSONCache();
            CacheKey cacheKey = CacheKey.of("bill-mail",
                    ApplicationEx.getInstance().session.currentUser.loginName);
            ExpireDate expireDate = ExpireDate.afterDays(120);
            // Writes an empty map instead of deleting the entry, so loadEntries afterwards returns
            // an empty object.
            cache.put(cacheKey, expireDate, new JSONObject());
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }
}
