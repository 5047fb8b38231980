/*
 * Keeps locally installed web bundles in line with a two-level set of JSON configs under the
 * assets root. config/main.upgrade maps tags to entries, and an entry's file may itself be a
 * config whose "config" object maps keys to further entries. Each entry is installed from a
 * packaged zip if missing and sign-checked if asked. Its file's MD5 is then compared with the
 * entry's, and a FileUpgradeRequest downloads a replacement when they differ. Download handlers
 * re-enter through FileUpgradeInterface to continue the chain, and one FileCallback carries
 * mainState, downloadState and resultState along it.
 */
package com.fenvetix.platform.FileUpgrade;

import com.fenvetix.core.LibApplicationEx;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.WebAppBundleCheckUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级类
 * 
 */
public class FileUpgrade implements FileUpgradeInterface {
	
	/**
	 * Read once when the class loads; every resolvePath result starts with it.
	 */
	private static final String rootDir = PackageFileManager.getInstance().getAssetsPath();
	public static final String mainUpgradeFile = "main.upgrade";
	public static final String configDir = "config";
	public static final String assetsConfigDir = "assets/config";
	private static final String configKey = "config";
	
	/**
	 * 是否正在检测校验
	 */
	/* package */ boolean checking;
	/**
	 * main.upgrade 是否通过校验
	 */
	/* package */ boolean mainValid;
	private static FileUpgrade instance;

	/**
	 * Why a file is downloaded: New (not installed), Invalidate (failed its check), First (a
	 * file listed in another config), Second (a file listed in main.upgrade).
	 */
	public enum Mode {
		New, Invalidate, First, Second
	}
	
	public static FileUpgrade getInstance() {
		if (instance == null) {
			instance = new FileUpgrade();
		}
		return instance;
	}
	
	private FileUpgrade() {}
	
	//#region 公开接口
	/**
	 * 查找 main.upgrade 中的相关配置，并传递给下一个配置升级函数
	 *
	 * @param tag   配置文件名称
	 * @param appKey 配置中对应的键
	 */
	public final void upgrade(final String tag, final String appKey, FileCallback callback) {
		
		// mainState is set before any work; verifyAndUpdate and the download handler later combine
		// it into resultState.
		callback.mainState = mainValid ? UpgradeState.New : UpgradeState.Old;
		// Non-empty tag: tag picks a main.upgrade entry whose file is a config and appKey names an
		// entry inside that file; the config is checked synchronously and verifyAndUpdate follows
		// appKey. Empty tag: appKey is looked up in main.upgrade directly and handled as one Async
		// upgrade.
		if (!StringUtil.isEmpty(tag)) {
			
			ConfigEntity main = findConfigEntity(null, tag);
			if (ensureReady(main, appKey, callback, UpgradeMode.Sync)) {
				verifyAndUpdate(main, appKey, callback);
			}
		} else {
			upgrade(findConfigEntity(tag, appKey), callback, UpgradeMode.Async);
		}
	}
	
	/**
	 * 校验配置对应的文件，需要时升级
	 *
	 * @param configEntity
	 * @param callback 
	 */
	@Override
	public final void upgrade(final ConfigEntity configEntity, final FileCallback callback, UpgradeMode mode) {
		// 未在 main.upgrade 中列出的配置不升级
		if (configEntity != null && ensureReady(configEntity, null, callback, mode)) {
			// A null entry ends here with no callback. An entry that ensureReady had to download
			// stops here too, and the download handler continues from there.
			if (mode == UpgradeMode.Async) {
				callback.onUpgradeStart(configEntity);
			}
			verifyAndUpdate(configEntity, null, callback);
		}
	}
	
	private boolean ensureReady(final ConfigEntity configEntity, final String newTag, final FileCallback callback, UpgradeMode mode) {
		
		// Stays true only when the entry is installed or installs from assets, and passes its sign
		// check when verifySign is set.
		boolean verifyResult = true;

		FileUpgradeRequest request = new FileUpgradeRequest(configEntity, callback, this);

		// An empty newTag means this entry is the final bundle; otherwise newTag goes with the
		// download so its handler can continue into that key.
		boolean mode_main_upgrade = StringUtil.isEmpty(newTag);
		String new_tag = mode_main_upgrade ? null : newTag;

		// Not installed and no packaged zip could be copied: fetch it as Mode.New and report not
		// ready.
		if (!installFromAssets(configEntity)) {
			verifyResult = false;
			
			request.download(Mode.New, new_tag);
			
		} else {
			if (configEntity.verifySign) {
				
				File file = getFile(resolvePath(configEntity.targetDirectory, configEntity.fileName));
				verifyResult = WebAppBundleCheckUtil.isValid(file);
				
				// A bad signature replaces the file with the packaged copy, but verifyResult stays
				// false, so a download still starts below.
				if (!verifyResult) {
					// 删除文件后重新从assets安装
					FileUtil.deleteFile(resolvePath(configEntity.targetDirectory, configEntity.fileName));
					installFromAssets(configEntity);
				}
			}
			if (!verifyResult) {
				// onUpgradeStart is sent here only for a final-bundle check in Async mode, since
				// upgrade skips it when ensureReady returns false.
				if (mode_main_upgrade && mode == UpgradeMode.Async) {
					callback.onUpgradeStart(configEntity);
				}
				
				request.download(Mode.Invalidate, new_tag);
			}
		}

		return verifyResult;
	}
	
	/**
	 * 判断包是否合法
	 *
	 * @param targetPath 目标路径
	 */
	@Override
	public final boolean isBundleValid(String targetPath) {
		File file = getFile(targetPath);
		return WebAppBundleCheckUtil.isValid(file);
	}
	/**
	 * 目标路径不存在时安装assets中的zip包
	 *
	 * @param targetDirectory 目标目录
	 * @param fileName 文件名
	 * @param bundleDrectory assets中的目录
	 */
	public final void installFromAssets(String targetDirectory, String fileName, String bundleDrectory) {
		
		// e.g. target "web", file "app", bundle folder "pkg": copies asset pkg/app.zip to
		// <root>/web/app.zip, unzips it with an empty destination and deletes the zip, only when
		// <root>/web/app does not exist yet.
		String targetPath = resolvePath(targetDirectory, fileName);
		String targetZipPath = getZipPath(targetPath);
		
		String bundlePath = combinePath(bundleDrectory, fileName);
		bundlePath = getZipPath(bundlePath);
		
		File file = getFile(targetPath);
		if(!file.exists()) {
			try {
				FileUtil.copyAssetFile(LibApplicationEx.getInstance(), bundlePath, targetZipPath);
				// 解压 zip包
				FileUtil.unzip(targetZipPath, "");
                // 删除zip文件
            	FileUtil.deleteFile(targetZipPath);
			} catch (Exception e) {
				LogUtil.log(e);
			}
		}
	}
	
	
	
	/**
	 * @param configEntity
	 * @return boolean 是否成功
	 */
	private boolean installFromAssets(final ConfigEntity configEntity) {
		// True without copying when the target exists; otherwise the result is that of the copy
		// alone, and a failed copy removes the target path.
		boolean isSuccess = false;
		if (configEntity != null) {
			String targetDirectory = configEntity.targetDirectory;
			String fileName = configEntity.fileName;
			String bundleDrectory = configEntity.bundleDirectory;
			
			// assets中的zip文件路径
			String targetZipPath = getZipPath(combinePath(bundleDrectory, fileName));
			
			String targetPath = resolvePath(targetDirectory, fileName);
			String targetFilePath = getZipPath(targetPath);
			File file = new File(targetPath);
			if(!file.exists()) {
				
				try {
					// 从assets复制zip包到目标路径
					isSuccess = FileUtil.copyAssetFile(LibApplicationEx.getInstance(), targetZipPath, targetFilePath);
					if (isSuccess) {
						// 解压 zip包
						FileUtil.unzip(targetFilePath, "");
		                // 删除zip文件
		            	FileUtil.deleteFile(targetFilePath);
					}else {
						// 复制失败时删除目标路径
						FileUtil.deleteDirectory(new File(targetPath));
					}
				} catch (IOException e) {
					LogUtil.log(e);
					isSuccess = false;
				}
			}else {
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * @usage 获取文件Md5
	 * @param targetPath 目标路径
	 * @return string 文件md5
	 */
	@Override
	public final String getFileMd5(String targetPath) {
		File file = getFile(targetPath);
		return Digest.digestFile(file);
	}
	
	//#region Helper
	/**
	 * 获取zip路径
	 *
	 * @param path 目标路径
	 * @return 对应zip目录
	 */
	@Override
	public final String getZipPath(String path) {
		return path + ".zip";
	}
	
	/**  
	 * @param path  路径 
	 * @param fileName 
	 * @return 组合之后路径 
	 */
	@Override
	public final String combinePath(String path, String fileName) {
		// Joins without the root prefix; used for asset paths and for paths inside a download's
		// staging folder.
		return  path + File.separator + fileName;
	}
	
	/**
	 * 获取rootDir下的目标路径
	 *
	 * @return 目录
	 */
	@Override
	public final String resolvePath(String targetDirectory, String fileName) {
		return rootDir + File.separator + targetDirectory + File.separator + fileName;
	}
	
	/**
	 * 创建路径文件 
	 * @param path 路径
	 * @return 文件
	 */
	public static File getFile(String path) {
		return new File(path);
	}
	/** 
	 *  读取JSON文件
	 * @param path 路径
	 * @return JSON对象, 失败时为null
	 */
	public static JSONObject readJsonFile(String path) {

		// Null on a read or parse failure; callers treat null as a missing config.
		JSONObject jsonObject = null;

		try {
			String content = FileUtil.readFile(path);
			jsonObject = new JSONObject(content);
		} catch (JSONException e) {
			LogUtil.log(e);
		} catch (IOException e) {
			LogUtil.log(e);
		}

		return jsonObject;
		
	}
	
	//#endregion
	
	//#region Retrieve ConfigEntity
	
	private ConfigEntity findConfigEntity(final String tagName, final String key) {
		ConfigEntity config;
		
		// With an empty tagName, key is read from main.upgrade. Otherwise tagName gives the folder
		// and name of a config file, and key is read from that file; if tagName is absent, both
		// stay empty, so the lookup reads a path with no file name.
		if (StringUtil.isEmpty(tagName)) {
			config = findMainConfig(key);
		} else {
			
			String source = "";
			String target = "";
			
			ConfigEntity main = findMainConfig(tagName);
			if (main != null) {
				source = main.targetDirectory;
				target = main.fileName;
			}
			config = loadConfigEntity(source, target, key);
		} 
		
		return config;
	}
	
	private ConfigEntity findMainConfig(String tag) {
		return loadConfigEntity(configDir, mainUpgradeFile, tag);
	}
	
	/**
	 * 根据配置文件创建
	 *
	 * @param targetDirectory 配置文件 存储路径
	 * @param fileName 配置文件名
	 * @param tag {string} 对应搜索KEY
	 */
	@Override
	public final ConfigEntity loadConfigEntity(String targetDirectory, String fileName, String tag) {
		// Null when the file can't be read or has no "config" object; if "config" lacks tag, an
		// empty entity comes back with null strings, version 0 and false flags.
		ConfigEntity config = null;
		
		JSONObject jsonObject = readJsonFile(resolvePath(targetDirectory, fileName));
		if (jsonObject != null) {

			JSONObject objConfig = jsonObject.optJSONObject(configKey);
			if (objConfig != null) {
				JSONObject tagConfig = objConfig.optJSONObject(tag);
				
				config = new ConfigEntity();
				
				if(tagConfig != null) {
					config.bundleDirectory = tagConfig.optString("bundleDirectory", "");
					config.version = tagConfig.optInt("version", -1);
					config.md5 = tagConfig.optString("MD5", "");
					config.checkUrl = tagConfig.optString("checkURL", "");
					config.fileName = tagConfig.optString("fileName", "");
					config.forceUpdate = tagConfig.optBoolean("forceUpdate", false);
					config.targetDirectory = tagConfig.optString("targetDirectory", "");
					config.expandDirectory = tagConfig.optString("expandDirectory", "");
					config.verifySign = tagConfig.optBoolean("verifySign", false);
				}
			}
		}
		return config;
	}
	
	//#endregion
	
	//#region Private
	/**
	 * 校验并且升级
	 *
	 * @param configEntity
	 * @param key
	 * @param callback
	 */
	private void verifyAndUpdate(final ConfigEntity configEntity, String key, final FileCallback callback) {
		
		FileUpgradeRequest request = new FileUpgradeRequest(configEntity, callback, this);

		boolean mode_main_upgrade = StringUtil.isEmpty(key);
		String new_tag =  mode_main_upgrade ? null : key;
		String filePath = resolvePath(configEntity.targetDirectory, configEntity.fileName);

		String localMd5 = configEntity.md5;
		LogUtil.log(filePath + " md5 :" + Digest.digestFile(getFile(filePath)));
		LogUtil.log("wcwcwc");
		// Digest of the installed file against the entry's MD5; e.g. an entry listing "abc" while
		// the file hashes to "def" starts a download.
		boolean needUpgrade = !Digest.digestFile(getFile(filePath)).equals(localMd5);
		LogUtil.log(configEntity.fileName + " needUpgrade : " + String.valueOf(needUpgrade));
		LogUtil.log("wcwcwc");
		if (needUpgrade) {
			// With a key, this entry is a config file: a changed one is fetched as First, and the
			// handler moves on to the key. Without a key it is the final bundle, fetched as
			// Second, which ends the chain.
			request.download(mode_main_upgrade ? Mode.Second : Mode.First, new_tag);
		}
		else {
			if (!mode_main_upgrade) {
				// Unchanged config file: read key from this entry's own file and check that entry
				// synchronously.
				ConfigEntity main = loadConfigEntity(configEntity.targetDirectory, configEntity.fileName, key);
				upgrade(main, callback, UpgradeMode.Sync);
			} else {
				// Unchanged final bundle: the result is New only when both mainState and
				// downloadState are New, e.g. mainState New with downloadState Fail gives Old.
				callback.resultState = callback.mainState == UpgradeState.New && callback.downloadState == UpgradeState.New ? UpgradeState.New : UpgradeState.Old;
				callback.onComplete(configEntity);
			}
		}
	}
	
	//#endregion
}
