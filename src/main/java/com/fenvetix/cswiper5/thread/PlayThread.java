/*
 * Turns command frames into 16-bit PCM and plays them on its own thread. play queues a frame in
 * pending and blocks the caller on the written monitor. run takes frames in order, encodes them
 * and writes them to the AudioTrack, then removes each one from pending and wakes the waiters. The
 * track is touched only under this object's lock, so release can free it without racing a write.
 */
package com.fenvetix.cswiper5.thread;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenvetix.cswiper5.setting.CSetting;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays the commands to the reader through the headphone jack, in the signal CSetting describes. */
public class PlayThread extends Thread {
	/**
	 * Sample amplitude of a full-scale bit.
	 */
	private static final int FULL_LEVEL = 24000;
	private final CSetting setting;
	private final LinkedBlockingQueue<byte[]> pending = new LinkedBlockingQueue<byte[]>();
	private final Object written = new Object();
	private AudioTrack audioTrack;
	private volatile boolean released;
	private volatile int level = FULL_LEVEL;

	public PlayThread(CSetting setting) {
		super("PlayThread");
		this.setting = setting;
		int size = AudioTrack.getMinBufferSize(setting.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, setting.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192), AudioTrack.MODE_STREAM);
	}

	/** Plays the frame; returns once it has gone to the audio output (at most 2 s). */
	public void play(byte[] frame) {
		synchronized (written) {
			pending.add(frame);
			long end = System.currentTimeMillis() + 2000;
			// contains compares arrays by identity, so this waits for this exact array. On timeout
			// the frame stays queued and is still played later.
			while (pending.contains(frame) && !released && System.currentTimeMillis() < end) {
				try {
					written.wait(50);
				} catch (InterruptedException e) {
					// Keeps the interrupt for the caller and returns without waiting for playback.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	@Override
	public void run() {
		while (!released) {
			byte[] frame;
			try {
				// The 100 ms timeout lets the loop notice released even without an interrupt.
				frame = pending.poll(100, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				continue;
			}
			if (frame == null) {
				continue;
			}
			byte[] pcm = encode(frame);
			synchronized (this) {
				preparePlayback();
				if (audioTrack != null) {
					// In stream mode, write blocks until the data is queued to the track, so the
					// removal below follows the hand-off.
					audioTrack.write(pcm, 0, pcm.length);
				}
			}
			synchronized (written) {
				// Removal comes after the write, and that removal is what play waits for.
				pending.remove(frame);
				written.notifyAll();
			}
		}
	}

	/** Lead-in silence of 10 bits, the bytes as start, 8 data bits and stop, 20 bits of silence after. */
	private byte[] encode(byte[] frame) {
		// With samplesPerBit 4, a 3-byte frame is 10 + 3 × 10 + 20 = 60 bits, which is 240 samples
		// or 480 bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bits(out, 0, 10);
		for (byte b : frame) {
			// The start bit is low, the stop bit high and each data bit high for 1, which is the
			// shape Decoder in DecodeThread looks for.
			bits(out, -level, 1);
			for (int i = 0; i < 8; i++) {
				bits(out, ((b >> i) & 1) != 0 ? level : -level, 1);
			}
			bits(out, level, 1);
		}
		bits(out, 0, 20);
		return out.toByteArray();
	}

	private void bits(ByteArrayOutputStream out, int sample, int count) {
		for (int i = 0; i < count * setting.samplesPerBit; i++) {
			// Little-endian: the low byte comes first, so -24000 is written as its
			// two's-complement low byte, then its high byte.
			out.write(sample & 0xff);
			out.write((sample >> 8) & 0xff);
		}
	}

	public synchronized void preparePlayback() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
	}

	public synchronized void pausePlayback() {
		if (audioTrack != null) {
			audioTrack.pause();
		}
	}

	public synchronized void resumePlayback() {
		preparePlayback();
	}

	/** Drops the frames not played yet. */
	public void reset() {
		synchronized (written) {
			pending.clear();
			written.notifyAll();
		}
	}

	public synchronized void release() {
		released = true;
		interrupt();
		if (audioTrack != null) {
			audioTrack.release();
			// With the track nulled, run skips writes and queued frames are only dropped from
			// pending.
			audioTrack = null;
		}
	}

	/** The stream is at its maximum: half the level keeps the reader's input from clipping. */
	public void onVolumeMax() {
		// That is 12000.
		level = FULL_LEVEL / 2;
	}

	public void onVolumeRestored() {
		level = FULL_LEVEL;
	}
}
