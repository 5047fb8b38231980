/*
 * Adds bytes as unsigned values and truncates the total, so the result only depends on the sum
 * modulo 256; a len past buf.length throws ArrayIndexOutOfBoundsException.
 */
package com.newland.mobjack.inner;

/** Checksum of a reader frame: the low byte of the sum of its first len bytes. */
final class Checksum {
	static byte calculate(byte[] buf, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			// The mask makes a byte of -1 count as 255; with bytes 0xFF and 0x02 the sum is 257
			// and the checksum is 1.
			sum += buf[i] & 0xff;
		}
		return (byte) (sum & 0xff);
	}
}
