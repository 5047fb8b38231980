/*
 * Plain mutable settings whose defaults are: refresh every time, version -1, no expiry date, and
 * no cached answer handed on.
 */
package com.fenvetix.core.cache;

/**
 * How a request's answer is cached and refreshed: the mode, the version of the answer (-1 none), the expiry
 * date (ExpireDate text) and whether the cached answer is handed on while the request refreshes it.
 */
public class CacheRule {
    public CacheUpdateMode mode = CacheUpdateMode.CacheUpdateModeEveryTime;
    public int version = -1;
    public String expireDate;
    public boolean useCacheWhileUpdating;
}
