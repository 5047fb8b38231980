/*
 * Sends trace lines to the Android debug log, where a null message appears as the text null.
 */
package com.fenvetix.cswiper5.util;

import android.util.Log;

/** The reader's trace: goes to the Android log. */
public final class LogFile {
	public static void write(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
