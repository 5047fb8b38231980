package com.fenvetix.cswiper;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Test helper, a stand-in of a family A card reader on the audio jack: hears each command in what the app
 * writes to the shadowed AudioTrack (F2F frames as CommandBuilder describes, left channel) and answers
 * through the shadowed AudioRecord with records as SwipeDecoder describes, from the firmware version,
 * battery, KSN and card it holds; the PIN block is the plain ISO format 0 block of its PIN and the card.
 * Its input runs at twice real time (882 samples each 10 ms).
 */
class ReaderStandIn implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource,
		ShadowAudioRecord.AudioRecordSourceProvider {
	/**
	 * Samples per bit cell. The decoder's threshold is 22*3/4 = 16 samples, so a run longer than
	 * 16 is a full cell (0) and a shorter run is half a cell.
	 */
	private static final int CELL = 22;
	/**
	 * The answer to "V", sent as it stands; null keeps the reader silent.
	 */
	String firmware = "v|2|1|7";
	String battery = "3.85";
	String ksn = "FFFF9876543210E00001";
	/** PAN, cardholder, expiry year, service code, discretionary code, tracks 1, 2 and 3; null: no swipe. */
	volatile String[] card = {"6225881234567890", "ZHANG/SAN", "25", "101", "0", "B6225881234567890^ZHANG/SAN^2512101",
			"6225881234567890=2512101", "996225881234567890=1561560500050006001"};
	String pin = "1234";
	boolean keysValid = true;
	/** Milliseconds of 2 kHz tone the reader keeps on after its working-keys answer (the card follows at once). */
	int keysAnswerTail;
	/**
	 * The PIN block built for the last "P" command, for the test to compare.
	 */
	String epbSent;
	private final List<String> heard = new ArrayList<String>();
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private final LinkedList<Short> toSend = new LinkedList<Short>();

	ReaderStandIn install() {
		ShadowAudioTrack.addAudioDataListener(this);
		ShadowAudioRecord.setSourceProvider(this);
		return this;
	}

	void remove() {
		ShadowAudioTrack.removeAudioDataListener(this);
		ShadowAudioRecord.clearSource();
	}

	List<String> heard() {
		synchronized (heard) {
			return new ArrayList<String>(heard);
		}
	}

	@Override
	public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
		return this;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		// Keeps every second byte, the left channel per the class comment.
		for (int i = 0; i < pcm.length; i += 2) written.write(pcm[i]);
		String command = command(written.toByteArray());
		if (command == null) return;
		// The buffer is cleared only after a whole frame decodes, so a frame split over several
		// writes still decodes.
		written.reset();
		synchronized (heard) {
			heard.add(command);
		}
		// 100 ms of silence before any answer.
		silence(100);
		char c = command.charAt(0);
		// Reads the volatile card once, so a test changing it meanwhile can't split one answer
		// between two cards.
		String[] k = card;
		if (c == 'V' && firmware != null) send(firmware);
		else if (c == 'B') send("b|" + battery);
		else if (c == 'K') send("k|" + ksn);
		else if (c == 'W') {
			send(keysValid ? "w|1" : "w|0");
			tone(keysAnswerTail);
		}
		// && binds tighter than ||: the card follows any "S", and follows "W" only when the keys
		// are valid. The else-if means a "P" answer is never combined with a card.
		if ((c == 'S' || c == 'W' && keysValid) && k != null) {
			// After the tone tail the card comes 5 ms later; otherwise it comes after 400 ms of
			// silence.
			silence(keysAnswerTail > 0 ? 5 : 400);
			// Fields in order: PAN, KSN, name, expiry year, service code, discretionary code,
			// track 1, an empty field, track 2, track 3.
			send("9|" + k[0] + "|" + ksn + "|" + k[1] + "|" + k[2] + "|" + k[3] + "|" + k[4] + "|" + k[5] + "||" + k[6] + "|" + k[7] + "|");
		} else if (c == 'P') {
			send("p|" + pin.length() + "D");
			silence(400);
			// PIN "1234" gives "041234" followed by ten F's, which makes the 16 digits
			// "041234FFFFFFFFFF".
			String block = "0" + pin.length() + pin + "FFFFFFFFFFFFFFFF".substring(pin.length() + 2);
			// The 12 PAN digits before the check digit. For 6225881234567890 that is
			// "588123456789", padded to "0000588123456789".
			String pan = "0000" + k[0].substring(k[0].length() - 13, k[0].length() - 1);
			// The XOR of the two worked values above is 04126C7EDCBA9876, printed as 16 upper-case
			// hex digits.
			epbSent = String.format("%016X", Long.parseUnsignedLong(block, 16) ^ Long.parseLong(pan, 16));
			send("e|" + epbSent + "|" + ksn);
		}
	}

	/** The command's payload once a whole frame with a right check is in the samples heard. */
	private static String command(byte[] left) {
		// F2F decoding. Each change across the 8-bit midpoint 0x80 ends a run. A long run adds a
		// 0; two short runs in a row add one 1, and half marks that the first of them has been
		// seen.
		List<Integer> bits = new ArrayList<Integer>();
		int run = 0;
		boolean half = false;
		for (int i = 1; i < left.length; i++) {
			run++;
			if ((left[i] & 0xff) >= 0x80 == (left[i - 1] & 0xff) >= 0x80) continue;
			if (run > CELL * 3 / 4) bits.add(0);
			else if (half) bits.add(1);
			half = run <= CELL * 3 / 4 && !half;
			run = 0;
		}
		int p = 0;
		while (p < bits.size() && bits.get(p) == 1) p++;
		int length = value(bits, p + 1);
		// Returns null until the length byte and the check byte after the payload are both
		// complete.
		if (length < 0 || value(bits, p + 1 + 8 * (length + 1)) < 0) return null;
		StringBuilder sb = new StringBuilder();
		int lrc = 0;
		for (int i = 0; i < length; i++) {
			int b = value(bits, p + 1 + 8 * (i + 1));
			sb.append((char) b);
			lrc ^= b;
		}
		// The XOR of the payload bytes must equal the trailing check byte; otherwise null is
		// returned and more samples are awaited.
		return lrc == value(bits, p + 1 + 8 * (length + 1)) ? sb.toString() : null;
	}

	private static int value(List<Integer> bits, int p) {
		// Reads 8 bits, least significant first; gives -1 when fewer than 8 remain.
		if (p + 8 > bits.size()) return -1;
		int b = 0;
		for (int i = 0; i < 8; i++) b |= bits.get(p + i) << i;
		return b;
	}

	/** One record as an F2F frame: 40 ones, a 0, length, payload, XOR, 8 zeros; cell 22 samples, level 10000. */
	private void send(String record) {
		// Frame layout worked through for "w|1": 3 bytes give a 5-byte frame, so 40 + 1 + 40 + 8 =
		// 89 bits, or 89 * 22 = 1958 samples.
		List<Integer> bits = new ArrayList<Integer>();
		for (int i = 0; i < 40; i++) bits.add(1);
		bits.add(0);
		byte[] data = record.getBytes();
		int lrc = 0;
		byte[] frame = new byte[data.length + 2];
		frame[0] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			frame[i + 1] = data[i];
			// XOR of signed bytes keeps the same low 8 bits, which is all the (byte) cast keeps.
			lrc ^= data[i];
		}
		frame[frame.length - 1] = (byte) lrc;
		for (byte b : frame) for (int i = 0; i < 8; i++) bits.add((b >> i) & 1);
		for (int i = 0; i < 8; i++) bits.add(0);
		short level = 10000;
		for (int bit : bits) {
			for (int i = 0; i < CELL; i++) {
				// The level flips at the start of every cell, and again mid-cell for a 1, so a 0
				// is one 22-sample run and a 1 is two 11-sample runs.
				if (i == 0 || (bit == 1 && i == CELL / 2)) level = (short) -level;
				toSend.add(level);
			}
		}
		silence(5);
	}

	private void tone(int ms) {
		// At 44 samples per millisecond, flipping every 11 samples gives a 22-sample period, which
		// is 2 kHz.
		for (int i = 0; i < ms * 44; i++) toSend.add((short) ((i / 11) % 2 == 0 ? 10000 : -10000));
	}

	private void silence(int ms) {
		for (int i = 0; i < ms * 44; i++) toSend.add((short) 0);
	}

	@Override
	public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			for (int i = 0; i < size; i++) buffer[offset + i] = toSend.isEmpty() ? 0 : toSend.poll();
		}
		return size;
	}
}
