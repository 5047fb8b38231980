/*
 * Protocol contract for the reader link. buildCommand turns a CMD into a frame. parseResponse
 * checks a received frame, records why it failed, and keeps the KSN and card fields that the
 * getters return.
 */
package com.fenvetix.cswiper5;

/**
 * The reader's protocol: builds the commands the phone plays and parses the frames the reader sends back.
 * Frame: 02, code, length (2 bytes, big-endian), payload, XOR of code..payload, 03.
 * Codes: to the reader 10 ID, 11 CARD, 12 DATA (ack of the card data), 13 FINISH, all without payload;
 * from the reader 20 ID (payload: KSN, ASCII), 21 CARD (swipe detected), 22 DATA, 2E ABNORMAL, 2F TIMEOUT.
 * DATA payload, ASCII fields joined by '|': formatId, KSN, encrypted tracks (hex), track 1, 2 and 3
 * lengths, random number, masked PAN, expiry (YYMM), cardholder name.
 */
public interface IInstruct {
	enum CMD {
		CMD_MAX, CMD_TO_ID, CMD_TO_CARD, CMD_TO_DATA, CMD_TO_FINISH, CMD_FROM_ID, CMD_FROM_CARD, CMD_FROM_DATA,
		CMD_FROM_ABNORMAL, CMD_FROM_TIMEOUT
	}

	enum ERROR {
		ERROR_CHECK, ERROR_CMD, ERROR_DATA, ERROR_UNKNOW
	}

	byte[] buildCommand(CMD cmd);

	/** The reply's code, or CMD_MAX (with getLastError) when the frame is null or wrong. */
	CMD parseResponse(byte[] frame);

	/**
	 * Reason for the last CMD_MAX; in Instruct a successful parse leaves it unchanged.
	 */
	ERROR getLastError();

	String getKsn();

	/** null until a card's data has been parsed. */
	String getMaskedPan();

	String getFormatId();

	String getEncryptedTracks();

	int getTrack1Length();

	int getTrack2Length();

	int getTrack3Length();

	String getRandomNumber();

	String getExpiryDate();

	String getCardHolderName();
}
