/*
 * Scan states switched by CaptureActivityHandler; a restart acts only from SUCCESS.
 */
package com.fenvetix.core.scanner.zxing;

/**
 * PREVIEW: a frame is being decoded; SUCCESS: a code was found and no frame is asked for; DONE:
 * the scanner has stopped.
 */
public enum CaptureActivityHandler$State {
    PREVIEW, SUCCESS, DONE
}
