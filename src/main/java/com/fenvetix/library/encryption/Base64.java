/*
 * Decodes base64 bytes with Android's DEFAULT flags; malformed input throws
 * IllegalArgumentException.
 */
package com.fenvetix.library.encryption;

public class Base64 {

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
