/*
 * A process-wide static flag marking the current request as cancelled by the user.
 */
package com.fenvetix.platform.http;

/**
 * Whether the user cancelled the request that is out; reset when a request ends.
 */
public class HttpCancelHandler {
    public static boolean canceled = false;
}
