/*
 * Response handler for the push token upload started by AppInit$2; it overrides no callback, so
 * the base handler's behaviour applies.
 */
package com.fenvetix.dongsheng.bll.common;

import com.fenvetix.platform.http.BusinessResponseHandler;

class AppInit$2$1 extends BusinessResponseHandler {
	final AppInit$2 saveCallback;

	AppInit$2$1(AppInit$2 callback) {
		saveCallback = callback;
	}
}
