/*
 * Callbacks fall into plug events, waits for a device or a swipe, and outcomes: onDecodeCompleted
 * with track and card fields, or onDecodeError, onInterrupted, onTimeout and onError.
 */
package com.fenvetix.cswiper2;

/** What the controller tells its owner, on the controller's event thread. */
public interface CSwiperStateChangedListener {
	void onWaitingForDevice();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onNoDeviceDetected();

	void onWaitingForCardSwipe();

	void onCardSwipeDetected();

	void onInterrupted();

	void onTimeout();

	void onDecodingStart();

	void onDecodeCompleted(String track1, String decodedData, String track2, int serialNumber, int keyIndex,
			int batteryLevel, String cardHolder, String expiryDate, String serviceCode, String pan);

	void onDecodeError(DecodeResult result);

	void onError(int errorCode, String message);
}
