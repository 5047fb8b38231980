/*
 * Stand-in for the Crashlytics crash reporter (com.crashlytics.android). Plain, no network: it
 * keeps the values and the exceptions it is given in memory and prints the exceptions to the log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

	public static final Map<String, String> values = new HashMap<String, String>();
	public static final List<Throwable> exceptions = new ArrayList<Throwable>();

	public static void start(Context context) {
	}

	public static void setString(String key, String value) {
		values.put(key, value);
	}

	public static void logException(Throwable e) {
		exceptions.add(e);
		Log.w("Crashlytics", e);
	}
}
