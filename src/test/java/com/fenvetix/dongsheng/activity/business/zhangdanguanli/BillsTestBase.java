/*
 * Gives the bill and city-picker tests a shared setup and shared helpers. Before each test it
 * installs the main upgrade config from assets and then logs the test user in, both on the test
 * backend and in the app's session. The helpers start screens the way the app does and move the
 * main looper's clock forward. They also find the AlertDialog shown last and press its buttons by
 * their text. launch, next and open work as a chain: launch returns the screen the launcher
 * opened, next takes the intent that screen started, and open builds the screen that intent names.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.platform.FileUpgrade.FileUpgrade;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.ui.dialog.AlertDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs 13800000000 in on the backend stand-in and in the app's session, and opens screens the way
 * the app does (the business launcher, or the intent a screen starts).
 */
public abstract class BillsTestBase extends BackendTest {

    @Before
    public void signIn() throws Exception {
        // The app's start installs the main upgrade config, from which the business launcher's config is found.
        FileUpgrade.getInstance().installFromAssets(FileUpgrade.configDir, FileUpgrade.mainUpgradeFile, FileUpgrade.assetsConfigDir);
        login("13800000000", "abc12345");
    }

    /** Starts a business as a home item does and returns the screen it opened. */
    protected static Activity launch(String businessId, Bundle bundle) {
        // A plain FragmentActivity, already created, started and resumed, serves as the home
        // screen the launcher starts from.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BusinessLauncher.launchWithBundle(home, businessId, bundle);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A null intent means the launcher started nothing, so the failure message carries the
        // latest toast (null if none) to show what it reported instead.
        if (intent == null) {
            throw new AssertionError("not launched: " + ShadowToast.getTextOfLatestToast());
        }
        return open(intent);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component, because an intent with only an action
            // has no component and would throw here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible, so whatever the screen
            // posts in onResume is already queued when the caller starts idling.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity started. */
    protected static Intent next(Activity activity) {
        // Each call removes one intent from the activity's started queue, so a second call returns
        // the next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the main looper's clock run on (5 s polls, the 1 s progress tick). */
    protected static void advance(long ms) {
        // Runs the main-looper tasks due within the next ms milliseconds, in time order;
        // advance(5000) lets exactly one 5-second poll fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The AlertDialog shown last. */
    protected static AlertDialog dialog(final FragmentActivity activity) throws Exception {
        // A one-element array lets the lambda hand its find back to the method.
        final AlertDialog[] shown = new AlertDialog[1];
        idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A dialog counts only once it is added and has built rootView. The loop keeps the
                // last match in the manager's list, so with several dialogs the later one wins.
                if (fragment instanceof AlertDialog && fragment.isAdded() && ((AlertDialog) fragment).rootView != null) {
                    shown[0] = (AlertDialog) fragment;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Presses the dialog's button that reads text. */
    protected static void press(AlertDialog dialog, String text) {
        // find returns the first TextView with the text, and a Button is a TextView. If a label
        // with the same text comes first, the check fails even when a button follows.
        View button = find(dialog.rootView, text);
        if (!(button instanceof Button)) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
    }

    /** The first TextView under root that reads text. */
    protected static TextView find(View root, String text) {
        // The root is tested before its children, depth first in child order; a null text throws
        // here.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Neither root nor any of its descendants reads text.
        return null;
    }
}
