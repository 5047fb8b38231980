/*
 * checkResponse accepts any answer and leaves it and all state unchanged.
 */
package com.fenvetix.platform.swiper;

/**
 * Looks at every answer of the business server for the card reader's terminal key. The answers of this
 * app carry none, so nothing is taken from them.
 */
public class TerminalKey {
    public static void checkResponse(Object response) {
    }
}
