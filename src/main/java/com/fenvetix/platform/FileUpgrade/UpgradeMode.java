/*
 * Passed by callers to choose how much of an upgrade's progress they follow.
 */
package com.fenvetix.platform.FileUpgrade;

/**
 * Async: the caller is told that a download starts; Sync: it is only told the result.
 */
public enum UpgradeMode {
	Sync, Async
}
