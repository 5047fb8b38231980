/*
 * Drives the web container end to end under Robolectric. Each test builds a WebActivity, or a
 * cashier, third-party or plain web view screen, from a business-type intent and checks which page
 * its web view loaded. It then plays the page's side of the bridge with exec and reads the answers
 * with results from WebTestBase. A seed user is logged in before every test, so remote plugin
 * calls reach the test backend with a live session. The HTTP, App, location and Lottery plugins
 * are checked, as is the allow list that decides, per business type, which plugin actions a page
 * may call.
 */
package com.fenvetix.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.marketing.BusinessActivity;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.platform.activity.common.CommonCashierActivity;
import com.fenvetix.platform.activity.common.ThirdPartyWebActivity;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.ui.map.LKLMapabcMapManeger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web container (WebActivity as BusinessLauncher opens a WebApp business) and the plugins a page calls. */
public class WebContainerTest extends WebTestBase {

    /**
     * Runs before each test. The HTTP plugin tests depend on this session, and one test later
     * drops it on the server side to see the login screen open.
     */
    @Before
    public void signIn() throws Exception {
        login("13800000000");
    }

    /**
     * Builds and starts a WebActivity the way a launcher's intent would, with the business type, a
     * title and a request code as extras. The bundle extra is added only when one is given, so
     * open(type, null) checks the container with no page data. The component is set explicitly so
     * the intent names the activity it is built for.
     */
    private static WebActivity open(String type, Bundle bundle) {
        Intent intent = new Intent().putExtra("BUSINESS_TYPE_KEY", type).putExtra("BUSINESS_TITLE_KEY", "钱包业务")
                .putExtra("BUSINESS_REQUEST_CODE_KEY", 7);
        if (bundle != null) intent.putExtra("BUSINESS_BUNDLE_KEY", bundle);
        return Robolectric.buildActivity(WebActivity.class, intent.setClassName("com.fenvetix.dongsheng",
                WebActivity.class.getName())).setup().get();
    }

    @Test
    public void webAppBusinessLoadsItsBundlePageLocallyOrRemotely() throws Exception {
        // A bare host activity is enough for the launcher: the test only reads the intent it
        // starts and builds the WebActivity from that intent itself.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("data", "{\"Amount\":\"10\"}");
        // The launcher is expected to map the business name to its title and to a web-app page
        // whose fragment is the business name, and to pass the bundle's data on to the page.
        BusinessLauncher.launchWithBundle(home, "Transfer", bundle);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        String www = PackageFileManager.getInstance().getWwwPath();
        assertEquals("转账汇款", activity.navigationBar.titleView.getText().toString());
        assertEquals("file://" + www + "/webapp/index-android.html#Transfer", shadowOf(activity.appView).getLastLoadedUrl());

        // App.getData returns one result. Its message carries the action entry: followed by the
        // business name, and a data string to which the launcher is expected to have added its own
        // type field.
        JSONObject data = results(activity, exec(activity, "App", "getData"), 1).getJSONObject(0).getJSONObject("message");
        assertEquals("entry:Transfer", data.getString("action"));
        assertEquals("9", new JSONObject(data.getString("data")).getString("_BusType"));

        // A type of the form business/subpage is not a web-app entry. It loads the page at the www
        // root, and getData splits the type at the slash, so lottery/buy gives businessType
        // lottery and subPage buy.
        WebActivity h5 = open("lottery/buy", null);
        assertEquals("file://" + www + "/android.html", shadowOf(h5.appView).getLastLoadedUrl());
        JSONObject page = results(h5, exec(h5, "App", "getData"), 1).getJSONObject(0).getJSONObject("message");
        assertEquals("lottery", page.getString("businessType"));
        assertEquals("buy", page.getString("subPage"));

        // With the remote web-app switch on, the entry page is taken from the configured base
        // address instead of the www path. entry:transfer drops its prefix and becomes the
        // fragment after webapp/index-android.html.
        PropertiesUtil.setSenchaUrl("http://127.0.0.1:9/web");
        PropertiesUtil.setSenchaEnabled(true);
        assertEquals("http://127.0.0.1:9/web/webapp/index-android.html#transfer",
                shadowOf(open("entry:transfer", null).appView).getLastLoadedUrl());
        // Switched off again so later tests in the same run load local pages.
        PropertiesUtil.setSenchaEnabled(false);
    }

    @Test
    public void httpPluginSendsThePagesRequestAndReturnsTheAnswer() throws Exception {
        WebActivity activity = open("entry:cashier", null);
        // RemoteJSON with an msvr: address goes to the backend. queueIndex comes back as the
        // answer's index, so the page can match answers to its queued requests.
        JSONObject request = new JSONObject().put("url", "msvr://gateway.do").put("dataType", "RemoteJSON")
                .put("method", "GET").put("queueIndex", "3").put("maskMsg", "加载中");
        String call = exec(activity, "HttpRequest", "request", request,
                new JSONObject().put("AuthToken", "T20261215001").put("Service", "pay"));
        // Two results are expected for one request: first the answer, then the invokeFinish
        // message with keepCallback false, which ends the callback.
        JSONArray got = results(activity, call, 2);
        JSONObject answer = got.getJSONObject(0).getJSONObject("message");
        assertEquals("3", answer.getString("index"));
        assertEquals(200, answer.getInt("status"));
        assertEquals("cashier", new JSONObject(answer.getString("data")).getJSONObject("_ReturnData").getString("Entry"));
        assertEquals("invokeFinish", got.getJSONObject(1).getString("message"));
        assertFalse(got.getJSONObject(1).getBoolean("keepCallback"));
        // No dialog may be left showing once both results are in.
        assertFalse(DialogController.getInstance().isShowing);

        // an upload file that can't be read: no request, the page is told
        call = exec(activity, "HttpRequest", "request", new JSONObject(request.toString()).put("maskMsg", "null")
                .put("files", new JSONObject().put("photo", "/sdcard/none.jpg")), new JSONObject().put("AuthToken", "T20261215001").put("Service", "pay"));
        // Only one result is awaited: when the file cannot be read, the call fails with ERROR and
        // no answer from the server follows.
        assertEquals("ERROR", results(activity, call, 1).getJSONObject(0).getString("status"));

        // an unknown order: the page gets the server's code and message in the answer's data
        call = exec(activity, "HttpRequest", "request", request.put("maskMsg", "null"),
                new JSONObject().put("AuthToken", "none").put("Service", "pay"));
        JSONObject failed = new JSONObject(results(activity, call, 1).getJSONObject(0).getJSONObject("message").getString("data"));
        assertEquals("G00001", failed.getString("_ReturnCode"));
    }

    @Test
    public void httpPluginLoginInvalidOpensLoginAndLocalFileIsRead() throws Exception {
        WebActivity activity = open("entry:transfer", null);
        // LocalFile urls are read relative to the www path, so the file is written under it,
        // creating webapp first.
        File page = new File(PackageFileManager.getInstance().getWwwPath(), "webapp/local.json");
        page.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(page);
        writer.write("{\"local\":true}");
        writer.close();
        String call = exec(activity, "HttpRequest", "request",
                new JSONObject().put("url", "/webapp/local.json").put("dataType", "LocalFile").put("queueIndex", "1"), "");
        assertEquals("{\"local\":true}", results(activity, call, 1).getJSONObject(0).getJSONObject("message").getString("data"));
        // without the parameter argument; a file that isn't there is an error
        call = exec(activity, "HttpRequest", "request", new JSONObject().put("url", "/webapp/local.json").put("dataType", "LocalFile"));
        assertEquals("{\"local\":true}", results(activity, call, 1).getJSONObject(0).getJSONObject("message").getString("data"));
        // A missing file gives a single ERROR result rather than an answer.
        call = exec(activity, "HttpRequest", "request", new JSONObject().put("url", "/webapp/none.json").put("dataType", "LocalFile"), "");
        assertEquals("ERROR", results(activity, call, 1).getJSONObject(0).getString("status"));

        backend.reset(); // the server forgets the session
        call = exec(activity, "HttpRequest", "request", new JSONObject().put("url", "msvr://transfer/mobileCheck.do")
                .put("dataType", "RemoteJSON").put("method", "POST").put("maskMsg", "null"), new JSONObject().put("Mobile", "13900000000"));
        // Both results are drained before the started activity is read, so the plugin has finished
        // with the rejected request. The expired session is expected to open the login screen from
        // the container.
        results(activity, call, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void locationAndLotteryPluginsAnswerAsWritten() throws Exception {
        WebActivity activity = open("entry:lottery", null);
        // On a lottery page the Lottery plugin passes the allow list, so this refusal comes from
        // the plugin itself: submit is not an action it knows.
        JSONObject lottery = results(activity, exec(activity, "Lottery", "submit"), 1).getJSONObject(0);
        assertEquals("ERROR", lottery.getString("status"));
        assertEquals("invalid action: submit", lottery.getString("message"));

        // The location call stays open until the map layer reports. Idling 200 ms lets the plugin
        // start the lookup and register its callback with the map manager.
        String call = exec(activity, "location", "location");
        idleFor(200);
        // the map layer reports the fix (its own job): the page gets the city it named
        LKLMapabcMapManeger maneger = LKLMapabcMapManeger.getInstance();
        maneger.cityName = "上海市";
        // Calling the map manager's callback by hand makes a fix arrive. The plugin then answers
        // OK with the city name as its message.
        maneger.callback.onLocationSuccess();
        JSONObject location = results(activity, call, 1).getJSONObject(0);
        assertEquals("OK", location.getString("status"));
        assertEquals("上海市", location.getString("message"));
    }

    @Test
    public void allowListRefusesWhatThePageMayNotCall() throws Exception {
        WebActivity activity = open("biz/page", null);
        // On a page of this type, both a plugin the page may not use and an unknown action of an
        // allowed plugin are refused. The message names the service and the action.
        JSONObject refused = results(activity, exec(activity, "Lottery", "submit"), 1).getJSONObject(0);
        assertEquals("plugin not allowed: Lottery.submit", refused.getString("message"));
        refused = results(activity, exec(activity, "HttpRequest", "delete"), 1).getJSONObject(0);
        assertEquals("plugin not allowed: HttpRequest.delete", refused.getString("message"));

        ThirdPartyWebActivity external = Robolectric.buildActivity(ThirdPartyWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/page.html").putExtra("BUSINESS_TITLE_KEY", "外部"))
                .setup().get();
        assertEquals("http://127.0.0.1:9/page.html", shadowOf(external.appView).getLastLoadedUrl());
        // A third-party page loads its url but gets no bridge object under the name the
        // container's pages use, so its script has no way to reach the plugins.
        assertNull(shadowOf(external.appView).getJavascriptInterface("_cordovaNative"));
    }

    @Test
    public void cashierThirdPartyAndWebViewScreensShowTheirPages() throws Exception {
        // The cashier screen needs only the business type: its title and its local cashier page
        // follow from entry:cashier.
        CommonCashierActivity cashier = Robolectric.buildActivity(CommonCashierActivity.class,
                new Intent().putExtra("BUSINESS_TYPE_KEY", "entry:cashier")).setup().get();
        assertEquals("收银台", cashier.navigationBar.titleView.getText().toString());
        assertTrue(shadowOf(cashier.appView).getLastLoadedUrl().endsWith("/www/webapp/index-android.html#cashier"));

        ThirdPartyWebActivity thirdParty = Robolectric.buildActivity(ThirdPartyWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/return").putExtra("BUSINESS_TITLE_KEY", "商户")).setup().get();
        assertEquals("商户", thirdParty.navigationBar.titleView.getText().toString());
        assertEquals("http://127.0.0.1:9/return", shadowOf(thirdParty.appView).getLastLoadedUrl());

        // The marketing screen takes its title and address from a BusinessActivity built from
        // server-style JSON. The object is passed as an extra keyed by that class's name.
        BusinessActivity marketing = new BusinessActivity(new JSONObject().put("Title", "新春活动")
                .put("ActivityURL", "http://127.0.0.1:9/activity.html").put("Type", 1));
        CommonWebViewActivity webView = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra(BusinessActivity.class.getName(), marketing)).setup().get();
        assertEquals("新春活动", webView.navigationBar.titleView.getText().toString());
        // This screen shows its page in a plain WebView found by id, not in the container's
        // appView.
        WebView page = (WebView) webView.findViewById(R.id.common_web_view);
        assertEquals("http://127.0.0.1:9/activity.html", shadowOf(page).getLastLoadedUrl());
    }
}
