/*
 * Drives the home tab's activity and message lists against the backend state that BackendTest
 * exposes. Each test edits the logged-in account's "ActivityList" or "MessageList" array, then
 * calls home() so MainActivity starts and HomeFragment reloads its static item lists. open() taps
 * the first home row to reach a list screen, and tap() clicks rows there to check which screen
 * each item type starts. For messages, opening one must remove it from HomeFragment.messageItems,
 * from the screen's count and from the backend. Backend edits must come before home(), since
 * home() is what triggers the load.
 */
package com.fenvetix.dongsheng.activity.business.marketing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItem;
import com.fenvetix.dongsheng.activity.business.jiaoyixiangqing.JiaoYiDetailActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.dongsheng.activity.main.fragment.HomeFragment;
import com.fenvetix.dongsheng.bll.business.jiaoyixiangqing.JiaoYiDetailBean;
import com.fenvetix.dongsheng.bll.common.BusinessManager;
import com.fenvetix.testing.BackendTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home page's latest activities and messages. */
public class MarketingTest extends BackendTest {

    /**
     * Runs before every test; homeList() keys the home state by the same account string, so the
     * two must match.
     */
    @Before
    public void logIn() throws Exception {
        login("13800000000", "abc12345");
    }

    /** The main screen's home tab, once it has loaded the home page's activities and messages. */
    private HomeFragment home() throws Exception {
        // Fixes the latest version code that the tabs state reports before MainActivity starts,
        // the same step the scanner test takes before building the main screen.
        backend.state("tabs").getJSONObject("latestVersion").put("VersionCode", 1);
        // The item lists are static and outlive a test; without clearing them the wait below could
        // pass at once on items left by an earlier test instead of this screen's own load.
        HomeFragment.activityItems.clear();
        HomeFragment.messageItems.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until both lists are non-empty, so every test needs at least one activity and one
        // message in the backend state.
        idleUntil(() -> !HomeFragment.activityItems.isEmpty() && !HomeFragment.messageItems.isEmpty());
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the home row that shows the first item of the list and returns the screen it opens. */
    private static <T extends Activity> T open(HomeFragment home, List items, Class<T> screen) {
        // A bare View carrying the row content id is passed as the clicked row; no row layout is
        // inflated.
        View row = new View(home.getActivity());
        row.setId(R.id.grouplistview_content);
        home.onItemClick((HomeItem) items.get(0), 0, 0, row);
        // getNextStartedActivity consumes the intent; if nothing was started it returns null and
        // the next line fails with a NullPointerException.
        Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so it receives exactly the extras the home
        // fragment put there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private JSONArray homeList(String name) throws Exception {
        // Returns the live array inside the backend state, so puts on it change what the backend
        // answers on the next load.
        return backend.state("tabs").getJSONObject("home").getJSONObject("13800000000").getJSONArray(name);
    }

    private static void tap(ListView list, int position) {
        // Inflates a fresh row from the adapter and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void activitiesOpenTheirPageOrBusiness() throws Exception {
        JSONArray activities = homeList("ActivityList");
        // The first activity keeps its existing title but becomes Type 1 with a page URL, which
        // the tap below must open in CommonWebViewActivity.
        activities.getJSONObject(0).put("Type", 1).put("ActivityURL", "https://www.fenvetix.com/act")
                .put("Description", "首次充值立减5元").put("PublishTime", 1765800000000L);
        // Adds a second activity of Type 2 whose Para names a business; tapping it must start
        // BusinessManager.getWebAppClass() instead of a web page.
        activities.put(new JSONObject().put("AdId", "A1002").put("Title", "充值有礼").put("Type", 2).put("Para", "Recharge"));
        ZuiXinHuoDongActivity screen = open(home(), HomeFragment.activityItems, ZuiXinHuoDongActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("新用户送红包", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        assertEquals("首次充值立减5元", ((TextView) row.findViewById(R.id.item_content_l)).getText().toString());
        tap(list, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web intent carries the tapped BusinessActivity as a parcelable extra keyed by that
        // class's name.
        assertEquals("新用户送红包", ((BusinessActivity) web.getParcelableExtra(BusinessActivity.class.getName())).title);
        tap(list, 1);
        Intent business = shadowOf(screen).getNextStartedActivity();
        assertEquals(BusinessManager.getWebAppClass().getName(), business.getComponent().getClassName());
    }

    @Test
    public void messageOpensWhatItsTypeSaysAndIsHidden() throws Exception {
        JSONArray messages = homeList("MessageList");
        // Type 1 carries trade data and must open the trade detail screen with a JiaoYiDetailBean
        // built from it.
        messages.getJSONObject(0).put("MessageType", 1).put("MessageData", new JSONObject().put("TradeCode", "U02")
                .put("TradeType", "手机充值").put("TradeStatus", "00").put("StatusMessage", "充值成功")
                .put("TransJnlNo", "J2026121599").put("TradeTime", "20261215093000"));
        // Type 4 has only text, and opening it shows that text as a toast.
        messages.getJSONObject(1).put("MessageType", 4).put("MessageContent", "系统将于今晚维护");
        ZuiXinXiaoXiActivity screen = open(home(), HomeFragment.messageItems, ZuiXinXiaoXiActivity.class);
        // The count in the title (note the trailing space) reflects the backend list, which holds
        // exactly two messages here.
        assertEquals("我的消息 (2) ", screen.navigationBar.titleView.getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        tap(list, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(JiaoYiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("J2026121599", ((JiaoYiDetailBean) detail.getSerializableExtra("INTENT_DATA_OBJECT_TYPE")).transJnlNo);
        // Removal happens asynchronously, so the test waits on the static list before checking
        // that the title, the adapter and the backend array have all dropped to one.
        idleUntil(() -> HomeFragment.messageItems.size() == 1);
        assertEquals("我的消息 (1) ", screen.navigationBar.titleView.getText().toString());
        assertEquals(1, homeList("MessageList").length());
        // After the first message is removed, the former second message sits at position 0.
        tap(list, 0);
        assertEquals("系统将于今晚维护", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> HomeFragment.messageItems.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void rowsTappedBeforeTheAnswersAreBothHidden() throws Exception {
        ZuiXinXiaoXiActivity screen = open(home(), HomeFragment.messageItems, ZuiXinXiaoXiActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Both rows are tapped without idling in between, so both removals are pending at once;
        // both must still apply and bring the count to zero.
        tap(list, 0);
        tap(list, 1);
        idleUntil(() -> HomeFragment.messageItems.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("我的消息 (0) ", screen.navigationBar.titleView.getText().toString());
    }
}
