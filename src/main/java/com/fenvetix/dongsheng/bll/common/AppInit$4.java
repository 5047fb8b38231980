/*
 * Delayed task that opens MainActivity from the splash activity and then finishes the splash.
 */
package com.fenvetix.dongsheng.bll.common;

import android.content.Intent;

import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.common.LklPreferences;

class AppInit$4 implements Runnable { // 启动主页内部类
	final AppInit appInit;

	AppInit$4(AppInit init) {
		appInit = init;
	}

	@Override
	public void run() {
		Intent intent;
		// Both branches build the same intent; a changed version code only adds storing false
		// under "first_open_app".
		if (appInit.appCodeChanged) {
			intent = new Intent(appInit.activity, MainActivity.class);
			LklPreferences.getInstance().putBoolean("first_open_app", false);
		} else {
			intent = new Intent(appInit.activity, MainActivity.class);
		}
		// SINGLE_TOP reuses a MainActivity already at the top of the task instead of stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		appInit.activity.startActivity(intent);
		appInit.activity.finish();
	}
}
