/*
 * Tests the controller for family B readers against a DeviceControl from CubeDriverFactory, on
 * which each test sets a serial and, when needed, a swipe. Each controller is built on a plain
 * thread without a looper, and the test waits until its eventHandler exists. Recorder turns each
 * listener call into a string on the events queue. await polls that queue for up to 5 s and
 * discards events without the asked prefix, so awaits must follow the order the events arrive in.
 * readCardData blocks, so the test that stops it reads on its own thread.
 */
package com.fenvetix.cswiper2;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.com.fmsh.cube.base.CubeDriverFactory;
import cn.com.fmsh.cube.base.DeviceControl;
import cn.com.fmsh.util.FM_Bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family B reader over the driver stand-in (cn.com.fmsh), whose device holds the serial and the card. */
@RunWith(RobolectricTestRunner.class)
public class CSwiperControllerTest {
	private static final String TRACK1 = "B6225881234567890^ZHANG/SAN^2512101";
	private static final String TRACK2 = "6225881234567890=2512101";
	/**
	 * A blocking queue, because events arrive from the controller's thread while the test thread
	 * polls.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private DeviceControl reader;
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		reader = CubeDriverFactory.a().b();
		// This serial is accepted as a reader. The other tests expect noDeviceDetected with serial
		// "0A0B000102030405" or with null.
		reader.serial = "CBC3000102030405";
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
	}

	@Test
	public void detectsTheReaderThenReadsTheCard() throws Exception {
		CSwiperController controller = controllerOffLooper();
		// The swipe is set up before readCardData, which blocks until it returns the data.
		reader.swipe("6225881234567890", "2512", TRACK1, TRACK2);
		String data = controller.readCardData();
		String tracks = FM_Bytes.a(TRACK1.getBytes()) + FM_Bytes.a(TRACK2.getBytes());
		// The expected data is FM_Bytes.a of track 1 followed by that of track 2.
		assertEquals(tracks, data);
		assertEquals("CBC3000102030405", controller.deviceSerial);
		// The event carries track 1, the whole data and track 2, then expiry "2512" as "25/12" and
		// the PAN with only its first 6 and last 4 digits shown.
		assertEquals("decodeCompleted " + FM_Bytes.a(TRACK1.getBytes()) + " " + tracks + " " + FM_Bytes.a(TRACK2.getBytes())
				+ " 25/12 622588******7890", await("decodeCompleted"));
	}

	@Test
	public void anotherDeviceOnTheJackIsNotAReader() throws Exception {
		reader.serial = "0A0B000102030405";
		CSwiperController controller = controllerOffLooper();
		// A device with an unaccepted serial makes readCardData return "" and leaves deviceSerial
		// empty.
		assertEquals("", controller.readCardData());
		await("noDeviceDetected");
		assertEquals("", controller.deviceSerial);
	}

	@Test
	public void noReaderOnTheJackLeavesTheVolumeAsItWas() throws Exception {
		reader.serial = null;
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Volume 4 is set before the controller exists, and must still be 4 once no reader is
		// found.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		CSwiperController controller = controllerOffLooper();
		assertEquals("", controller.readCardData());
		await("noDeviceDetected");
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void stopEndsTheWaitForASwipe() throws Exception {
		final CSwiperController controller = controllerOffLooper();
		// The plug broadcast is delivered by idling the main looper before reading starts.
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		final String[] result = {null};
		Thread reading = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = controller.readCardData();
			}
		});
		reading.start();
		await("waitingForCardSwipe");
		// Called from the test thread while readCardData waits on the other thread. The read must
		// end within 5 s, return "" and report interrupted.
		controller.stopReading();
		reading.join(5000);
		assertEquals("", result[0]);
		await("interrupted");
	}

	@Test
	public void releaseStopsListeningAndEndsTheEventThread() throws Exception {
		CSwiperController controller = controllerOffLooper();
		// The looper thread is taken before release. After release the plug broadcast must not
		// mark the headset plugged, and that thread must end.
		Thread events = controller.eventHandler.getLooper().getThread();
		controller.release();
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(controller.isHeadsetPlugged());
		events.join(5000);
		assertFalse(events.isAlive());
	}

	/** Built on a thread with no looper, so the controller delivers its events through its own looper thread. */
	private CSwiperController controllerOffLooper() throws Exception {
		final CSwiperController[] built = {null};
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				built[0] = new CSwiperController(context, new Recorder());
			}
		});
		thread.start();
		// Joins for up to 5 s. The loop then polls every 5 ms for up to 5 s more, in case
		// eventHandler is set after the constructor returns.
		thread.join(5000);
		long end = System.currentTimeMillis() + 5000;
		while (built[0].eventHandler == null && System.currentTimeMillis() < end) Thread.sleep(5);
		return built[0];
	}

	private String await(String name) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		String event;
		// Each poll waits only for the time left. Once it runs out, poll returns null at once and
		// the AssertionError is thrown.
		while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (event.startsWith(name)) return event;
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Turns each callback into a name, plus its arguments for errors and results.
	 */
	private class Recorder implements CSwiperStateChangedListener {
		public void onWaitingForDevice() { events.add("waitingForDevice"); }
		public void onDevicePlugged() { events.add("devicePlugged"); }
		public void onDeviceUnplugged() { events.add("deviceUnplugged"); }
		public void onNoDeviceDetected() { events.add("noDeviceDetected"); }
		public void onWaitingForCardSwipe() { events.add("waitingForCardSwipe"); }
		public void onCardSwipeDetected() { events.add("cardSwipeDetected"); }
		public void onInterrupted() { events.add("interrupted"); }
		public void onTimeout() { events.add("timeout"); }
		public void onDecodingStart() { events.add("decodingStart"); }
		public void onDecodeError(DecodeResult result) { events.add("decodeError " + result); }
		public void onError(int errorCode, String message) { events.add("error " + errorCode + " " + message); }

		public void onDecodeCompleted(String track1, String decodedData, String track2, int serialNumber, int keyIndex,
				int batteryLevel, String cardHolder, String expiryDate, String serviceCode, String pan) {
			events.add("decodeCompleted " + track1 + " " + decodedData + " " + track2 + " " + expiryDate + " " + pan);
		}
	}
}
