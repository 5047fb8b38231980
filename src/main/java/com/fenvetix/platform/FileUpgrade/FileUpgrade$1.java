/*
 * Handles the download of the main config zip. On success it unzips the temp file, deletes it,
 * checks the unpacked target and, if the check fails, deletes the target and reinstalls the
 * bundled copy from assets. The outcome goes into upgrade.mainValid, and onFinish passes control
 * on to the finish callback.
 */
package com.fenvetix.platform.FileUpgrade;

import com.fenvetix.core.http.HttpResoponseHandler;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.WebAppBundleCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUpgrade$1 extends HttpResoponseHandler {
	
	final FileUpgrade upgrade;
	final String tempPath;
	final String targetPath;
	final TempCheckMainFinish finish;
	
	public FileUpgrade$1(FileUpgrade upgrade, String tempPath, String targetPath,
			TempCheckMainFinish finish) {
		super();
		this.upgrade = upgrade;
		this.tempPath = tempPath;
		this.targetPath = targetPath;
		this.finish = finish;
	}
	
	@Override
	public void onStart() {
		// The checking flag is cleared as soon as the request starts, not when it ends.
		upgrade.checking = false;
	}
	
	@Override
	public void onSuccess(File file) {
		super.onSuccess(file);
		try {
			LogUtil.log("download content : " + FileUtil.readFile(file) + "\n");
			LogUtil.log("wcwcwc");
			LogUtil.log("size : " + new FileInputStream(file).available() + "\nlength : " + file.length()
					+ "\n");
			LogUtil.log("wcwcwc");
			// An empty download is not unzipped, but the temp file is still deleted and the
			// existing target is still checked below.
			if (file.length() != 0) {
				// 解压
				FileUtil.unzip(tempPath, "");
			}
			
			// 删除zip文件
			FileUtil.deleteFile(tempPath);
			
			LogUtil.log("download content 2 : " + FileUtil.readFile(targetPath));
			LogUtil.log("wcwcwc");

			// mainValid is set here on success and forced to false in onFailure. An IOException
			// above skips this line and leaves the old value.
			upgrade.mainValid = WebAppBundleCheckUtil.isValid(FileUpgrade.getFile(targetPath));
			if (!upgrade.mainValid) {
				// 检测main校验， 若检测为不合法， 则重安装 main zip包
				FileUtil.deleteFile(targetPath);
				upgrade.installFromAssets(FileUpgrade.configDir, FileUpgrade.mainUpgradeFile, FileUpgrade.assetsConfigDir);
			}
		} catch (IOException e) {
			LogUtil.log(e);
		}

	}
	
	@Override
	public void onFailure(BaseException error) {
		super.onFailure(error);
		upgrade.mainValid = false;
	}
	
	@Override
	public void onFinish() {
		finish.onFinish();
	}
}
