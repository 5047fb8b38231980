/*
 * Response kinds a request can expect; FILE carries a mutable target file that every user of the
 * constant shares.
 */
package com.fenvetix.core.http;

import java.io.File;

/**
 * What a request expects back: JSON (the _ReturnData of the answer), TEXT (the raw body), FILE (the body
 * written to {@link #file}) or BINARY (the body as bytes).
 */
public enum ERequestDataType {
    JSON,
    TEXT,
    FILE,
    BINARY;

    /**
     * Target of a FILE request. The constant is shared: a request takes the file when it is sent.
     */
    public File file;
}
