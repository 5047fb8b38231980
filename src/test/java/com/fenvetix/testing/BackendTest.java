/*
 * Shared base for Robolectric tests that talk to the backend. Before each test it clears the app's
 * statics, reinstalls the bundle, resets the backend and points server.url at it; after each test
 * it waits for the request threads to finish. The main looper does not run by itself, so every
 * wait here idles it in a loop bounded by time and polls a Condition; send, login and returnResult
 * are built on that loop. Request progress is read from the ThreadPoolExecutor inside HttpClient's
 * client, reached by reflection.
 */
package com.fenvetix.testing;

import android.app.Activity;
import android.os.Looper;

import com.fenvetix.core.cordova.pluginfilter.PluginFilterManager;
import com.fenvetix.dongsheng.activity.main.fragment.HomeFragment;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiRecordRequest;
import com.fenvetix.dongsheng.bll.common.BusinessStateManager;
import com.fenvetix.dongsheng.bll.common.PushMessageManager;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.dongsheng.external.XiaoMiDolbyUtil;
import com.fenvetix.library.DBHelper;
import com.fenvetix.library.LastVersionDBHelper;
import com.fenvetix.library.net.HttpClient;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.login.SaveUserLoginInfo;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.AppDoubleBackExit;
import com.fenvetix.platform.common.AppUpgradeController;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CheckBundleTask;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.NotificationCreator;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.UpdateInfo;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.ui.map.LKLMapabcMapManeger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;

/**
 * Base of the tests that talk to the backend stand-in: starts it once per JVM on a free port, points the
 * app's server-URL setting (PropertiesUtil, system property "server.url") at it and resets its state before
 * each test. Robolectric's main looper is paused: {@link #idleUntil} runs it while a request is out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /** Default bound of a wait for the backend. */
    public static final long TIMEOUT_MS = 10000;

    /**
     * The one Backend of the JVM, reset before each test; subclasses read its state and last call.
     */
    protected Backend backend;

    /**
     * Polled by the wait loops; an exception it throws ends the wait with that exception.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    @Before
    public void startBackend() throws Exception {
        // freshApp runs first so the statics are empty before any request is built.
        freshApp();
        backend = Backend.shared();
        // Backend.shared() returns the same instance to every test, so its state must be cleared
        // for each one.
        backend.reset();
        System.setProperty("server.url", backend.url());
    }

    /**
     * The app as a new process of it finds itself after its first start. Robolectric gives each test a new
     * application (files, databases, preferences) but the app's singletons and statics live as long as the JVM,
     * holding the previous test's application, database, cookies, clicks and prompts: they start empty again.
     * The bundled configs and web app are installed as the start does (CheckBundleTask), so that a class that
     * reads a config once (BusinessLauncher, JiaoYiRecordActivity) finds it whichever test touches it first.
     */
    static void freshApp() throws Exception {
        // Each listed class keeps its singleton in a static field named instance, and nulling it
        // drops the object bound to the previous test's application; a class without that field
        // throws NoSuchFieldException and fails every test.
        for (Class<?> c : new Class<?>[]{UserDao.class, DBHelper.class, LastVersionDBHelper.class, LklPreferences.class,
                DialogController.class, PushDao.class, PushMessageManager.class, ImageUtil.class, AppUtil.class,
                ConfigFileManager.class, FileUpgrade.class, UpdateInfo.class, LKLMapabcMapManeger.class,
                PluginFilterManager.class, JiaoYiRecordRequest.class, XiaoMiDolbyUtil.class, BusinessStateManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(NotificationCreator.class, "notificationCreator", null);
        // Zeroed so the previous test's clicks and back presses do not count in this one.
        setStatic(BaseActivity.class, "lastClickTime", 0L);
        setStatic(AppDoubleBackExit.class, "lastBackPressTime", 0L);
        setStatic(AppUpgradeController.class, "promptedVersion", null);
        BusinessStateManager.clear();
        HomeFragment.messageItems.clear();
        HomeFragment.activityItems.clear();
        HttpClient http = HttpClient.getInstance();
        // Drops the cookie store so the previous test's session cookie is not sent.
        http.httpContext.removeAttribute("http.cookie-store");
        http.headers.clear();
        // The bundle lives under the files path PackageFileManager took at its first use (FileUpgrade and
        // BankLogoLoader keep it for good): emptied as on a new install, read through the current application.
        PackageFileManager files = PackageFileManager.getInstance();
        // PackageFileManager keeps its instance because other classes hold its path; only its
        // private context is replaced by reflection with the current application.
        Field context = PackageFileManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(files, ApplicationEx.getInstance());
        // Deleting the bundle directory makes CheckBundleTask install it as on a new install.
        FileUtil.deleteDirectory(new File(files.getAssetsPath()));
        // A one-element array so the callback lambda can set it; idleUntil runs the main looper
        // until the task reports, so freshApp returns only after the install.
        final boolean[] installed = {false};
        new CheckBundleTask(() -> installed[0] = true).execute(true);
        idleUntil(() -> installed[0]);
    }

    /**
     * Lets the requests the test left running end (bounded wait), before Robolectric drops the main looper's
     * queue: otherwise their answers would reach the next test's screens and session.
     */
    @After
    public void awaitRequests() throws Exception {
        // Polls every 5 ms for up to TIMEOUT_MS and returns silently even if threads are still
        // active.
        ThreadPoolExecutor threads = requestThreads();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (threads.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(5);
    }

    /** Runs the main looper until no request is running and every answer has been handed on (bounded wait). */
    public static void idleUntilRequestsEnd() throws Exception {
        final ThreadPoolExecutor threads = requestThreads();
        // Both must hold, because a queued task has not started yet and would be missed by the
        // active count alone.
        idleUntil(() -> threads.getActiveCount() == 0 && threads.getQueue().isEmpty());
        // One more idle, because the last thread may have posted its answer after the loop's final
        // idle.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static ThreadPoolExecutor requestThreads() throws Exception {
        // Two reflective reads: HttpClient's client field, then that object's threads field, which
        // must be a ThreadPoolExecutor.
        return (ThreadPoolExecutor) field(field(HttpClient.getInstance(), "client"), "threads");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so a field
        // declared in a parent throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null owner works only for a static field.
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails after TIMEOUT_MS. */
    public static void idleUntil(Condition condition) throws Exception {
        idleUntil(condition, TIMEOUT_MS);
    }

    public static void idleUntil(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idles before each check so work posted by other threads runs first; the condition is
            // checked once more after the deadline before the test fails.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within " + timeoutMs + " ms");
            // The sleep gives request threads time to post to the looper between idles.
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for about the given time (for requests whose end shows nothing to wait on). */
    public static void idleFor(long ms) throws Exception {
        // Never fails, and with ms of 0 or less it does not idle at all.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void returnResult(Activity to, Activity finished) throws Exception {
        // Waits for the finished screen to call finish, then hands its start intent, result code
        // and result intent to the starter, then idles so the work of onActivityResult runs.
        idleUntil(finished::isFinishing);
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SMS code the backend last sent to the mobile number, or null. */
    public String smsCode(String mobile) {
        // Reads the backend's "sms" record for the number, so a code must have been requested
        // first.
        return backend.code("sms", mobile);
    }

    /** True when the page a screen loads is there: the file of a file:// address, else a 200 answer of the server. */
    public static boolean pageThere(String url) throws Exception {
        if (url.startsWith("file://")) return new File(url.substring(7)).isFile();
        // Any status other than 200 counts as absent; a connection failure throws.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
    }

    /** Executes the request with a RecordingHandler (no screen) and waits until it has ended. */
    public static RecordingHandler send(BusinessRequest request) throws Exception {
        final RecordingHandler handler = new RecordingHandler();
        // execute returns before the answer, so the handler's ended flag is what the bounded wait
        // polls.
        request.execute(handler);
        idleUntil(() -> handler.ended);
        return handler;
    }

    /** Logs in on the backend (the session cookie) and in the app (session, t_user) as a completed login on the login screen. */
    public static JSONObject login(String loginName, String password) throws Exception {
        // The password is encrypted with CommonEncrypt before it is sent, as the login screen
        // does.
        RecordingHandler handler = send(LoginRequestFactory.loginRequest(loginName, CommonEncrypt.encrypt(password)));
        // A failed login ends the test here with the error message instead of failing later.
        if (handler.failure != null) fail("login: " + handler.failure.getErrorMessage());
        // Saves a User built from the answer and marked as logged in, so the app's session matches
        // the backend's cookie.
        User user = new User((JSONObject) handler.result);
        user.isLogin = true;
        SaveUserLoginInfo.save(user);
        return (JSONObject) handler.result;
    }
}
