/*
 * Reports a cache failure with a message only; data and cause are null.
 */
package com.fenvetix.library.exception;

/**
 * A cached answer could not be used.
 */
public class CacheException extends BaseException {
    public CacheException(String message) {
        super(message, null, null);
    }
}
