/*
 * Reads facts about the running app through a Context saved by the first getInstance call: version
 * code and name, two manifest meta-data values, and whether its package owns the top task. All the
 * getters are static but rely on that saved context, so getInstance must run before any of them.
 * Later getInstance calls return the same object and ignore their argument. Lookup failures are
 * swallowed and turned into default strings, except in isAppOnTop.
 */
package com.fenvetix.library.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtil {
	private static AppUtil instance;
    private static Context context;

	private AppUtil(Context context) {
		AppUtil.context = context;
	}
	
    public static synchronized AppUtil getInstance(Context context) {
        if (instance == null) {
        	instance = new AppUtil(context);
        }
        return instance;
    }

    /**
     *  versionCode
     */
    public static String getVersionCode() {
    	String code = "";
    	try {
    		// Concatenating onto "" turns the int into text, e.g. versionCode 42 gives "42"; any
    		// failure leaves "".
    		code += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    	} catch (Exception e) {
    		
    	}
    	return code;
    }
    
    /**
     *  versionName
     */
    public static String getVersionName() {
    	String versionName = "";
    	try {
    		versionName += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    	} catch (Exception e) {
    		
    	}
    	return versionName;
    }

    /**
     * 读取 meta-data 中的 "Channel ID"
     */
    public static String getChannelId() {
    	int channelId = 0;
    	try {
    		ApplicationInfo appInfo = context.getPackageManager()
    				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		// A missing key gives 0 from getInt; a missing meta-data bundle throws and is caught,
    		// so "0" is returned.
    		channelId = appInfo.metaData.getInt("Channel ID");
    	} catch (Exception e) {
    		e.printStackTrace();

    	}
    	return String.valueOf(channelId);
    }

    /**
     * 读取 meta-data 中的 "CRASH"
     */
    public static String getCrashMeta() {
        String crashMeta = "get version error";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Replaces the fallback text with the value, which is null when the key is absent; the
            // fallback remains only when the lookup throws.
            crashMeta = appInfo.metaData.getString("CRASH");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return crashMeta;
    }
    
    public static boolean isAppOnTop() {
    	String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        List<RunningTaskInfo> appList = am.getRunningTasks(1);
        // Only the single most recent task is checked; a null or empty list counts as not on top.
        String topPackageName = appList == null || appList.isEmpty() ? null : appList.get(0).topActivity.getPackageName();
        return packageName != null && topPackageName != null && topPackageName.equals(packageName);
    }
}
