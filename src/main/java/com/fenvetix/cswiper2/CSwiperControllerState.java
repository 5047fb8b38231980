/*
 * The controller is either idle or waiting for the reader.
 */
package com.fenvetix.cswiper2;

public enum CSwiperControllerState {
	STATE_IDLE, STATE_WAITING_FOR_DEVICE
}
