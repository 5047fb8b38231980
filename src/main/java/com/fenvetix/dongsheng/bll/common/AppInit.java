/*
 * Coordinates startup from the splash activity. After create stores a new instance, the migration
 * task AppInit$1 calls checkFileUpgrade and then updatePush. checkFileUpgrade sets appCodeChanged
 * and takes one of two paths: it hands the AppInit$3 delegate to a bundle check, or it installs
 * and validates the upgrade config, posts the check request and calls the delegate itself. The
 * delegate runs initStatistics and startMainDelayed. The resulting AppInit$4 reads appCodeChanged
 * and activity to open the main screen.
 */
package com.fenvetix.dongsheng.bll.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.fenvetix.core.http.ERequestDataType;
import com.fenvetix.core.http.ERequestMethod;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.dongsheng.activity.SplashActivity;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.net.HttpRequestParams$EAccept;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;
import com.fenvetix.platform.FileUpgrade.FileUpgrade$1;
import com.fenvetix.platform.common.CheckBundleTask;
import com.fenvetix.platform.common.CrashlyticsUtil;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.PackageFileManager$1;
import com.fenvetix.platform.common.PackageFileManager$2;
import com.fenvetix.platform.common.PackageFileManager$TempCheckDelegate;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.common.WebAppBundleCheckUtil;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.statistic.StatisticManager;

import java.io.File;

import org.json.JSONObject;

public class AppInit
{
    Activity activity;
    /**
     * new Handler() binds to the Looper of the thread that constructs AppInit, so the delayed
     * main-screen task runs on that thread.
     */
    public Handler handler = new Handler();
    
    public static AppInit create(Activity activity)
    {
        instance = new AppInit(activity);
        return instance;
    }
    
    private static AppInit instance;
    
    private AppInit(Activity activity)
    {
        this.activity = activity;
    }
    
    
    /**
     * Set by checkFileUpgrade and read by AppInit$4, so it only has meaning after the check has
     * run.
     */
    boolean appCodeChanged = false;
    
    
    static void updatePush()
    {
        PushDao.getInstance().sync();
    }

    /**
     * 检测文件包更新
     */
    static void checkFileUpgrade(AppInit init)
    {
        AppUtil.getInstance(init.activity);
        String currentCode = AppUtil.getVersionCode();
        // Example: stored "app_code" "12" with current "12" gives false, and current "13" gives
        // true. An empty current code gives true without reading preferences.
        init.appCodeChanged = StringUtil.isEmpty(currentCode) || !LklPreferences.getInstance().getString("app_code").equals(currentCode);

        PackageFileManager packageFileManager = PackageFileManager.getInstance();
        PackageFileManager$TempCheckDelegate delegate = new AppInit$3(init);
        try
        {
            if (init.appCodeChanged)
            {
                // In this branch the delegate goes to the bundle check, and onComplete is not
                // called here.
                new CheckBundleTask(new PackageFileManager$1(packageFileManager, delegate)).execute(new Boolean[0]);
            }
            else
            {
                FileUpgrade fileUpgrade = FileUpgrade.getInstance();
                PackageFileManager$2 upgradeCallback = new PackageFileManager$2(packageFileManager);
                String configPath = fileUpgrade.resolvePath(FileUpgrade.configDir, FileUpgrade.mainUpgradeFile);
                String zipPath = fileUpgrade.getZipPath(configPath);
                File zipFile = FileUpgrade.getFile(zipPath);
                // The config is installed from assets before use. If the result fails
                // WebAppBundleCheckUtil.isValid, it is deleted and installed once more, with no
                // second check.
                fileUpgrade.installFromAssets(FileUpgrade.configDir, FileUpgrade.mainUpgradeFile, FileUpgrade.assetsConfigDir);
                if (!WebAppBundleCheckUtil.isValid(FileUpgrade.getFile(configPath)))
                {
                    FileUtil.deleteFile(configPath);
                    fileUpgrade.installFromAssets(FileUpgrade.configDir, FileUpgrade.mainUpgradeFile, FileUpgrade.assetsConfigDir);
                }
                // A null config skips the request but still reaches onComplete below.
                JSONObject config = FileUpgrade.readJsonFile(configPath);
                if (config != null)
                {
                    String checkUrl = config.optString("checkURL");
                    ERequestDataType dataType = ERequestDataType.FILE;
                    // FILE is a single enum constant, so this assignment sets the file for every
                    // later use of FILE, not only for this request.
                    dataType.file = zipFile;
                    BusinessRequestParams params = new BusinessRequestParams();
                    // MKey is the digest of the config file, or "new" when that digest is empty.
                    params.put("MKey", StringUtil.isEmpty(Digest.digestFile(FileUpgrade.getFile(configPath))) ? "new" : Digest.digestFile(FileUpgrade.getFile(configPath)));
                    params.put("UpgradeFile", fileUpgrade.combinePath(FileUpgrade.configDir, FileUpgrade.mainUpgradeFile));
                    params.accept = HttpRequestParams$EAccept.STREAM;
                    HttpRequest request = HttpRequest.create(params, dataType, ERequestMethod.POST);
                    // 相对地址需要拼接服务地址
                    if (checkUrl.startsWith("http://") || checkUrl.startsWith("https://"))
                    {
                        request.url = checkUrl;
                    }
                    else
                    {
                        // Example: a checkURL of "check.do" becomes getServerUrl() followed
                        // directly by "check.do", with no separator added.
                        request.url = PropertiesUtil.getServerUrl() + checkUrl;
                    }
                    request.execute(new FileUpgrade$1(fileUpgrade, zipPath, configPath, upgradeCallback));
                }
                // Called right after the request is sent, without waiting for its response, so
                // startup does not wait for the upgrade download.
                delegate.onComplete();
            }
        }
        catch (Exception e)
        {
            // Startup goes on after a failed check or install as it does after a successful one.
            CrashlyticsUtil.logException(e);
            delegate.onComplete();
        }
    }

    static void initStatistics(AppInit init)
    {
        AVAnalytics.trackAppOpened(new Intent());
        // AppInit$2 uploads the push token once this background save finishes.
        AVInstallation.getCurrentInstallation().saveInBackground(new AppInit$2(init));
        PushService.setDefaultPushCallback(init.activity,SplashActivity.class);

        AppUtil.getInstance(init.activity);
        String currentVersionCode = AppUtil.getVersionCode();
        String savedVersionCode = LklPreferences.getInstance().getString("AppVersionCode");
        StatisticManager.init(init.activity);
        StatisticManager.onEvent(StatisticManager.launchEvent, currentVersionCode, "", "");
        // Example: saved "AppVersionCode" "12" with current "13" sends an upgrade event and saves
        // "13", so the next start sends only the launch event. This key is separate from
        // "app_code".
        if(!currentVersionCode.equals(savedVersionCode))
        {
            StatisticManager.init(init.activity);
            StatisticManager.onEvent(StatisticManager.upgradeEvent, currentVersionCode, "", "");
            LklPreferences.getInstance().putString("AppVersionCode", currentVersionCode);
        }
    }

    static void startMainDelayed(AppInit init)
    {
        // Posts AppInit$4 to run one second later on the handler's thread.
        init.handler.postDelayed(new AppInit$4(init), 1000L);
    }
}
