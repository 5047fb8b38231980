/*
 * Drives an audio-jack card reader and reports its progress to a CSwiperStateChangedListener. The
 * constructor takes audio settings and a device variant for the phone model from the BrandString
 * tables, listens for headset-plug and audio-becoming-noisy broadcasts, and starts a timer that
 * mutes the stream and stops reading when audio runs without a wired headset. Headset changes and
 * reader results become ControllerEvent values: postEvent stores one in a single pending slot
 * under eventLock and sends a message to eventHandler, whose handler calls dispatchEvent to pass
 * it to the matching listener method. readCardData reads a card in one blocking call through
 * cardReader. release undoes the registrations and the timer.
 */
package com.fenvetix.cswiper2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CSwiperController extends BroadcastReceiver {
	public static int STATUS_UNKNOWN = -1;
	public static int STATUS_ERROR_START = -2;
	public static int STATUS_ERROR_BUSY = -3;

	public static int MODE_READ_HEADER = 0;
	public static int MODE_READ_BODY = 1;
	/**
	 * Static, so it holds the time of the most recent readCardData call made on any controller.
	 */
	public static long lastCallTimeMillis = 0;
	static long lastStartTimeMillis = 0;

	public CSwiperControllerState state = null;
	private CSwiperStateChangedListener stateChangedListener = null;
	public CSwiperController$CReadCard cardReader = null;
	private ControllerEvent pendingEvent = null;
	private Looper eventLooper;
	Handler eventHandler = null;
	public Context context = null;

	private Object statusLock = null;
	private Object eventLock = null;

	private boolean headsetPlugged = false;
	private boolean eventsEnabled = false;
	private String errorMessage = "";
	public int errorCode = 0;
	/**
	 * Stays -1 until readCardData sets it to MODE_READ_HEADER.
	 */
	public int readMode = -1;

	String track1 = "", track2 = "", cardHolder = "", expiryDate = "",
			serviceCode = "";
	String pan = "";

	public String decodedData = "";

	int serialNumber = 0, keyIndex = 0, batteryLevel = 0;

	// brand string
	int recordSampleRate = 48000;
	int playbackSampleRate = 48000;
	byte syncByte = (byte) 0x86;
	byte channelCount = 1;
	int noiseThreshold = 0;
	int timeoutMillis = 30000;
	
	private Double volumeLevel = 30.0;

	// Audio
	public boolean recording = false, playing = false;
	boolean muted = false;

	boolean pendingStart = false;

	private TimerTask muteCheckTask = null;
	private Timer muteCheckTimer = null;

	TimerTask tickCounterTask = null;
	Timer tickCounterTimer = null;

	int firstDelay = 200;
	int secondDelay = 250;

	int deviceVariant = 0;
	String deviceProfile = "";

	int audioStreamType = AudioManager.STREAM_MUSIC;
	int tickCount = 0;

	// reader session (driver settings, device check, swipe and its result)
	int symbolRate = 0, encodeMode = 0, decodeMode = 0, driverOption = 0, driverFlags = 0, volumeOffset = 0;
	boolean devicePowered = false, checkingDevice = false, swipeStarted = false, timedOut = false;
	public String deviceSerial = "";
	int track1Length = 0, track2Length = 0;
	String cardType = "", randomFactor = "";

	public boolean interrupted = false;
	boolean ready = false;
	boolean active = false;
	
	public CSwiperController(Context context,
			CSwiperStateChangedListener listener) {
		this.context = context;
		state = CSwiperControllerState.STATE_IDLE;
		stateChangedListener = listener;
		statusLock = new Object();
		eventLock = new Object();
		cardReader = new CSwiperController$CReadCard(this);
		// When the calling thread has no looper, eventHandler is not set here and a
		// CSwiperController$SubThreadLooper thread is started instead; otherwise events are
		// handled on the constructing thread.
		eventLooper = Looper.myLooper();
		if (eventLooper == null) {
			CSwiperController$SubThreadLooper looper = new CSwiperController$SubThreadLooper(this);
			looper.start();
		} else {
			eventHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// postEvent always sets obj, so every posted message reaches dispatchEvent.
					if (msg.obj != null)
						if (cardReader != null) {
							dispatchEvent();
						}
				}
			};
		}
		
		// Each lookup falls back to the field defaults on its own, so a model listed in only one
		// table still gets that table's settings.
		String currentPhoneModel = Build.MODEL;
		applyBrandAudioConfig(currentPhoneModel);
		applyBrandVariant(currentPhoneModel);
		// Both filters register this same receiver, so the single unregisterReceiver in release
		// removes both.
		context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		
		if (muteCheckTimer == null) {
			muteCheckTask = new TimerTask() {
				@Override
				public void run() {
					if (cardReader != null) {
						if (!cardReader.audioManager.isWiredHeadsetOn() && (playing || recording) && !muted) {
							muted = true;
							clearHeadsetPlugged();
							cardReader.audioManager.setStreamMute(audioStreamType, true);
							stopReading();
						}
						if (muted && !playing && !recording) {
							cardReader.audioManager.setStreamMute(audioStreamType, false);
							muted = false;
						}
					}
				}
			};
			
			muteCheckTimer = new Timer();
			// Runs every 5 ms after a 1 s delay. The muted flag makes the mute and stopReading
			// happen once per loss of the headset, and the second check unmutes only after both
			// playing and recording have ended.
			muteCheckTimer.schedule(muteCheckTask, 1000, 5); // timer for mute checker
		}
	}
	
	@Override
	public void onReceive(Context context, Intent headsetIntent) {
		// Same handling as the mute-check timer, but triggered at once by the broadcast instead of
		// on the next tick.
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(headsetIntent.getAction())) {
			if ((playing || recording) && !muted) {
				muted = true;
				clearHeadsetPlugged();
				cardReader.audioManager.setStreamMute(audioStreamType, true);
				stopReading();
			}
		}
		if (headsetIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A state extra of 0 means unplugged and 1 means plugged; any other value, or no
            // extra, leaves the stored state unchanged.
            if (headsetIntent.hasExtra("state")) {
                if (headsetIntent.getIntExtra("state", 0) == 0) {
                	setHeadsetPlugged(false);
                }
                if (headsetIntent.getIntExtra("state", 0) == 1) {
                	setHeadsetPlugged(true);
                }
            }
        }
	}
	
	/**
	 * Ends the controller: stops listening for the headset, the mute check and, when the controller
	 * started one, its event thread.
	 */
	public final void release() {
		context.unregisterReceiver(this);
		muteCheckTimer.cancel();
		muteCheckTimer = null;
		if (eventLooper == null && eventHandler != null) {
			eventHandler.getLooper().quit();
		}
	}

	public final void stopReading() {
		// Set before releasing the device so the read loop can see that it was stopped rather than
		// failed.
		interrupted = true;
		cardReader.releaseDevice();
	}
	
	public final String readCardData() {
		lastCallTimeMillis = System.currentTimeMillis();
		String result = "";
		try {
			// A read already in progress is refused: errorCode becomes STATUS_ERROR_START, and
			// reportError posts EVENT_Error with the message text unchanged, since it contains
			// none of the known codes.
			if (playing || recording) {
				errorCode = STATUS_ERROR_START;//error code for
				// device already
				// started.
				reportError("ERROR_FAIL_TO_START");
				return "";
			}
			
			decodedData = "";
			readMode = MODE_READ_HEADER;
			interrupted = false;
			// readMode is re-read after checkDevice, which switches it to MODE_READ_BODY when the
			// reader is found, so the card is read in the same call.
			if (readMode == MODE_READ_HEADER) {
				cardReader.checkDevice();
			}
			if (readMode == MODE_READ_BODY) {
				cardReader.readCard();
			}
			result = decodedData;
		} catch (Exception e) {
		}
		return result;
	}
		
	public final void clearHeadsetPlugged() {
		if (statusLock != null)
			synchronized (statusLock) {
				headsetPlugged = false;
			}
	}

	public final boolean isHeadsetPlugged() {
		synchronized (statusLock) {
			return headsetPlugged;
		}
	}

	/**
	 * Apply brand audio configuration based on current phone model
	 * @param currentPhoneModel Phone model name, value from Build.MODEL
	 */
	private void applyBrandAudioConfig(String currentPhoneModel) {

		try {
			// An entry's second column holds six comma-separated fields: record rate, playback
			// rate, noise threshold, first delay, second delay, then the device profile. For
			// example "44100,22050,10,150,300,P" sets those five numbers and profile "P", while a
			// record rate of 96000 would be outside 8000–48000 and leave 48000. No field is
			// assigned until all of them parse, so an entry with too few commas or a non-numeric
			// field throws and changes nothing.
			if (!currentPhoneModel.equals("")) {
				int brandAudioConfigsLength = BrandString.audioConfigs.length;
				int matchedBrandIndex = 0;
				
				// The first entry whose model name matches exactly is used.
				for (; matchedBrandIndex < brandAudioConfigsLength; matchedBrandIndex++) {
					if (BrandString.audioConfigs[matchedBrandIndex][0].equals(currentPhoneModel)) break;
				}
				
				if (matchedBrandIndex < brandAudioConfigsLength) {
					String audioConfig = BrandString.audioConfigs[matchedBrandIndex][1];
					
					int commaIndex = audioConfig.indexOf(",");
					int recordingSampleRateFromConfig = Integer.parseInt(audioConfig
							.substring(0, commaIndex));
					audioConfig = audioConfig.substring(commaIndex + 1);
					commaIndex = audioConfig.indexOf(",");
					int playbackSampleRateFromConfig = Integer.parseInt(audioConfig
							.substring(0, commaIndex));
					audioConfig = audioConfig.substring(commaIndex + 1);
					commaIndex = audioConfig.indexOf(",");
					int noiseThresholdFromConfig = Integer.parseInt(audioConfig
							.substring(0, commaIndex));
					audioConfig = audioConfig.substring(commaIndex + 1);
					commaIndex = audioConfig.indexOf(",");
					int firstDelayFromConfig = Integer.parseInt(audioConfig.substring(
							0, commaIndex));
					audioConfig = audioConfig.substring(commaIndex + 1);
					commaIndex = audioConfig.indexOf(",");
					int secondDelayFromConfig = Integer.parseInt(audioConfig.substring(
							0, commaIndex));
					audioConfig = audioConfig.substring(commaIndex + 1);
					// the rest of the entry is the device profile
					String deviceProfileFromConfig = audioConfig;
	
					if (recordingSampleRateFromConfig >= 8000
							&& recordingSampleRateFromConfig <= 48000)
						recordSampleRate = recordingSampleRateFromConfig;
					if (playbackSampleRateFromConfig >= 8000
							&& playbackSampleRateFromConfig <= 48000)
						playbackSampleRate = playbackSampleRateFromConfig;
					if (noiseThresholdFromConfig >= 0)
						noiseThreshold = noiseThresholdFromConfig;
					if (firstDelayFromConfig > 0 && firstDelayFromConfig < 1000)
						firstDelay = firstDelayFromConfig;
					if (secondDelayFromConfig > 0 && secondDelayFromConfig < 1000)
						secondDelay = secondDelayFromConfig;
					deviceProfile = deviceProfileFromConfig;
				}
			}
		} catch (Exception brandConfigException) {
            // keep the default values
		}
	}
	
	/**
	 * Apply brand variant configuration based on current phone model
	 * @param currentPhoneModel Phone model name, value from Build.MODEL
	 */
	private void applyBrandVariant(String currentPhoneModel) {
		try {
			if (!currentPhoneModel.equals("")) {
				int brandVariantsLength = BrandString.variants.length;
				int matchedBrandIndex = 0;
				
				for (; matchedBrandIndex < brandVariantsLength; matchedBrandIndex++) {
					if (BrandString.variants[matchedBrandIndex][0].equals(currentPhoneModel)) break;
				}
				if (matchedBrandIndex < brandVariantsLength) {
					// A non-numeric value throws and leaves deviceVariant at 0.
					deviceVariant = Integer.parseInt(BrandString.variants[matchedBrandIndex][1]);
				}
			}
		} catch (Exception brandVariantException) {
            // keep the default values
		}
	}
	
	/**
	 * Handle headset plugged/unplugged status change
	 * @param pluggedState Headset plugged status. Whether headphone is plugged
	 */
	private void setHeadsetPlugged(boolean pluggedState) {
		if (statusLock != null) {
			synchronized (statusLock) {
				headsetPlugged = pluggedState;
			}
			// The stored state is always updated, but listener events are posted only while
			// eventsEnabled is true.
			if (eventsEnabled && (cardReader != null)) {
				if (headsetPlugged) {
					postEvent(ControllerEvent.EVENT_Plugged);
				} else {
					postEvent(ControllerEvent.EVENT_Unplugged);
				}
			}
		}
	}	
	
	void postEvent(ControllerEvent event) {
		if (eventLock != null)
			synchronized (eventLock) {
				// Only one event is held at a time: a second postEvent before dispatch replaces
				// the first, so only the latest is delivered.
				pendingEvent = event;
				Message message = Message.obtain();
				message.obj = "event";
				eventHandler.sendMessage(message);
			}
	}
	
		protected final void dispatchEvent() {
			if (eventLock != null) {
				ControllerEvent event;
				synchronized (eventLock) {
					event = pendingEvent;
					// Clearing the slot to EVENT_NULL makes a later message for an already-taken
					// event fall through to the default case and do nothing.
					pendingEvent = ControllerEvent.EVENT_NULL;
				}
				if (event != null) {
					switch (event) {
					case EVENT_WaitingForDevice:
						stateChangedListener
								.onWaitingForDevice();
						return;
					case EVENT_Plugged:
						try {
							// The 500 ms wait and the re-check mean a plug that is quickly
							// followed by an unplug is not reported as plugged. The wait blocks
							// the event thread.
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isHeadsetPlugged())
							stateChangedListener
									.onDevicePlugged();
						break;
					case EVENT_Unplugged:
						decodedData = "";
						stateChangedListener
								.onDeviceUnplugged();
						// Unplugging while audio is active also queues EVENT_Interrupted,
						// dispatched after this call returns.
						if (recording || playing)
							postEvent(ControllerEvent.EVENT_Interrupted);
						break;
					case EVENT_NoDeviceDetected:
						stateChangedListener
								.onNoDeviceDetected();
						return;
					case EVENT_WaitingForCardSwipe:
						// A swipe prompt is reported only while the headset is still plugged in.
						if (isHeadsetPlugged()) {
							stateChangedListener
									.onWaitingForCardSwipe();
							return;
						}
						break;
					case EVENT_CardSwipeDetected:
						stateChangedListener
								.onCardSwipeDetected();
						break;
					case EVENT_Interrupted:
						stateChangedListener
								.onInterrupted();
						return;
					case EVENT_Timeout:
						stateChangedListener
								.onTimeout();
						return;
					case EVENT_DecodeCompleted:
						// decodedData is passed between the two tracks, and all values are read
						// from the fields when the event is dispatched, not when it was posted.
						stateChangedListener
								.onDecodeCompleted(
										track1,
										decodedData,
										track2,
										serialNumber, keyIndex,
										batteryLevel, cardHolder, expiryDate,
										serviceCode, pan);
						return;
					case EVENT_DecodeError:
						stateChangedListener
								.onDecodeError(
										DecodeResult.DECODE_SWIPE_FAIL);
						return;
					case EVENT_GetKsn: // no function called
						return;
					case EVENT_GetCrc: // no function called
						return;
					case EVENT_Error:
						stateChangedListener
								.onError(errorCode,
										errorMessage);
						return;
					case EVENT_DecodingStart:
						stateChangedListener
								.onDecodingStart();
						break;
					default:
						break;
					}
				}
			}
		}	
		
		public final void reportError(String errorMessageStr) {
			// Codes are checked in order and the first one found wins. Only 9E2 becomes a decode
			// error, whose listener call gets DECODE_SWIPE_FAIL rather than errorMessage; every
			// other text, known or not, posts EVENT_Error with errorMessage set.
			if (errorMessageStr.contains("9E0")) {
				errorMessage = "刷卡命令错误";
				postEvent(ControllerEvent.EVENT_Error);
			} else if (errorMessageStr.contains("9E2")) {
				errorMessage = "解码错误";
				postEvent(ControllerEvent.EVENT_DecodeError);
			} else if (errorMessageStr.contains("9E4")) {
				errorMessage = "通信失败，请重新发刷卡指令";
				postEvent(ControllerEvent.EVENT_Error);
			} else if (errorMessageStr.contains("9E6")) {
				errorMessage = "刷卡失败，请注意刷卡手势";
				postEvent(ControllerEvent.EVENT_Error);
			} else if (errorMessageStr.contains("9E7")) {
				errorMessage = "读第三磁道出错，请注意刷卡手势";
				postEvent(ControllerEvent.EVENT_Error);
			} else {
				errorMessage = errorMessageStr;
				postEvent(ControllerEvent.EVENT_Error);
			}
		}

		// splits the track data of a read into track 1 and track 2 (hex, by the reader's lengths)
		void parseTrackData() {
			// Lengths count bytes and decodedData is hex, so each byte takes two characters. With
			// track1Length 3, track2Length 4 and 20 characters, track1 is characters 0–5 and
			// track2 is 6–13; with only 10 characters, track2 is clamped to 6–9.
			int end1 = Math.min(track1Length * 2, decodedData.length());
			track1 = decodedData.substring(0, end1);
			track2 = decodedData.substring(end1, Math.min(end1 + track2Length * 2, decodedData.length()));
		}

		void resetSerialNumber() {
			serialNumber = 0;
		}

		void clearRecording() {
			recording = false;
		}

		// starts counting ticks every 500 ms, unless already counting
		void startTickCounter() {
			// tickCount then grows by one every half second until stopTickCounter cancels the
			// timer and resets the count to 0.
			if (tickCounterTimer == null) {
				tickCounterTask = new TickCountTask(this);
				tickCounterTimer = new Timer();
				tickCounterTimer.schedule(tickCounterTask, 0L, 500L);
			}
		}

		void stopTickCounter() {
			if (tickCounterTimer != null) {
				tickCounterTimer.cancel();
				tickCounterTimer = null;
				tickCount = 0;
			}
		}
		
		/**
		 * Converts bytes to uppercase hex, two characters per byte, high nibble first. Masking
		 * with 0xf0 before shifting keeps negative bytes correct: 0xA0 is -96 as a byte, yet (0xA0
		 * & 0xf0) >> 4 is 10 and gives 'A'. Nibbles 0–9 go through append(byte), which writes the
		 * decimal digit, so {0x3F, 0xA0} becomes "3FA0".
		 */
		static String bytesToHex(byte[] bytes) {
			StringBuffer strBuffer = new StringBuffer(bytes.length * 2);
			char[] hexLetters = { 'A', 'B', 'C', 'D', 'E', 'F' };
			for (int i = 0; i < bytes.length; i++) {
				if (((bytes[i] & 0xf0) >> 4) <= 9)
					strBuffer.append((byte) ((bytes[i] & 0xf0) >> 4));
				else {
					strBuffer.append(hexLetters[((bytes[i] & 0xf0) >> 4) - 10]);
				}
				if ((bytes[i] & 0x0f) <= 9)
					strBuffer.append((byte) (bytes[i] & 0x0f));
				else
					strBuffer.append(hexLetters[(bytes[i] & 0x0f) - 10]);
			}
			return strBuffer.toString();
		}	
}
