/*
 * The outcome of one upgrade stage, as held in FileCallback's three state fields.
 */
package com.fenvetix.platform.FileUpgrade;

public enum UpgradeState {
	New, Old, Fail
}
