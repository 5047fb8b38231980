/*
 * The callback that PackageFileManager$1 calls, through onComplete, when a bundle move finishes.
 */
package com.fenvetix.platform.common;

/**
 * Told when the start-up file check has done what the main screen waits for.
 */
public interface PackageFileManager$TempCheckDelegate {
	void onComplete();
}
