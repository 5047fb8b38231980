/*
 * Five policies: always, never, by date, by version, or by version and date.
 */
package com.fenvetix.core.cache;

/**
 * When a request with a cached answer goes to the network again (see HttpRequest.execute).
 */
public enum CacheUpdateMode {
    CacheUpdateModeEveryTime,
    CacheUpdateModeNever,
    CacheUpdateModeByDate,
    CacheUpdateModeByVersion,
    CacheUpdateModeByVersionAndDate
}
