/*
 * Completion callback of the file-package check: it starts the statistics and push setup, stores
 * the current version code under "app_code", then schedules the switch to the main screen one
 * second later.
 */
package com.fenvetix.dongsheng.bll.common;

import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PackageFileManager$TempCheckDelegate;

import java.text.SimpleDateFormat;

class AppInit$3 implements PackageFileManager$TempCheckDelegate { // 临时检测委托实现
	final AppInit appInit;

	AppInit$3(AppInit init) {
		appInit = init;
	}

	@Override
	public final void onComplete() {
		AppInit.initStatistics(appInit);
		new SimpleDateFormat("mm : ss").format(Long
				.valueOf(System.currentTimeMillis()));
		LogUtil.log("StartInit over:");
		LklPreferences preferences = LklPreferences.getInstance();
		AppUtil.getInstance(appInit.activity);
		// Once this is stored, the next start sees an unchanged version code in checkFileUpgrade
		// and takes the upgrade-config path instead of the bundle check.
		preferences.putString("app_code",
				AppUtil.getVersionCode());
		AppInit.startMainDelayed(appInit);
	}
}
