/*
 * Names the two failures, at setup or while writing, that PlaybackHost.onError stores as the last
 * error.
 */
package com.newland.mobjack.inner;

/** Errors the tone player reports to its host. */
public enum AudioError {
	INIT_FAILED, WRITE_FAILED
}
