/*
 * Owns at most one SwipeRecorder. start copies the current timeout, volume and mode settings into
 * a new recorder and runs it on its own thread, and stop marks it interrupted. The recorder
 * reports through handler, whose messages with what set to 2 reach onResult on the controller's
 * thread. onResult copies the recorder's fields into the public ones before calling the listener,
 * so the listener can read them inside its callback.
 */
package com.fenvetix.cswiper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

/**
 * Drives an audio-jack card reader of this family: runs one SwipeRecorder session at a time on its own
 * thread and tells the listener each state, on the thread that built the controller. The results of
 * the last session are in the public fields once its final state has been told.
 */
public class CSwiperController {
	public enum DecodeResult {
		DECODE_SUCCESS, DECODE_SWIPE_FAIL, DECODE_UNKNOWN_ERROR
	}

	public interface CSwiperStateChangedListener {
		void onStateChanged(ResultCode state, CommandType command, String message);
	}

	public String firmwareVersion = "", batteryVoltage = "", ksn = "", cardNumber = "", cardholderName = "";
	public int expiryYear, serviceCode, discretionaryCode;
	public String trackData = "", track2Data = "", track3Data = "", trackDataExtra = "", epbData = "", epbExtra = "";
	/**
	 * Null until the first result has been copied in.
	 */
	public DecodeResult decodeResult;
	/** Seconds to wait for a swipe; the volume index the reader is played at; the reader's modes. */
	public double swipeTimeout = 20;
	public int volume;
	public boolean encrypted = true, secureMode = false;

	private final Context context;
	private final CSwiperStateChangedListener listener;
	private final Handler handler;
	private SwipeRecorder recorder;

	public CSwiperController(Context context, CSwiperStateChangedListener listener) {
		this.context = context;
		this.listener = listener;
		// Defaults to the highest volume index of the music stream.
		this.volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Handler() binds to the looper of the constructing thread, so the controller must be
		// built on a thread that has one.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					// arg1 and arg2 carry enum ordinals, so the order of ResultCode and
					// CommandType must match what the recorder sends.
					onResult(ResultCode.values()[msg.arg1], CommandType.values()[msg.arg2], (String) msg.obj);
				}
			}
		};
	}

	/** Starts a session for the command (any but PIN_ENTRY, which ENABLE_SWIPE_WITH_PIN plays itself). */
	public void start(CommandType command) {
		if (isRunning()) {
			throw new IllegalStateException("a reader session is running");
		}
		// Settings are read now; changing the fields later affects only the next session.
		recorder = new SwipeRecorder(handler, context, command, swipeTimeout, volume, encrypted, secureMode);
		// Set before the thread starts, so isRunning is true at once and a second start straight
		// after throws.
		recorder.running = true;
		new Thread(recorder, "SwipeRecorder").start();
	}

	public boolean isRunning() {
		return recorder != null && recorder.running;
	}

	/** Interrupts the running session; its last state is INTERRUPTED. */
	public void stop() {
		if (isRunning()) {
			// Only flags the recorder and returns; nothing waits for its thread.
			recorder.state = ResultCode.INTERRUPTED;
			recorder.running = false;
		}
	}

	private void onResult(ResultCode state, CommandType command, String message) {
		SwipeRecorder r = recorder;
		firmwareVersion = r.firmwareVersion;
		batteryVoltage = r.batteryVoltage;
		ksn = r.ksn;
		cardNumber = r.cardNumber;
		cardholderName = r.cardholderName;
		expiryYear = r.expiryYear;
		serviceCode = r.serviceCode;
		discretionaryCode = r.discretionaryCode;
		trackData = r.trackData;
		track2Data = r.track2Data;
		track3Data = r.track3Data;
		trackDataExtra = r.trackDataExtra;
		epbData = r.epbData;
		epbExtra = r.epbExtra;
		decodeResult = r.decodeResult;
		listener.onStateChanged(state, command, message);
	}
}
