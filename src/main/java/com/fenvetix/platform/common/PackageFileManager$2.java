/*
 * Runs once the main temp check finishes. It reads the JSON at <assets>/config/main.upgrade, takes
 * its "config" object and starts a FileUpgrade for every key except "webapp", with callbacks that
 * do nothing. It then always calls the manager's checkWebApp(false). A read or parse failure is
 * only logged and skips the per-key upgrades.
 */
package com.fenvetix.platform.common;

import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.FileUpgrade.ConfigEntity;
import com.fenvetix.platform.FileUpgrade.FileCallback;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;
import com.fenvetix.platform.FileUpgrade.TempCheckMainFinish;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageFileManager$2 implements TempCheckMainFinish {
    final PackageFileManager manager;

    public PackageFileManager$2(PackageFileManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFinish() {

        try {
            // Dropping the last extension reads "<assets>/config/main.upgrade", the file without
            // ".zip".
            String configPathName = manager.getAssetsPath() + File.separator + "config/main.upgrade.zip";
            // getJSONObject throws JSONException when "config" is missing or is not an object, so
            // in that case no upgrade starts.
            JSONObject json =
                    new JSONObject(FileUtil.readFile(configPathName
                            .substring(0, configPathName.lastIndexOf('.')))).getJSONObject("config");
            Iterator<String> iterator = json.keys();
            while (iterator != null && iterator.hasNext()) {
                String key = iterator.next();
                // "webapp" is left out here because checkWebApp(false) handles it below.
                if (!key.equalsIgnoreCase("webapp")) {
                    // The null first argument and the empty callbacks mean the results are neither
                    // reported nor acted on here; each key is upgraded on its own.
                    FileUpgrade.getInstance().upgrade(null, key, new FileCallback() {

                        @Override
                        public void onSuccess(ConfigEntity config) {
                        }

                        @Override
                        public void onChecked(ConfigEntity entity) {
                        }

                        @Override
                        public void onUpgradeFail(ConfigEntity config, FileUpgrade.Mode mode) {}

                    });
                }
            }
        } catch (JSONException e) {
            LogUtil.log(e);
        } catch (IOException e) {
            LogUtil.log(e);
        }
        // Outside the try, so the webapp check runs even when reading the main config fails.
        manager.checkWebApp(false);
    }
}
