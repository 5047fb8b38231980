/*
 * Sends one POST for an entry's file, carrying the installed file's MD5 and its relative path. The
 * streamed reply is written to the entry's .zip path, which FileUpgradeDownloadHandler then
 * unpacks and acts on by mode.
 */
package com.fenvetix.platform.FileUpgrade;

import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.library.net.HttpRequestParams$EAccept;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.http.BusinessRequestParams;

import com.fenvetix.platform.FileUpgrade.FileUpgrade.Mode;

import java.io.File;

public class FileUpgradeRequest {
	
	FileUpgradeInterface upgrader;
	FileCallback callback;
	ConfigEntity entity;
	
	public FileUpgradeRequest(ConfigEntity entity, FileCallback callback,
							  FileUpgradeInterface upgrader) {
		this.entity = entity;
		this.callback = callback;
		this.upgrader = upgrader;
	}
	
	public final void download(Mode mode, String tag) {
		String checkUrl = entity.checkUrl;
		String zipPath = upgrader.resolvePath(entity.targetDirectory, entity.fileName);
		zipPath = upgrader.getZipPath(zipPath);
		
		File file = new File(zipPath);
		
		ERequestDataType type = ERequestDataType.FILE;
		type.file = file;

		BusinessRequestParams params = new BusinessRequestParams();
		// MKey carries the installed file's digest, or "new" when the digest is empty.
		params.put("MKey", StringUtil.isEmpty(upgrader.getFileMd5(upgrader.resolvePath(entity.targetDirectory, entity.fileName))) ? "new" : upgrader.getFileMd5(upgrader.resolvePath(entity.targetDirectory, entity.fileName)));
		params.put("UpgradeFile", upgrader.combinePath(entity.targetDirectory, entity.fileName));
		params.accept = HttpRequestParams$EAccept.STREAM;
		
		HttpRequest request = HttpRequest.create(params, type, ERequestMethod.POST);

		// An absolute checkURL is used as it is; anything else is appended to the configured
		// server URL, e.g. "/upgrade" becomes the server URL followed by "/upgrade".
		if(checkUrl.startsWith("http://") || checkUrl.startsWith("https://")) {
			request.url = checkUrl;
		} else {
			request.url = PropertiesUtil.getServerUrl() + checkUrl;
		}
		// The argument order puts tag in the handler's savePath and zipPath in its tempPath.
		request.execute(new FileUpgradeDownloadHandler(this, tag, zipPath, mode));
	}
}
