/*
 * Turns a command into the PCM bytes the phone plays. letter and flags pick the payload text, and
 * the working-keys variant appends key data. encode wraps the payload in the frame, and cell draws
 * each bit. One level flag, passed as a one-element array so cell can flip it, runs across all
 * cells of a frame.
 */
package com.fenvetix.cswiper;

import java.io.ByteArrayOutputStream;

/**
 * Builds the commands played to the reader: 44.1 kHz stereo 8-bit PCM, both channels alike (88200 bytes a
 * second), levels 0x20 and 0xE0. The signal is the one SwipeDecoder reads: F2F with a cell of CELL samples,
 * a level change at every cell start and one more in the middle of a 1, so a run of 1s is a 2004.5 Hz
 * square wave, inside the recorder's 1950-2050 Hz band-pass.
 * Frame: 40 ones (lead-in), a 0 (start), the length byte, the payload, the XOR of the payload (each byte
 * LSB first), 8 zeros.
 * Command payload (ASCII): the command letter (V firmware version, B battery voltage, K KSN, S swipe,
 * W swipe with working keys, P PIN entry) and a flags digit (1 encrypted, + 2 secure mode); working keys
 * add the key index, '|', key names A joined by ',', '|', key names B joined by ','.
 */
final class CommandBuilder {
	/**
	 * Also read by SwipeDecoder, so both sides agree on the cell width in samples.
	 */
	static final int CELL = 22;

	static byte[] buildCommand(CommandType type, boolean encrypted, boolean secureMode) {
		return encode(letter(type) + flags(encrypted, secureMode));
	}

	static byte[] buildWorkingKeysCommand(CommandType type, boolean secureMode, int keyIndex, String[] keyNamesA,
			String[] keyNamesB) {
		// Working-keys commands always set the encrypted flag. Example: index 3, names {a,b} and
		// {c}, secure mode gives W33|a,b|c.
		return encode(letter(type) + flags(true, secureMode) + keyIndex + "|" + join(keyNamesA) + "|" + join(keyNamesB));
	}

	private static String letter(CommandType type) {
		switch (type) {
		case GET_FIRMWARE_VERSION:
			return "V";
		case GET_BATTERY_VOLTAGE:
			return "B";
		case ENABLE_SWIPE:
		case ENABLE_SWIPE_WITH_PIN:
			return "S";
		case ENABLE_SWIPE_WITH_WK:
			return "W";
		case PIN_ENTRY:
			return "P";
		default:
			// The default covers GET_KSN, GET_KSN_BLOCKED and GET_KSN_BY_COMMAND.
			return "K";
		}
	}

	private static int flags(boolean encrypted, boolean secureMode) {
		// Example: encrypted and not secure gives 1, both give 3, so buildCommand(GET_KSN, true,
		// false) plays K1.
		return (encrypted ? 1 : 0) + (secureMode ? 2 : 0);
	}

	private static String join(String[] names) {
		StringBuilder sb = new StringBuilder();
		// A null array joins to the empty string.
		for (int i = 0; names != null && i < names.length; i++) {
			sb.append(i > 0 ? "," : "").append(names[i]);
		}
		return sb.toString();
	}

	private static byte[] encode(String payload) {
		byte[] data = payload.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean[] high = {true};
		for (int i = 0; i < 40; i++) {
			cell(out, high, true);
		}
		cell(out, high, false);
		int lrc = 0;
		byte[] frame = new byte[data.length + 2];
		// Only the low 8 bits of the length are kept, so a payload must stay under 256 bytes to be
		// read back.
		frame[0] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			frame[i + 1] = data[i];
			lrc ^= data[i];
		}
		frame[frame.length - 1] = (byte) lrc;
		for (byte b : frame) {
			for (int i = 0; i < 8; i++) {
				cell(out, high, ((b >> i) & 1) != 0);
			}
		}
		for (int i = 0; i < 8; i++) {
			cell(out, high, false);
		}
		// Example: K1 gives a 4-byte frame, so 40 + 1 + 32 + 8 = 81 cells, which is 1782 samples
		// or 3564 bytes.
		return out.toByteArray();
	}

	private static void cell(ByteArrayOutputStream out, boolean[] high, boolean one) {
		for (int i = 0; i < CELL; i++) {
			// A 1 flips again at sample 11, giving two half cells of 11 samples each.
			if (i == 0 || (one && i == CELL / 2)) {
				high[0] = !high[0];
			}
			int level = high[0] ? 0xE0 : 0x20;
			// Each level is written twice, once per stereo channel.
			out.write(level);
			out.write(level);
		}
	}
}
