/*
 * Callback interface with a single no-argument onFinish method.
 */
package com.fenvetix.platform.FileUpgrade;

public interface TempCheckMainFinish {
	void onFinish();
}
