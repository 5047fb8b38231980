/*
 * Reads facts about the device: its Android ID, its maker and model, and whether a network is
 * connected.
 */
package com.fenvetix.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

	/**
	 * The identifier the server keeps for this device (Android ID).
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The system can return null for ANDROID_ID; callers get "" in that case.
		return id == null ? "" : id;
	}

	/**
	 * Maker and model, shown to the user in the device list.
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, and a network that is still connecting reports not
		// connected; both count as unavailable.
		return info != null && info.isConnected();
	}
}
