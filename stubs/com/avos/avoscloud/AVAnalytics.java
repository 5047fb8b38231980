/*
 * Stand-in for the AVOS Cloud analytics SDK (com.avos.avoscloud). Plain, no network: it only keeps
 * the page and event calls the app makes in memory (events), so a run can see them.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AVAnalytics {

	public static final List<String> events = new ArrayList<String>();

	public static void setSessionContinueMillis(long millis) {
	}

	public static void start(Context context) {
	}

	public static void enableCrashReport(Context context, boolean enabled) {
	}

	public static void trackAppOpened(Intent intent) {
		events.add("appOpened");
	}

	public static void onResume(Activity activity) {
		events.add("resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		events.add("pause " + activity.getClass().getSimpleName());
	}

	public static void onFragmentStart(String page) {
		events.add("fragmentStart " + page);
	}

	public static void onFragmentEnd(String page) {
		events.add("fragmentEnd " + page);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		events.add("event " + eventId + " " + values);
	}
}
