/*
 * Stand-in of the card-reader driver library (cn.com.fmsh): the reader device behind the audio jack.
 * No audio: it answers the commands the app sends, from the serial number and the card it holds.
 *   E1 06 02            -> serial (8 bytes) 90 00
 *   E1 06 03            -> 90 00
 *   E1 03 02 ..         -> 90 00 (cancel)
 *   E1 02 code 03 09 option factor(8 bytes), sent with sendThenRecv mode 0, then sendThenRecv(null, 1, timeout)
 *                       -> waits for the card (put in with swipe) and answers
 *                          PAN (first 6 and last 4 digits, BCD, 5 bytes), expiry YYMM (BCD, 2 bytes),
 *                          track 1 length, track 2 length, track 1, track 2, 90 00
 * Other commands answer 6D 00; no card within the timeout answers 6A 82. getLastError: 0 ok, -1 not powered
 * or bad command, -2 given up. powerOn answers -1 when no reader is plugged in.
 */
package cn.com.fmsh.cube.base;

import android.content.Context;

import cn.com.fmsh.FM_Exception;
import cn.com.fmsh.util.FM_Bytes;

public class DeviceControl {
	/** The reader's serial number (hex, 16 digits); null when no reader is plugged in. */
	public String serial;
	private String[] card;
	private boolean powered;
	private boolean givenUp;
	private boolean swipeArmed;
	private int lastError;

	/** Puts a card in the reader: PAN, expiry YYMM, track 1, track 2; it is read at the next swipe wait. */
	public synchronized void swipe(String pan, String expiry, String track1, String track2) {
		card = new String[] {pan, expiry, track1, track2};
		notifyAll();
	}

	public synchronized int powerOn(int sampleRate, int symbolRate, int encodeMode, int decodeMode, int streamType,
			Context context, int driverOption, int driverFlags) {
		if (serial == null) {
			return -1;
		}
		powered = true;
		givenUp = false;
		return 0;
	}

	public synchronized void powerOff(boolean force) throws FM_Exception {
		powered = false;
		swipeArmed = false;
	}

	public synchronized byte[] sendCommand(byte[] command, int timeoutMs) throws FM_Exception {
		if (!powered || serial == null) {
			return null;
		}
		if (is(command, 0xE1, 0x06, 0x02)) {
			return FM_Bytes.a(FM_Bytes.a(serial), new byte[] {(byte) 0x90, 0x00});
		}
		if (is(command, 0xE1, 0x06, 0x03) || is(command, 0xE1, 0x03, 0x02)) {
			swipeArmed = false;
			return new byte[] {(byte) 0x90, 0x00};
		}
		return new byte[] {0x6D, 0x00};
	}

	public synchronized byte[] sendThenRecv(byte[] command, int mode, int timeout) throws FM_Exception {
		lastError = 0;
		if (!powered || serial == null) {
			lastError = -1;
			return null;
		}
		if (mode == 0) {
			swipeArmed = command != null && command.length == 14 && is(command, 0xE1, 0x02);
			lastError = swipeArmed ? 0 : -1;
			return null;
		}
		long end = System.currentTimeMillis() + timeout;
		while (card == null && !givenUp) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return new byte[] {0x6A, (byte) 0x82};
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				givenUp = true;
			}
		}
		if (givenUp) {
			lastError = -2;
			return null;
		}
		String[] read = card;
		card = null;
		if (!swipeArmed) {
			return new byte[] {0x6D, 0x00};
		}
		swipeArmed = false;
		byte[] t1 = read[2].getBytes();
		byte[] t2 = read[3].getBytes();
		String pan = read[0];
		byte[] head = FM_Bytes.a(pan.substring(0, 6) + pan.substring(pan.length() - 4) + read[1]);
		byte[] reply = FM_Bytes.a(head, new byte[] {(byte) t1.length, (byte) t2.length});
		reply = FM_Bytes.a(FM_Bytes.a(reply, t1), t2);
		return FM_Bytes.a(reply, new byte[] {(byte) 0x90, 0x00});
	}

	public synchronized int getLastError() {
		return lastError;
	}

	public synchronized void giveUp() throws FM_Exception {
		givenUp = true;
		notifyAll();
	}

	private static boolean is(byte[] command, int... head) {
		if (command == null || command.length < head.length) {
			return false;
		}
		for (int i = 0; i < head.length; i++) {
			if ((command[i] & 0xff) != head[i]) {
				return false;
			}
		}
		return true;
	}
}
