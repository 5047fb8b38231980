/*
 * A caller subclasses this to follow one config file's upgrade and only has to write onSuccess.
 * onComplete is final, so onChecked always runs before onSuccess.
 */
package com.fenvetix.platform.FileUpgrade;

/**
 * Told how the upgrade of one config file went. onComplete: the file is in place and current
 * (onChecked, then onSuccess); onUpgradeFail: its download or check failed.
 */
public abstract class FileCallback {

	/**
	 * No method here writes these three fields; they are public UpgradeState slots for whoever
	 * fills them.
	 */
	public UpgradeState mainState;
	public UpgradeState downloadState;
	public UpgradeState resultState;

	public final void onComplete(ConfigEntity config) {
		onChecked(config);
		onSuccess(config);
	}

	public void onUpgradeStart(ConfigEntity config) {
	}

	public void onChecked(ConfigEntity config) {
	}

	public abstract void onSuccess(ConfigEntity config);

	public void onUpgradeFail(ConfigEntity config, FileUpgrade.Mode mode) {
	}
}
