package com.fenvetix.cswiper5;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family C reader, through the controller, with the reader stand-in on the shadowed audio jack. */
@RunWith(RobolectricTestRunner.class)
public class CSwiperControllerTest {
	/**
	 * Recorder adds events from whichever thread calls it; await drains them on the test thread.
	 */
	private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private ReaderStandIn reader;
	private CSwiperController controller;
	private AudioManager audio;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setWiredHeadsetOn(true);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		reader = new ReaderStandIn().install();
		controller = new CSwiperController(context, new Recorder());
		awaitTaskWaiting();
	}

	/** The task takes commands, and leaves the audio threads alone, once it waits for the next command. */
	private void awaitTaskWaiting() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (controller.task.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) Thread.sleep(1);
	}

	@After
	public void tearDown() {
		controller.task.stopped = true;
		controller.task.stopAllRun();
		reader.remove();
	}

	@Test
	public void readsTheKsnOnceAndKeepsIt() {
		assertEquals("FFFF9876543210E00001", controller.readKsn());
		// The second call must not reach the reader: only one 0x10 is heard. Volume is left at the
		// stream maximum, not the 5 set in setUp.
		assertEquals("FFFF9876543210E00001", controller.readKsn());
		assertEquals(Arrays.asList(0x10), reader.heard());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void readsACardThenAcknowledgesAndFinishes() throws Exception {
		// PAN, expiry, cardholder, track 1 and track 2.
		reader.card = new String[] {"6225881234567890", "2512", "ZHANG/SAN", "B6225881234567890^ZHANG/SAN^2512101",
				"6225881234567890=2512101"};
		controller.task.setCommand(IInstruct.CMD.CMD_TO_CARD);
		await("cardSwipeDetected");
		String done = await("decodeCompleted");
		assertTrue(done, done.startsWith("decodeCompleted 01 FFFF9876543210E00001 4236323235"));
		// The track lengths follow from the card: track 1 is 1 + 16 + 1 + 9 + 1 + 7 = 35
		// characters, track 2 is 16 + 1 + 7 = 24, and track 3 is absent, so 0.
		assertTrue(done, done.endsWith(" 35 24 0 622588******7890 2512 ZHANG/SAN"));
		long end = System.currentTimeMillis() + 3000;
		while (reader.heard().size() < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
		assertEquals(Arrays.asList(0x11, 0x12, 0x13), reader.heard());
		assertEquals(CSwiperControllerState.STATE_IDLE, controller.state);
	}

	@Test
	public void stopEndsTheWaitForACard() throws Exception {
		controller.task.setCommand(IInstruct.CMD.CMD_TO_CARD);
		// Stops only after the wait has begun. The stop must report interrupted and return the
		// state to idle.
		await("waitingForDevice");
		controller.stopCardOperation();
		await("interrupted");
		assertEquals(CSwiperControllerState.STATE_IDLE, controller.state);
	}

	@Test
	public void plugAndUnplugAreReportedAndUnplugForgetsTheKsn() throws Exception {
		// Plug events are only reported with notifyEnabled on. readKsn first so a KSN is held
		// before the unplug.
		controller.notifyEnabled = true;
		assertEquals("FFFF9876543210E00001", controller.readKsn());
		context.sendBroadcast(plug(1));
		await("devicePlugged");
		context.sendBroadcast(plug(0));
		await("deviceUnplugged");
		// The unplug leaves volume at the 5 from setUp.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The pause comes before the WAITING check, so that check sees the task after the unplug
		// has been handled rather than before.
		Thread.sleep(100);
		awaitTaskWaiting();
		reader.ksn = "FFFF9876543210E00002";
		// The new KSN comes back, so the unplug dropped the one that was kept.
		assertEquals("FFFF9876543210E00002", controller.readKsn());
	}

	@Test
	public void releaseEndsTheTaskAndItsThreads() throws Exception {
		CSwiperController.CSwiperTask task = controller.task;
		// The threads are taken before release. Each is joined for up to 5 s, and none may still
		// be alive.
		Thread decoding = task.decodeThread, playing = task.playThread;
		controller.release();
		task.join(5000);
		decoding.join(5000);
		playing.join(5000);
		assertFalse(task.isAlive() || decoding.isAlive() || playing.isAlive());
	}

	private static Intent plug(int state) {
		// A headset-plug intent with state, name "h2w" and microphone 1.
		return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("name", "h2w").putExtra("microphone", 1);
	}

	private String await(String name) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Each round idles the main looper so broadcasts and posted callbacks run, then drains
			// the queue. Events without the prefix are dropped.
			shadowOf(Looper.getMainLooper()).idle();
			String event;
			while ((event = events.poll()) != null) {
				if (event.startsWith(name)) return event;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no " + name);
	}

	/**
	 * Turns each callback into a name, plus its arguments for errors and results.
	 */
	private class Recorder implements CSwiperStateChangedListener {
		public void onWaitingForDevice() { events.add("waitingForDevice"); }
		public void onNoDeviceDetected() { events.add("noDeviceDetected"); }
		public void onCardSwipeDetected() { events.add("cardSwipeDetected"); }
		public void onSwipeFinished() { events.add("swipeFinished"); }
		public void onDecodingStart() { events.add("decodingStart"); }
		public void onError(int errorCode, String message) { events.add("error " + errorCode + " " + message); }
		public void onInterrupted() { events.add("interrupted"); }
		public void onTimeout() { events.add("timeout"); }
		public void onDecodeError(DecodeResult result) { events.add("decodeError " + result); }
		public void onDevicePlugged() { events.add("devicePlugged"); }
		public void onDeviceUnplugged() { events.add("deviceUnplugged"); }

		public void onDecodeCompleted(String formatId, String ksn, String encryptedTracks, int track1Length,
				int track2Length, int track3Length, String randomNumber, String maskedPan, String expiryDate,
				String cardHolderName) {
			events.add("decodeCompleted " + formatId + " " + ksn + " " + encryptedTracks + " " + track1Length + " "
					+ track2Length + " " + track3Length + " " + maskedPan + " " + expiryDate + " " + cardHolderName);
		}
	}
}
