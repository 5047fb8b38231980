package com.fenvetix.cswiper;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family A reader sessions through the controller, with the reader stand-in on the shadowed audio jack. */
@RunWith(RobolectricTestRunner.class)
public class CSwiperControllerTest {
	/**
	 * Each entry is the state name, followed by a space and the message when the message isn't
	 * empty, e.g. "DECODE_CARD_SUCCESS DecodeResult: DECODE_SUCCESS".
	 */
	private final List<String> states = new ArrayList<String>();
	private ReaderStandIn reader;
	private CSwiperController controller;
	private AudioManager audio;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume 3 is the baseline that tests expect again after a session.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		reader = new ReaderStandIn().install();
		controller = new CSwiperController(context, new CSwiperController.CSwiperStateChangedListener() {
			@Override
			public void onStateChanged(ResultCode state, CommandType command, String message) {
				states.add(state + (message.length() > 0 ? " " + message : ""));
			}
		});
	}

	@After
	public void tearDown() {
		controller.stop();
		reader.remove();
	}

	@Test
	public void readsTheFirmwareVersion() throws Exception {
		run(CommandType.GET_FIRMWARE_VERSION, "DECODE_FIRMWARE_VERSION_SUCCESS");
		assertEquals("2.1.7", controller.firmwareVersion);
		assertEquals(Arrays.asList("V1"), reader.heard());
		assertEquals(Arrays.asList("RECORDING_INFO", "DECODE_FIRMWARE_VERSION_SUCCESS"), states);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void readsTheBatteryVoltage() throws Exception {
		run(CommandType.GET_BATTERY_VOLTAGE, "DECODE_BATTERY_VOLTAGE_SUCCESS");
		assertEquals("3.85", controller.batteryVoltage);
	}

	@Test
	public void readsTheKsn() throws Exception {
		run(CommandType.GET_KSN, "DECODE_KSN_SUCCESS");
		assertEquals("FFFF9876543210E00001", controller.ksn);
		assertEquals(Arrays.asList("K1"), reader.heard());
	}

	@Test
	public void readsASwipedCard() throws Exception {
		run(CommandType.ENABLE_SWIPE, "DECODE_CARD_SUCCESS DecodeResult: DECODE_SUCCESS");
		assertEquals(Arrays.asList("RECORDING_CARD", "CARD_SWIPE_DETECTED", "DECODE_CARD_SUCCESS DecodeResult: DECODE_SUCCESS"),
				states);
		assertCard();
	}

	@Test
	public void sendsTheWorkingKeysThenReadsTheCard() throws Exception {
		run(CommandType.ENABLE_SWIPE_WITH_WK, "DECODE_CARD_SUCCESS DecodeResult: DECODE_SUCCESS");
		// With working keys the only command heard is "W10||". The card record follows the "w|1"
		// answer without another command.
		assertEquals(Arrays.asList("W10||"), reader.heard());
		assertTrue(states.toString(), states.indexOf("RECORDING_CARD") < states.indexOf("CARD_SWIPE_DETECTED"));
		assertCard();
	}

	@Test
	public void readsTheCardThenTheEncryptedPinBlock() throws Exception {
		run(CommandType.ENABLE_SWIPE_WITH_PIN, "DECODE_EPB_SUCCESS");
		assertEquals(Arrays.asList("S1", "P1"), reader.heard());
		assertTrue(states.toString(), states.containsAll(Arrays.asList("RECORDING_PIN 1", "DECODE_PIN_SUCCESS D", "RECORDING_EPB")));
		assertCard();
		assertEquals(reader.epbSent, controller.epbData);
		assertEquals("FFFF9876543210E00001", controller.epbExtra);
	}

	@Test
	public void workingKeysAnswerStillSoundingGoesOnToTheCard() throws Exception {
		reader.keysAnswerTail = 240;
		run(CommandType.ENABLE_SWIPE_WITH_WK, "DECODE_CARD_SUCCESS DecodeResult: DECODE_SUCCESS");
		assertCard();
	}

	@Test
	public void sessionsEndWithoutAnAnswer() throws Exception {
		reader.firmware = null;
		run(CommandType.GET_FIRMWARE_VERSION, "NO_FIRMWARE_VERSION_DETECTED");
		reader.keysValid = false;
		run(CommandType.ENABLE_SWIPE_WITH_WK, "INVALID_WORKING_KEYS");
		reader.card = null;
		controller.start(CommandType.ENABLE_SWIPE);
		Thread.sleep(100);
		controller.stop();
		run(null, "INTERRUPTED Interrupted.");
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** A phone whose microphone can't be opened: the app's first session (none has recorded yet) fails to start and says so. */
	@Test
	@Config(shadows = NoMicrophone.class)
	public void aSessionThatCannotRecordFailsToStart() throws Exception {
		// Sets the static bufferedFrames back to null, as it is before any session has recorded,
		// so the failure under test is the first-session one.
		Field frames = SwipeRecorder.class.getDeclaredField("bufferedFrames");
		frames.setAccessible(true);
		frames.set(null, null);
		run(CommandType.GET_KSN, "FAIL_TO_START Failed to start recording.");
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Shadow that makes native setup of every AudioRecord return -1, so no recording can start.
	 */
	@Implements(AudioRecord.class)
	public static class NoMicrophone {
		@Implementation
		protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
				int format, int bufferSize, int[] session, Parcel source, long nativeRecord, int historyMs, int halFlags) {
			return -1;
		}
	}

	private void assertCard() {
		assertEquals("6225881234567890", controller.cardNumber);
		assertEquals("ZHANG/SAN", controller.cardholderName);
		assertEquals(25, controller.expiryYear);
		assertEquals(101, controller.serviceCode);
		assertEquals("6225881234567890=2512101", controller.track2Data);
		assertEquals("FFFF9876543210E00001", controller.ksn);
	}

	/** Starts a session (unless command is null) and runs the main looper until its last state, at most 6 s. */
	private void run(CommandType command, String last) throws Exception {
		// A null command starts nothing and only drives the looper until the current session ends.
		if (command != null) controller.start(command);
		long end = System.currentTimeMillis() + 6000;
		// Keeps going while a session runs or the last state hasn't arrived, so both must hold.
		// After 6 s it fails, listing the states seen.
		while (controller.isRunning() || !states.contains(last)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) throw new AssertionError("ended with " + states);
			Thread.sleep(5);
		}
		// A final idle delivers any callbacks still posted when the loop ended.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
