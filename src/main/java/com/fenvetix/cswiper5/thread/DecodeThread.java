/*
 * Captures microphone audio on its own thread and decodes it into reader frames. run reads blocks
 * of samples from AudioSource, SignalFilter turns each sample into -1, 0 or +1, and Decoder
 * assembles those levels into bytes and whole frames, which it appends to sampleBuffer for
 * readData to take. pauseDecoding and resumeDecoding stop and start recording from another thread
 * while run keeps looping. release ends the loop, and run then frees the recorder itself.
 */
package com.fenvetix.cswiper5.thread;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fenvetix.cswiper5.setting.CSetting;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the reader's signal from the microphone input and turns it into frames (the signal CSetting
 * describes; a frame starts with 02 and its length is in bytes 3 and 4).
 */
public class DecodeThread extends Thread {
	/** Frames received and not read yet, oldest first. */
	public final LinkedBlockingQueue<byte[]> sampleBuffer = new LinkedBlockingQueue<byte[]>();
	/**
	 * Uses this thread's samplesPerBit and sampleBuffer, so it works only through this instance.
	 */
	public final Decoder decoder = new Decoder();
	public final AudioSource audioSource;
	public final SignalFilter signalFilter = new SignalFilter();
	public final int filterConfig;
	private final int samplesPerBit;
	/**
	 * Starts true, so run only sleeps until resumeDecoding is called.
	 */
	private volatile boolean paused = true;
	private volatile boolean released;

	public DecodeThread(CSetting setting) {
		super("DecodeThread");
		this.audioSource = new AudioSource(setting.sampleRate);
		this.filterConfig = setting.threshold;
		this.samplesPerBit = setting.samplesPerBit;
		signalFilter.reset(filterConfig);
	}

	/** The next frame, or null when none comes within the time or the calling thread is interrupted. */
	public byte[] readData(long timeoutMs) {
		try {
			return sampleBuffer.poll(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	@Override
	public void run() {
		short[] samples = new short[441];
		while (!released) {
			if (paused) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				continue;
			}
			// A stopped recorder yields 0, and AudioRecord errors come back negative. Neither
			// feeds the loop below, and both lead to the short sleep instead of a busy spin.
			int count = audioSource.read(samples);
			for (int i = 0; i < count; i++) {
				decoder.sample(signalFilter.level(samples[i]));
			}
			if (count <= 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
		// Runs only once the loop ends after release, so the recorder is freed on the thread that
		// reads from it.
		audioSource.release();
	}

	public void pauseDecoding() {
		paused = true;
		// paused is set before the recorder stops, so the loop goes back to sleeping instead of
		// reading a stopped input.
		audioSource.stop();
	}

	public void resumeDecoding() {
		// The recorder starts before paused clears, so the first read after resuming finds it
		// recording.
		audioSource.start();
		paused = false;
	}

	public void release() {
		released = true;
		// Wakes run from its 10 ms sleep so it sees released promptly.
		interrupt();
	}

	/** The microphone input. */
	public static final class AudioSource {
		private final AudioRecord record;

		AudioSource(int sampleRate) {
			// The buffer is the platform minimum, but never below 8192 bytes.
			int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192));
		}

		/**
		 * Every method takes the same lock, so stop, start, reset or release from another thread
		 * never runs in the middle of a read.
		 */
		synchronized int read(short[] samples) {
			return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? record.read(samples, 0, samples.length) : 0;
		}

		synchronized void start() {
			if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				record.startRecording();
			}
		}

		synchronized void stop() {
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			}
		}

		/** Drops what the input has buffered. */
		public synchronized void reset() {
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
				record.startRecording();
			}
		}

		synchronized void release() {
			record.release();
		}
	}

	/** Slices samples into +1, -1 or 0 (silence, below the threshold). */
	public static final class SignalFilter {
		private int threshold;

		public void reset(int threshold) {
			this.threshold = threshold;
		}

		int level(short sample) {
			// With threshold 1000: 1500 gives 1, -1500 gives -1, and 800 or -1000 give 0.
			return sample > threshold ? 1 : sample < -threshold ? -1 : 0;
		}
	}

	/** Bits to bytes (start, 8 data bits LSB first, stop) and bytes to frames. */
	public final class Decoder {
		/**
		 * -1 while waiting for a start edge. Otherwise it counts samples since that edge.
		 */
		private int bitSample = -1;
		private int value;
		private int silence;
		private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

		public synchronized void reset() {
			bitSample = -1;
			silence = 0;
			frame.reset();
		}

		synchronized void sample(int level) {
			if (bitSample < 0) {
				if (level < 0) {
					bitSample = 1;
					value = 0;
					silence = 0;
				} else if (level == 0 && ++silence > 4 * samplesPerBit) {
					// Reached only when more than 4 × samplesPerBit silent samples arrive in a row
					// while idle, e.g. the 17th with samplesPerBit 4. A half-built frame is then
					// dropped, and a start edge zeroes the count again.
					frame.reset();
				}
				return;
			}
			// Each bit is read once, at the sample in its middle. With samplesPerBit 4 the checks
			// fall on counts 2, 6, 10 … 38.
			if (++bitSample % samplesPerBit != samplesPerBit / 2) {
				return;
			}
			// Continuing with 4: count 2 gives bit 0 (the start bit, skipped), counts 6 to 34 give
			// bits 1 to 8 (data, lowest first), and count 38 gives bit 9, the stop bit.
			int bit = bitSample / samplesPerBit;
			if (bit == 0) {
				return;
			}
			if (bit <= 8) {
				value |= (level > 0 ? 1 : 0) << (bit - 1);
				return;
			}
			bitSample = -1;
			// A stop bit that is not high discards the whole frame being built.
			if (level <= 0) {
				frame.reset();
				return;
			}
			// Bytes before a 0x02 are dropped, so a queued frame always begins with 0x02.
			if (frame.size() > 0 || value == 0x02) {
				frame.write(value);
			}
			byte[] bytes = frame.toByteArray();
			// The total length is the big-endian value in bytes 2 and 3, plus 6. For example, 00
			// 05 there completes the frame at 11 bytes.
			if (bytes.length >= 4 && bytes.length == ((bytes[2] & 0xff) << 8 | (bytes[3] & 0xff)) + 6) {
				sampleBuffer.add(bytes);
				frame.reset();
			}
		}
	}
}
