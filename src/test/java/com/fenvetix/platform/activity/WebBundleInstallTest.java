/*
 * Checks that the web app bundled in the assets is installed under the www path with the same
 * content as the asset, and that named configs load. It also checks that a screen opened more than
 * a day after the last bundle check runs the check again. The check time lives in the default
 * shared preferences: the test moves it back 25 hours, opens a WebActivity and waits until the
 * preference reads 0.
 */
package com.fenvetix.platform.activity;

import android.preference.PreferenceManager;

import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.PackageFileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bundled web app installed from assets (first run, daily check of BaseActivity) and the named configs. */
public class WebBundleInstallTest extends WebTestBase {

    private static String asset(String name) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        // The \A delimiter makes the whole stream a single token, so next returns the entire file.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void bundledWebAppAndConfigsAreInstalledAndCheckedDaily() throws Exception {
        installBundle();
        File www = new File(PackageFileManager.getInstance().getWwwPath());
        idleUntil(() -> new File(www, "webapp/index-android.html").exists());
        assertEquals(asset("www/webapp/index-android.html"),
                new Scanner(new File(www, "webapp/index-android.html"), "UTF-8").useDelimiter("\\A").next());
        assertNotNull(ConfigFileManager.getInstance().loadConfig("business_launcher").optJSONObject("config"));

        // a day after the last check, the next screen checks the bundle again and resets the stamp
        login("13800000000");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("check_web_app_update", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        Robolectric.buildActivity(WebActivity.class, new android.content.Intent()
                .putExtra("BUSINESS_TYPE_KEY", "entry:Transfer")).setup();
        // The -1 default keeps the wait going if the key is missing rather than reset to 0.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("check_web_app_update", -1) == 0);
        // After the repeated check, android.html is present in the www directory.
        assertTrue(new File(www, "android.html").exists());
    }
}
