/*
 * Posts auto-cancelling notifications on a "push" channel. getInstance reloads the static
 * NotificationManager on every call, and showNotification uses that field, so getInstance must
 * have run first.
 */
package com.fenvetix.platform.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.fenvetix.dongsheng.R;

public class NotificationCreator {
	private static NotificationCreator notificationCreator = null;
	public static NotificationManager notificationManager;
	/**
	 * Incremented for each notification, starting at 256, so each one gets its own id and none
	 * replaces an earlier one.
	 */
	private static int notificationId = 256;

	public static NotificationCreator getInstance() {

		notificationManager = (NotificationManager) ApplicationEx
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationCreator == null) {
			notificationCreator = new NotificationCreator();
		}
		return notificationCreator;
	}

	@SuppressWarnings("deprecation")
	public static void showNotification(Context context,
			PendingIntent pendingIntent, String tickerText,
			String title, String content) {
		try {
			// Creating a channel that already exists leaves it unchanged, so this call repeats on
			// every notification without effect.
			notificationManager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
			Notification notification = new Notification.Builder(context, "push").setSmallIcon(R.drawable.app_icon_small)
					.setTicker(tickerText).setWhen(System.currentTimeMillis())
					.setContentTitle(title).setContentText(content).setContentIntent(pendingIntent).build();

			// Tapping dismisses the notification; it plays the default sound and vibration.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			// Any exception above is swallowed, so a failure just shows nothing.
			notificationManager.notify(notificationId++, notification);
		} catch (Exception e) {
		}
	}

}
