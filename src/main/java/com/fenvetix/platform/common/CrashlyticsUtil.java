/*
 * A thin static wrapper that forwards a caught throwable to Crashlytics as a non-fatal report.
 */
package com.fenvetix.platform.common;

import com.crashlytics.android.Crashlytics;

/**
 * Hands caught exceptions to the crash reporter.
 */
public class CrashlyticsUtil {

	public static void logException(Throwable e) {
		Crashlytics.logException(e);
	}
}
