/*
 * Adds to BaseActivity a helper that shows a message through DialogController's shared dialog, for
 * the app's own screens to use.
 */
package com.fenvetix.dongsheng.activity;

import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.DialogController;

/**
 * Base of the app's own screens (settings, scan, records): BaseActivity's frame, login gate and
 * navigation bar, plus a tip shown over the screen.
 */
public abstract class AppBaseActivity extends BaseActivity {

	/**
	 * Shows the tip in a dialog over the screen, closed by its button.
	 */
	protected void showCustomView(String message) {
		DialogController.getInstance().showMessageDialog(this, message);
	}
}
