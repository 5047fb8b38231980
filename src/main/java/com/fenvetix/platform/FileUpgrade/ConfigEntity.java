/*
 * Holds one upgrade entry read from a config JSON: the bundle's folder in assets, its install
 * folder under the assets root, its expected MD5, its check URL and its flags.
 * FileUpgrade.loadConfigEntity fills the fields through the no-argument constructor; the JSON
 * constructor keeps the source object for toString.
 */
package com.fenvetix.platform.FileUpgrade;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.common.PackageFileManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class ConfigEntity {
	
	private String name;
	public String bundleDirectory;
	int version;
	public String md5;
	String checkUrl;
	public String fileName;
	boolean forceUpdate;
	public String targetDirectory;
	public String expandDirectory;
	boolean verifySign;
	
	private JSONObject json;
	
	public ConfigEntity() {
		
	}
	
	public ConfigEntity(JSONObject jsonObject) {
		json = jsonObject;
		
		name = jsonObject.optString("name");
		bundleDirectory = jsonObject.optString("bundleDirectory");
		// Absent keys become "" for strings, -1 for version and false for forceUpdate; verifySign
		// is not read here and stays false.
		version = jsonObject.optInt("version", -1);
		md5 = jsonObject.optString("MD5");
		checkUrl = jsonObject.optString("checkURL");
		fileName = jsonObject.optString("fileName");
		forceUpdate = jsonObject.optBoolean("forceUpdate");
		targetDirectory = jsonObject.optString("targetDirectory");
		expandDirectory = jsonObject.optString("expandDirectory");
	}
	
	public final boolean extract() {
		String rootDir = PackageFileManager.getInstance().getAssetsPath();
		//解压
		try {
			// e.g. targetDirectory "web" and fileName "app" unzip <root>/web/app into
			// <root>/<expandDirectory>; an IOException gives false.
			return FileUtil.unzip(
					rootDir + File.separator + targetDirectory + File.separator + fileName,
					rootDir + File.separator + expandDirectory);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public String toString() {
		return json == null ? "Null Json Constructor" : json.toString();
	}
}
