/*
 * Turns what the app writes to the shadowed AudioTrack into frames and answers them through the
 * shadowed AudioRecord. onAudioDataWritten decodes each written buffer into bytes, keeps a frame's
 * command code in heard, and for codes 0x10 and 0x11 calls send. send encodes the reply frame as
 * PCM samples in toSend. readInShortArray drains those samples on the recording thread. toSend is
 * guarded by this object's monitor, and heard by its own lock. install must run before the app
 * writes or records, and remove must run afterwards so that later tests do not see this listener.
 */
package com.fenvetix.cswiper5;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Test helper, a stand-in of a family C card reader on the audio jack: hears the phone's commands in what
 * the app writes to the shadowed AudioTrack and answers through the shadowed AudioRecord, from the KSN
 * and the card it holds (signal and frames as CSetting and IInstruct describe them). Its "encrypted"
 * tracks are the plain tracks in hex.
 */
class ReaderStandIn implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource,
		ShadowAudioRecord.AudioRecordSourceProvider {
	/**
	 * One bit lasts 10 samples, so a byte with its start and stop bits takes 10 bits, which is 100
	 * samples.
	 */
	private static final int SAMPLES_PER_BIT = 10;
	String ksn = "FFFF9876543210E00001";
	/** PAN, expiry YYMM, cardholder, track 1, track 2; null while no card is swiped. */
	volatile String[] card;
	final List<Integer> heard = new ArrayList<Integer>();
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

	@Override
	public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
		return this;
	}

	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int samples = pcm.length / 2;
		for (int i = 0; i < samples; i++) {
			// A byte begins at the first negative sample, its start bit; non-negative samples
			// between bytes are skipped one by one.
			if (sample(pcm, i) >= 0) continue;
			int value = 0;
			for (int bit = 0; bit < 8; bit++) {
				// Data bits are read least significant first, in the middle of each bit. Bit 0 is
				// read at i + 1·10 + 5 = i + 15 and bit 7 at i + 85. Only a positive sample counts
				// as 1.
				if (sample(pcm, i + (bit + 1) * SAMPLES_PER_BIT + SAMPLES_PER_BIT / 2) > 0) value |= 1 << bit;
			}
			frame.write(value);
			// 99 here plus the loop's i++ steps past the whole 100-sample byte, stop bit included.
			i += 10 * SAMPLES_PER_BIT - 1;
		}
		byte[] f = frame.toByteArray();
		// The shortest valid frame is 6 bytes, as send builds for an empty payload: 0x02, code,
		// two length bytes, check, 0x03. Anything shorter, or not starting with 0x02, is ignored
		// unheard. The check byte and trailer are not verified.
		if (f.length < 6 || f[0] != 0x02) return;
		int code = f[1] & 0xff;
		synchronized (heard) {
			heard.add(code);
		}
		// 0x10 is answered with the KSN in a 0x20 frame. 0x11 is answered only while a card is
		// set, with an empty 0x21 frame followed by the 0x22 data frame.
		if (code == 0x10) {
			send(0x20, ksn);
		} else if (code == 0x11 && card != null) {
			// card is read once into c so that all fields come from the same card even if another
			// thread replaces or clears it meanwhile.
			String[] c = card;
			String tracks = hex(c[3]) + hex(c[4]);
			// Only the first 6 and last 4 PAN digits are kept, so a 16-digit PAN gives 6 digits, 6
			// stars and 4 digits.
			String masked = c[0].substring(0, 6) + "******" + c[0].substring(c[0].length() - 4);
			// ORing in bit 28 makes toHexString always yield 8 hex digits, also for small or
			// negative random values.
			String random = Integer.toHexString(new Random().nextInt() | 0x10000000).toUpperCase();
			send(0x21, "");
			send(0x22, "01|" + ksn + "|" + tracks + "|" + c[3].length() + "|" + c[4].length() + "|0|" + random + "|"
					+ masked + "|" + c[1] + "|" + c[2]);
		}
	}

	List<Integer> heard() {
		synchronized (heard) {
			return new ArrayList<Integer>(heard);
		}
	}

	private static int sample(byte[] pcm, int i) {
		// Samples are 16-bit little-endian. An index past the buffer reads as 0, so a byte cut off
		// at the end of the buffer decodes its missing bits as 0.
		return 2 * i + 1 < pcm.length ? (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8) : 0;
	}

	private static String hex(String s) {
		StringBuilder sb = new StringBuilder();
		// Each byte of the string in the default charset becomes two uppercase hex digits, so "AB"
		// gives "4142".
		for (byte b : s.getBytes()) sb.append(String.format("%02X", b));
		return sb.toString();
	}

	private synchronized void send(int code, String payload) {
		byte[] p = payload.getBytes();
		byte[] f = new byte[p.length + 6];
		f[0] = 0x02;
		f[1] = (byte) code;
		// The payload length is stored big-endian in two bytes, so payloads longer than 65535
		// bytes wrap.
		f[2] = (byte) (p.length >> 8);
		f[3] = (byte) p.length;
		System.arraycopy(p, 0, f, 4, p.length);
		int check = 0;
		// The check is the XOR of the code, the length and the payload bytes, without the leading
		// 0x02, the check itself or the trailing 0x03.
		for (int i = 1; i < f.length - 2; i++) check ^= f[i];
		f[f.length - 2] = (byte) check;
		f[f.length - 1] = 0x03;
		// 20 bits, or 200 samples, of silence around the frame separate it from neighbouring
		// frames.
		level(0, 20);
		for (byte b : f) {
			// Each byte goes out as a negative start bit, 8 data bits least significant first at
			// ±12000, and a positive stop bit. This mirrors what onAudioDataWritten decodes.
			level(-12000, 1);
			for (int i = 0; i < 8; i++) level(((b >> i) & 1) != 0 ? 12000 : -12000, 1);
			level(12000, 1);
		}
		level(0, 20);
	}

	private void level(int sample, int bits) {
		for (int i = 0; i < bits * SAMPLES_PER_BIT; i++) toSend.add((short) sample);
	}

	@Override
	public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
		synchronized (this) {
			if (!toSend.isEmpty()) {
				// When samples are queued the whole request is filled. If the queue runs out part
				// way, the rest is zero-padded, so it always reports size samples read.
				for (int i = 0; i < size; i++) buffer[offset + i] = toSend.isEmpty() ? 0 : toSend.poll();
				return size;
			}
		}
		try {
			// With nothing queued the call pauses 5 ms and returns silence, so the app's recording
			// loop does not spin.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (int i = 0; i < size; i++) buffer[offset + i] = 0;
		return size;
	}
}
