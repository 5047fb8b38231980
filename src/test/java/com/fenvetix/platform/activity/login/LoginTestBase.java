/*
 * Shared helpers for the login module's screen tests, built on BackendTest: screens open through
 * Robolectric and the main looper is idled after each action, so a helper returns only after the
 * work it caused has run. follow consumes the next activity a screen started for a result and
 * opens it with the same intent, which chains screens the way the app does. The constants hold the
 * backend's seed user and a gesture with its digest; savedUser and loggedIn put a test into
 * "already saved" or "just logged in" state. click resets a static throttle in BaseActivity, so it
 * must go through setStatic before every click.
 */
package com.fenvetix.platform.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.module.lockpattern.LockPatternView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the login module tests: screens opened as the app opens them, typing, clicks, dialogs,
 * drawn patterns. The seed user of the backend is 13800000000 / abc12345.
 */
abstract class LoginTestBase extends BackendTest {
    static final String MOBILE = "13800000000";
    static final String PASSWORD = "abc12345";
    /** Cells 0,1,2,5 (row, column): "00010212". */
    static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * The digest is taken over PATTERN's row/column string, so a user saved with it unlocks with
     * PATTERN.
     */
    static final String PATTERN_DIGEST = Digest.digest("00010212");

    @Before
    public void deviceId() throws Exception {
        // Gives the screens the same ANDROID_ID before every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric");
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target because the field is static.
        f.set(null, value);
    }

    static ApplicationEx app() {
        return ApplicationEx.getInstance();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume; the idle then runs whatever
        // those posted to the main looper.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the screen that `from` started for a result, after checking its class and request code. */
    static <T extends Activity> T follow(Activity from, Class<T> cls, int requestCode) throws Exception {
        // Started intents may be posted later, so it waits with peek, which leaves the intent
        // queued, before taking it.
        idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Opening with the started intent keeps its action and extras, as the real screen would
        // receive them.
        return open(cls, started.intent);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A click a while after the previous one (the screens drop a repeated click within 800 ms). */
    static void click(Activity a, int id) throws Exception {
        // Zeroing lastClickTime makes every click look far apart from the previous one, so the 800
        // ms guard never drops it.
        setStatic(BaseActivity.class, "lastClickTime", 0L);
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pressDialog(FragmentActivity a, AlertDialog$Builder$ButtonTypeEnum button) throws Exception {
        // The dialog fragment and its root view appear after posted work, and each button is found
        // by its ButtonTypeEnum value used as a view tag.
        idleUntil(() -> dialog(a) != null && dialog(a).rootView != null
                && dialog(a).rootView.findViewWithTag(button) != null);
        dialog(a).rootView.findViewWithTag(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog(FragmentActivity a) {
        // Only a dialog added under the tag "AlertDialog" is found; without one this returns null.
        return (AlertDialog) a.getSupportFragmentManager().findFragmentByTag("AlertDialog");
    }

    /** Draws the cells (row * 3 + column) with one finger and lifts it. */
    static void draw(LockPatternView view, int... cells) {
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than there are cells: for {3, 4, 5, 8} it sends DOWN on 3,
        // MOVE on 4, 5 and 8, then UP again on 8, because the index is clamped to the last cell.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times grow by 1 ms per step; the column is cell % 3 and the row is cell / 3,
            // so cell 5 is row 1, column 2.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    view.getCenterXForColumn(cell % 3), view.getCenterYForRow(cell / 3), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user as a previous run left it saved on the device (t_user isLogin = "1"). */
    static User savedUser(String gesture) {
        User user = new User();
        user.userId = "U0001";
        user.loginName = MOBILE;
        user.mobileNumber = MOBILE;
        user.gesturePassword = gesture;
        user.agreedProtocol = true;
        user.deviceAuthorized = true;
        user.isLogin = true;
        // The user is stored with isLogin set, as a previous run would leave it, so screens treat
        // it as the remembered account.
        UserDao.getInstance().saveUser(user);
        return user;
    }

    /** Logs in on the login screen (the seed user has agreed to the terms). */
    LoginActivity loggedIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        submitLogin(login, MOBILE, PASSWORD);
        // The login answer arrives asynchronously; the wait ends only once the session is marked
        // logged in.
        idleUntil(() -> app().session.loggedIn);
        assertNotNull(app().session.currentUser);
        // The login screen is returned so callers can follow what it starts next, such as the
        // gesture guide.
        return login;
    }

    static void submitLogin(LoginActivity login, String mobile, String password) throws Exception {
        type(login, com.fenvetix.dongsheng.R.id.plat_activity_login_phone_edit, mobile);
        type(login, com.fenvetix.dongsheng.R.id.plat_activity_login_password_edit, password);
        click(login, com.fenvetix.dongsheng.R.id.plat_login_button);
    }

    /** The last line the backend logged that starts with the prefix, without it. */
    String logged(String prefix) {
        String found = null;
        for (String line : backend.log()) {
            // Later matches overwrite earlier ones, so the newest line wins; the result is null
            // when nothing matches.
            if (line.startsWith(prefix)) found = line.substring(prefix.length());
        }
        return found;
    }
}
