/*
 * Lazily created singleton that turns named config files into JSON. loadConfig asks FileUpgrade to
 * upgrade the named config and, on success, reads the result through loadLocalConfig. That method
 * reads the file under the assets path. If the file is missing, empty or unreadable, it calls
 * fetchConfig once, which extracts the zipped copy bundled in the APK and reads again.
 */
package com.fenvetix.platform.common;

import android.text.TextUtils;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.FileUpgrade.ConfigEntity;
import com.fenvetix.platform.FileUpgrade.FileCallback;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ConfigFileManager {

	private static ConfigFileManager instance;
	
	public static ConfigFileManager getInstance() {
		if (instance != null)
			return instance;
		instance = new ConfigFileManager();
		return instance;
	}
	
	/**
	 * Last config parsed by an upgrade callback, shared across calls; null until one succeeds.
	 */
	JSONObject cachedConfig = null;

	private ConfigFileManager() {
	}

	public final synchronized JSONObject loadConfig(String configName) {
		// A null or empty name returns null without starting an upgrade.
		if (!TextUtils.isEmpty(configName)) {
			
			FileUpgrade.getInstance().upgrade(null, configName, new FileCallback() {
				@Override
				public void onSuccess(ConfigEntity entity) {
					cachedConfig = loadLocalConfig(0, entity);
				}
			});
			
			// Returns cachedConfig as it stands when upgrade returns. It holds this call's result
			// only if onSuccess ran before then; otherwise it holds an earlier value or null.
			return cachedConfig;
		}
		return null;
	}

	/**
	 * attempt is 0 on the first read and 1 after fetchConfig, so extraction is tried at most once
	 * and a second miss returns null. A null entity also returns null, and any exception, such as
	 * malformed JSON, counts as a miss.
	 */
	final JSONObject loadLocalConfig(int attempt, ConfigEntity entity) {
		if (entity != null)
			try {
				String targetDirectory = entity.targetDirectory;
				String fileName = entity.fileName;
				// E.g. targetDirectory "conf" and fileName "app.json" give <assets
				// path>/conf/app.json.
				String configPath = PackageFileManager.getInstance().getAssetsPath()
						+ File.separator + targetDirectory + File.separator + fileName;
				if (new File(configPath).exists()) {
					String content = FileUtil.readFile(configPath);
					if (!TextUtils.isEmpty(content)) {
						return new JSONObject(content);
					}
				}
				if (attempt == 0)
					return fetchConfig(entity);
			} catch (Exception e) {
				if (attempt == 0)
					return fetchConfig(entity);
			}
		return null;
	}

	private JSONObject fetchConfig(ConfigEntity entity) {
		PackageFileManager fileManager = PackageFileManager.getInstance();
		// The zip from bundleDirectory in the assets is copied beside the target file, unzipped
		// there and deleted. An unzip failure is only logged before the retry read.
		String sourcePath = entity.bundleDirectory + File.separator + entity.fileName + ".zip";
		String targetPath = fileManager.getAssetsPath() + File.separator
				+ entity.targetDirectory + File.separator + entity.fileName + ".zip";

		if (PackageFileManager.assetExists(fileManager.context, sourcePath)) {
			FileUtil.copyAssetFile(fileManager.context, sourcePath, targetPath);
			try {
				FileUtil.unzip(targetPath, "");
				FileUtil.deleteFile(targetPath);
				if (StringUtil.isNotEmpty(entity.expandDirectory))
					entity.extract();
			} catch (IOException e) {
				LogUtil.log(e);
			}
		}
		return loadLocalConfig(1, entity);
	}

}
