/*
 * Captures every AudioTrack write through a Robolectric listener, reduces each left-channel sample
 * to a high or low level, and decodes the runs of levels back into framed commands. playOnce waits
 * for the first two writes, sends the command, then polls for a later write whose length is not
 * 40000. On the default model the test checks the tone write, the 40000-byte carrier write and two
 * UART passes of the command. After the model becomes ZTE U887 it expects two FSK passes instead.
 * The decoders share a one-element position array, so each read resumes where the previous one
 * stopped.
 */
package com.newland.mobjack.inner;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Plays commands through PlaybackHost and listens to the shadowed AudioTrack as a reader would: the left
 * channel of 48 kHz 8-bit stereo, high or low, decoded back into frames (A5 len data sum 5A).
 */
@RunWith(RobolectricTestRunner.class)
public class TonePlayerTest {
	/**
	 * Guarded by its own monitor because the test thread polls it while the listener adds writes.
	 */
	private final List<byte[]> writes = new ArrayList<byte[]>();
	private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		@Override
		public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			synchronized (writes) {
				writes.add(data);
			}
		}
	};

	@After
	public void tearDown() {
		// ShadowAudioTrack holds listeners through static methods, so without this the recorder
		// would keep collecting writes after this test.
		ShadowAudioTrack.removeAudioDataListener(recorder);
	}

	// One test, because the player's per-model head and tail modes are static and never reset:
	// the plain model (UART head passes) first, then a model with the FSK ("pwrdown") tail passes.
	@Test
	public void playsWakeToneCarrierAndBothEncodingsOfACommand() throws Exception {
		ShadowAudioTrack.addAudioDataListener(recorder);
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume 4 before playing. playOnce asserts that the stream is at maximum while the host
		// runs, and the next check expects 4 again once it has stopped.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		byte[] command = {(byte) 0xE1, 0x06, 0x02, 0x11};

		byte[] played = playOnce(context, command);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		byte[] tone = writes.get(0);
		// 57200 bytes is 28600 stereo frames. The first 24000 are tone, and the two UART passes
		// start after them.
		assertEquals(57200, tone.length);
		boolean[] lv = levels(tone);
		// Checks the tone from frame 20 up to 10 frames before frame 24000, away from its two
		// ends.
		assertSteadyTone(lv, 2 * 10, 24000 - 10);
		int[] pos = {24000};
		// The tone write also carries a frame, sent twice, and both passes must decode to the same
		// two bytes.
		assertArrayEquals(new byte[] {0x3d, 0x00}, readUart(lv, pos));
		assertArrayEquals(new byte[] {0x3d, 0x00}, readUart(lv, pos));
		byte[] carrier = writes.get(1);
		// 40000 bytes is 20000 frames of runs of 10, which is about 0.42 s of 2400 Hz.
		assertEquals(40000, carrier.length);
		assertSteadyTone(levels(carrier), 5, 20000 - 5);
		// The command is decoded from the start of its own write, so the position goes back to 0.
		pos[0] = 0;
		lv = levels(played);
		assertArrayEquals(command, readUart(lv, pos));
		assertArrayEquals(command, readUart(lv, pos));

		ShadowBuild.setModel("ZTE U887");
		// Cleared so that waitForWrites(2) and subList(2, …) in playOnce count only the second
		// host's writes.
		writes.clear();
		played = playOnce(context, command);
		pos[0] = 0;
		lv = levels(played);
		assertArrayEquals(command, readFsk(lv, pos));
		assertArrayEquals(command, readFsk(lv, pos));
	}

	/** Starts a host, sends the command after the wake tone, returns the write that carried it. */
	private byte[] playOnce(Context context, byte[] command) throws Exception {
		PlaybackHost host = new PlaybackHost(context);
		host.start();
		waitForWrites(2);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.send(command);
		byte[] found = null;
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s. Any write after the first two whose length is not the carrier's
		// 40000 counts, and the last one seen wins.
		while (found == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			synchronized (writes) {
				for (byte[] w : writes.subList(2, writes.size())) {
					if (w.length != 40000) found = w;
				}
			}
		}
		// Stopped before the assertions so that a failing check does not leave the host running.
		host.stop();
		assertNull(host.getLastError());
		assertTrue("command not played", found != null);
		return found;
	}

	/**
	 * Returns once at least n writes have been captured, polling every 5 ms, and fails after 5 s.
	 */
	private void waitForWrites(int n) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			synchronized (writes) {
				if (writes.size() >= n) return;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("nothing played");
	}

	private static boolean[] levels(byte[] pcm) {
		boolean[] lv = new boolean[pcm.length / 2];
		// Only even bytes are read because interleaved stereo puts the left sample first. 8-bit
		// PCM is unsigned, so 0xC0 is high and 0x7F is low.
		for (int i = 0; i < lv.length; i++) lv[i] = (pcm[2 * i] & 0xff) >= 0x80;
		return lv;
	}

	/**
	 * Length of the run of equal levels starting at p, cut at the end of the array; it is at least
	 * 1 while p is in range.
	 */
	private static int run(boolean[] lv, int p) {
		int q = p;
		while (q < lv.length && lv[q] == lv[p]) q++;
		return q - p;
	}

	/** 2400 Hz at 48 kHz: runs of 10 frames between the given frames. */
	private static void assertSteadyTone(boolean[] lv, int from, int to) {
		// Steps 10 frames at a time from `from`, and every run must be exactly 10 frames long.
		for (int p = from; p < to; p += 10) assertEquals("run at " + p, 10, Math.min(run(lv, p), 10 + to - p));
	}

	/** Finds the next run of the sync length (in frames); its level stands for a 1 bit. */
	private static int sync(boolean[] lv, int[] pos, int min, int max) {
		// Walks run by run. It returns the start of the first run whose length lies in [min, max],
		// leaves pos just after that run, and fails if none is found.
		int p = pos[0];
		while (p < lv.length) {
			int r = run(lv, p);
			if (r >= min && r <= max) {
				pos[0] = p + r;
				return p;
			}
			p += r;
		}
		throw new AssertionError("no sync");
	}

	/** UART pass: 16 sync bits, then per byte start, 8 bits LSB first, parity, 6 stop; 5 frames a bit. */
	private static byte[] readUart(boolean[] lv, int[] pos) {
		// The window 60..200 contains 80, the length of 16 bits at 5 frames each.
		boolean one = lv[sync(lv, pos, 60, 200)];
		ByteArrayOutputStream wide = new ByteArrayOutputStream();
		int p = pos[0];
		int count = 11;
		// Each byte spans 16 bit times of 5 frames, so p advances 80 frames. Each bit is sampled
		// at its third frame, offset 2.
		for (int n = 0; n < count; n++, p += 16 * 5) {
			assertTrue("start bit", lv[p + 2] != one);
			int b = 0;
			for (int j = 0; j < 8; j++) if (lv[p + (1 + j) * 5 + 2] == one) b |= 1 << j;
			wide.write(b);
			// After 11 widened bytes, bytes 7–8 and 9–10 give the frame's two length bytes. count
			// becomes 5 preamble bytes plus 2 widened bytes for each of the len+5 frame bytes: len
			// 4 gives 5+2×9 = 23.
			if (n == 10) count = 5 + 2 * ((unwiden(wide.toByteArray(), 7) << 8 | unwiden(wide.toByteArray(), 9)) + 5);
		}
		pos[0] = p;
		byte[] w = wide.toByteArray();
		// A fixed five-byte preamble (two 0xbd, then three zeros) comes before the widened frame.
		assertArrayEquals(new byte[] {(byte) 0xbd, (byte) 0xbd, 0, 0, 0}, Arrays.copyOf(w, 5));
		byte[] frame = new byte[(w.length - 5) / 2];
		for (int i = 0; i < frame.length; i++) frame[i] = (byte) unwiden(w, 5 + 2 * i);
		return unframe(frame);
	}

	/** Two widened bytes (each bit as 10 or 01) back to one byte. */
	private static int unwiden(byte[] w, int i) {
		int b = 0;
		for (int k = 0; k < 2; k++) {
			for (int j = 0; j < 4; j++) {
				// Reads the 2-bit pairs from the top bit down; pair 10 gives 1 and pair 01 gives
				// 0. For example, 0x9A, 0x55 gives pairs 10 01 10 10 and 01 01 01 01, which make
				// 1011 0000 = 0xB0.
				int pair = (w[i + k] >> (6 - 2 * j)) & 3;
				assertTrue("pair", pair == 1 || pair == 2);
				b = b << 1 | (pair == 2 ? 1 : 0);
			}
		}
		return b;
	}

	/** FSK pass: 12 sync bits, 25 SOM bits (5 frames each), then 60 frames a bit, MSB first. */
	private static byte[] readFsk(boolean[] lv, int[] pos) {
		// Sync run of about 60 frames, the length of one FSK bit. The 25 SOM bits of 5 frames
		// after it are skipped.
		sync(lv, pos, 55, 65);
		int p = pos[0] + 25 * 5;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int length = 3;
		for (int n = 0; n < length; n++) {
			int b = 0;
			// A bit is 1 when the levels at frames 2 and 12 of its 60 frames match, and 0 when
			// they differ.
			for (int j = 0; j < 8; j++, p += 60) b = b << 1 | (lv[p + 2] == lv[p + 12] ? 1 : 0);
			out.write(b);
			// Once the third byte is read, the length bytes are known, and the total is (byte1<<8
			// | byte2) + 5: a 4-byte payload gives 9 bytes.
			if (n == 2) length = ((out.toByteArray()[1] & 0xff) << 8 | b) + 5;
		}
		pos[0] = p;
		return unframe(out.toByteArray());
	}

	private static byte[] unframe(byte[] f) {
		assertEquals((byte) 0xa5, f[0]);
		assertEquals((byte) 0x5a, f[f.length - 1]);
		int sum = 0;
		// The checksum is the low byte of the sum of every byte before it, header and length
		// included. A5 00 04 E1 06 02 11 sums to 419, which gives 0xA3.
		for (int i = 0; i < f.length - 2; i++) sum += f[i] & 0xff;
		assertEquals((byte) sum, f[f.length - 2]);
		// Returns only the payload, dropping A5, the two length bytes, the checksum and 5A.
		return Arrays.copyOfRange(f, 3, f.length - 2);
	}
}
