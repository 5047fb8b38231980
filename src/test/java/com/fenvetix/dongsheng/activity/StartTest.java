/*
 * Checks the app's start from the launcher against the backend, using AppStart to launch and
 * follow the start-up chain. Each test starts from freshInstall's state: the installed bundle
 * deleted, app_code and the logout flag reset, and all users removed. It then launches once or
 * several times and inspects the installed files, preferences, the backend's recorded requests and
 * state, and the screen reached. Later launches in one test see what the earlier ones installed,
 * which is how the upgrade-check cases are set up.
 */
package com.fenvetix.dongsheng.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.library.DBHelper;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.testing.BackendTest;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start from the launcher: splash, start-up chain (config bundle, upgrade check, push
 * token), main screen behind the login gate.
 */
public class StartTest extends BackendTest {

    /**
     * Directory the app installs its config and web bundle into; freshInstall sets it and the
     * tests read files under it.
     */
    private String assets;

    /** A fresh install: no installed bundle, no app_code, nobody logged in. */
    @Before
    public void freshInstall() {
        // The built assets must be chosen before the backend answers, because their digests are
        // what the upgrade checks compare.
        AppStart.useBuiltAssets();
        assets = PackageFileManager.getInstance().getAssetsPath();
        // Removing the bundle makes the next launch unpack it again from the APK, as on a first
        // run.
        FileUtil.deleteDirectory(new File(assets));
        LklPreferences.getInstance().putString("app_code", "");
        LklPreferences.getInstance().putBoolean("login_out", false);
        // With the user table empty no saved login exists, so the gate shows the login screen.
        UserDao.getInstance().database.delete("t_user", null, null);
    }

    @Test
    public void loggedOutStartInstallsTheBundleAndEndsOnTheLoginScreen() throws Exception {
        Activity screen = AppStart.launch();

        assertTrue(screen.getClass().getName(), screen instanceof LoginActivity);
        // first run: the configs and the web bundle are unpacked from the APK, no upgrade request
        assertTrue(new File(assets, "config/main.upgrade").isFile());
        assertTrue(new File(assets, "config/mywallet").isFile());
        assertTrue(new File(assets, "www/webapp/index-android.html").isFile());
        // The first unpack sets app_code to "1"; with the bundle present, later launches ask the
        // server instead.
        assertEquals("1", LklPreferences.getInstance().getString("app_code"));
        assertTrue(requests("checkUpgrade.do").isEmpty());
        // The start-up chain registers exactly one push token with the backend.
        assertEquals(1, backend.state("common").getJSONObject("pushTokens").length());
    }

    @Test
    public void loginOnTheLoginScreenEndsOnTheMainScreenWithTheHomeGroups() throws Exception {
        LoginActivity login = (LoginActivity) AppStart.launch();

        // Logs in through the screen itself, with the number and password the backend accepts.
        Activity screen = AppStart.logIn(login, "13800000000", "abc12345");

        assertTrue(screen.getClass().getName(), screen instanceof MainActivity);
        assertTrue(screen.findViewById(R.id.grouplistview_content).isShown());
        assertEquals("13800000000", UserDao.getInstance().getLoginUser().mobileNumber);
    }

    @Test
    public void savedLoginStartOpensTheMainScreenAndEachTab() throws Exception {
        // Logs in through the backend first, then clears the in-memory session, so only the saved
        // login carries the next start to the main screen.
        login("13800000000", "abc12345");
        ApplicationEx.getInstance().session.clear();

        Activity screen = AppStart.launch();

        assertTrue(screen.getClass().getName(), screen instanceof MainActivity);
        // tabs[i] and shown[i] pair each tab with the view that must be shown once it is selected.
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        int[] shown = {R.id.grouplistview_content, R.id.id_chognzhi, R.id.gv_service, R.id.id_accountsafe};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            // 300 ms lets the tab switch and the loading of its content run on the looper.
            AppStart.settle(300);
            assertTrue(screen.findViewById(tabs[i]).isSelected());
            assertTrue("tab " + (i + 1), screen.findViewById(shown[i]).isShown());
            if (i == 1) {
                // the wallet rows are titled from the installed mywallet config
                assertTrue(AppStart.texts(screen).toString(), AppStart.texts(screen).contains("充值"));
            }
            if (i == 2) {
                // every service of the installed fenvetix_service config has its icon in the web bundle
                assertEquals(8, ((GridView) screen.findViewById(R.id.gv_service)).getAdapter().getCount());
            }
        }
    }

    @Test
    public void laterStartAsksTheServerAndKeepsAnUnchangedConfig() throws Exception {
        AppStart.launch();
        // The file the first launch installed; its digest is what the second launch must send as
        // MKey.
        String installed = FileUtil.readFile(new File(assets, "config/main.upgrade"));

        AppStart.launch();

        List<String> checks = requests("checkUpgrade.do");
        assertEquals(1, checks.size());
        // MKey carries the digest of the installed file, and the unchanged file shows the server
        // reported no newer one.
        assertTrue(checks.get(0), checks.get(0).contains("MKey=" + Digest.digest(installed)));
        assertEquals(installed, FileUtil.readFile(new File(assets, "config/main.upgrade")));
    }

    @Test
    public void laterStartInstallsANewerConfigFromTheServer() throws Exception {
        AppStart.launch();
        // The served config differs only in subVersion, 1 becoming 2, so the second launch has to
        // download and install it.
        String newer = FileUtil.readFile(new File(assets, "config/main.upgrade")).replace("\"subVersion\": \"1\"",
                "\"subVersion\": \"2\"");
        backend.state("upgrade").put("config/main.upgrade", newer);

        AppStart.launch();

        assertEquals(newer, FileUtil.readFile(new File(assets, "config/main.upgrade")));
        assertFalse(requests("checkUpgrade.do").isEmpty());
    }

    @Test
    public void laterStartUsesAnAbsoluteHttpsCheckUrlAsItIs() throws Exception {
        AppStart.launch();
        // The newer config points its check at an absolute https URL on port 1 of the local host,
        // a URL that the local backend's log never records.
        backend.state("upgrade").put("config/main.upgrade", FileUtil.readFile(new File(assets, "config/main.upgrade"))
                .replace("\"subVersion\": \"1\"", "\"subVersion\": \"2\"")
                .replaceFirst("common/checkUpgrade.do", "https://127.0.0.1:1/common/checkUpgrade.do"));
        // This second launch installs that config, and the check count recorded here is the
        // baseline.
        AppStart.launch();
        int checks = requests("checkUpgrade.do").size();

        AppStart.launch();

        // The third launch adds no check request to the local backend, so the absolute URL was
        // used unchanged instead of being joined to the backend's address.
        assertEquals(checks, requests("checkUpgrade.do").size());
    }

    @Test
    public void laterStartReinstallsABrokenConfigFromTheApk() throws Exception {
        AppStart.launch();
        File config = new File(assets, "config/main.upgrade");
        String installed = FileUtil.readFile(config);
        FileOutputStream out = new FileOutputStream(config);
        // Overwriting the file with invalid JSON makes the next launch find it unreadable.
        out.write("{broken".getBytes("UTF-8"));
        out.close();

        Activity screen = AppStart.launch();

        assertEquals(installed, FileUtil.readFile(config));
        // The broken file is replaced by the APK copy before the check, so MKey again carries the
        // digest of the valid config.
        assertTrue(requests("checkUpgrade.do").get(0).contains("MKey=" + Digest.digest(installed)));
        assertTrue(screen instanceof LoginActivity);
    }

    @Test
    public void startMovesTheOldDatabaseWhoseIndexAnEarlierMoveLeft() throws Exception {
        // Both the plain old database and the encrypted target get the same table and index, so
        // moving the row must cope with an index that already exists at the target.
        SQLiteDatabase old = ApplicationEx.getInstance().openOrCreateDatabase("fenvetix.db", 0, null);
        net.sqlcipher.database.SQLiteDatabase target = DBHelper.getInstance(ApplicationEx.getInstance())
                .getWritableDatabase(DBHelper.password);
        for (String sql : new String[]{"CREATE TABLE t_note (id TEXT PRIMARY KEY, note TEXT)",
                "CREATE INDEX idx_note ON t_note(note)"}) {
            old.execSQL(sql);
            target.execSQL(sql);
        }
        old.execSQL("INSERT INTO t_note VALUES ('1', 'kept')");
        old.close();

        AppStart.launch();

        // After the move the old database file is gone and its row is readable in the encrypted
        // one.
        assertFalse(ApplicationEx.getInstance().getDatabasePath("fenvetix.db").exists());
        Cursor notes = target.rawQuery("SELECT note FROM t_note", null);
        assertTrue(notes.moveToFirst());
        assertEquals("kept", notes.getString(0));
        notes.close();
    }

    /**
     * Backend log lines whose text contains path, in the order the backend logged them.
     */
    private List<String> requests(String path) {
        List<String> found = new ArrayList<String>();
        for (String line : backend.log()) {
            if (line.contains(path)) {
                found.add(line);
            }
        }
        return found;
    }
}
