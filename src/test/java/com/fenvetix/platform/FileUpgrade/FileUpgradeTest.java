/*
 * Checks how FileUpgrade brings the installed config files and the web bundle up to the server's
 * versions. Each test stages newer texts in the backend's upgrade state with serve and rewrites
 * MD5 entries in the listing configs with listing. It then either starts the splash screen for a
 * full upgrade pass or calls FileUpgrade.upgrade for a single key with a Recorder as callback.
 * Assertions read the files under the assets path back and count the checkUpgrade.do lines in the
 * backend log. The Before step stores the current version code as app_code, so each start counts
 * as a later start of the installed version.
 */
package com.fenvetix.platform.FileUpgrade;

import com.fenvetix.dongsheng.activity.SplashActivity;
import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.UpdateInfo;
import com.fenvetix.testing.BackendTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Upgrades of the installed configs and web bundle against the server (checkURL of main.upgrade): at a later
 * start after a newer main.upgrade (J10, J12), and one file whose MD5 differs from the one listed (J11).
 */
public class FileUpgradeTest extends BackendTest {

    private String assets;

    /** The bundle is installed (first start done); the app's version is the one installed. */
    @Before
    public void installed() {
        // The root that read and write resolve file names against.
        assets = PackageFileManager.getInstance().getAssetsPath();
        // Initialises AppUtil with the application before its version code is read on the next
        // line.
        AppUtil.getInstance(RuntimeEnvironment.getApplication());
        LklPreferences.getInstance().putString("app_code", AppUtil.getVersionCode());
    }

    @Test
    public void laterStartUpgradesEachChangedConfigOfTheNewerMainUpgrade() throws Exception {
        // The server's mywallet differs in one label and its jiaoyi_jilu only by a trailing
        // newline, so the MD5 of both changes.
        final String wallet = read("config/mywallet").replace("\"充值\"", "\"快捷充值\"");
        final String records = read("config/jiaoyi_jilu") + "\n";
        serve("config/mywallet", wallet);
        serve("config/jiaoyi_jilu", records);
        // and a config the app doesn't ship yet
        final String coupons = "{\"config\": [{\"id\": \"Coupon\", \"name\": \"优惠券\"}]}";
        serve("config/coupons", coupons);
        // main.upgrade gets the new MD5 for mywallet, a new coupons entry at the start of its
        // config map, and the new MD5 for jiaoyi_jilu; every other entry keeps its shipped MD5.
        String main = listing(read("config/main.upgrade"), "mywallet", Digest.digest(wallet));
        main = main.replace("\"config\": {", "\"config\": {\n    \"coupons\": {\"name\": \"coupons\", "
                + "\"bundleDirectory\": \"assets/config\", \"MD5\": \"" + Digest.digest(coupons) + "\", \"checkURL\": "
                + "\"common/checkUpgrade.do\", \"fileName\": \"coupons\", \"targetDirectory\": \"config\"},");
        serve("config/main.upgrade", listing(main, "jiaoyi_jilu", Digest.digest(records)));
        // business_launcher is not served newer, so it must stay exactly as installed.
        String launcher = read("config/business_launcher");

        laterStart();

        idleUntil(() -> wallet.equals(read("config/mywallet")) && records.equals(read("config/jiaoyi_jilu"))
                && new File(assets, "config/coupons").exists());
        assertEquals(coupons, read("config/coupons"));
        List<String> checks = requests("checkUpgrade.do");
        // The request count pins down which files were checked; a file with no local copy, like
        // coupons, is checked with MKey=new.
        assertEquals(checks.toString(), 4, checks.size());
        assertTrue(checks.toString(), checks.toString().contains("MKey=new, UpgradeFile=config/coupons"));
        assertEquals(launcher, read("config/business_launcher"));
        // No directory is left under config once the upgrade is done.
        assertEquals(0, new File(assets, "config").listFiles(File::isDirectory).length);
    }

    @Test
    public void aFileThatDiffersFromItsListedMd5IsDownloadedAndReplacedInPlace() throws Exception {
        String shipped = read("config/mywallet");
        // The local text now differs from the shipped one, so its MD5 no longer matches the one
        // listed.
        write("config/mywallet", "{\"config\": []}");

        Recorder changed = upgrade("mywallet");
        idleUntil(() -> changed.completed != null);

        assertEquals(shipped, read("config/mywallet"));
        assertNull(changed.failed);
        List<String> checks = requests("checkUpgrade.do");
        // The check sends the MD5 of the local content as MKey and the file's path as UpgradeFile.
        assertTrue(checks.get(0), checks.get(0).contains("MKey=" + Digest.digest("{\"config\": []}")));
        assertTrue(checks.get(0), checks.get(0).contains("UpgradeFile=config/mywallet"));
        assertEquals(0, new File(assets, "config").listFiles(File::isDirectory).length);
        // a file as listed is complete at once, without a request
        assertEquals("jiaoyi_jilu", upgrade("jiaoyi_jilu").completed.fileName);
        assertEquals(1, requests("checkUpgrade.do").size());
    }

    @Test
    public void aFailedDownloadReportsUpgradeFailAndKeepsTheFile() throws Exception {
        write("config/mywallet", "{\"config\": []}");
        // Connections to port 1 on localhost are refused, so the download fails; the finally block
        // restores the backend URL for the tests that follow.
        System.setProperty("server.url", "http://127.0.0.1:1/");
        try {
            Recorder broken = upgrade("mywallet");
            idleUntil(() -> broken.failed != null);

            // A failed upgrade of an existing file reports Mode.Second, and the local file keeps
            // its content.
            assertEquals(FileUpgrade.Mode.Second, broken.failed);
            assertNull(broken.completed);
            assertEquals("{\"config\": []}", read("config/mywallet"));
        } finally {
            System.setProperty("server.url", backend.url());
        }
    }

    @Test
    public void laterStartRepairsABrokenBundleDirectoryAndDownloadsAChangedBundle() throws Exception {
        byte[] bundle = zip("webapp/index-android.html", "<html><body>新版</body></html>");
        // The MD5 of the zip bytes as 32 zero-padded lowercase hex digits; BigInteger with signum
        // 1 treats the digest as unsigned, and %032x restores leading zeros it would drop.
        final String bundleMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bundle)));
        String webapp = listing(read("config/webapp"), "www", bundleMd5);
        serve("config/webapp", webapp);
        backend.state("upgrade").put("bundle/www", new JSONObject().put("base64", Base64.getEncoder().encodeToString(bundle)));
        serve("config/main.upgrade", listing(read("config/main.upgrade"), "webapp", Digest.digest(webapp)));
        // Deleting the unpacked www directory is what the start has to repair.
        FileUtil.deleteDirectory(new File(assets, "www"));

        laterStart();

        File installed = new File(assets, "bundle/www");
        // Waits until the installed bundle has the new MD5 and no file is left pending.
        idleUntil(() -> bundleMd5.equals(Digest.digestFile(installed)) && UpdateInfo.getInstance().pendingFiles.isEmpty());
        assertEquals(webapp, read("config/webapp"));
        // the broken directory is unpacked again from the bundle installed before the download
        assertEquals(new Scanner(RuntimeEnvironment.getApplication().getAssets().open("www/webapp/index-android.html"),
                "UTF-8").useDelimiter("\\A").next(), read("www/webapp/index-android.html"));
    }

    @Test
    public void aNewerMainUpgradeWithoutConfigsLeavesTheStartRunning() throws Exception {
        // A listing with a newer version but no config map; the start must still complete its
        // requests.
        serve("config/main.upgrade", "{\"checkURL\": \"common/checkUpgrade.do\", \"version\": \"1.0.1\"}");
        laterStart();
        idleUntil(() -> read("config/main.upgrade").contains("1.0.1"));
        idleUntilRequestsEnd();
    }

    @Test
    public void aDownloadThatCannotBeUnpackedFailsTheUpgrade() throws Exception {
        File cut = new File(assets, "config/coupons.zip");
        FileOutputStream out = new FileOutputStream(cut);
        out.write(zip("coupons", "{\"config\": []}"), 0, 40); // cut short in the entry's data
        out.close();
        ConfigEntity entity = new ConfigEntity(new JSONObject().put("fileName", "coupons").put("targetDirectory", "config"));
        Recorder recorder = new Recorder();
        // Calls the download handler's onSuccess directly with the cut file, without any network,
        // so only the unpack step runs; the mode passed in is the one the failure reports.
        new FileUpgradeDownloadHandler(new FileUpgradeRequest(entity, recorder, FileUpgrade.getInstance()), null,
                cut.getPath(), FileUpgrade.Mode.New).onSuccess(cut);
        assertEquals(FileUpgrade.Mode.New, recorder.failed);
        assertNull(recorder.completed);
    }

    @Test
    public void anAbsoluteHttpsCheckUrlIsUsedAsItIs() throws Exception {
        // Gives mywallet's entry an absolute https checkURL to a refusing port; the failure comes
        // without any request in the test backend's log, so the URL was not joined to the server
        // URL.
        write("config/main.upgrade", read("config/main.upgrade").replace("\"checkURL\": \"common/checkUpgrade.do\", \"fileName\": \"mywallet\"",
                "\"checkURL\": \"https://127.0.0.1:1/common/checkUpgrade.do\", \"fileName\": \"mywallet\""));
        write("config/mywallet", "{\"config\": []}");
        Recorder broken = upgrade("mywallet");
        idleUntil(() -> broken.failed != null);
        assertTrue(requests("checkUpgrade.do").isEmpty());
    }

    /** Told how the upgrade of one file went. */
    static class Recorder extends FileCallback {
        /**
         * Stays null until onSuccess runs.
         */
        ConfigEntity completed;
        /**
         * Stays null until onUpgradeFail runs.
         */
        FileUpgrade.Mode failed;

        @Override
        public void onSuccess(ConfigEntity config) {
            completed = config;
        }

        @Override
        public void onUpgradeFail(ConfigEntity config, FileUpgrade.Mode mode) {
            failed = mode;
        }
    }

    /**
     * Starts the upgrade of one key with null as the first argument and returns the recorder, so
     * tests can wait on its fields.
     */
    private static Recorder upgrade(String key) {
        Recorder recorder = new Recorder();
        FileUpgrade.getInstance().upgrade(null, key, recorder);
        return recorder;
    }

    /** A start of the installed version: the launcher screen runs AppInit (upgrade check of main.upgrade). */
    private static void laterStart() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** The config with the MD5 of its entry key set. */
    private static String listing(String config, String key, String md5) {
        // Replaces the hex MD5 value inside the entry for key, which must appear before the
        // entry's first closing brace; $1 keeps the matched prefix, so "mywallet": {..., "MD5":
        // "abc" becomes the same text ending in the new md5.
        return config.replaceFirst("(\"" + key + "\": \\{[^}]*\"MD5\": \")[0-9a-f]*", "$1" + md5);
    }

    /** The server's newer text of the file. */
    private void serve(String name, String text) throws Exception {
        // Stored by relative path in the backend's upgrade state.
        backend.state("upgrade").put(name, text);
    }

    private String read(String name) throws Exception {
        return FileUtil.readFile(new File(assets, name));
    }

    private void write(String name, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(assets, name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static byte[] zip(String entry, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(text.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * All log lines containing the path, in log order.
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
