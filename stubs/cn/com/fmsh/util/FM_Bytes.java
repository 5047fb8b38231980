/*
 * Stand-in of the card-reader driver library (cn.com.fmsh): its byte helpers, under the single-letter
 * names the app calls.
 */
package cn.com.fmsh.util;

public final class FM_Bytes {
	/** True when the reply ends with the status 90 00. */
	public static boolean b(byte[] reply) {
		return reply != null && reply.length >= 2 && reply[reply.length - 2] == (byte) 0x90 && reply[reply.length - 1] == 0x00;
	}

	/** Upper-case hex of the bytes. */
	public static String a(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** The two arrays one after the other. */
	public static byte[] a(byte[] first, byte[] second) {
		byte[] all = new byte[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/** Bytes of a hex string. */
	public static byte[] a(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** The first length bytes. */
	public static byte[] a(byte[] bytes, int length) {
		byte[] head = new byte[length];
		System.arraycopy(bytes, 0, head, 0, length);
		return head;
	}
}
