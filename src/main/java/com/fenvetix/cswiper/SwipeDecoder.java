/*
 * Turns recorded samples back into a record. decode reduces each sample to +1, -1 or 0 around
 * THRESHOLD and measures the spacing of sign changes to rebuild F2F bits. It hands each run of
 * bits to frame, which checks the lead-in, the length and the XOR. The static getters then read
 * fields from the returned chars. Nothing is kept between calls, so every getter takes the record
 * again and copes with null.
 */
package com.fenvetix.cswiper;

import java.io.ByteArrayOutputStream;

/**
 * Decodes what SwipeRecorder captured (44.1 kHz mono 16-bit) from the reader: the F2F frame that
 * CommandBuilder describes, found from the level changes of samples beyond THRESHOLD, and gives the fields
 * of the record it carries (ASCII, fields joined by '|'):
 * v|major|minor|build (firmware version), b|volts (battery), k|KSN, w|status (working keys; 1 ok),
 * p|digits+code (PIN entry: the code after the digit count is D done, E timed out, other: ask again),
 * e|EPB|extra (encrypted PIN block), t (the reader's swipe timeout), and card records: format id
 * (FormatId), card number, KSN, cardholder name, expiry year, service code, discretionary code, track data,
 * track name, track 2 data, track 3 data, extra track data.
 * Absent fields are the literal "" (the callers compare with ==).
 */
final class SwipeDecoder {
	private static final int THRESHOLD = 1000;
	private static final int CELL = CommandBuilder.CELL;

	/** The record's characters, or null when no whole frame with a right check is found. */
	static char[] decode(short[] samples) {
		ByteArrayOutputStream bits = new ByteArrayOutputStream();
		int sign = 0;
		int lastEdge = 0;
		boolean half = false;
		for (int i = 0; i < samples.length; i++) {
			// Samples within plus or minus 1000 count as 0 and are skipped, so noise near zero
			// never makes an edge.
			int s = samples[i] > THRESHOLD ? 1 : samples[i] < -THRESHOLD ? -1 : 0;
			if (s == 0 || s == sign) {
				continue;
			}
			int interval = i - lastEdge;
			// With CELL 22, a gap of 6 to 16 samples is a half cell (a 1 has two, of 11 each) and
			// 17 to 32 is a whole cell, a 0. The second half of a pair writes the 1.
			if (sign != 0 && interval > CELL / 4 && interval <= CELL * 3 / 4) {
				if (half) {
					bits.write(1);
				}
				half = !half;
			} else if (sign != 0 && interval > CELL * 3 / 4 && interval < CELL * 3 / 2) {
				// a dangling half here was the end of a 1 read out of step
				half = false;
				bits.write(0);
			} else {
				// Any other gap, including the very first edge, ends a run: the bits so far are
				// tried as a frame and dropped if that fails.
				char[] record = frame(bits.toByteArray());
				if (record != null) {
					return record;
				}
				bits.reset();
				half = false;
			}
			sign = s;
			lastEdge = i;
		}
		// The run still open at the end of the samples gets one last try.
		return frame(bits.toByteArray());
	}

	private static char[] frame(byte[] bits) {
		int p = 0;
		while (p < bits.length && bits[p] == 1) {
			p++;
		}
		// At least 8 lead-in ones are needed, of the 40 sent, so a frame whose first few cells
		// were lost still decodes.
		if (p < 8 || p >= bits.length) {
			return null;
		}
		// Skips the 0 that ended the lead-in.
		p++;
		int length = readByte(bits, p);
		// The length byte, payload and XOR byte must all fit. Example: length 2 after a 40-one
		// lead-in needs 41 + 32 = 73 bits.
		if (length < 0 || p + (length + 2) * 8 > bits.length) {
			return null;
		}
		char[] record = new char[length];
		int lrc = 0;
		for (int i = 0; i < length; i++) {
			int b = readByte(bits, p + 8 * (i + 1));
			record[i] = (char) b;
			lrc ^= b;
		}
		return lrc == readByte(bits, p + 8 * (length + 1)) ? record : null;
	}

	private static int readByte(byte[] bits, int p) {
		if (p + 8 > bits.length) {
			return -1;
		}
		int b = 0;
		for (int i = 0; i < 8; i++) {
			// Bits are LSB first, as CommandBuilder sends them.
			b |= bits[p + i] << i;
		}
		return b;
	}

	/**
	 * Null maps to DECODE_SWIPE_FAIL and any record to DECODE_UNKNOWN_ERROR.
	 */
	static CSwiperController.DecodeResult getDecodeResult(char[] decoded) {
		return decoded == null ? CSwiperController.DecodeResult.DECODE_SWIPE_FAIL
				: CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
	}

	static boolean isTimeout(char[] decoded) {
		return decoded != null && decoded.length == 1 && decoded[0] == 't';
	}

	static String[] parseFirmwareVersion(char[] decoded) {
		String[] parts = fields(decoded);
		// split keeps trailing empty fields, and the returned array includes the leading v, so the
		// major version is at index 1. Otherwise an empty array is returned.
		return is(decoded, 'v') && parts.length >= 4 ? parts : new String[0];
	}

	static double parseBatteryVoltage(char[] decoded) {
		try {
			// Returns -1 when the record is not a battery one or its number fails to parse, which
			// includes an absent field.
			return is(decoded, 'b') ? Double.parseDouble(field(decoded, 1)) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String getKsn(char[] decoded) {
		// A k record gives field 1; anything else is tried as a card record, whose KSN is field 2.
		return is(decoded, 'k') ? field(decoded, 1) : card(decoded, 2);
	}

	static boolean isWorkingKeysResponse(char[] decoded) {
		return is(decoded, 'w');
	}

	static int getWorkingKeysStatus(char[] decoded) {
		// Only the text 1 counts as success; the record type is not checked here, so pair it with
		// isWorkingKeysResponse.
		return "1".equals(field(decoded, 1)) ? 1 : 0;
	}

	static boolean isPinResponse(char[] decoded) {
		return is(decoded, 'p');
	}

	static String getPinData(char[] decoded) {
		return field(decoded, 1);
	}

	static boolean isEpbResponse(char[] decoded) {
		return is(decoded, 'e');
	}

	static String getEpbData(char[] decoded) {
		return field(decoded, 1);
	}

	static String getEpbExtra(char[] decoded) {
		return field(decoded, 2);
	}

	static String getCardNumber(char[] decoded) {
		return card(decoded, 1);
	}

	static String getCardholderName(char[] decoded) {
		return card(decoded, 3);
	}

	static int getExpiryYear(char[] decoded) {
		return number(card(decoded, 4));
	}

	static int getServiceCode(char[] decoded) {
		return number(card(decoded, 5));
	}

	static int getDiscretionaryCode(char[] decoded) {
		return number(card(decoded, 6));
	}

	static String getTrackData(char[] decoded) {
		return card(decoded, 7);
	}

	static String getTrackName(char[] decoded) {
		return card(decoded, 8);
	}

	static String getTrack2Data(char[] decoded) {
		return card(decoded, 9);
	}

	static String getTrack3Data(char[] decoded) {
		return card(decoded, 10);
	}

	static String getTrackDataExtra(char[] decoded) {
		return card(decoded, 11);
	}

	private static boolean is(char[] decoded, char type) {
		return decoded != null && decoded.length > 0 && decoded[0] == type;
	}

	private static String[] fields(char[] decoded) {
		return decoded == null ? new String[0] : new String(decoded).split("\\|", -1);
	}

	private static String field(char[] decoded, int index) {
		String[] parts = fields(decoded);
		// An index out of range and an empty field both give the empty literal.
		return index < parts.length && parts[index].length() > 0 ? parts[index] : "";
	}

	private static String card(char[] decoded, int index) {
		if (decoded == null || decoded.length == 0) {
			return "";
		}
		for (FormatId format : FormatId.values()) {
			// Only a record whose first char equals a FormatId id is read as card data; any other
			// record gives the empty literal for every card field.
			if (format.id == decoded[0]) {
				return field(decoded, index);
			}
		}
		return "";
	}

	private static int number(String field) {
		try {
			// Absent fields come back as the empty literal itself, so the identity test catches
			// them. Text that is not an integer also gives 0.
			return field == "" ? 0 : Integer.parseInt(field);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
