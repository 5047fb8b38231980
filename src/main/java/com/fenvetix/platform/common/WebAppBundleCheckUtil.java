/*
 * Checks downloaded files. isValid accepts a non-empty file that parses as JSON or, failing that,
 * opens as a zip with at least one entry; checkBundleDirectory accepts a directory with at least
 * one child.
 */
package com.fenvetix.platform.common;

import java.io.File;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import com.fenvetix.library.util.FileUtil;

/**
 * Checks installed config files and web bundles: a config is a readable JSON object, a bundle a
 * readable zip, an expanded bundle a directory that holds files.
 */
public class WebAppBundleCheckUtil {

	public static boolean isValid(File file) {
		if (file == null || !file.isFile() || file.length() == 0) {
			return false;
		}
		try {
			new JSONObject(FileUtil.readFile(file));
			return true;
		} catch (Exception e) {
			return checkBundleFile(file);
		}
	}

	public static boolean checkBundleFile(File file) {
		try {
			ZipFile zip = new ZipFile(file);
			boolean hasEntries = zip.size() > 0;
			zip.close();
			return hasEntries;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * listFiles returns null for a missing path or a non-directory, so both count as invalid, as
	 * does an empty directory.
	 */
	public static boolean checkBundleDirectory(String path) {
		File[] files = new File(path).listFiles();
		return files != null && files.length > 0;
	}
}
