/*
 * Drives the home tab of the main screen against the test backend and the local cache. The helpers
 * write cache rows under the login id plus a key name and simulate pull gestures. Each test starts
 * the main screen, finds rows by their text, and checks what a tap, delete or refresh sends,
 * stores or launches. Backend state is edited before the screen starts so the welcome answer
 * carries the data a test needs. Request counts taken before an action show whether that action
 * reached the server.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.dao.DBCache;
import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.GroupListView;
import com.fenvetix.dongsheng.activity.business.marketing.ZuiXinHuoDongActivity;
import com.fenvetix.dongsheng.activity.business.marketing.ZuiXinXiaoXiActivity;
import com.fenvetix.dongsheng.activity.business.scan.twodimencode.TwoDimenScanActivity;
import com.fenvetix.dongsheng.activity.business.jiaoyijilu.JiaoYiChooseActivity;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.common.PlatFormBroadcaster;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: the page (cache first, then the welcome answer), refreshes, the navigation bar,
 * opening, launching and hiding rows, the balance mark, blocked businesses and the upgrade check.
 */
public class HomeFragmentTest extends TabsTestBase {
    /**
     * Prefixes every cache key written here; it has to match the id of the user the main screen
     * logs in as, or the tab would not read these rows.
     */
    private static final String LOGIN_ID = "U0001";

    /**
     * Stores the value for a year so it cannot expire during a test; the key is the login id
     * followed by the key name, for example U0001_KEY_HISTORY.
     */
    private void cache(String key, String value) {
        new DBCache().saveByDate(CacheKey.create(LOGIN_ID + key), ExpireDate.afterDays(365), value);
    }

    /**
     * Sends a down, a move and an up at x 100 starting from y 10, so the list sees a vertical drag
     * of the given distance over 100 ms; a distance of 30 ends at y 40 and a distance of 400 ends
     * at y 410.
     */
    private void pull(GroupListView list, int distance) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void pageShowsTheCachedCopyThenTheWelcomeAnswerAndRefreshes() throws Exception {
        Intent intent = mainIntent();
        cache("_KEY_HISTORY", new JSONObject().put("MessageList", new org.json.JSONArray()
                .put(new JSONObject().put("MessageId", "1").put("State", "0").put("Title", "缓存里的消息"))).toString());
        // The backend answers nothing while the test holds it: the page shows the cached copy.
        synchronized (backend) {
            main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // Checked while the lock is still held, so no answer can have arrived yet and the row
            // has to come from the cache written above.
            assertNotNull(homeRow("缓存里的消息"));
        }
        // The header time is filled once the welcome answer has been applied, which makes it the
        // signal that the cached copy has been replaced.
        idleUntil(() -> home().groupListView.headerTime.getText().length() > 0);
        assertEquals("张三", title());
        // The answer replaced the page, so the message that existed only in the cache no longer
        // shows.
        assertNull(homeRow("缓存里的消息"));
        for (String row : new String[]{"新用户送红包", "转账到账提醒", "招商银行 尾号1234", "李四 工商银行 尾号5678", "13900000001", "信用卡还款", "彩票"}) {
            assertNotNull(row, homeRow(row));
        }
        String headers = "";
        // Concatenates the texts of every group view; the section titles are matched between bars
        // because texts() output separates views that way, as the assertion below relies on.
        for (int i = 0; i < home().groupAdapter.getCount(); i++) headers += texts(home().groupAdapter.getView(i, null, null));
        assertTrue(headers, headers.contains("|最近交易|") && headers.contains("|热门业务|"));
        // The refresh time reads as month-day hour:minute, with two digits each.
        assertTrue(home().groupListView.headerTime.getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The answer was written back under the same history key, replacing the cached message
        // list.
        assertTrue(new DBCache().get(CacheKey.create(LOGIN_ID + "_KEY_HISTORY")).contains("转账到账提醒"));

        int before = requests("common/welcomeQry.do");
        GroupListView list = home().groupListView;
        pull(list, 30);      // too short: no refresh
        // A 400-pixel pull passes the threshold and sets isRefreshing at once, before any answer
        // arrives.
        pull(list, 400);
        assertTrue(list.isRefreshing);
        // Exactly one more welcome request, with the flag cleared again, shows that the short pull
        // sent nothing and the long one finished.
        idleUntil(() -> requests("common/welcomeQry.do") == before + 1 && !list.isRefreshing);

        // A welcome broadcast triggers another welcome query without any gesture.
        PlatFormBroadcaster.send(main, "welcome", "");
        idleUntil(() -> requests("common/welcomeQry.do") == before + 2);
    }

    @Test
    public void navigationBarOpensTheScannerAndTheRecords() throws Exception {
        startMain();
        assertEquals("扫一扫", main.navigationBar.backButton.getText().toString());
        assertEquals("交易记录", main.navigationBar.actionButton.getText().toString());

        main.navigationBar.backButton.performClick();
        Intent scan = started();
        assertEquals(TwoDimenScanActivity.class.getName(), target(scan));
        assertEquals("二维码扫描", scan.getStringExtra("title"));

        main.navigationBar.actionButton.performClick();
        Intent records = started();
        assertEquals(JiaoYiChooseActivity.class.getName(), target(records));
        assertEquals("交易记录", records.getStringExtra("BUSINESS_TITLE_KEY"));
    }

    @Test
    public void activityAndMessageRowsOpenTheirListsAndTheActivityStopsBeingNew() throws Exception {
        // A fresh AdId on each run keeps the activity from matching one already marked as seen, so
        // its new mark is visible.
        backend.state("tabs").getJSONObject("home").getJSONObject(LOGIN).getJSONArray("ActivityList").getJSONObject(0)
                .put("AdId", "A" + System.nanoTime());
        startMain();
        View activity = homeRow("新用户送红包");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_item_new).getVisibility());

        activity.findViewById(R.id.grouplistview_content).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ZuiXinHuoDongActivity.class.getName(), target(opened.intent));
        // Returning RESULT_OK from the activity list clears the new mark on that row.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, homeRow("新用户送红包").findViewById(R.id.home_item_new).getVisibility());

        homeRow("转账到账提醒").findViewById(R.id.grouplistview_content).performClick();
        assertEquals(ZuiXinXiaoXiActivity.class.getName(), target(shadowOf(main).getNextStartedActivityForResult().intent));
    }

    @Test
    public void recentAndPopularRowsLaunchTheirBusinessWithTheRowData() throws Exception {
        startMain();
        homeRow("招商银行 尾号1234").findViewById(R.id.grouplistview_content).performClick();
        Intent repay = started();
        assertEquals(WebActivity.class.getName(), target(repay));
        assertEquals("entry:Repayment", repay.getStringExtra("BUSINESS_TYPE_KEY"));
        JSONObject data = new JSONObject(repay.getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data"));
        assertEquals("6225880000001234", data.getString("PayeeAcNo"));
        assertEquals("1", data.getString("_BusType"));

        homeRow("手机充值").findViewById(R.id.grouplistview_content).performClick();
        assertEquals("手机充值", started().getStringExtra("BUSINESS_TITLE_KEY"));
    }

    @Test
    public void deletingHidesRowsOnTheServerAfterConfirmingAndTheActivityOnlyLocally() throws Exception {
        startMain();
        JSONObject home = backend.state("tabs").getJSONObject("home").getJSONObject(LOGIN);

        homeRow("13900000001").findViewById(R.id.btn_delete).performClick();
        assertTrue(dialogText(main).contains("确定删除这条记录吗？"));
        // The left button cancels, so the row stays.
        press(main, AlertDialog$Builder$ButtonTypeEnum.LEFT_BUTTON);
        assertNotNull(homeRow("13900000001"));

        homeRow("招商银行 尾号1234").findViewById(R.id.btn_delete).performClick();
        // The right button confirms; the row disappears only after the request ends, which is why
        // the test waits before checking that the server's payee list is empty.
        press(main, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        idleUntil(() -> homeRow("招商银行 尾号1234") == null);
        assertEquals(0, home.getJSONArray("CreditPayeeList").length());

        homeRow("李四 工商银行 尾号5678").findViewById(R.id.btn_delete).performClick();
        press(main, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        idleUntil(() -> homeRow("李四 工商银行 尾号5678") == null);
        assertEquals(0, home.getJSONArray("TransferPayeeList").length());

        // Messages go without asking, all of them.
        homeRow("转账到账提醒").findViewById(R.id.btn_delete).performClick();
        // Unlike payees, deleting a message raises no confirmation dialog.
        assertNull(dialog(main));
        idleUntil(() -> homeRow("转账到账提醒") == null);
        assertEquals(0, home.getJSONArray("MessageList").length());

        // The log size taken before the tap proves the activity row is removed without any
        // request, and it stays in the server's list.
        int sent = backend.log().size();
        homeRow("新用户送红包").findViewById(R.id.btn_delete).performClick();
        assertNull(homeRow("新用户送红包"));
        assertEquals(sent, backend.log().size());
        assertEquals(1, home.getJSONArray("ActivityList").length());
    }

    @Test
    public void aGrownBalanceMarksTheWalletTabAndBlockedBusinessesOnlyAlert() throws Exception {
        // A cached balance of 100.0 is below the answer's 128.5, so the balance counts as grown
        // and the wallet tab gets its mark; the cache then holds the new balance.
        cache("_KEY_WALLET_BALANCE", "100.0");
        startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab2tips).getVisibility());
        assertEquals("128.5", new DBCache().get(CacheKey.create(LOGIN_ID + "_KEY_WALLET_BALANCE")));

        homeRow("彩票").findViewById(R.id.grouplistview_content).performClick();
        assertTrue(dialogText(main).contains("该业务已停止服务"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The middle button dismisses the stopped-service alert without starting anything.
        press(main, AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON);
        assertNull(dialog(main));

        homeRow("电影票").findViewById(R.id.grouplistview_content).performClick();
        assertTrue(dialogText(main).contains("该业务暂停服务"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedAndOpensItsDownload() throws Exception {
        // Raising the server's VersionCode to 2 makes starting the screen offer the upgrade
        // dialog.
        backend.state("tabs").getJSONObject("latestVersion").put("VersionCode", 2);
        main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
        idleUntil(() -> dialog(main) != null && dialogText(main).contains("发现新版本 1.1.0"));
        assertTrue(dialogText(main).contains("修复已知问题"));
        // Confirming opens the download with a plain VIEW intent built from the backend's base
        // url.
        press(main, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(backend.url() + "/download/app-1.1.0.apk", download.getDataString());

        // Offered once per version: the next refresh asks again and shows nothing.
        int checks = requests("common/checkVersion.do");
        // A manual refresh repeats the version check; the extra 300 ms gives a dialog time to
        // appear before the test asserts that none does.
        home().onRefresh();
        idleUntil(() -> requests("common/checkVersion.do") == checks + 1);
        idleFor(300);
        assertNull(dialog(main));
    }
}
