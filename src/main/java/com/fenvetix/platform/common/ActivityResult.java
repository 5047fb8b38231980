/*
 * Finishes the given activity with RESULT_OK and puts the text in extra "result". Only a caller
 * that started it for a result receives that text.
 */
package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Ends a screen that was started for a result, handing back a JSON text as extra "result".
 */
public class ActivityResult {

	public static void returnResult(Activity activity, String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
