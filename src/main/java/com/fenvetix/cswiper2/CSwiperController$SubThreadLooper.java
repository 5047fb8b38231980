/*
 * Thread that prepares a Looper, publishes a handler bound to it as controller.eventHandler, then
 * loops; eventHandler stays unset until this thread runs.
 */
package com.fenvetix.cswiper2;

import android.os.Looper;

class CSwiperController$SubThreadLooper extends Thread {
	final CSwiperController controller;
	CSwiperController$SubThreadLooper(CSwiperController controller) {
		super();
		this.controller = controller;
	}
	
	@Override
	public void run(){
		Looper.prepare();
		controller.eventHandler = new CSwiperController$SubThreadLooper$1(this);
        Looper.loop();
	}
}
