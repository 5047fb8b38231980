/*
 * Copies the arguments into a new AlertDialog's package fields. The dialog appears only when
 * showDialog is called on it.
 */
package com.fenvetix.ui.dialog;

import android.support.v4.app.FragmentManager;

public class DialogUtil {

	/**
	 * A dialog ready for showDialog(); theme is the dialog style (0 = the default).
	 */
	public static AlertDialog createAlertDialog(FragmentManager fragmentManager, int theme, String title,
			String message, String leftText, String rightText, String middleText,
			AlertDialog$Builder$AlertDialogClickListener listener) {
		AlertDialog dialog = new AlertDialog();
		// Any title or button text left null or empty is hidden when the view is built.
		dialog.fragmentManager = fragmentManager;
		dialog.title = title;
		dialog.message = message;
		dialog.leftText = leftText;
		dialog.rightText = rightText;
		dialog.middleText = middleText;
		dialog.listener = listener;
		return dialog;
	}
}
