/*
 * Manages web bundles in the assets folder under the app files directory: it copies zip bundles
 * out of the packaged assets, unzips them, and checks installed bundles against a JSON config.
 * checkWebApp asks FileUpgrade for the "webapp" config. In onChecked, each listed bundle is either
 * unzipped again or, when its expanded directory fails the check, verified; if verification also
 * fails, the whole check reruns with unzip set. In onSuccess without unzip, each bundle whose file
 * digest differs from the config md5 is queued in the shared UpdateInfo singleton and downloaded
 * through FileUpgrade.
 */
package com.fenvetix.platform.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.FileUpgrade.ConfigEntity;
import com.fenvetix.platform.FileUpgrade.FileCallback;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Main.bundle 包管理, assets 目录位于应用 files 目录下
 */

public class PackageFileManager {

    private static PackageFileManager instance = null;

    private PackageFileManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PackageFileManager getInstance() {
        if (null == instance) {
            instance = new PackageFileManager();
        }
        return instance;
    }

    /**
     * Field initializers run inside the constructor, so the context and files path are fixed by
     * whatever ApplicationEx.getInstance returns on the first getInstance call.
     */
    Context context = ApplicationEx.getInstance();
    public String filesPath = this.context.getFilesDir().getPath();

    public final String getAssetsPath() {
        return this.filesPath.concat("/assets");
    }
    public final String getImagesPath() {
        return this.filesPath.concat("/assets").concat("/www").concat("/images");
    }
    public final String getWwwPath() {
        return this.filesPath.concat("/assets").concat("/www");
    }
    /**
     * Unlike the other getters, this ends with a slash, so callers append a bare file name.
     */
    public final String getAgreementsPath() {
        return this.filesPath
                .concat("/assets")
                .concat("/www")
                .concat(
                        "/webapp/app/pages/agreements/");
    }

    /**
     * 从 assets 解压配置中列出的所有 bundle
     */
    final void unzipBundles(JSONObject config) {
        // Each key maps to one bundle object; optJSONObject returns null for a non-object value,
        // and that null is passed to ConfigEntity as is.
        Iterator<String> iterator = config.keys();
        while (iterator != null && iterator.hasNext()) {
            String key = iterator.next();
            unzipBundle(new ConfigEntity(config.optJSONObject(key)));
        }
    }

    /**
     * 校验 webapp 配置中的各个 bundle, unzip 为 true 时从 assets 重新解压
     */

    public final void checkWebApp(final boolean unzip) {
        // Both onChecked and onSuccess below re-read the config file from disk through readConfig
        // rather than using the entity's fields directly.
        FileUpgrade.getInstance().upgrade(null, "webapp", new FileCallback() {

            @Override
            public void onChecked(ConfigEntity entity) {

                // readConfig returns an empty object on any read or parse failure, so js is then
                // null and nothing below runs.
                JSONObject jsonConfig = readConfig(entity);

                final JSONObject js = jsonConfig.optJSONObject("config");
                if (js != null) {
                    // Stored on the shared UpdateInfo so that it outlives this callback.
                    UpdateInfo.getInstance().updateMsg = jsonConfig.optString("updateMsg");
                    Iterator<String> iterator = js.keys();
                    while (iterator != null && iterator.hasNext()) {
                        final String key = iterator.next();
                        final ConfigEntity e = new ConfigEntity(js.optJSONObject(key));

                        // Used only in the non-unzip branch to test the expanded bundle directory.
                        String file = getAssetsPath() + File.separator + e.expandDirectory;

                        if (unzip) {
                            unzipBundle(e);
                        } else {
                            // Fallback order: first the expanded directory, then the bundle file
                            // through verifyBundle, which extracts it if it passes; only if both
                            // fail is everything unzipped again from assets.
                            if (!WebAppBundleCheckUtil.checkBundleDirectory(file)) {
                                Log.e("BundleCheckProcess : ", "Bundle " + key + " is illegal");
                                if (!verifyBundle(e)) {
                                    checkWebApp(true);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSuccess(ConfigEntity config) {
                if (!unzip) {
                    /**
                     * 静默下载更新包
                     */
                    JSONObject jsonConfig = readConfig(config);
                    JSONObject js = jsonConfig.optJSONObject("config");
                    // Counts the entries that were examined; it is used only in the log below.
                    int i = 0;
                    // Because of the trailing break, the body runs at most once, so this acts as a
                    // null check on js.
                    while (js != null) {
                        Iterator<String> iterator = js.keys();
                        while (iterator != null && iterator.hasNext()) {
                            final String key = iterator.next();
                            ConfigEntity e = new ConfigEntity(js.optJSONObject(key));

                            final UpdateInfo info = UpdateInfo.getInstance();
                            String filename = getAssetsPath() + File.separator
                                    + e.targetDirectory + File.separator + e.fileName;
                            String md5 = e.md5;
                            String value = Digest.digestFile(new File(filename));
                            if (!md5.equals(value)) {
                                Log.e("MD5CheckProcess : ", "entity's md5 value is " + md5 + " and file md5 value is "
                                        + value);
                                Log.e("xxccll", key + " start download");
                                // The key stays in pendingFiles until its download's onSuccess
                                // removes it; the failure callback leaves it there and leaves
                                // downloading true.
                                info.pendingFiles.add(key);
                                info.downloading = true;
                                // Here the scope is "webapp" and the name is the bundle key, so
                                // each mismatched bundle is fetched on its own.
                                FileUpgrade.getInstance().upgrade("webapp", key, new FileCallback() {
                                    @Override
                                    public void onSuccess(ConfigEntity entity) {

                                        Log.e("xxccll", key + " is downloaded !");
                                        info.pendingFiles.remove(key);
                                    }

                                    @Override
                                    public void onUpgradeFail(ConfigEntity config, FileUpgrade.Mode mode) {
                                    }
                                });
                            }
                            i++;
                        }
                        Log.e("xxccll", " i = " + i);
                        break;
                    }
                }
            }

            @Override
            public void onUpgradeFail(ConfigEntity config, FileUpgrade.Mode mode) {
            }
        });
    }

    /**
     * Checks the file at targetDirectory/fileName; extract runs only when checkBundleFile passes,
     * so false means nothing was extracted.
     */
    public final boolean verifyBundle(ConfigEntity e) {
        boolean verified = false;
        String file = getAssetsPath() + File.separator + e.targetDirectory + File.separator
                + e.fileName;
        if (WebAppBundleCheckUtil.checkBundleFile(new File(file))) {
            e.extract();
            verified = true;
        }
        return verified;
    }

    /**
     * 手动解压zip包
     */
    public final void unzipBundle(ConfigEntity e) {
        // Path inside the APK assets; for example, bundleDirectory "b" and fileName "main" give
        // "b/main.zip", copied to filesPath/assets/<target>/main.zip.
        String assetFile =
                e.bundleDirectory + File.separator + e.fileName + ".zip";
        String fileName =
                getAssetsPath() + File.separator + e.targetDirectory + File.separator + e.fileName
                        + ".zip";
        // If the asset is not packaged, the method does nothing.
        if (assetExists(this.context, assetFile)) {

            FileUtil.copyAssetFile(this.context, assetFile, fileName);
            try {
                FileUtil.unzip(fileName, "");
                // The copied zip is removed only after a successful unzip; if unzip throws, the
                // copy stays and the error is only printed.
                FileUtil.deleteFile(fileName);

                // Extraction runs only when an expand directory is configured.
                if (StringUtil.isNotEmpty(e.expandDirectory)) {
                    e.extract();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the asset only to probe whether it exists; the finally block closes the stream whether
     * or not open succeeded, when is may still be null.
     */
    static boolean assetExists(Context context, String assetFile) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(assetFile);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtil.closeQuietly(is);
        }
    }

    /**
     * 读取 bundle 的配置文件, 读取失败时返回空的 JSONObject
     */
    final JSONObject readConfig(ConfigEntity config) {
        JSONObject jsonConfig;
        String file =
                getAssetsPath() + File.separator + config.targetDirectory + File.separator
                        + config.fileName;
        try {
            // A missing file and malformed JSON both fall to the catch, so callers then see no
            // "config" key.
            jsonConfig = new JSONObject(FileUtil.readFile(file));
        } catch (Exception e) {
            jsonConfig = new JSONObject();
        }

        return jsonConfig;
    }
}
