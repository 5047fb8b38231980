/*
 * Shows toasts from a message or a string resource. Every overload ends in the three-argument
 * showToast or in the gravity variant, and both drop the call when the context or the message is
 * null.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, CharSequence message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, CharSequence message, int duration) {
		if (context == null || message == null) {
			return;
		}
		Toast.makeText(context, message, duration).show();
	}

	public static void showToast(Context context, CharSequence message, int duration, int gravity) {
		if (context == null || message == null) {
			return;
		}
		Toast toast = Toast.makeText(context, message, duration);
		// Both offsets are 0, so the toast sits exactly where the given gravity puts it.
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
