/*
 * Lets a page ask its host to show another page without knowing the host's type.
 */
package com.fenvetix.platform.activity;

/**
 * The screen that shows the next page of a BaseFragement.
 */
public interface BaseFragement$BaseFragementSwitchCallBack {
	void switchFragment(BaseFragement fragement);
}
