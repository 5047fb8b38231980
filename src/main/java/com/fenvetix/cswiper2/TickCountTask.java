/*
 * Timer task that adds one to the controller's tickCount on each run, every 500 ms under
 * startTickCounter.
 */
package com.fenvetix.cswiper2;

import java.util.TimerTask;

class TickCountTask extends TimerTask {
	
	final CSwiperController controller;

	TickCountTask(CSwiperController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.tickCount++;
	}
}
