/*
 * The two HTTP methods a request can use.
 */
package com.fenvetix.core.http;

/**
 * HTTP method of a request.
 */
public enum ERequestMethod {
    POST,
    GET
}
