/*
 * Finishes a FileUpgradeRequest download. The received zip is staged, sign-checked if the entry
 * asks, installed and cleaned up; mode then decides whether to complete, fail, record
 * downloadState or move on to the next entry. FileUpgradeRequest passes its tag as savePath and
 * the entry's .zip path as tempPath, so savePath names the key to continue into.
 */
package com.fenvetix.platform.FileUpgrade;

import com.fenvetix.core.http.HttpResoponseHandler;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

import com.fenvetix.platform.FileUpgrade.FileUpgrade.Mode;

import java.io.File;
import java.io.IOException;

class FileUpgradeDownloadHandler extends HttpResoponseHandler {
	
	final FileUpgradeRequest request;
	final String tempPath;
	final String savePath;
	final Mode mode;
	
	FileUpgradeDownloadHandler(FileUpgradeRequest request, String savePath, String tempPath,
									  Mode mode) {
		super();
		this.request = request;
		this.savePath = savePath;
		this.tempPath = tempPath;
		this.mode = mode;
	}
	
	@Override
	public void onSuccess(File file) {
		super.onSuccess(file);
		
		boolean valid = true;

		try {
			
			// Staging folder under the entry's targetDirectory, named by the tag or, when there is
			// none, by the current time in milliseconds, e.g. <root>/web/home for tag "home".
			String bundlePath = request.upgrader.resolvePath(request.entity.targetDirectory, StringUtil.isEmpty(savePath) ? String.valueOf(System.currentTimeMillis()) : savePath);
			FileUtil.unzip(tempPath, bundlePath);
			
			// The signature is checked on the staged copy; only a passing zip is unzipped with an
			// empty destination, as installFromAssets does.
			if(request.entity.verifySign) {
				valid = request.upgrader.isBundleValid(request.upgrader.combinePath(bundlePath, request.entity.fileName));
				LogUtil.log("check <" + request.entity.fileName + "> download is validate : " + valid + " ----------");
				LogUtil.log("wcwcwc");
				if (valid) {
					FileUtil.unzip(tempPath, "");
				}
			} else {
				FileUtil.unzip(tempPath, "");
				valid = true;
			}
			
			FileUtil.deleteFile(request.upgrader.combinePath(bundlePath, request.entity.fileName));
			FileUtil.deleteFile(bundlePath);
		} catch (IOException e) {
			LogUtil.log(e);
			valid = false;
		} finally {

			// The downloaded zip is removed whether or not unpacking worked.
			FileUtil.deleteFile(tempPath);
		}
		
		switch (mode) {
			case New: 
			case Invalidate:
				// With a tag, the chain continues into that key of this entry's file whatever
				// valid is; without one, the outcome is reported directly.
				if (StringUtil.isNotEmpty(savePath)) {
					// 递归到检测 main.upgrade
					ConfigEntity main = request.upgrader.loadConfigEntity(request.entity.targetDirectory, request.entity.fileName, savePath);
									request.upgrader.upgrade(main, request.callback, UpgradeMode.Sync);
				} else {
					
									if (valid) {
										request.callback.onComplete(request.entity);
									} else {
										request.callback.onUpgradeFail(request.entity, mode);
									}
				}
				break;
			case First:
							request.callback.downloadState = valid ? UpgradeState.New : UpgradeState.Fail;
							break;
			case Second:
				
							// New only when mainState and downloadState are New and this bundle
							// passed; a failed sign check gives Old, and onComplete still runs.
							request.callback.resultState = request.callback.mainState == UpgradeState.New && request.callback.downloadState == UpgradeState.New && valid ? UpgradeState.New : UpgradeState.Old;
							
							request.callback.onComplete(request.entity);
							break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onFailure(BaseException error) {
		super.onFailure(error);
		
		switch (mode) {
			// A failed config download is only recorded here; the move to its key happens in
			// onFinish.
			case First:
							request.callback.downloadState = UpgradeState.Fail;
							break;
						
			case Second:
			case New:
			case Invalidate:
							request.callback.onUpgradeFail(request.entity, mode);
							break;
			default:
				break;
		}
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		switch (mode) {
			case First:
				// First continues here, so the next entry is read from the config file as it
				// stands after the download attempt.
				ConfigEntity main = request.upgrader.loadConfigEntity(request.entity.targetDirectory,
						request.entity.fileName, savePath);
				request.upgrader.upgrade(main, request.callback, UpgradeMode.Sync);
				break;
			default:
				break;
		}
	}
}
