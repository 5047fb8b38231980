/*
 * The host sets switchCallBack, and until then switchFragment does nothing. onClick simply
 * forwards to onViewClick, which subclasses override.
 */
package com.fenvetix.platform.activity;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of a screen that shows one fragment after another; switchFragment hands the next page to
 * the hosting screen.
 */
public class BaseFragement extends Fragment {

	public BaseFragement$BaseFragementSwitchCallBack switchCallBack;

	public void switchFragment(BaseFragement fragement) {
		if (switchCallBack != null) {
			switchCallBack.switchFragment(fragement);
		}
	}

	public void onClick(View view) {
		onViewClick(view);
	}

	public void onViewClick(View view) {
	}
}
