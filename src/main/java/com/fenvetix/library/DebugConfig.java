/*
 * Holds a global debug flag that any code can read and that setDebug changes.
 */
package com.fenvetix.library;

/**
 * The debug switch. ApplicationEx sets it before anything else starts.
 */
public class DebugConfig {

	public static boolean debug = false;

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}
}
