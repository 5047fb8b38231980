/*
 * Reason given to onDecodeError; a failed swipe is the only one.
 */
package com.fenvetix.cswiper2;

public enum DecodeResult {
	DECODE_SWIPE_FAIL
}
