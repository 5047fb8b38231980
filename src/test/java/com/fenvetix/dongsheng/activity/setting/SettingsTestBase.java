/*
 * Shared setup for the settings tests. Before each test it sets the backend's latest version code,
 * points the backend at the built assets, logs the seed user in, and keeps the session's User so
 * tests can change its flags directly. The static helpers drive Robolectric activities: open
 * builds a screen directly, fromSettingsTab walks the start-up chain to a settings row, and next
 * builds whatever was started last. click resets BaseActivity's repeat-tap timer, and dialog and
 * answerDialog find the app's AlertDialog fragment by the tags on its buttons. Results are read
 * back through text, toast and backendUser.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.SplashActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs the seed user 13800000000 in (backend and app) before each test, on fresh app singletons,
 * and opens the settings screens the way the app does: from the settings tab of the main screen.
 */
public abstract class SettingsTestBase extends BackendTest {
    static final String LOGIN = "13800000000";
    static final String PASSWORD = "abc12345";

    User user;

    @Before
    public void login() throws Exception {
        backend.state("tabs").getJSONObject("latestVersion").put("VersionCode", 1);
        System.setProperty("backend.assets", "target/assets");
        login(LOGIN, PASSWORD);
        // Holds the session's own User object, so tests that change its fields change what the
        // screens read, as long as the session keeps the same object.
        user = ApplicationEx.getInstance().session.currentUser;
    }

    /**
     * The backend's stored record for the seed user; tests edit the returned object in place to
     * change what later requests see.
     */
    JSONObject backendUser() throws Exception {
        return backend.users().getJSONObject(LOGIN);
    }

    /** The main screen as the start-up chain opens it, settings tab, then a tap on the row. */
    <T extends Activity> T fromSettingsTab(int rowId) throws Exception {
        // The splash screen runs the start-up chain; the loop idles the main looper in 50 ms steps
        // and drains started intents until one names MainActivity, failing once TIMEOUT_MS has
        // passed.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent mainIntent = null;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (mainIntent == null || !MainActivity.class.getName().equals(mainIntent.getComponent().getClassName())) {
            assertTrue("main screen not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives other threads time to run between idles.
            Thread.sleep(5);
            mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Opens the settings tab; the short idle lets its content appear before the row is tapped.
        click(main.findViewById(R.id.tab4));
        idleFor(50);
        click(main.findViewById(rowId));
        // Uses peek so the intent stays queued for next to consume.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    /** Builds and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The intent is passed on so the built screen sees its extras; the cast is unchecked, so a
        // wrong T only fails where the caller uses the result.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** A tap that BaseActivity's 800 ms repeat filter lets through. */
    static void click(View view) throws Exception {
        // Clears the static lastClickTime by reflection, so every tap passes the repeat filter
        // however close together taps are.
        Field last = BaseActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The right-hand text of a SingleLineTextView row. */
    static String text(View row) {
        return text(row, R.id.ui_single_line_right_text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app's dialog on the activity that shows the button, waited for. */
    static AlertDialog dialog(final FragmentActivity activity, final AlertDialog$Builder$ButtonTypeEnum button) throws Exception {
        // A one-element array, because the lambda can only store its result through an effectively
        // final reference.
        final AlertDialog[] found = new AlertDialog[1];
        idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Skips dialogs that are being removed, that have no root view yet, or that lack
                // the requested button, so a closing dialog is never picked.
                if (fragment instanceof AlertDialog && !fragment.isRemoving() && ((AlertDialog) fragment).rootView != null
                        && button(((AlertDialog) fragment).rootView, button) != null) {
                    found[0] = (AlertDialog) fragment;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Types the text into the dialog's input (when given) and presses one of its buttons. */
    static void answerDialog(FragmentActivity activity, String input, AlertDialog$Builder$ButtonTypeEnum button) throws Exception {
        AlertDialog dialog = dialog(activity, button);
        // When input is given, the dialog's content view is taken to be an EditText; a dialog
        // without one would fail the cast.
        if (input != null) {
            ((EditText) dialog.contentView).setText(input);
        }
        button(dialog.rootView, button).performClick();
        // A short idle so the click's effects run before the caller checks them.
        idleFor(20);
    }

    /**
     * Depth-first search for the first view whose tag equals the button type, returning null if
     * none is found.
     */
    private static View button(View view, AlertDialog$Builder$ButtonTypeEnum type) {
        if (type.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
