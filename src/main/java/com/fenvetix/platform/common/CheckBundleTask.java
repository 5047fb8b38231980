/*
 * Background task that installs the upgrade bundle shipped in the APK's assets and then calls its
 * callback on the UI thread. It copies config/main.upgrade.zip into PackageFileManager's assets
 * path, unzips it and reads the extracted config JSON. It then passes the "config" object to
 * unzipBundles and runs checkWebApp(true).
 */
package com.fenvetix.platform.common;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.fenvetix.library.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBundleTask extends AsyncTask {

	// 文件和压缩包名称
	private final static String BUNDLE_NAME = "main.upgrade.zip";

	private MoveCallBack callback;

	/**
	 * Told on the UI thread when the bundle is installed.
	 */
	public interface MoveCallBack {
		void onMoveComplete();
	}

	public CheckBundleTask(MoveCallBack callBack) {
		callback = callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Always returns "success"; IO and JSON failures are only logged to Crashlytics, so
		// onPostExecute calls the callback either way.
		return installBundleFromAssets();
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.onMoveComplete();

	}

	private static String installBundleFromAssets() {
		try {
			PackageFileManager fileManager = PackageFileManager.getInstance();
			String targetPath = fileManager.getAssetsPath() + File.separator
					+ "config/" + BUNDLE_NAME;
			FileUtil.copyAssetFile(fileManager.context, "assets/config/" + BUNDLE_NAME,
					targetPath);

			FileUtil.unzip(targetPath, "");
			
			// 应用配置
			try {
				// Drops the extension: .../config/main.upgrade.zip becomes
				// .../config/main.upgrade, the file read as JSON.
				JSONObject configJson = new JSONObject(
						FileUtil.readFile(targetPath.substring(0,
								targetPath.lastIndexOf('.'))));
				fileManager.unzipBundles(configJson.optJSONObject("config"));
			} catch (JSONException e) {
                Crashlytics.logException(e);
			}
			PackageFileManager.getInstance().checkWebApp(true);

		} catch (IOException e) {
			Crashlytics.logException(e);
		}
		return  "success"; 
	}

}
