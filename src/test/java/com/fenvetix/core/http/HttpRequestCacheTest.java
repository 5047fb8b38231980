/*
 * Checks how the push-notice request's cache rule decides between the stored answer and the
 * network. Each test logs in first. Then send attaches a CacheRule, the shared key and the data
 * type, executes the request, idles 300 ms, and sets requestsSent from the getPushNotice lines the
 * backend logged in that window. Because key is shared, a second send reads what the first one
 * stored. Each assertion on requestsSent covers only the latest send. The last test checks
 * JSONCache and DBCache directly.
 */
package com.fenvetix.core.http;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.CacheRule;
import com.fenvetix.core.cache.CacheUpdateMode;
import com.fenvetix.core.cache.ExpireDate;
import com.fenvetix.core.cache.JSONCache;
import com.fenvetix.core.dao.DBCache;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.testing.BackendTest;
import com.fenvetix.testing.RecordingHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cache modes of HttpRequest.execute over table cache, and JSONCache. */
public class HttpRequestCacheTest extends BackendTest {
    /**
     * Every send stores under this key and reads from it. The date test switches to a second key
     * so its past-dated entry starts apart from the future-dated one.
     */
    private CacheKey key = CacheKey.create("pushNotice_1");

    @Before
    public void logIn() throws Exception {
        // Logs in with fixed test credentials before each test, so the requests go out as a
        // logged-in user.
        login("13800000000", "abc12345");
    }

    /**
     * Builds a rule from its four settings. The date tests pass version -1, and the tests that
     * don't use dates pass a null expireDate.
     */
    private static CacheRule rule(CacheUpdateMode mode, int version, String expireDate, boolean whileUpdating) {
        CacheRule rule = new CacheRule();
        rule.mode = mode;
        rule.version = version;
        rule.expireDate = expireDate;
        rule.useCacheWhileUpdating = whileUpdating;
        return rule;
    }

    /**
     * Set by each send to the number of getPushNotice requests the backend logged during it; 0
     * means the answer came only from the cache.
     */
    private int requestsSent;
    /**
     * JSON by default. The text test switches to TEXT so the cached answer comes back as the raw
     * body string.
     */
    private ERequestDataType dataType = ERequestDataType.JSON;

    /** Sends the push-notice request under the rule; returns the successes and counts the requests that went out. */
    private RecordingHandler send(CacheRule rule) throws Exception {
        int before = count();
        BusinessRequest request = CommonRequestFactory.getPushNotice("1");
        request.cacheRule = rule;
        request.cacheKey = key;
        request.dataType = dataType;
        final RecordingHandler handler = new RecordingHandler();
        request.execute(handler);
        idleFor(300);
        // The log count after the send minus the count before it, so requests from earlier sends
        // are not counted.
        requestsSent = count() - before;
        return handler;
    }

    private int count() {
        int n = 0;
        for (String line : backend.log()) {
            // Only lines with this exact GET prefix count as push-notice requests.
            if (line.startsWith("GET common/getPushNotice.do")) n++;
        }
        return n;
    }

    private static String past() {
        // A date one day back, which counts as already expired; future() gives one day ahead.
        return ExpireDate.afterDays(-1).toString();
    }

    private static String future() {
        return ExpireDate.afterDays(1).toString();
    }

    @Test
    public void everyTimeAndNever() throws Exception {
        // Every-time mode without the stale copy: one success and one network request.
        assertEquals(1, send(rule(CacheUpdateMode.CacheUpdateModeEveryTime, 1, null, false)).successes);
        assertEquals(1, requestsSent);

        // With useCacheWhileUpdating the handler succeeds twice, once from the cache and once from
        // the network, yet only one request is sent.
        RecordingHandler both = send(rule(CacheUpdateMode.CacheUpdateModeEveryTime, 1, null, true));
        assertEquals(2, both.successes);
        assertEquals(1, requestsSent);

        // Never mode answers from the stored copy without a request, and the result is a
        // JSONObject holding the Title.
        RecordingHandler cached = send(rule(CacheUpdateMode.CacheUpdateModeNever, 1, null, false));
        assertEquals(1, cached.successes);
        assertEquals("系统通知", ((JSONObject) cached.result).getString("Title"));
        assertEquals(0, requestsSent);
    }

    @Test
    public void textRequestIsServedFromTheCache() throws Exception {
        // The first send fills the cache as text. The second must send nothing, and its result is
        // the whole body string, with the Title inside _ReturnData.
        dataType = ERequestDataType.TEXT;
        send(rule(CacheUpdateMode.CacheUpdateModeNever, 1, null, false));
        RecordingHandler cached = send(rule(CacheUpdateMode.CacheUpdateModeNever, 1, null, false));
        assertEquals(0, requestsSent);
        assertEquals(1, cached.successes);
        assertEquals("系统通知", new JSONObject((String) cached.result).getJSONObject("_ReturnData").getString("Title"));
    }

    @Test
    public void byDateRefreshesOnlyExpiredAnswers() throws Exception {
        // Both sends use a future date, so the entry stored by the first is still fresh and the
        // second sends nothing.
        send(rule(CacheUpdateMode.CacheUpdateModeByDate, -1, future(), false));
        send(rule(CacheUpdateMode.CacheUpdateModeByDate, -1, future(), false));
        assertEquals(0, requestsSent);

        key = CacheKey.create("pushNotice_old");
        // Under the new key the first send stores a past-dated entry. The second send finds it
        // expired and sends exactly one request.
        send(rule(CacheUpdateMode.CacheUpdateModeByDate, -1, past(), false));
        send(rule(CacheUpdateMode.CacheUpdateModeByDate, -1, past(), false));
        assertEquals(1, requestsSent);
    }

    @Test
    public void byVersionRefreshesOnlyNewerVersions() throws Exception {
        // The same version twice gives 0 requests; version 3 is newer than the stored 2, so it
        // sends 1.
        send(rule(CacheUpdateMode.CacheUpdateModeByVersion, 2, null, false));
        send(rule(CacheUpdateMode.CacheUpdateModeByVersion, 2, null, false));
        assertEquals(0, requestsSent);
        send(rule(CacheUpdateMode.CacheUpdateModeByVersion, 3, null, false));
        assertEquals(1, requestsSent);
    }

    @Test
    public void byVersionAndDateNeedsBoth() throws Exception {
        // The assertions expect a refresh only when the version is newer and the stored entry's
        // date has passed. With 2, past stored, the repeated 2 sends 0. Version 3 beats a
        // past-dated entry and sends 1. Version 4 finds the entry stored by 3 with a past date and
        // sends 1, then stores a future date. Version 5 is newer, but that entry is still fresh,
        // so it sends 0.
        send(rule(CacheUpdateMode.CacheUpdateModeByVersionAndDate, 2, past(), false));
        send(rule(CacheUpdateMode.CacheUpdateModeByVersionAndDate, 2, past(), false));
        assertEquals(0, requestsSent);
        send(rule(CacheUpdateMode.CacheUpdateModeByVersionAndDate, 3, past(), false));
        assertEquals(1, requestsSent);

        send(rule(CacheUpdateMode.CacheUpdateModeByVersionAndDate, 4, future(), false));
        assertEquals(1, requestsSent);
        send(rule(CacheUpdateMode.CacheUpdateModeByVersionAndDate, 5, future(), false));
        assertEquals(0, requestsSent);
    }

    @Test
    public void jsonCacheKeepsValuesUntilTheyExpire() throws Exception {
        // A JSONObject, JSON array text and an expired entry go in. The array text comes back as a
        // parsed JSONArray of length 2. The expired key and a key never stored both give null.
        JSONCache cache = new JSONCache();
        cache.put(CacheKey.of("bill-mail", "13800000000"), ExpireDate.afterDays(1), new JSONObject().put("a", "1"));
        cache.put(CacheKey.create("list"), ExpireDate.afterDays(1), "[1,2]");
        cache.put(CacheKey.create("old"), ExpireDate.afterDays(-1), "[3]");

        assertEquals("1", ((JSONObject) cache.get(CacheKey.of("bill-mail", "13800000000"))).getString("a"));
        assertEquals(2, ((JSONArray) cache.get(CacheKey.create("list"))).length());
        assertNull(cache.get(CacheKey.create("old")));
        assertNull(new DBCache().get(CacheKey.create("missing")));
    }
}
