/*
 * Application subclass that builds process-wide state at startup: a shared Session, a list of open
 * activities used as a stack, a screen-off receiver, crash reporting and cloud analytics.
 * getInstance returns the object stored in onCreate, so it is null before that runs. When the
 * screen turns off while the app is in front and a logged-in user has a gesture password, the
 * receiver logs the session out. It then opens the gesture lock screen over the topmost activity.
 */
package com.fenvetix.platform.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVOSServices;
import com.crashlytics.android.Crashlytics;
import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.library.DebugConfig;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.login.LoginGestureLockActivity;
import com.fenvetix.platform.bean.Session;

import java.util.LinkedList;

public class ApplicationEx extends LibApplicationEx {

	private static ApplicationEx instance;
	
	private GestureLockReceiver gestureLockReceiver; 
	public Session session;
	
	public  Uri uri ; 
	
	/**调试开关*/
	private boolean debugEnabled = false;
	/**
	 * Raw list of open activities; its last element is treated as the topmost one by
	 * getCurrentActivity, the lock receiver and the double-back exit.
	 */
	public  LinkedList activityStack = new LinkedList();

	public static ApplicationEx getInstance() {
		return instance;
	}

	public void onCreate() {
		//设置调试开关
		DebugConfig.setDebug(debugEnabled);
		super.onCreate();
		instance = this;

		session = new Session();
		IntentFilter lockFilter = new IntentFilter();
		lockFilter.addAction(Intent.ACTION_SCREEN_OFF);

		gestureLockReceiver = new GestureLockReceiver(this);
		this.registerReceiver(gestureLockReceiver, lockFilter);

		// Crashlytics starts only when debug is off, and crash reports are tagged crash_version
		// with AppUtil's crash metadata.
		if (!DebugConfig.debug) {
			// 初始化Crash分析
			Crashlytics.start(instance);
			AppUtil.getInstance(instance);
			Crashlytics.setString("crash_version",AppUtil.getCrashMeta());
		}
		//云分析
		AVOSCloud.useAVCloudCN();
		String applicationId;
		String clientKey;
		// Debug and release builds use separate cloud credentials and separate statistics servers.
		if (DebugConfig.debug) {
			applicationId = "YOUR_DEBUG_APP_ID";
			clientKey = "YOUR_DEBUG_CLIENT_KEY";
		} else {
			applicationId = "YOUR_RELEASE_APP_ID";
			clientKey = "YOUR_RELEASE_CLIENT_KEY";
		}
		AVOSCloud.initialize(instance, applicationId, clientKey);
		String statisticsService;
		if (DebugConfig.debug) {
			statisticsService = "http://203.0.113.10:8182";
		} else {
			statisticsService = "http://stats.example:7080";
		}
		AVOSCloud.setModuleServers(AVOSServices.STATISTICS_SERVICE,
				statisticsService);
		// Session continuation window of 60 * 1000 = 60000 ms, one minute.
		AVAnalytics.setSessionContinueMillis(60 * 1000);
		AVAnalytics.start(instance);
		AVAnalytics.enableCrashReport(instance, true);
	}

    public void onTerminate() {
    	super.onTerminate();
    	unregisterReceiver(gestureLockReceiver);
	}
	
	/**
	 * 锁屏检测操作
	 */
	class GestureLockReceiver extends BroadcastReceiver {
		final ApplicationEx application;

		private GestureLockReceiver(ApplicationEx app) {
			application = app;
		}

        //锁屏  设置了手势密码  跳转到登录页
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				AppUtil.getInstance(context);
				boolean isOnTop = AppUtil.isAppOnTop();
				if (!isOnTop)
					return;
				Session session = application.session;
				if (session.loggedIn) {
					if (StringUtil.isNotEmpty(session.currentUser.gesturePassword)) {
						BaseActivity currentActivity = (BaseActivity) application.activityStack
								.getLast();
						if (currentActivity != null) {
							if(currentActivity.getClass().getName().equals(LoginGestureLockActivity.class.getName())){
								return;
							}
							// The session is marked logged out before the lock screen opens. Its
							// result returns to the current activity under
							// LoginUtil.LOGIN_REQUEST_CODE, and SINGLE_TOP keeps a second lock
							// screen from stacking on one already on top.
							ApplicationEx.getInstance().session.loggedIn = false;
							Intent lockIntent = new Intent(currentActivity,
									LoginGestureLockActivity.class);
							lockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							currentActivity.startActivityForResult(lockIntent, LoginUtil.LOGIN_REQUEST_CODE);
						}
					}
				}
			}
		};
	}

	/**
	 * Returns the topmost recorded activity; getLast throws NoSuchElementException when the list
	 * is empty.
	 */
	public final FragmentActivity getCurrentActivity() {
		return (FragmentActivity) activityStack.getLast();
	}
}
