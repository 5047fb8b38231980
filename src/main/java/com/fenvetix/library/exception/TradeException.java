/*
 * Keeps the server's error code in errorCode along with its message; data and cause stay null.
 */
package com.fenvetix.library.exception;

/**
 * The server answered with a _ReturnCode other than TS0000 (errorCode) and its _ReturnMsg.
 */
public class TradeException extends BaseException {
    public final String errorCode;

    public TradeException(String errorCode, String message) {
        super(message, null, null);
        this.errorCode = errorCode;
    }
}
