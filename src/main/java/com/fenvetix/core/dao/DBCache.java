/*
 * Reads and writes rows of the cache table through the inherited database. The three save methods
 * differ only in which of version and expiry date they fill, and reads treat a passed expiry date
 * as if there were no row. Versions are stored, but neither get nor isExpired compares them.
 */
package com.fenvetix.core.dao;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.ExpireDate;

import net.sqlcipher.Cursor;

/**
 * Table cache (key, data, version, expire_date) of the app's database: answers of requests and other values
 * kept until an expiry date or a newer version.
 */
public class DBCache extends BaseDao {
    public static String[] dataColumns = {"data"};
    public static String[] versionColumns = {"version", "expire_date"};
    public static String keySelection = "key = ?";

    /** True when the date has passed; no date never expires. */
    public static boolean isDateExpired(ExpireDate expireDate) {
        return expireDate != null && expireDate.isExpired();
    }

    public String getKeyString(CacheKey cacheKey) {
        return cacheKey.key;
    }

    /** True when nothing is stored under the key or its date has passed. */
    public boolean isExpired(CacheKey cacheKey) {
        // Queries version and expire_date, but only column 1, the date, is used.
        Cursor cursor = database.query("cache", versionColumns, keySelection,
                new String[] {getKeyString(cacheKey)}, null, null, null);
        try {
            // A missing row counts as expired, while a row with no date or an unreadable date
            // never does.
            return !cursor.moveToFirst() || isDateExpired(ExpireDate.parse(cursor.getString(1)));
        } finally {
            cursor.close();
        }
    }

    /** The data stored under the key, or null when there is none or it has expired. */
    public String get(CacheKey cacheKey) {
        Cursor cursor = database.query("cache", new String[] {"data", "expire_date"}, keySelection,
                new String[] {getKeyString(cacheKey)}, null, null, null);
        try {
            // Example: a row dated an hour ago gives null, while a row with a null expire_date is
            // always returned.
            return cursor.moveToFirst() && !isDateExpired(ExpireDate.parse(cursor.getString(1)))
                    ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void saveByDate(CacheKey cacheKey, ExpireDate expireDate, String data) {
        // Version -1 marks "no version", matching CacheRule's default.
        save(cacheKey, data, -1, expireDate);
    }

    public void saveByVersion(CacheKey cacheKey, int version, String data) {
        // With no expiry date, the row stays valid until it is replaced.
        save(cacheKey, data, version, null);
    }

    public void saveByDateAndVersion(CacheKey cacheKey, ExpireDate expireDate, String data, int version) {
        save(cacheKey, data, version, expireDate);
    }

    private void save(CacheKey cacheKey, String data, int version, ExpireDate expireDate) {
        // Every save writes all four columns, so saveByVersion, for example, clears an earlier
        // expiry date under the same key; replacing relies on key being unique in the table.
        database.execSQL("INSERT OR REPLACE INTO cache (key, data, version, expire_date) VALUES (?, ?, ?, ?)",
                new Object[] {getKeyString(cacheKey), data, version, expireDate == null ? null : expireDate.toString()});
    }
}
