/*
 * An exception that carries an arbitrary data object besides its message and cause;
 * getErrorMessage returns the message given to the constructor.
 */
package com.fenvetix.library.exception;

/**
 * Base of the errors a request reports to its handler: a message to show and the data that came with it.
 */
public class BaseException extends Exception {
    private final Object data;

    public BaseException(String message, Object data, Throwable cause) {
        super(message, cause);
        this.data = data;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }
}
