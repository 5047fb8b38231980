/*
 * A FileCallback that, once an upgrade is checked, reads the bundle config and verifies each
 * listed bundle, falling back to unzipping everything again from assets on the first failure. The
 * dialog controller is dismissed on both the checked path and the failed path.
 */
package com.fenvetix.platform.common;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.FileUpgrade.ConfigEntity;
import com.fenvetix.platform.FileUpgrade.FileCallback;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class UpdateInfoCallback extends FileCallback {
final UpdateInfo info;
final PackageFileManager manager;
final DialogController controller;

public UpdateInfoCallback(UpdateInfo info, PackageFileManager manager, DialogController controller) {
    super();
    this.info = info;
    this.manager = manager;
    this.controller = controller;
}


@Override
public final void onSuccess(ConfigEntity config) {}

@Override
public final void onChecked(ConfigEntity config) {
    try {
        String file = this.manager.getAssetsPath() + File.separator
                + config.targetDirectory + File.separator + config.fileName;
        String content = FileUtil.readFile(file);

        JSONObject jsonConfig = new JSONObject(content);
        JSONObject js = jsonConfig.optJSONObject("config");

        // If the file lacks a "config" object, js is null and this call throws; the catch below
        // then leaves downloading unchanged, but the dialog is still dismissed.
        Iterator<String> iterator = js.keys();
        while (iterator != null && iterator.hasNext()) {
            String key = iterator.next();
            ConfigEntity e = new ConfigEntity(js.optJSONObject(key));
            if (!PackageFileManager.getInstance().verifyBundle(e)) {
                PackageFileManager.getInstance().checkWebApp(true);
                // A single checkWebApp(true) unzips every bundle again, so checking the remaining
                // ones is unnecessary.
                break;
            }
        }
        // Reached only when the file was read and parsed and the loop completed.
        this.info.downloading = false;
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        this.controller.dismiss();
    }
}

@Override
public final void onUpgradeFail(ConfigEntity config, FileUpgrade.Mode mode) {
    // Base handling runs first, then the dialog is closed.
    super.onUpgradeFail(config, mode);
    this.controller.dismiss();
}
}
