/*
 * Launches the app under Robolectric from its launcher intent and follows each activity that the
 * start-up code starts until none follows within the wait. It then optionally logs in and prints
 * and renders the screens reached. launch fills the shared opened list, which logIn reads to find
 * the activity that asked for the login. nextStarted and settle drive the main looper's clock in
 * 50 ms steps while sleeping a little real time, so delayed work posted by the app gets to run.
 * StartTest reuses launch, logIn, settle and texts.
 */
package com.fenvetix.dongsheng.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.testing.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): starts the backend stand-in and the app under Robolectric from the
 * manifest's launcher activity, follows the activities the start-up chain opens, prints the activity
 * reached and the texts on its screen and saves a PNG of it under target/. With -Dstart.user and
 * -Dstart.password it logs that user in on the login screen; on the main screen each tab is opened and
 * shown too.
 * Its name keeps it out of the plain test run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BackendTest {

    /**
     * Tab ids in the order they are clicked; show names their screenshots tab1 to tab4 by this
     * order.
     */
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};

    @Test
    public void start() throws Exception {
        // Must be set before launch so the backend answers with the built config files.
        useBuiltAssets();
        Activity screen = launch();
        String user = System.getProperty("start.user");
        // A login is tried only when a user is given and the launch ended on the login screen;
        // otherwise the reached screen is shown as it is.
        if (user != null && !user.isEmpty() && screen instanceof LoginActivity) {
            screen = logIn((LoginActivity) screen, user, System.getProperty("start.password"));
        }
        show(screen, "start");
        if (screen instanceof MainActivity) {
            for (int i = 0; i < TABS.length; i++) {
                // Each tab is clicked on the same MainActivity and given 1.5 s to load before its
                // screen is captured.
                screen.findViewById(TABS[i]).performClick();
                settle(1500);
                show(screen, "tab" + (i + 1));
            }
        }
    }

    /** The backend serves the config files as the build made them (with their MD5s). */
    static void useBuiltAssets() {
        System.setProperty("backend.assets", "target/assets");
    }

    /** The activities opened since the last launch, in their order. */
    static final List<Activity> opened = new ArrayList<Activity>();

    /**
     * Starts the manifest's launcher activity and follows every activity it (and the next) opens,
     * until one opens no other within a few seconds; returns that one. The device has an ANDROID_ID,
     * as a phone has (its part of the host): the one the backend's seed user authorised.
     */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the launcher activity is built so the start-up code already reads this ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Cleared first so that opened holds only this launch's activities, which logIn relies on
        // when it looks up the asker.
        opened.clear();
        opened.add(Robolectric.buildActivity(resolve(intent).asSubclass(Activity.class), intent).setup().get());
        while (true) {
            // A null result after 3 s without a new start ends the chain at the most recently
            // opened activity.
            Intent next = nextStarted(3000);
            Activity current = opened.get(opened.size() - 1);
            if (next == null) {
                return current;
            }
            Class<?> target = resolve(next);
            // Intents that resolve to no activity, or to the class just opened, are consumed
            // without opening anything, and waiting goes on.
            if (target != null && target != current.getClass()) {
                opened.add(Robolectric.buildActivity(target.asSubclass(Activity.class), next).setup().get());
            }
        }
    }

    /**
     * Logs in on the login screen as a person does (number, password, 登录), skips the gesture offer
     * and hands the login's result back to the screen that asked for it, which is returned.
     */
    static Activity logIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.plat_activity_login_phone_edit)).setText(user);
        ((EditText) login.findViewById(R.id.plat_activity_login_password_edit)).setText(password);
        login.findViewById(R.id.plat_login_button).performClick();
        // Waits up to 10 s for the login to start the gesture offer. That intent is opened as
        // SetGestureLockActivity without checking its target.
        Intent offer = nextStarted(10000);
        SetGestureLockActivity guide = Robolectric.buildActivity(SetGestureLockActivity.class, offer).setup().get();
        ((NavigationBar) guide.findViewById(R.id.id_gesture_navigation_bar)).actionButton.performClick();
        // The asker is the activity opened just before login. If login was the first activity
        // opened, index −1 makes get throw.
        Activity asker = opened.get(opened.indexOf(login) - 1);
        // Results go back innermost first: the guide's to the login, then the login's to the
        // screen that opened it.
        returnResult(login, guide);
        returnResult(asker, login);
        settle(1500);
        return asker;
    }

    private static Class<?> resolve(Intent intent) throws ClassNotFoundException {
        // An explicit component names the class directly. Otherwise the package manager picks the
        // activity, and null means nothing matches.
        if (intent.getComponent() != null) {
            return Class.forName(intent.getComponent().getClassName());
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : Class.forName(info.activityInfo.name);
    }

    /** Runs the main looper (its clock too) until an activity is started; null after timeoutMs. */
    private static Intent nextStarted(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen once.
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Each round advances the looper clock by 50 ms but sleeps only 5 ms, so looper time
            // can run far ahead of real time. For example, a 3000 ms wait can cover up to about
            // 600 rounds, or 30 s of looper time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return null;
    }

    /** Runs the main looper and its clock for about ms of real time. */
    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The texts of the shown text views of the screen, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views are visited depth-first in child order; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Prints the activity and its texts and saves target/start-<name>.png. */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The decor view is measured and laid out at the full display size before drawing, so it
        // has a size to render even when no window has laid it out.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if target/ does not exist.
        File png = new File("target", "start-" + name + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Activity reached: " + activity.getClass().getName());
        System.out.println("Texts on screen: " + texts(activity));
        System.out.println("Screen saved: " + png.getPath());
    }
}
