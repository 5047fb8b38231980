/*
 * Checks with the server whether a newer app version exists and, if so, shows a dialog whose right
 * button opens the download link. The constructor stores the activity in a static field that
 * checkUpgrade reads, so a controller must be constructed before checkUpgrade is called.
 * promptedVersion, also static, remembers the last version offered, so later checks in the same
 * process do not prompt again for it.
 */
package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.http.BusinessRequestParams;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.json.JSONObject;

/**
 * Asks the server whether a newer app version exists (common/checkVersion.do) and offers it to
 * the user, once per version while the app runs.
 */
public class AppUpgradeController {

    private static FragmentActivity activity;
    private static String promptedVersion;

    public AppUpgradeController(Activity activity) {
        AppUpgradeController.activity = (FragmentActivity) activity;
    }

    public static void checkUpgrade() {
        // Copied into a final local, so the callbacks use the activity that was current when the
        // request started, even if the constructor later replaces the static field.
        final FragmentActivity host = activity;
        // Called before the static getVersionCode read on the next lines; its return value is not
        // used.
        AppUtil.getInstance(host);
        BusinessRequestParams params = new BusinessRequestParams();
        params.put("AppVersionCode", AppUtil.getVersionCode());
        params.put("PhoneSysType", "android");
        BusinessRequest request = new BusinessRequest();
        request.init("common/checkVersion.do", params);
        request.execute(new BusinessResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                final String versionName = response.optString("VersionName");
                // There are three ways to stay silent: the server did not set NewVersion to "1",
                // this version was already offered in this process, or the activity is closing and
                // cannot host a dialog. A missing VersionName becomes "" through optString.
                if (!"1".equals(response.optString("NewVersion")) || versionName.equals(promptedVersion)
                        || host.isFinishing()) {
                    return;
                }
                // Set before the dialog shows, so choosing "later" still stops further prompts for
                // this version until the process restarts.
                promptedVersion = versionName;
                final String url = response.optString("DownloadURL");
                DialogController.getInstance().showAlertDialog(host,
                        host.getString(R.string.upgrade_found, versionName), response.optString("UpdateDesc"),
                        host.getString(R.string.upgrade_later), host.getString(R.string.upgrade_now),
                        new AlertDialog$Builder$AlertDialogClickListener() {
                            @Override
                            public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog) {
                                // Either button closes the dialog, but only the right button hands
                                // DownloadURL to whatever app handles ACTION_VIEW.
                                DialogController.getInstance().dismiss();
                                if (buttonType == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
                                    host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        });
            }
        });
    }
}
