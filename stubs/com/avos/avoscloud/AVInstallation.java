/*
 * Stand-in for the AVOS Cloud push SDK's installation (com.avos.avoscloud). Plain, no network: the
 * installation id is made once and kept in the app's preferences; saving only reports success on
 * the main thread.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {

	private static AVInstallation current;

	private final String installationId;

	private AVInstallation(String installationId) {
		this.installationId = installationId;
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (current == null) {
			SharedPreferences prefs = AVOSCloud.applicationContext.getSharedPreferences("avoscloud", Context.MODE_PRIVATE);
			String id = prefs.getString("installationId", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("installationId", id).commit();
			}
			current = new AVInstallation(id);
		}
		return current;
	}

	public String getInstallationId() {
		return installationId;
	}

	public String getObjectId() {
		// Here the object id is cut from the installation id; the AVOS Cloud SDK returns the
		// object id its server assigned on save.
		return installationId.substring(0, 24);
	}

	public void saveInBackground(final SaveCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}
}
