package com.fenvetix.testing;

import android.os.Looper;

import com.fenvetix.platform.activity.login.SaveUserLoginInfo;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.login.LoginRequestFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.Backend;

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

    protected Backend backend;

    public interface Condition {
        boolean met() throws Exception;
    }

    @Before
    public void startBackend() throws Exception {
        backend = Backend.shared();
        backend.reset();
        System.setProperty("server.url", backend.url());
    }

    /** Runs the main looper until the condition holds; fails after TIMEOUT_MS. */
    public static void idleUntil(Condition condition) throws Exception {
        idleUntil(condition, TIMEOUT_MS);
    }

    public static void idleUntil(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within " + timeoutMs + " ms");
            Thread.sleep(5);
        }
    }

    /** Runs the main looper for about the given time (for requests whose end shows nothing to wait on). */
    public static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The SMS code the backend last sent to the mobile number, or null. */
    public String smsCode(String mobile) {
        return backend.code("sms", mobile);
    }

    /** Executes the request with a RecordingHandler (no screen) and waits until it has ended. */
    public static RecordingHandler send(BusinessRequest request) throws Exception {
        final RecordingHandler handler = new RecordingHandler();
        request.execute(handler);
        idleUntil(() -> handler.ended);
        return handler;
    }

    /** Logs in on the backend (the session cookie) and in the app (session, t_user) as the login screen does. */
    public static JSONObject login(String loginName, String password) throws Exception {
        RecordingHandler handler = send(LoginRequestFactory.loginRequest(loginName, CommonEncrypt.encrypt(password)));
        if (handler.failure != null) fail("login: " + handler.failure.getErrorMessage());
        SaveUserLoginInfo.save(new User((JSONObject) handler.result));
        return (JSONObject) handler.result;
    }
}
