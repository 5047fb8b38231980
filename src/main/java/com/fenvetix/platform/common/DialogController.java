/*
 * Keeps a single AlertDialog at a time in a process-wide singleton. Every show method builds a
 * dialog through DialogUtil and passes it to show(), which first dismisses the current dialog,
 * then stores the new one and sets isShowing. dismiss() clears both, and button listeners call it
 * to close their own dialog. The progress and password dialogs replace the built dialog's
 * contentView with their own view.
 */
package com.fenvetix.platform.common;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.dialog.DialogUtil;

/**
 * Shows one dialog at a time (progress, message, question or password input); a new one replaces
 * the one shown.
 */
public class DialogController {

	/**
	 * Created lazily by getInstance, which is synchronized so that two threads cannot create two
	 * instances.
	 */
	private static DialogController instance;

	/**
	 * The dialog shown now, or null; show() replaces it and dismiss() clears it.
	 */
	private AlertDialog dialog;

	/**
	 * Set to true by show() and to false by dismiss().
	 */
	public boolean isShowing;

	public static synchronized DialogController getInstance() {
		if (instance == null) {
			instance = new DialogController();
		}
		return instance;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		isShowing = false;
	}

	/**
	 * Despite the method's name, this sets whether the whole dialog is cancelable; it does nothing
	 * when no dialog is shown.
	 */
	public void setCanceledOnTouchOutside(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	private void show(AlertDialog alertDialog) {
		// Dismissing first keeps at most one dialog on screen and closes the old one before its
		// reference is overwritten.
		dismiss();
		dialog = alertDialog;
		isShowing = true;
		alertDialog.showDialog();
	}

	/**
	 * A progress dialog with the message, until dismiss().
	 */
	public void showProgress(FragmentActivity activity, String message) {
		// Built with empty texts and no listener; the layout below replaces its body, and because
		// it is not cancelable only dismiss() closes it.
		AlertDialog alertDialog = DialogUtil.createAlertDialog(activity.getSupportFragmentManager(), 0, "", "", "", "", "", null);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(new ProgressBar(activity));
		TextView text = new TextView(activity);
		text.setText(message);
		layout.addView(text);
		alertDialog.contentView = layout;
		alertDialog.setCancelable(false);
		show(alertDialog);
	}

	/**
	 * A question with a left and a right button.
	 */
	public void showAlertDialog(FragmentActivity activity, String title, String message, String leftText,
			String rightText, AlertDialog$Builder$AlertDialogClickListener listener) {
		// Passes an empty middle text, so only the left and right buttons get labels.
		showAlertDialog(activity, title, message, leftText, rightText, "", listener);
	}

	public void showAlertDialog(FragmentActivity activity, String title, String message, String leftText,
			String rightText, String middleText, AlertDialog$Builder$AlertDialogClickListener listener) {
		show(DialogUtil.createAlertDialog(activity.getSupportFragmentManager(), 0, title, message, leftText,
				rightText, middleText, listener));
	}

	/**
	 * A message with one button that closes it.
	 */
	public void showMessageDialog(FragmentActivity activity, String message) {
		showMessageDialog(activity, "", message, null);
	}

	public void showMessageDialog(FragmentActivity activity, String title, String message,
			AlertDialog$Builder$AlertDialogClickListener listener) {
		// The single button's label defaults to the shared confirm string.
		showMessageDialog(activity, title, message, activity.getString(R.string.com_confirm), listener);
	}

	public void showMessageDialog(FragmentActivity activity, String title, String message, String buttonText,
			final AlertDialog$Builder$AlertDialogClickListener listener) {
		// The left and right texts are empty, so the one button is the middle text.
		show(DialogUtil.createAlertDialog(activity.getSupportFragmentManager(), 0, title, message, "", "",
				buttonText, new AlertDialog$Builder$AlertDialogClickListener() {
					@Override
					public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog alertDialog) {
						// With a listener, the caller decides whether to close the dialog; without
						// one, any button click dismisses it.
						if (listener != null) {
							listener.onDialogButtonClick(buttonType, alertDialog);
						} else {
							dismiss();
						}
					}
				}));
	}

	/**
	 * A text input (a password when isPassword) of minLength to maxLength characters; confirm hands
	 * the text to the callback.
	 */
	public void showPasswordInputDialog(final FragmentActivity activity, String title, String message, String hint,
			String text, final int minLength, int maxLength, boolean isPassword, boolean cancelable,
			final DialogController$DialogConfirmClick callback) {
		final EditText input = new EditText(activity);
		input.setHint(hint);
		input.setText(text);
		// The input filter enforces maxLength while the user types; minLength is checked only on
		// confirm.
		input.setFilters(RuleUtil.getLengthFilters(maxLength));
		if (isPassword) {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		AlertDialog alertDialog = DialogUtil.createAlertDialog(activity.getSupportFragmentManager(), 0, title, message,
				activity.getString(R.string.com_cancel), activity.getString(R.string.com_confirm), "",
				new AlertDialog$Builder$AlertDialogClickListener() {
					@Override
					public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog alertDialog) {
						// On confirm, text shorter than minLength shows the hint as a toast and
						// returns with the dialog still open, so the user can correct it. For
						// example, with minLength 6 the input "1234" keeps the dialog up.
						if (buttonType == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
							String value = input.getText().toString();
							if (value.length() < minLength) {
								ToastUtil.showToast(activity, input.getHint());
								return;
							}
							// Dismisses before calling the callback, because dismiss() clears the
							// stored dialog; a callback that opens another dialog would otherwise
							// have that new dialog closed right after.
							dismiss();
							callback.onPasswordConfirmed(value);
						} else {
							// Any button other than the right one counts as cancel.
							dismiss();
							callback.onPasswordCancelled();
						}
					}
				});
		// A non-empty message is joined to the title on a second line.
		if (StringUtil.isNotEmpty(message)) {
			alertDialog.setTitle(title + "\n" + message);
		}
		// The EditText replaces the dialog body.
		alertDialog.contentView = input;
		alertDialog.setCancelable(cancelable);
		show(alertDialog);
	}
}
