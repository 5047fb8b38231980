/*
 * Operations FileUpgrade exposes to FileUpgradeRequest and FileUpgradeDownloadHandler, so they can
 * build paths, hash and sign-check files, read config entries and re-enter upgrade for the next
 * entry.
 */
package com.fenvetix.platform.FileUpgrade;

public interface FileUpgradeInterface {
	public abstract String getZipPath(String path);
	public abstract String combinePath(String path, String fileName);
	public abstract String resolvePath(String targetDirectory, String fileName);
	public abstract ConfigEntity loadConfigEntity(String targetDirectory, String fileName, String tag);
	public abstract void upgrade(final ConfigEntity config, final FileCallback callback, UpgradeMode mode);
	public abstract boolean isBundleValid(String targetPath);
	public abstract String getFileMd5(String targetPath);
	
}
