/*
 * Handler on the sub-thread's looper that forwards each message with a non-null obj to the
 * controller's dispatchEvent, but only while cardReader is set.
 */
package com.fenvetix.cswiper2;

import android.os.Handler;
import android.os.Message;

class CSwiperController$SubThreadLooper$1 extends Handler {
	final CSwiperController$SubThreadLooper looper;
	
	CSwiperController$SubThreadLooper$1(CSwiperController$SubThreadLooper looper) {
		super();
		this.looper = looper;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		if (msg.obj != null && looper.controller.cardReader != null) {
			looper.controller.dispatchEvent();
		}
        
    }
}
