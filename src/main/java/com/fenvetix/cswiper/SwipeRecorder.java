/*
 * Runs one session with an audio-jack card reader: it plays an encoded command through an
 * AudioTrack on a worker thread while reading the microphone in frames of 882 samples (20 ms at
 * 44100 Hz), and decodes the reply once a burst of signal power is seen. startSession builds the
 * audio objects and command bytes, then recordLoop filters each frame, keeps up to two frames
 * before the trigger, gathers a set number after it and hands them to decodeFrames. Decoded values
 * land in package-visible fields. Each status change goes through postResult to the Handler and
 * into state, which the loop reads to pick its next phase.
 */
package com.fenvetix.cswiper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

final class SwipeRecorder implements Runnable {
	/**
	 * Recreated by each startSession; finish stops, releases and nulls it.
	 */
	private AudioRecord audioRecord;

	// Up to two frames recorded just before the signal was detected
	private static short[][] bufferedFrames = null;

	/**
	 * Filled slots of bufferedFrames, 0 to 2. This and the other static fields are shared by every
	 * instance.
	 */
	private static int bufferedCount = 0;

	/**
	 * Frames gathered after the trigger frame before decoding; set per command and reset for the
	 * PIN and EPB phases.
	 */
	private static int triggerFrames = 0;

	/**
	 * Value of frameCount at which a session still waiting for signal ends.
	 */
	private static int timeoutFrames = 0;

	/**
	 * Frames read since the session or current phase began.
	 */
	private static int frameCount = 0;

	/**
	 * Frames captured since the trigger, counting the trigger frame; decoding runs when it reaches
	 * triggerFrames + 1.
	 */
	private static int remainingFrames = 0;

	/**
	 * Frames since the working-keys command was last played; only reset on a resend.
	 */
	private static int checkFrames = 0;

	/**
	 * Rows for decoding, sized triggerFrames + 3: two pre-trigger frames, the trigger frame and
	 * triggerFrames more.
	 */
	private static short[][] cardFrames = null;

	private static int cardFrameCount = 0;

	/**
	 * Set by the frame whose power passes the trigger level; cleared when the card buffers are
	 * reset.
	 */
	private static boolean isCardDetected = false;

	/**
	 * Player and its thread; startPlayback and finish stop and join the old one first.
	 */
	private WavePlayer playerTask;

	private Thread thread;

	private Handler handler;

	private Context context;

	/**
	 * Package-visible because WavePlayer plays and writes to it.
	 */
	AudioTrack audioTrack;

	private CommandType command;

	private int volume;

	private boolean isInfoCommand;

	private boolean isKsnCommand;

	private boolean isSwipeCommand;

	/**
	 * Last posted status; decodeFrames and the loop branch on it, and INTERRUPTED here ends the
	 * session.
	 */
	ResultCode state;

	/**
	 * The record loop runs while this is true.
	 */
	boolean running;

	CSwiperController.DecodeResult decodeResult;

	private byte[] commandBytes = null;

	private byte[] pinCommandBytes = null;

	private int keyIndex = 0;

	private String[] keyNamesA = null;

	private String[] keyNamesB = null;

	String firmwareVersion = "";

	String batteryVoltage = "";

	String cardNumber = "";

	String ksn = "";

	String cardholderName = "";

	int expiryYear = 0;

	int serviceCode = 0;

	int discretionaryCode = 0;

	String trackData = "";

	String track2Data = "";

	String track3Data = "";

	String trackDataExtra = "";

	private String trackName = "";

	String epbData = "";

	String epbExtra = "";

	private String pinData = "";

	private boolean encrypted;

	private boolean secureMode;

	/**
	 * Swipe timeout in frames: (duration + 2) seconds at 50 frames per second, so duration 10
	 * gives 600 frames.
	 */
	private int swipeTimeoutFrames;

	private AudioManager audioManager;

	/**
	 * Music volume at construction; finish puts it back.
	 */
	private int savedVolume;

	/**
	 * Minimum output buffer for 44100 Hz stereo 8-bit; also the chunk size WavePlayer writes.
	 */
	static int bufferSize;

	static {
		bufferSize = AudioTrack.getMinBufferSize(44100,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_8BIT);
	}

	public SwipeRecorder(Handler handler, Context context,
			CommandType command, double duration, int volume, boolean encrypted,
			boolean secureMode) {
		this.handler = handler;
		this.context = context;
		this.command = command;
		// Example: duration 10.0 gives (12) * 50 = 600 frames, 12 seconds.
		this.swipeTimeoutFrames = (int) ((duration + 2) * 50);
		this.running = false;
		this.state = ResultCode.IDLE;
		// These three flags pick the trigger and timeout settings and the result codes in
		// recordLoop and decodeFrames.
		this.isInfoCommand = this.command == CommandType.GET_FIRMWARE_VERSION
				|| this.command == CommandType.GET_BATTERY_VOLTAGE;
		this.isKsnCommand = this.command == CommandType.GET_KSN
				|| this.command == CommandType.GET_KSN_BLOCKED
				|| this.command == CommandType.GET_KSN_BY_COMMAND;
		this.isSwipeCommand = this.command == CommandType.ENABLE_SWIPE
				|| this.command == CommandType.ENABLE_SWIPE_WITH_WK
				|| this.command == CommandType.ENABLE_SWIPE_WITH_PIN;
		this.audioManager = ((AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE));
		// Taken before startSession changes the volume, so finish can restore it.
		this.savedVolume = this.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		this.volume = volume;
		this.encrypted = encrypted;
		this.secureMode = secureMode;
	}

	@Override
	public final void run() {
		// Runs the whole session on the calling thread and returns when it ends.
		startSession();
	}

	public final void startSession() {
		this.running = true;

		// Urgent audio priority for the thread that reads frames.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		// The volume argument is passed directly as the music stream volume index.
		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.volume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					this.volume, AudioManager.FLAG_VIBRATE);
		}

		// A recorder left from an earlier run is stopped and released before a new one replaces
		// it.
		if (this.audioRecord != null) {
			this.audioRecord.stop();
			this.audioRecord.release();
		}

		// The 44100-byte record buffer holds 22050 16-bit samples, half a second.
		this.audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC, 44100,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 44100);

		boolean isInitialised;

		// An uninitialised recorder is released and the session fails to start.
		if (this.audioRecord == null) {
			isInitialised = false;
		} else if (this.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			this.audioRecord.release();
			this.audioRecord = null;
			isInitialised = false;
		} else {
			isInitialised = true;
		}

		if (!isInitialised) {
			finish(ResultCode.FAIL_TO_START, "Failed to start recording.");
		} else {
			// Any earlier track is released before the new one is made.
			if (this.audioTrack != null) {
				this.audioTrack.stop();
				this.audioTrack.release();
			}

			// STREAM_MUSIC is the stream whose volume was set above.
			this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);

			this.audioTrack.setStereoVolume(1.0F, 1.0F);

			if (this.audioTrack == null) {
				isInitialised = false;
			} else if (this.audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
				this.audioTrack.release();
				this.audioTrack = null;
				isInitialised = false;
			} else {
				isInitialised = true;
			}

			if (!isInitialised) {
				finish(ResultCode.FAIL_TO_START, "Failed to start recording.");
			} else {
				// With PIN both commands are built now; the PIN command plays only after a card
				// decodes.
				if (this.command == CommandType.ENABLE_SWIPE_WITH_PIN) {
					this.commandBytes = CommandBuilder.buildCommand(
							CommandType.ENABLE_SWIPE, this.encrypted, this.secureMode);
					this.pinCommandBytes = CommandBuilder.buildCommand(
							CommandType.PIN_ENTRY, this.encrypted, this.secureMode);
				} else if (this.command == CommandType.ENABLE_SWIPE_WITH_WK) {
					this.commandBytes = CommandBuilder.buildWorkingKeysCommand(this.command,
							this.secureMode, this.keyIndex, this.keyNamesA, this.keyNamesB);
				} else {
					this.commandBytes = CommandBuilder.buildCommand(this.command,
							this.encrypted, this.secureMode);
				}

				// On one device model, waits 100 ms before playback starts.
				if (Build.MODEL.equalsIgnoreCase("LG-P970")) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The command starts playing on its own thread before recording begins; a failure
				// at any step ends the session with FAIL_TO_START.
				if (!startPlayback(this.commandBytes)) {
					finish(ResultCode.FAIL_TO_START, "Failed to start recording.");
				} else {

					if (this.audioRecord == null) {
						isInitialised = false;
					} else if (this.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
						isInitialised = false;
					} else {
						this.audioRecord.startRecording();
						isInitialised = true;
					}

					if (!isInitialised) {
						finish(ResultCode.FAIL_TO_START, "Failed to start recording.");
					} else {
						// Blocks until the session ends.
						recordLoop();
					}
				}
			}
		}
	}

	/**
	 * Drops the pre-trigger frames but keeps the two-slot array, which is there once a session has
	 * recorded.
	 */
	private static void resetBuffers() {
		for (int i = 0; bufferedFrames != null && i < 2; i++) {
			bufferedFrames[i] = null;
		}

		bufferedCount = 0;
	}

	/**
	 * Starts a fresh capture for a new phase. cardFrames is sized from the current triggerFrames,
	 * so callers must set triggerFrames before calling this.
	 */
	private static void resetCardBuffers() {
		resetBuffers();

		remainingFrames = 0;

		cardFrames = new short[triggerFrames + 2 + 1][441 * 2];

		cardFrameCount = 0;

		isCardDetected = false;
	}

	/**
	 * Reads frames until the session ends. Each frame is filtered and its mean-square power
	 * compared with the trigger level; before the trigger, the last two frames are kept, and after
	 * it frames are appended until triggerFrames more have arrived, when decodeFrames runs and the
	 * result ends the session or starts the next phase.
	 */
	private void recordLoop() {
		short[] monoReadBuffer = new short[441 * 2];

		short[] currentFrame = new short[441 * 2];

		// Last four raw samples of the previous frame, used as filter history.
		short[] tempBuffer = new short[4];

		double[] filteredLast = new double[441 * 2];

		// Last four filter outputs of the previous frame.
		double[] nextFiltered = new double[4];

		// Filters the fresh all-zero buffer once so the carried history starts as zeros.
		System.arraycopy(monoReadBuffer, 0, currentFrame, 0, 441 * 2);
		filterSamples(currentFrame, tempBuffer, filteredLast, nextFiltered, 441 * 2);

		System.arraycopy(currentFrame, 441 * 2 - 4, tempBuffer, 0, 4);
		System.arraycopy(filteredLast, 441 * 2 - 4, nextFiltered, 0, 4);

		bufferedFrames = new short[2][441 * 2];
		bufferedCount = 0;

		// Length of the played command in seconds
		double commandSeconds = commandBytes.length / 88200.0;

		triggerFrames = 0;

		timeoutFrames = 0;

		// commandSeconds divides by 88200, the bytes per second of 44100 Hz stereo 8-bit output.
		// Info commands decode 5 frames after the trigger and give up after 50 (1 s); KSN values
		// grow with the command, e.g. a 0.5 s command gives 31 and 50; swipe commands use 42 and
		// the constructor timeout.
		if (this.isInfoCommand) {
			triggerFrames = 5;
			timeoutFrames = 50;
		} else if (this.isKsnCommand) {
			triggerFrames = (int) (50.0D * commandSeconds) + 6;
			timeoutFrames = (int) (50.0D * commandSeconds) + 25;
		} else {
			triggerFrames = 42;
			timeoutFrames = this.swipeTimeoutFrames;
		}

		frameCount = 0;
		remainingFrames = 0;
		checkFrames = 0;

		cardFrames = new short[triggerFrames + 2 + 1][441 * 2];

		cardFrameCount = 0;

		// With working keys, the reader's answer to the keys must come first; card capture starts
		// only once triggerMode turns true.
		boolean triggerMode = this.command != CommandType.ENABLE_SWIPE_WITH_WK;

		isCardDetected = false;

		double triggerLevel = 300000.0D;

		// No status is posted here for working keys until they are accepted.
		if (this.isInfoCommand) {
			postResult(ResultCode.RECORDING_INFO,
					"");
		} else if (this.isKsnCommand) {
			postResult(ResultCode.RECORDING_KSN,
					"");
		} else if ((this.command == CommandType.ENABLE_SWIPE)
				|| (this.command == CommandType.ENABLE_SWIPE_WITH_PIN)) {
			postResult(ResultCode.RECORDING_CARD,
					"");
		}

		while (this.running) {
			// Blocks for up to 882 samples; a negative count ends the session with ERROR.
			int monoReadCount = this.audioRecord.read(monoReadBuffer, 0, 441 * 2);

			if (monoReadCount < 0) {
				finish(ResultCode.ERROR, "Record failed.");
				return;
			}

			System.arraycopy(monoReadBuffer, 0, currentFrame, 0, 441 * 2);

			frameCount += 1;
			checkFrames += 1;

			// The timeout applies only while no signal has been captured; once triggered, the
			// frame count is left to decoding.
			if ((frameCount >= timeoutFrames) && (!isCardDetected)) {
				if (this.command == CommandType.GET_FIRMWARE_VERSION) {
					finish(ResultCode.NO_FIRMWARE_VERSION_DETECTED,
							"");
					return;
				}
				if (this.command == CommandType.GET_BATTERY_VOLTAGE) {
					finish(ResultCode.NO_BATTERY_VOLTAGE_DETECTED,
							"");
					return;
				}
				if (this.isKsnCommand) {
					finish(ResultCode.NO_KSN_DETECTED, "");
					return;
				}
				if (this.isSwipeCommand) {
					finish(ResultCode.TIMEOUT, "");
					return;
				}
			}

			// Resend the working keys until the reader answers or time runs out
			if ((this.command == CommandType.ENABLE_SWIPE_WITH_WK)
					&& (!triggerMode) && (!isCardDetected)) {
				// Resend interval is the command length plus 17 frames; the keys fail after 100
				// frames. With a 0.4 s command the interval is 37: resend at frame 37 (37 + 37 <
				// 100), none at 74 (74 + 37 = 111), fail at 100.
				int wkTriggerThreshold = (int) (50.0D * commandSeconds) + 17;
				int wkTimeoutThreshold = 100;

				if (frameCount >= wkTimeoutThreshold) {
					finish(ResultCode.WORKING_KEYS_RECEIVE_FAILED,
							"");
					return;
				}

				if ((checkFrames >= wkTriggerThreshold)
						&& (wkTriggerThreshold + frameCount < wkTimeoutThreshold)) {
					checkFrames = 0;

					// Clears any partial capture before the command plays again.
					resetCardBuffers();

					if (!startPlayback(this.commandBytes)) {
						finish(ResultCode.FAIL_TO_START, "Failed to start recording.");
						return;
					}
				}
			}

			// The last four inputs and outputs are saved after filtering for the next frame.
			filterSamples(currentFrame, tempBuffer, filteredLast,
					nextFiltered, monoReadCount);
			System.arraycopy(currentFrame, 441 * 2 - 4, tempBuffer, 0, 4);
			System.arraycopy(filteredLast, 441 * 2 - 4, nextFiltered, 0, 4);

			double power;
			// Mean of the squared filtered samples over the count read; a zero read counts as no
			// power.
			if (monoReadCount != 0) {
				double sum = 0.0D;
				for (int i = 0; i < 441 * 2; i++) {
					double sample = filteredLast[i];
					sum += sample * sample;
				}
				power = sum / monoReadCount;
			} else {
				power = 0.0D;
			}

			if (!isCardDetected) {
				// On the trigger, stored pre-trigger frames are copied oldest first, then the
				// trigger frame itself.
				if (power > triggerLevel) {
					isCardDetected = true;
					remainingFrames += 1;

					for (int i = 0; i < 2; i++) {
						if (bufferedFrames[i] != null) {
							System.arraycopy(bufferedFrames[i], 0, cardFrames[(cardFrameCount++)],
									0, monoReadCount);

							bufferedCount -= 1;
						}
					}

					System.arraycopy(currentFrame, 0, cardFrames[(cardFrameCount++)],
							0, monoReadCount);
					continue;
				}

				// When both slots are full, slot 1 moves to slot 0 so the two newest frames are
				// kept.
				if (bufferedCount == 2) {
					// Drop the oldest buffered frame
					for (int r = 0; r <= bufferedCount - 2; r++) {
						bufferedFrames[r] = null;
						bufferedFrames[r] = bufferedFrames[(r + 1)];
						bufferedFrames[(r + 1)] = null;
					}
					bufferedCount = (2 - 1);
				}

				if (bufferedFrames.length > 0) {
					short[] frameCopy = new short[monoReadCount];
					System.arraycopy(currentFrame, 0, frameCopy, 0, monoReadCount);
					bufferedFrames[bufferedCount] = frameCopy;
					bufferedCount += 1;
				}
				continue;
			}

			// After the trigger every frame is appended.
			System.arraycopy(currentFrame, 0, cardFrames[(cardFrameCount++)],
					0, monoReadCount);

			remainingFrames += 1;

			// Decodes once triggerFrames frames follow the trigger; for an info command with two
			// buffered frames that is 2 + 1 + 5 = 8 frames, 7056 samples.
			if (remainingFrames - 1 == triggerFrames) {
				if (this.state == ResultCode.RECORDING_CARD) {
					postResult(ResultCode.DECODING_CARD,
							"");
				}

				ResultCode result = decodeFrames(cardFrames,
						cardFrameCount);

				// state can be set to INTERRUPTED while decoding runs.
				if (this.state == ResultCode.INTERRUPTED) {
					finish(ResultCode.INTERRUPTED, "Interrupted.");
					return;
				}

				if ((result == ResultCode.DECODE_FIRMWARE_VERSION_SUCCESS)
						|| (result == ResultCode.DECODE_BATTERY_VOLTAGE_SUCCESS)
						|| (result == ResultCode.DECODE_KSN_SUCCESS)) {
					finish(result, "");
					return;
				}
				if (result == ResultCode.DECODE_CARD_SUCCESS) {
					// PIN phase: frameCount restarts, 6 frames are decoded after a trigger and the
					// timeout is 3000 frames (60 s); the nine-row capture follows because
					// triggerFrames is set first. RECORDING_PIN also makes decodeFrames report PIN
					// failures.
					if (this.command == CommandType.ENABLE_SWIPE_WITH_PIN) {
						frameCount = 0;

						triggerFrames = 6;
						timeoutFrames = 3000;

						resetCardBuffers();

						postResult(ResultCode.RECORDING_PIN, "1");
						if (startPlayback(this.pinCommandBytes)) {
							continue;
						}

						finish(ResultCode.FAIL_TO_START, "Failed to start recording.");
						return;
					}

					finish(result, "DecodeResult: " + this.decodeResult.name());
					return;
				}
				// "D" starts the EPB phase (decode after 50 frames, 2 s timeout). Any other value
				// but "E" waits for another PIN reply with frameCount kept, so the 3000-frame
				// limit still counts from the PIN phase start. "E" ends with TIMEOUT.
				if (result == ResultCode.DECODE_PIN_SUCCESS) {
					postResult(ResultCode.DECODE_PIN_SUCCESS, this.pinData);

					if (this.pinData.equalsIgnoreCase("D")) {
						postResult(ResultCode.RECORDING_EPB, "");

						frameCount = 0;
						triggerFrames = 50;
						timeoutFrames = 100;

						resetCardBuffers();
						continue;
					}
					if (!this.pinData.equalsIgnoreCase("E")) {
						postResult(ResultCode.RECORDING_PIN, "0");

						resetCardBuffers();
						continue;
					}

					finish(ResultCode.TIMEOUT, "");
					return;
				}
				if (result == ResultCode.DECODE_EPB_SUCCESS) {
					finish(result, "");
					return;
				}

				finish(result, "DecodeResult: " + this.decodeResult.name());
				return;
			}

			// Six frames after the trigger, swipe commands check whether the signal is still on.
			// In the PIN phase triggerFrames is 6, so the decode above runs first.
			if ((remainingFrames - 1 != 6) || (!this.isSwipeCommand)) {
				continue;
			}

			// Non-working-keys commands that decode here without a timeout or swipe failure keep
			// recording until the full decode at triggerFrames.
			if (!(power > triggerLevel)) {
				// The signal already ended, decode what was recorded
				ResultCode result = decodeFrames(cardFrames,
						cardFrameCount);

				if (this.state == ResultCode.INTERRUPTED) {
					finish(ResultCode.INTERRUPTED, "Interrupted.");
					return;
				}
				if (result == ResultCode.TIMEOUT) {
					finish(ResultCode.TIMEOUT, "Card swipe Timeout.");
					return;
				}
				if (this.decodeResult == CSwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
					finish(result, "");
					return;
				}
				if (this.command != CommandType.ENABLE_SWIPE_WITH_WK) {
					continue;
				}
				if (result == ResultCode.INVALID_WORKING_KEYS) {
					finish(ResultCode.INVALID_WORKING_KEYS,
							"");
					return;
				}
				// Accepted keys switch to card capture; frameCount restarts so the swipe timeout
				// counts from here.
				if (result == ResultCode.CARD_SWIPE_ENABLED) {
					triggerMode = true;
					postResult(ResultCode.RECORDING_CARD, "");
				}
				if (triggerMode) {
					postResult(ResultCode.RECORDING_CARD, "");
					frameCount = 0;
					resetCardBuffers();
					continue;
				}
				finish(ResultCode.WORKING_KEYS_RECEIVE_FAILED,
						"");
				return;
			}

			// Signal still on: swipe and EPB phases only report that it was detected.
			if (triggerMode) {
				if (this.state == ResultCode.RECORDING_CARD) {
					postResult(ResultCode.CARD_SWIPE_DETECTED,
							"");
				} else if (this.state == ResultCode.RECORDING_EPB) {
					postResult(ResultCode.EPB_DETECTED,
							"");
				}
				continue;
			}
			if (this.command != CommandType.ENABLE_SWIPE_WITH_WK) {
				continue;
			}
			// Working keys with the signal still on are decoded now. Swipe enabled goes on to wait
			// for the card, as when the signal has ended; other answers end the session.
			ResultCode result = decodeFrames(cardFrames,
					cardFrameCount);

			if (result == ResultCode.INVALID_WORKING_KEYS) {
				finish(ResultCode.INVALID_WORKING_KEYS,
						"");
				return;
			}
			if (result == ResultCode.CARD_SWIPE_ENABLED) {
				triggerMode = true;
				postResult(ResultCode.RECORDING_CARD, "");
				frameCount = 0;
				resetCardBuffers();
				continue;
			}
			finish(ResultCode.WORKING_KEYS_RECEIVE_FAILED,
					"");
			return;
		}

		// Reached when running was cleared elsewhere.
		if (this.state == ResultCode.INTERRUPTED) {
			finish(ResultCode.INTERRUPTED, "Interrupted.");
		}
	}

	/**
	 * Joins the captured frames into one sample array and decodes it with SwipeDecoder. One
	 * character or fewer is a failure whose code depends on the command and, for swipes, on state;
	 * otherwise the reply is parsed by command, then by reply type, and the parsed fields are
	 * stored.
	 */
	private ResultCode decodeFrames(short[][] rawFrames, int numFrames) {
		int numSamples = numFrames * (441 * 2);
		short[] allSamples = new short[numSamples];
		int pos = 0;

		// Whole rows are copied until numSamples is reached; rows past numFrames are skipped.
		for (short[] buffer : rawFrames) {
			if (pos < numSamples) {
				System.arraycopy(buffer, 0, allSamples, pos, buffer.length);
				pos += buffer.length;
			}
		}

		ResultCode result;
		char[] decoded = SwipeDecoder.decode(allSamples);

		if ((decoded == null) || (decoded.length <= 1)) {
			this.decodeResult = SwipeDecoder.getDecodeResult(decoded);

			if (this.command == CommandType.GET_FIRMWARE_VERSION) {
				return ResultCode.DECODE_FIRMWARE_VERSION_FAIL;
			} else if (this.command == CommandType.GET_BATTERY_VOLTAGE) {
				return ResultCode.DECODE_BATTERY_VOLTAGE_FAIL;
			} else if (this.isKsnCommand) {
				return ResultCode.DECODE_KSN_FAIL;
			} else if (this.isSwipeCommand) {
				// A timeout reply gives TIMEOUT with decodeResult DECODE_SUCCESS.
				if (SwipeDecoder.isTimeout(decoded)) {
					this.decodeResult = CSwiperController.DecodeResult.DECODE_SUCCESS;
					return ResultCode.TIMEOUT;
				} else {
					if (this.state == ResultCode.RECORDING_PIN)
						return ResultCode.DECODE_PIN_FAIL;
					else if (this.state == ResultCode.RECORDING_EPB)
						return ResultCode.DECODE_EPB_FAIL;
					else
						return ResultCode.DECODE_CARD_FAIL;
				}
			}
		}
		this.decodeResult = CSwiperController.DecodeResult.DECODE_SUCCESS;

		// Version is parsed parts 1 to 3 joined by dots, e.g. "1", "2", "3" gives "1.2.3".
		if (this.command == CommandType.GET_FIRMWARE_VERSION) {
			String[] parsed = SwipeDecoder.parseFirmwareVersion(decoded);

			if (parsed.length == 0) {
				this.decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				result = ResultCode.DECODE_FIRMWARE_VERSION_FAIL;
			} else {
				this.firmwareVersion = parsed[1] + "." + parsed[2]
						+ "." + parsed[3];
				result = ResultCode.DECODE_FIRMWARE_VERSION_SUCCESS;
			}
		} else if (this.command == CommandType.GET_BATTERY_VOLTAGE) {
			double voltage = SwipeDecoder.parseBatteryVoltage(decoded);

			// -1.0 from the parser marks a failed voltage.
			if (voltage == -1.0D) {
				this.decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				result = ResultCode.DECODE_BATTERY_VOLTAGE_FAIL;
			} else {
				this.batteryVoltage = Double.toString(voltage);
				result = ResultCode.DECODE_BATTERY_VOLTAGE_SUCCESS;
			}
		} else if (this.isKsnCommand) {
			this.ksn = SwipeDecoder.getKsn(decoded);

			if (this.ksn == "") {
				this.decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				result = ResultCode.DECODE_KSN_FAIL;
			} else {
				result = ResultCode.DECODE_KSN_SUCCESS;
			}
		} else if (SwipeDecoder.isWorkingKeysResponse(decoded)) {
			// Working-keys status 1 means accepted and the reader is ready for a card; any other
			// value means invalid keys.
			if (SwipeDecoder.getWorkingKeysStatus(decoded) == 1)
				result = ResultCode.CARD_SWIPE_ENABLED;
			else
				result = ResultCode.INVALID_WORKING_KEYS;
		} else if (SwipeDecoder.isPinResponse(decoded)) {
			this.pinData = SwipeDecoder.getPinData(decoded);

			if (this.pinData == "") {
				this.decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				result = ResultCode.DECODE_PIN_FAIL;
			} else {
				// Drops the first character of the PIN data, e.g. "xD" becomes "D", which
				// recordLoop compares with "D" and "E".
				this.pinData = this.pinData.substring(1);
				result = ResultCode.DECODE_PIN_SUCCESS;
			}
		} else if (SwipeDecoder.isEpbResponse(decoded)) {
			this.epbData = SwipeDecoder.getEpbData(decoded);
			this.epbExtra = SwipeDecoder.getEpbExtra(decoded);

			if ((this.epbData != "") && (this.epbExtra != "")) {
				result = ResultCode.DECODE_EPB_SUCCESS;
			} else {
				this.decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				result = ResultCode.DECODE_EPB_FAIL;
			}
		} else {
			this.cardNumber = SwipeDecoder.getCardNumber(decoded);

			this.ksn = SwipeDecoder.getKsn(decoded);
			this.cardholderName = SwipeDecoder.getCardholderName(decoded);
			this.expiryYear = SwipeDecoder.getExpiryYear(decoded);
			this.serviceCode = SwipeDecoder.getServiceCode(decoded);
			this.discretionaryCode = SwipeDecoder.getDiscretionaryCode(decoded);
			this.trackData = SwipeDecoder.getTrackData(decoded);
			this.trackName = SwipeDecoder.getTrackName(decoded);
			this.track2Data = SwipeDecoder.getTrack2Data(decoded);
			this.track3Data = SwipeDecoder.getTrack3Data(decoded);
			this.trackDataExtra = SwipeDecoder.getTrackDataExtra(decoded);

			// Each format requires its own set of fields to be present
			boolean success;
			// Each card format needs a card number plus its own set of non-empty fields; unknown
			// formats fail.
			if (this.cardNumber != "") {
				char formatId = decoded[0];
				if ((formatId == FormatId.FORMAT_ID_36.id)
						|| (formatId == FormatId.FORMAT_ID_38.id)
						|| (formatId == FormatId.FORMAT_ID_42.id))
					success = (this.ksn != "") && (this.cardholderName != "")
							&& (this.track2Data != "")
							&& (this.track3Data != "")
							&& (this.trackDataExtra != "");
				else if ((formatId == FormatId.FORMAT_ID_34.id)
						|| (formatId == FormatId.FORMAT_ID_40.id))
					success = (this.ksn != "") && (this.cardholderName != "")
							&& (this.track2Data != "")
							&& (this.track3Data != "");
				else if ((formatId == FormatId.FORMAT_ID_39.id)
						|| (formatId == FormatId.FORMAT_ID_41.id))
					success = (this.ksn != "") && (this.trackData != "")
							&& (this.track2Data != "")
							&& (this.track3Data != "");
				else if (formatId == FormatId.FORMAT_ID_43.id)
					success = (this.ksn != "") && (this.track2Data != "")
							&& (this.track3Data != "")
							&& (this.trackName != "");
				else
					success = false;
			} else {
				success = false;
			}

			if (!success) {
				this.decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				result = ResultCode.DECODE_CARD_FAIL;
			} else {
				result = ResultCode.DECODE_CARD_SUCCESS;
			}
		}
		return result;
	}

	/**
	 * Ends the session: stops and releases the recorder, stops and joins the player, releases the
	 * track, restores the saved volume, clears the pre-trigger frames and posts the result.
	 */
	private void finish(ResultCode resultCode, String message) {
		this.running = false;

		if (this.audioRecord != null) {
			if (this.audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				this.audioRecord.stop();
			}

			this.audioRecord.release();
			this.audioRecord = null;
		}

		if (this.playerTask != null) {
			this.playerTask.playing = false;
		}

		// The player thread is joined before the track is released because WavePlayer writes to
		// audioTrack.
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (InterruptedException e) {
			}
			this.playerTask = null;
			this.thread = null;
		}

		if (this.audioTrack != null) {
			if (this.audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				this.audioTrack.stop();
			}

			this.audioTrack.release();
			this.audioTrack = null;
		}

		// Restores the volume saved in the constructor.
		if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.savedVolume) {
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					this.savedVolume, AudioManager.FLAG_VIBRATE);
		}

		resetBuffers();

		postResult(resultCode, message);
	}

	/**
	 * Stores result in state, then sends message code 2 with the state ordinal, command ordinal
	 * and text.
	 */
	private void postResult(ResultCode result, String message) {
		this.state = result;
		Message msg = this.handler.obtainMessage(2, this.state.ordinal(), this.command.ordinal(), message);
		this.handler.sendMessage(msg);
	}

	/**
	 * Starts a player thread for buffer after stopping and joining any previous one, so only one
	 * thread writes to the track. Returns false unless the track is initialised.
	 */
	private boolean startPlayback(byte[] buffer) {
		// The track must be initialised before any player thread starts.
		if ((this.audioTrack == null)
				|| (this.audioTrack.getState() != AudioTrack.STATE_INITIALIZED)) {
			return false;
		}
		if (this.thread != null) {
			if (this.playerTask != null) {
				this.playerTask.playing = false;
			}

			try {
				this.thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			this.playerTask = null;
			this.thread = null;
		}

		if (this.thread == null) {
			this.playerTask = new WavePlayer(this, buffer);
			this.thread = new Thread(this.playerTask);
			this.thread.start();
		}
		return true;
	}

	// IIR filter; the last four input and output samples carry over between frames
	private static void filterSamples(short[] input, short[] lastInput,
			double[] output, double[] lastOutput, int inputSize) {
		// For the first samples, history comes from the previous frame: at i = 0, x2 is
		// lastInput[2], x4 is lastInput[0] and y1 is lastOutput[3].
		for (int i = 0; i < inputSize; i++) {
			double x0 = input[i];
			double x2 = i - 2 < 0 ? lastInput[(i + 4 - 2)] : input[(i - 2)];
			double x4 = i - 4 < 0 ? lastInput[(i + 4 - 4)] : input[(i - 4)];

			double y1 = i - 1 < 0 ? lastOutput[(i + 4 - 1)] : output[(i - 1)];
			double y2 = i - 2 < 0 ? lastOutput[(i + 4 - 2)] : output[(i - 2)];
			double y3 = i - 3 < 0 ? lastOutput[(i + 4 - 3)] : output[(i - 3)];
			double y4 = i - 4 < 0 ? lastOutput[(i + 4 - 4)] : output[(i - 4)];

			// Fixed coefficients on inputs 0, 2 and 4 samples back and outputs 1 to 4 samples
			// back.
			output[i] = 5.02414229943037E-05D * x4
					+ (5.02414229943037E-05D * x0 - 0.000100482845988607D * x2)
					- (0.980052508206337D * y4
							+ (5.62701536633424D * y2 + -3.81946184925032D * y1 - 3.7811746503032D * y3));
		}
	}
}
