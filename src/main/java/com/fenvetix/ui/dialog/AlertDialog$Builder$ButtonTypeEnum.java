/*
 * Each AlertDialog button carries one of these as its view tag, and the tag is handed back on
 * click.
 */
package com.fenvetix.ui.dialog;

/**
 * The button of an AlertDialog that was pressed.
 */
public enum AlertDialog$Builder$ButtonTypeEnum {
	LEFT_BUTTON, MIDDLE_BUTTON, RIGHT_BUTTON
}
