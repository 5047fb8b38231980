/*
 * File helpers built on java.io for copying an asset out, unpacking a zip, reading a file whole,
 * deleting trees and closing streams without errors. copyAssetFile and unzip write through
 * writeStream, which creates the parent directories and overwrites the target. Every stream opened
 * here is closed in a finally block.
 */
package com.fenvetix.library.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

	/**
	 * Copies a file of the APK's assets to target, creating its directory; false when it can't.
	 */
	public static boolean copyAssetFile(Context context, String assetPath, String target) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			// Only an IOException becomes false; other exceptions reach the caller.
			writeStream(in, new File(target));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Unpacks the zip into targetDir; an empty targetDir means the zip's own directory.
	 */
	public static boolean unzip(String zipPath, String targetDir) throws IOException {
		File zip = new File(zipPath);
		// Without a targetDir, the entries are written next to the zip file.
		File dir = StringUtil.isEmpty(targetDir) ? zip.getParentFile() : new File(targetDir);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// An entry whose canonical path leaves dir, such as "../x", throws an IOException;
				// entries unpacked before it stay on disk.
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// writeStream stops at the end of the current entry because ZipInputStream's
					// read ends at each entry's end.
					writeStream(in, out);
				}
			}
		} finally {
			closeQuietly(in);
		}
		// Either returns true or throws; it never returns false.
		return true;
	}

	public static String readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	/**
	 * The file's text (UTF-8).
	 */
	public static String readFile(File file) throws IOException {
		return new String(readBytes(file), "UTF-8");
	}

	public static byte[] readBytes(File file) throws IOException {
		// Loads the whole file into memory, so it suits small files only.
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Deletes the file, or the directory with all it holds.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			// Failures on single children are ignored; success is judged by whether the directory
			// is gone afterwards.
			deleteDirectory(file);
			return !file.exists();
		}
		return file.delete();
	}

	public static void deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else {
					child.delete();
				}
			}
		}
		dir.delete();
	}

	public static void closeQuietly(Closeable closeable) {
		// Accepts null and drops any IOException from close, so it can be called from finally
		// blocks.
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}

	private static void writeStream(InputStream in, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// An existing file is truncated and overwritten.
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
