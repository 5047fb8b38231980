/*
 * Events that map to listener callbacks, plus EVENT_NULL, EVENT_GetKsn and EVENT_GetCrc, which
 * have no callback of their own.
 */
package com.fenvetix.cswiper2;

/** Reader events posted to the controller's event thread. */
public enum ControllerEvent {
	EVENT_NULL, EVENT_WaitingForDevice, EVENT_Plugged, EVENT_Unplugged, EVENT_NoDeviceDetected,
	EVENT_WaitingForCardSwipe, EVENT_CardSwipeDetected, EVENT_Interrupted, EVENT_Timeout,
	EVENT_DecodeCompleted, EVENT_DecodeError, EVENT_GetKsn, EVENT_GetCrc, EVENT_Error, EVENT_DecodingStart
}
