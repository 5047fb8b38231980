/*
 * Stand-in for the AVOS Cloud push SDK (com.avos.avoscloud). Plain, no network: it keeps the
 * activity that a tapped push opens by default.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

	public static Class<? extends Activity> defaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
		defaultPushCallback = activity;
	}
}
