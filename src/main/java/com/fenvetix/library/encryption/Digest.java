/*
 * Computes MD5 digests as lower-case hex, either of a string's UTF-8 bytes or of a file's content.
 * Both methods return "" instead of throwing on any failure, so a caller sees no exception when
 * reading or hashing fails.
 */
package com.fenvetix.library.encryption;

import com.fenvetix.library.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex: of a text (gesture passwords) and of a file (config versions).
 */
public class Digest {

	public static String digest(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The MD5 of the file's bytes, or "" when the file can't be read.
	 */
	public static String digestFile(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Reads in 8 KB blocks, so memory use doesn't grow with the file's size.
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			return "";
		} finally {
			FileUtil.closeQuietly(in);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns a negative byte into the range 0 to 255 so that %02x always gives two
			// digits: byte -1 becomes "ff" and 10 becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
