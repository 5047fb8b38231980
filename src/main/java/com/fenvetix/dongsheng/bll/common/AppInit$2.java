/*
 * Callback for the background save of the current installation; when the save finishes it uploads
 * the installation id and object id through CommonRequestFactory.upPushToken.
 */
package com.fenvetix.dongsheng.bll.common;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.fenvetix.platform.request.CommonRequestFactory;

class AppInit$2 extends SaveCallback {
	final AppInit appInit;

	AppInit$2(AppInit init) {
		appInit = init;
	}

	@Override
	public void done(AVException avException) {
		// avException is not checked, so the upload is sent even when the save failed.
		CommonRequestFactory
				.upPushToken(
						AVInstallation.getCurrentInstallation()
								.getInstallationId(),
						AVInstallation.getCurrentInstallation().getObjectId())
				.execute(new AppInit$2$1(this));
	}
}
