package com.fenvetix.platform.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.fenvetix.dongsheng.R;

public class NotificationCreator {
	private static NotificationCreator notificationCreator = null;
	public static NotificationManager notificationManager;
	/**
	 * Ids count up from 256, one per notification, so a new one never replaces an earlier one.
	 */
	private static int notificationId = 256;

	/**
	 * Sets the static manager used by showNotification, so it must be called before
	 * showNotification.
	 */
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
		// Any failure, including a manager that was never set, is swallowed and no notification is
		// shown.
		try {
			Notification notification = new Notification(R.drawable.app_icon_small, tickerText,
					System.currentTimeMillis());

			notification.flags = 16;
			notification.defaults = 3;
			notification.icon = R.drawable.app_icon_small;
			notification.setLatestEventInfo(context, title,
					content, pendingIntent);
			notificationManager.notify(notificationId++, notification);
		} catch (Exception e) {
		}
	}

}
