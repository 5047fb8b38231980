/*
 * Resizes a view to a square whose side is four fifths of the screen width in pixels; a screen
 * 1080 px wide gives 864 by 864.
 */
package com.fenvetix.platform.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a square view (the gesture pattern) to 4/5 of the screen width.
 */
public class ScreenAdapter {

	public static void adapt(Activity activity, View view) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int size = metrics.widthPixels * 4 / 5;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view without layout params keeps its current size.
		if (params != null) {
			params.width = size;
			params.height = size;
			view.setLayoutParams(params);
		}
	}
}
