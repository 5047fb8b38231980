/*
 * Implemented by callers of showPasswordInputDialog; each method is called only after the dialog
 * has been dismissed.
 */
package com.fenvetix.platform.common;

/**
 * Told the text entered in DialogController's password dialog, or that it was cancelled.
 */
public interface DialogController$DialogConfirmClick {
	void onPasswordConfirmed(Object value);

	void onPasswordCancelled();
}
