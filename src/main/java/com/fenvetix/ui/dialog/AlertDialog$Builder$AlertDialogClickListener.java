/*
 * One method, given the button that was pressed and the AlertDialog it belongs to.
 */
package com.fenvetix.ui.dialog;

/**
 * Told which button of an AlertDialog was pressed; it decides itself whether the dialog closes.
 */
public interface AlertDialog$Builder$AlertDialogClickListener {
	void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog);
}
