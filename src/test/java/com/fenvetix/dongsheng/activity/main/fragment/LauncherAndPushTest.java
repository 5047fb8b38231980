/*
 * Exercises the business launcher against the configs the app ships, the push path from broadcast
 * to notification to tap, and the bank logo loader of the balance result screen. The launcher test
 * gathers every business id named by the code, by three menu configs and by the launcher config
 * itself. It checks that each id launches the screen its type selects, with the configured action
 * and title. The push tests send a broadcast, read the last posted notification, fake which app is
 * on top and fire the notification's tap intent, checking the stored send and receive flags in
 * between. Bank logos come from bundled images when one exists for the code, otherwise from a bank
 * list request.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.SplashActivity;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.dongsheng.activity.business.yuechaxun.YuEChaXunResultActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.bll.business.yuechaxun.YuEChaXunBean;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.dongsheng.bll.common.BusinessManager;
import com.fenvetix.dongsheng.bll.common.BusinessStateManager;
import com.fenvetix.dongsheng.bll.dao.PushDao;
import com.fenvetix.platform.activity.common.CommonCashierActivity;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.ui.component.LoadImageView;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The business launcher over the shipped configs, pushes, the bank logo loader. */
public class LauncherAndPushTest extends TabsTestBase {

    @Test
    public void everyBusinessIdOfTheCodeAndTheConfigsOpensItsScreenAndAnUnknownOneToasts() throws Exception {
        startMain();
        // Cleared so that no business is blocked; a stopped or paused business would alert instead
        // of starting a screen.
        BusinessStateManager.clear();
        ConfigFileManager configs = ConfigFileManager.getInstance();
        JSONObject launcher = configs.loadConfig("business_launcher").getJSONObject("config");
        Set<String> ids = new LinkedHashSet<String>();
        // Ids launched from code, which may appear in no menu config; the set keeps the order in
        // which ids were first added and drops duplicates, so each id is launched once.
        Collections.addAll(ids, "TransactionRecords", "shortcutsign", "repayment", "st_cashier", "AreaList", "Camera");
        for (String name : new String[]{"popular_business", "mywallet", "fenvetix_service"}) {
            JSONArray entries = configs.loadConfig(name).getJSONArray("config");
            for (int i = 0; i < entries.length(); i++) ids.add(entries.getJSONObject(i).getString("id"));
        }
        // Adding every launcher key as well means an entry that no menu uses is still launched and
        // checked.
        for (Iterator<String> it = launcher.keys(); it.hasNext(); ) ids.add(it.next());

        for (String id : ids) {
            JSONObject entry = launcher.optJSONObject(id);
            // A menu id missing from the launcher config fails here, with the id in the message.
            assertNotNull(id + " is not configured", entry);
            BusinessLauncher.launchWithContext(main, id);
            Intent intent = started();
            String type = entry.getString("type");
            // The expected screen follows the entry's type: WebApp, Cashier and WebView map to
            // fixed screens, and any other type maps to the class BusinessManager gives for its
            // action; for example, an entry of type WebApp must open WebActivity whatever its
            // action.
            Class<?> screen = "WebApp".equals(type) ? WebActivity.class : "Cashier".equals(type) ? CommonCashierActivity.class
                    : "WebView".equals(type) ? CommonWebViewActivity.class : BusinessManager.getActivityClass(entry.getString("action"));
            assertEquals(id, screen.getName(), target(intent));
            assertEquals(id, entry.getString("action"), intent.getStringExtra("BUSINESS_TYPE_KEY"));
            assertEquals(id, entry.getString("title"), intent.getStringExtra("BUSINESS_TITLE_KEY"));
        }
        // Every action name listed here has to map to a class, including actions that none of the
        // configs above use.
        for (String action : new String[]{"WebApp", "CheckBalance", "AddBankCard", "BankNode", "CreditCardBills", "Cashier",
                "WebView", "ZXing", "Main", "CashierTransit", "AreaList", "RecordQuery", "SetPayPwd", "ProtectQuestion", "Camera"}) {
            assertNotNull(action, BusinessManager.getActivityClass(action));
        }

        // An unknown id shows a toast and starts nothing.
        BusinessLauncher.launchWithContext(main, "NoSuchBusiness");
        assertEquals("业务Id未配置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Sends a public-channel push with id 1 through the app's own broadcast, runs the main looper
     * so the receiver has handled it, and returns the newest notification.
     */
    private Notification receivePush() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.fenvetix.dongsheng.PUSH").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Channel", "public")
                .putExtra("com.avos.avoscloud.Data", "{\"id\":\"1\",\"title\":\"新消息\",\"alert\":\"点击查看\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    private void appOnTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Fakes the running task list so that packageName is the package of the top activity.
        task.topActivity = new ComponentName(packageName, "Top");
        // AppUtil asks the service of the screen it was first handed.
        for (Context context : new Context[]{RuntimeEnvironment.getApplication(), main}) {
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        }
    }

    /**
     * Returns the stored flags of push 1 as isSend followed by isReceive, for example "10" for
     * sent but not yet received, or null when no row has id 1.
     */
    private String pushRecord() throws Exception {
        JSONArray all = PushDao.getInstance().getAllPushInfo();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.getString("pushId").equals("1")) return row.getString("isSend") + row.getString("isReceive");
        }
        return null;
    }

    @Test
    public void aPushIsStoredAndNotifiedAndATapInTheForegroundShowsItsNotice() throws Exception {
        Notification notification = receivePush();
        assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击查看", notification.extras.getString(Notification.EXTRA_TEXT));
        // Right after the broadcast the row is flagged sent but not received.
        assertEquals("10", pushRecord());

        startMain();
        // With the app on top, the tap shows the notice in a dialog on the running main screen.
        appOnTop(main.getPackageName());
        notification.contentIntent.send();
        idleUntil(() -> dialog(main) != null);
        assertTrue(dialogText(main).contains("系统通知|欢迎使用"));
        // Showing the notice set the received flag.
        assertEquals("11", pushRecord());
    }

    @Test
    public void aTapWhileTheAppCannotShowItKeepsThePushUntilTheMainScreenIsUp() throws Exception {
        // No screen open: the app starts.
        receivePush().contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no main screen open, the tap goes through the application and starts the splash
        // screen.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), target(splash));

        // In the background: the main screen comes forward and shows the notice.
        startMain();
        appOnTop("com.other.app");
        receivePush().contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target(front));
        // SINGLE_TOP lets Android deliver the intent to a main screen already on top of its task
        // instead of stacking a new one.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The main screen built from that intent shows the notice; the lookup goes through every
        // dialog because the upgrade offer can be up at the same time.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, front).setup().get();
        idleUntil(() -> showsDialogWith(second, "欢迎使用"));

        // In the foreground but logged out: kept, and shown once a main screen resumes logged in.
        appOnTop(main.getPackageName());
        // While logged out, the tap must not fetch the notice, so the request count stays the same
        // after the wait.
        session().loggedIn = false;
        int notices = requests("common/getPushNotice.do");
        receivePush().contentIntent.send();
        idleFor(200);
        assertEquals(notices, requests("common/getPushNotice.do"));
        session().loggedIn = true;
        // A new main screen that resumes logged in fetches the kept notice once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> requests("common/getPushNotice.do") == notices + 1);
    }

    @Test
    public void bankLogosComeFromTheLocalImagesElseTheBankListRequest() throws Exception {
        // Bank code 0102 has a bundled image: the loading view is hidden, a 48-pixel-wide bitmap
        // is set and no bank list request is made.
        LoadImageView local = (LoadImageView) result("0102").findViewById(R.id.bank_icon);
        assertEquals(View.GONE, local.loadingView.getVisibility());
        assertEquals(48, ((BitmapDrawable) local.imageView.getBackground()).getBitmap().getWidth());
        assertEquals(0, requests("common/bankListQry.do"));

        // Code 0999 has no bundled image, so the logo appears only after one bank list request.
        LoadImageView requested = (LoadImageView) result("0999").findViewById(R.id.bank_icon);
        idleUntil(() -> requests("common/bankListQry.do") == 1 && requested.imageView.getBackground() != null);
    }

    private YuEChaXunResultActivity result(String bankCode) throws Exception {
        // A sample card that differs only in its bank code is passed as the data extra to the
        // result screen.
        JSONObject card = YuEChaXunBean.buildSampleJson().put("BankCode", bankCode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YuEChaXunResultActivity.class)
                .putExtra("data", new YuEChaXunBean(card.toString()));
        return Robolectric.buildActivity(YuEChaXunResultActivity.class, intent).setup().get();
    }

    /** Whether one of the dialogs up (the upgrade offer may stand beside the notice) shows the text. */
    private static boolean showsDialogWith(MainActivity activity, String text) {
        // Idles first so that dialogs posted by pending tasks are among the fragments checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialog && texts(((AlertDialog) fragment).rootView).contains(text)) return true;
        }
        return false;
    }
}
