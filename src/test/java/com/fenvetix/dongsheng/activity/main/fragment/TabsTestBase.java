/*
 * Prepares each tabs test and then reads the main screen it opens. freshApp clears the app's
 * static singletons and resets the click throttle. It then sets the backend's latest version code
 * and logs in. startMain runs the splash chain to capture the main-screen intent, builds
 * MainActivity from that intent and waits for the version-check request. The other helpers work on
 * that activity: they read the fragment in the container, bind home rows, find and press the
 * dialog tagged "AlertDialog", and inspect the screens it started. freshApp runs first, and
 * startMain must run before any helper that reads main.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.SplashActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.bll.common.PushMessageManager;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.library.DBHelper;
import com.fenvetix.library.LastVersionDBHelper;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.ImageUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signs 13800000000 in (backend and session) and opens the main screen as the app does; helpers
 * for the tabs' rows, dialogs and started screens. The backend's newest version is the app's own,
 * so no upgrade dialog comes up unless a test asks for one.
 */
public abstract class TabsTestBase extends BackendTest {
    /**
     * Also the key under which backend state maps such as payPasswords and audits store this user.
     */
    static final String LOGIN = "13800000000";
    /**
     * Set only by startMain, so helpers that read it throw NullPointerException if called before
     * it.
     */
    MainActivity main;

    @Before
    public void freshApp() throws Exception {
        // The app's singletons outlive Robolectric's application of the previous test.
        for (Class<?> c : new Class<?>[]{UserDao.class, DBHelper.class, LastVersionDBHelper.class, LklPreferences.class,
                DialogController.class, PushDao.class, PushMessageManager.class, ImageUtil.class, AppUtil.class}) {
            // Every listed class must declare a static field named exactly instance, or setup
            // fails with NoSuchFieldException.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A null target works because the field is static; setting it to null drops the
            // instance kept from the previous test.
            f.set(null, null);
        }
        newClick();
        // Set before login and startMain, because the version check in startMain reads this state.
        backend.state("tabs").getJSONObject("latestVersion").put("VersionCode", 1);
        System.setProperty("backend.assets", "target/assets");
        // The first call in this setup that reaches the backend, so both settings above are
        // already in place for it.
        login(LOGIN, "abc12345");
    }

    /** As if the last click were long ago (screens drop a repeated click within 800 ms). */
    static void newClick() throws Exception {
        // Reflection is needed because lastClickTime is a static field on BaseActivity; 0 puts any
        // current time far outside the 800 ms window.
        Field last = com.fenvetix.platform.activity.BaseActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.set(null, 0L);
    }

    static com.fenvetix.platform.bean.Session session() {
        return ApplicationEx.getInstance().session;
    }

    /** The intent the start-up chain (launcher activity, splash) opens the main screen with. */
    static Intent mainIntent() throws Exception {
        // setup() runs create, start and resume, which sets the splash chain going; the loop below
        // collects what that chain starts.
        Robolectric.buildActivity(SplashActivity.class).setup();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // getNextStartedActivity takes each intent off the queue, so intermediate screens are
            // discarded and only the main screen's intent ends the loop.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && MainActivity.class.getName().equals(target(next))) return next;
            // Fails the test once TIMEOUT_MS has passed without the main screen being started.
            assertTrue("main screen not reached", System.currentTimeMillis() < end);
            // Moves the paused main looper 50 ms forward in simulated time so delayed steps run;
            // the short real sleep gives background work time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The main screen, once the home page's welcome answer and the version check are in. */
    MainActivity startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        // Waits until the backend log shows at least one checkVersion.do request.
        idleUntil(() -> requests("common/checkVersion.do") > 0);
        return main;
    }

    int requests(String path) {
        int n = 0;
        // The path must have a space on each side, so it is not counted when it is only part of a
        // longer path.
        for (String line : backend.log()) if (line.contains(" " + path + " ")) n++;
        return n;
    }

    String title() {
        return main.navigationBar.titleView.getText().toString();
    }

    void showTab(int tabId) {
        // Clicks the tab's view, then drains the main looper so the fragment transaction has run
        // before current() is read.
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab shown. */
    @SuppressWarnings("unchecked")
    <T> T current() {
        // Unchecked cast: a caller that expects the wrong fragment type gets a ClassCastException
        // at its own assignment, not here.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    HomeFragment home() {
        return current();
    }

    /** The home row showing this title, bound as the list binds it; null when no row shows it. */
    View homeRow(String title) {
        // getView is given no convertView and no parent, so each row is freshly inflated and
        // bound; the first row whose title matches is returned.
        for (int i = 0; i < home().groupAdapter.getCount(); i++) {
            View row = home().groupAdapter.getView(i, null, null);
            TextView text = (TextView) row.findViewById(R.id.home_item_title);
            if (text != null && title.equals(text.getText().toString())) return row;
        }
        return null;
    }

    static AlertDialog dialog(FragmentActivity activity) {
        // Idling first lets a pending dialog show commit so it can be found by tag; returns null
        // when no dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("AlertDialog");
    }

    /** The dialog's text: its title and message. */
    static String dialogText(FragmentActivity activity) {
        AlertDialog dialog = dialog(activity);
        assertNotNull("no dialog", dialog);
        // Texts come in depth-first order, each followed by a pipe: title A and message B give
        // "A|B|".
        return texts(dialog.rootView);
    }

    static void press(FragmentActivity activity, AlertDialog$Builder$ButtonTypeEnum button) {
        // The buttons carry their enum value as view tag; if no dialog is showing this throws
        // NullPointerException.
        dialog(activity).rootView.findViewWithTag(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        // A TextView adds its text and a pipe; a ViewGroup then appends its children's texts in
        // child order, recursively.
        String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The screen the main screen started last (checked off). */
    Intent started() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is returned only once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    static String target(Intent intent) {
        // Throws if the intent has no component.
        return intent.getComponent().getClassName();
    }
}
