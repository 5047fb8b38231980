/*
 * Wraps the text used as the key column of the cache table.
 */
package com.fenvetix.core.cache;

/**
 * Key of a cached value (column key of table cache).
 */
public class CacheKey {
    public final String key;

    private CacheKey(String key) {
        this.key = key;
    }

    public static CacheKey create(String key) {
        return new CacheKey(key);
    }

    /** A key of a kind of value and its owner, e.g. ("bill-mail", login name). */
    public static CacheKey of(String kind, String owner) {
        // Example: of("bill-mail", "user1") gives the key "bill-mail_user1".
        return new CacheKey(kind + "_" + owner);
    }
}
