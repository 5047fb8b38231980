/*
 * Controller phases, from idle and waiting through recording to decoding.
 */
package com.fenvetix.cswiper5;

public enum CSwiperControllerState {
	STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING
}
