/*
 * Wraps the action name and data in a PlatFormAction under the "action_key" extra and broadcasts
 * it.
 */
package com.fenvetix.platform.common;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a PlatFormAction to the screens that listen for com.fenvetix.mobilebank.PLATFORM_ACTION.
 */
public class PlatFormBroadcaster {

	public static final String PLATFORM_ACTION = "com.fenvetix.mobilebank.PLATFORM_ACTION";

	public static void send(Context context, String actionName, String data) {
		Intent intent = new Intent(PLATFORM_ACTION);
		// Limiting the intent to this app's package keeps the broadcast from reaching receivers in
		// other apps.
		intent.setPackage(context.getPackageName());
		intent.putExtra("action_key", new PlatFormAction(actionName, data));
		context.sendBroadcast(intent);
	}
}
