/*
 * Keeps the raw body text as data next to the message, with no cause.
 */
package com.fenvetix.library.exception;

/**
 * The server's answer is not JSON or has no _ReturnData object or array; data is the body.
 */
public class ServerResultDataException extends BaseException {
    public ServerResultDataException(String data, String message) {
        super(message, data, null);
    }
}
