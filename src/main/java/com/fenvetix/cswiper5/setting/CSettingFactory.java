/*
 * getDefaultSetting pairs the default audio numbers with a new Instruct, so every setting has its
 * own parser state. Instruct maps codes both ways through the CODES table. It checks incoming
 * frames in a fixed order: framing, length, XOR, then direction. It keeps the KSN and the ten card
 * fields from the last good ID or DATA reply for the getters.
 */
package com.fenvetix.cswiper5.setting;

import com.fenvetix.cswiper5.IInstruct;

public final class CSettingFactory {
	/** 44.1 kHz, 10 samples a bit (4410 bit/s), silence below 4000. */
	public static CSetting getDefaultSetting() {
		return new CSetting(44100, 10, 4000, new Instruct());
	}

	/** The reader protocol that IInstruct describes. */
	static final class Instruct implements IInstruct {
		/**
		 * Indexed by code byte; the 0x30 slots cover codes up to 0x2F, and unused slots stay null.
		 */
		private static final CMD[] CODES = new CMD[0x30];
		private ERROR lastError = ERROR.ERROR_UNKNOW;
		private String ksn;
		private String[] card;

		static {
			CODES[0x10] = CMD.CMD_TO_ID;
			CODES[0x11] = CMD.CMD_TO_CARD;
			CODES[0x12] = CMD.CMD_TO_DATA;
			CODES[0x13] = CMD.CMD_TO_FINISH;
			CODES[0x20] = CMD.CMD_FROM_ID;
			CODES[0x21] = CMD.CMD_FROM_CARD;
			CODES[0x22] = CMD.CMD_FROM_DATA;
			CODES[0x2E] = CMD.CMD_FROM_ABNORMAL;
			CODES[0x2F] = CMD.CMD_FROM_TIMEOUT;
		}

		public byte[] buildCommand(CMD cmd) {
			int code = 0;
			// Linear search; a CMD with no code, such as CMD_MAX, runs past the table and throws
			// ArrayIndexOutOfBoundsException.
			while (CODES[code] != cmd) {
				code++;
			}
			// The payload is empty, so the check byte is the code itself: CMD_TO_ID gives 02 10 00
			// 00 10 03.
			return new byte[] {0x02, (byte) code, 0, 0, (byte) code, 0x03};
		}

		public CMD parseResponse(byte[] frame) {
			if (frame == null || frame.length < 6 || frame[0] != 0x02 || frame[frame.length - 1] != 0x03) {
				lastError = ERROR.ERROR_UNKNOW;
				return CMD.CMD_MAX;
			}
			int length = (frame[2] & 0xff) << 8 | (frame[3] & 0xff);
			if (length != frame.length - 6) {
				lastError = ERROR.ERROR_DATA;
				return CMD.CMD_MAX;
			}
			int check = 0;
			// XOR over the code, both length bytes and the payload. Example: a 3-byte ID payload
			// makes a 9-byte frame with length 00 03.
			for (int i = 1; i < frame.length - 2; i++) {
				check ^= frame[i];
			}
			if ((byte) check != frame[frame.length - 2]) {
				lastError = ERROR.ERROR_CHECK;
				return CMD.CMD_MAX;
			}
			int code = frame[1] & 0xff;
			CMD cmd = code < CODES.length ? CODES[code] : null;
			// Codes below 0x20 are phone-to-reader commands and are refused as replies.
			if (cmd == null || code < 0x20) {
				lastError = ERROR.ERROR_CMD;
				return CMD.CMD_MAX;
			}
			String payload = new String(frame, 4, length);
			if (cmd == CMD.CMD_FROM_ID) {
				ksn = payload;
			} else if (cmd == CMD.CMD_FROM_DATA) {
				String[] fields = payload.split("\\|", -1);
				// split with -1 keeps empty fields, so exactly ten are required, blank ones
				// included.
				if (fields.length != 10) {
					lastError = ERROR.ERROR_DATA;
					return CMD.CMD_MAX;
				}
				card = fields;
				ksn = fields[1];
			}
			return cmd;
		}

		public ERROR getLastError() {
			return lastError;
		}

		public String getKsn() {
			return ksn;
		}

		public String getMaskedPan() {
			// The other card getters index card directly and parseInt the lengths, so call them
			// only after this returns non-null.
			return card == null || card[7].length() == 0 ? null : card[7];
		}

		public String getFormatId() {
			return card[0];
		}

		public String getEncryptedTracks() {
			return card[2];
		}

		public int getTrack1Length() {
			return Integer.parseInt(card[3]);
		}

		public int getTrack2Length() {
			return Integer.parseInt(card[4]);
		}

		public int getTrack3Length() {
			return Integer.parseInt(card[5]);
		}

		public String getRandomNumber() {
			return card[6];
		}

		public String getExpiryDate() {
			return card[8];
		}

		public String getCardHolderName() {
			return card[9];
		}
	}
}
