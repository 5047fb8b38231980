/*
 * Order matters: CSwiperController rebuilds these from ordinals in Message.arg2.
 */
package com.fenvetix.cswiper;

/** What a reader session asks the reader for. */
public enum CommandType {
	GET_FIRMWARE_VERSION, GET_BATTERY_VOLTAGE, GET_KSN, GET_KSN_BLOCKED, GET_KSN_BY_COMMAND, ENABLE_SWIPE,
	ENABLE_SWIPE_WITH_WK, ENABLE_SWIPE_WITH_PIN, PIN_ENTRY
}
