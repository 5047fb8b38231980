/*
 * onDecodeCompleted takes the fields of the DATA payload described in IInstruct, in the same
 * order, with the three track lengths as ints. The other callbacks report plug, swipe, timeout and
 * error events.
 */
package com.fenvetix.cswiper5;

/** What the controller tells its owner, on the thread that built the controller. */
public interface CSwiperStateChangedListener {
	void onWaitingForDevice();

	void onNoDeviceDetected();

	void onCardSwipeDetected();

	void onSwipeFinished();

	void onDecodingStart();

	void onError(int errorCode, String message);

	void onInterrupted();

	void onTimeout();

	void onDecodeCompleted(String formatId, String ksn, String encryptedTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPan, String expiryDate, String cardHolderName);

	void onDecodeError(DecodeResult result);

	void onDevicePlugged();

	void onDeviceUnplugged();
}
