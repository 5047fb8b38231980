/*
 * Debug-only error logger: when the build flag is on, it writes an error's text at error level,
 * tagged with the message or with a fixed tag.
 */
package com.fenvetix.library.util;

import android.util.Log;

import com.fenvetix.library.DebugConfig;

public class LogUtil {
	
	private final static boolean debugEnabled = DebugConfig.debug;
	
	public static void log() {
		log(null, null);
	}
	
	public static void log(Throwable error) {
		log(null, error);
	}
	
	public static void log(String message) {
		log(message, null);
	}
	
	private static void log(String message, Throwable error) {
		if(debugEnabled) {
			
			String tag = message == null ? "FenvetixDebug" : message;
			
			// Calls without an error, including log(String), write nothing.
			if(error != null) {
				Log.e(tag, error.toString());
			}
		}
	}
}
