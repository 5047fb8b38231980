/*
 * Implements press-back-twice-to-exit. The first press, or a press more than two seconds after the
 * last one, shows a toast and records the time. A press within two seconds finishes every activity
 * in ApplicationEx's stack and clears the stack and the session.
 */
package com.fenvetix.platform.common;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.dongsheng.R;

public class AppDoubleBackExit {
	/**
	 * 0 means no press has been recorded yet.
	 */
	private static long lastBackPressTime = 0L;

	public static void handleDoubleBackExit(Activity activity) {
		if (activity.isFinishing())
			return;
		long now = System.currentTimeMillis();
		if (lastBackPressTime == 0) {
			ToastUtil.showToast(activity, activity.getResources().getString(
					R.string.agin_exit), Toast.LENGTH_LONG, Gravity.BOTTOM);
			lastBackPressTime = now;

			return;
		}

		// 两秒内再次按返回键：关闭所有页面并退出
		if (now - lastBackPressTime <= 2000L) {
			ApplicationEx app = ApplicationEx.getInstance();
			// Finishes from the last (topmost) activity down to index 0, then clears the list.
			for (int i = app.activityStack.size() - 1;; --i) {
				if (i < 0) {
					app.activityStack.clear();
					app.session.clear();

					break;
				}

				((FragmentActivity) app.activityStack.get(i)).finish();
			}

			return;
		}

		ToastUtil.showToast(activity, activity.getResources().getString(
				R.string.agin_exit), Toast.LENGTH_LONG, Gravity.BOTTOM);
		lastBackPressTime = now;
	}
}
