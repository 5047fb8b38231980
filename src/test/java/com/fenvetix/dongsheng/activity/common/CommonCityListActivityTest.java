/*
 * Tests the city picker, which a calling activity opens for a result through the business id
 * "AreaList". The options go in as JSON under "data" and set the picker's type, business id,
 * history and multi-select. A location is simulated through the shadow LocationManager, which
 * fills the picker's top row. The picker's choice comes back as JSON under "result" in the result
 * intent, and chosen cities are kept in JSONCache under a key built from busid and type.
 */
package com.fenvetix.dongsheng.activity.common;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ListView;

import com.fenvetix.core.cache.CacheKey;
import com.fenvetix.core.cache.JSONCache;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.BillsTestBase;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker (business action "AreaList"): the located city on top, a single city or a start and
 * arrival pair returned, history kept.
 */
public class CommonCityListActivityTest extends BillsTestBase {

    private CommonCityListActivity open(String options) throws Exception {
        // GPS is enabled before the picker opens, so it can ask that provider for a location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Bundle bundle = new Bundle();
        bundle.putString("data", options);
        // opened by its business id for a result, as the web app's pages ask for a city
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        BusinessLauncher.launchFromActivity(opener, "AreaList", bundle);
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        // The launcher opens the picker with request code 2000.
        assertEquals(2000, started.requestCode);
        final CommonCityListActivity list = open(started.intent);
        // The picker is ready once the server's city list has loaded.
        idleUntil(() -> list.commonItems.size() > 0);
        return list;
    }

    private static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets an accuracy and current wall-clock and elapsed times, so it reads as a
        // fresh fix.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
    }

    /**
     * The sort view's first child is the city ListView; a click is sent at position with a null
     * view.
     */
    private static void tap(CommonCityListActivity list, int position) {
        ((ListView) list.sortListView.getChildAt(0)).performItemClick(null, position, position);
    }

    /** Job 28: the located city heads the list; tapping it returns that city and keeps it in the history. */
    @Test
    public void returnsTheLocatedCity() throws Exception {
        final CommonCityListActivity list = open("{\"type\":\"0\",\"busid\":\"movie\",\"history\":true}");
        locate(39.9087, 116.3975);
        // Row 0 holds the city the simulated fix resolved to.
        idleUntil(() -> "北京".equals(list.items.get(0).name));
        tap(list, 0);
        assertTrue(list.isFinishing());
        // The chosen city comes back as JSON with its name under Cname.
        assertEquals("北京", new JSONObject(shadowOf(list).getResultIntent().getStringExtra("result")).getString("Cname"));
        // The history key joins busid "movie", type "0" and the suffix.
        JSONArray history = (JSONArray) new JSONCache().get(CacheKey.create("movie0_HistorySelectList"));
        assertEquals("北京", history.getJSONObject(0).getString("Cname"));
    }

    /** Job 28: a failed location says so; with two places wanted, start then arrival come back together. */
    @Test
    public void returnsAStartAndArrivalPair() throws Exception {
        final CommonCityListActivity list = open("{\"type\":\"0\",\"busid\":\"lottery\",\"history\":false,\"supportMultiselect\":true}");
        // A fix the picker cannot match to a city turns row 0 into a failure row.
        locate(45.0, 90.0);
        idleUntil(() -> "定位失败".equals(list.items.get(0).name));

        // With multi-select on, the first tap sets the start and the second sets the arrival; the
        // picker finishes after the second.
        String start = list.items.get(list.items.size() - 1).name;
        tap(list, list.items.size() - 1);
        String arrive = list.items.get(list.items.size() - 2).name;
        tap(list, list.items.size() - 2);
        assertTrue(list.isFinishing());
        JSONObject result = new JSONObject(shadowOf(list).getResultIntent().getStringExtra("result"));
        assertEquals(start, result.getJSONObject("startArea").getString("Cname"));
        assertEquals(arrive, result.getJSONObject("arriveArea").getString("Cname"));
    }

    /** With no start preset, picking only the arrival returns the arrival alone. */
    @Test
    public void returnsOnlyTheChosenArrival() throws Exception {
        // With isStartArea false, the first tap already picks the arrival.
        final CommonCityListActivity list = open("{\"type\":\"0\",\"busid\":\"lottery\",\"history\":false,"
                + "\"supportMultiselect\":true,\"isStartArea\":false}");
        String arrive = list.items.get(list.items.size() - 1).name;
        tap(list, list.items.size() - 1);
        JSONObject result = new JSONObject(shadowOf(list).getResultIntent().getStringExtra("result"));
        assertEquals(arrive, result.getJSONObject("arriveArea").getString("Cname"));
        // The result leaves out startArea entirely rather than sending it empty.
        assertFalse(result.toString(), result.has("startArea"));
    }

    /** A long server list whose cities partly have no pinyin is shown whole, those cities last in server order. */
    @Test
    public void listsCitiesWithoutPinyinLast() throws Exception {
        // Even i gets no Cpy; odd i gets a Cpy starting 'z' - i/2, so i = 1 gets 'z' and i = 39
        // gets 'g'.
        JSONArray cities = new JSONArray();
        for (int i = 0; i < 40; i++) {
            JSONObject city = new JSONObject().put("Cname", "城" + i).put("Ccode", "9" + i);
            cities.put(i % 2 == 0 ? city : city.put("Cpy", (char) ('z' - i / 2) + "city"));
        }
        // Replaces the backend's city list before the picker loads it.
        backend.state("tabs").getJSONObject("cities").put("List", cities);
        CommonCityListActivity list = open("{\"type\":\"0\",\"busid\":\"movie\",\"history\":false}");
        assertEquals(40, list.commonItems.size());
        // Sorted by pinyin, 城39 ('g') comes first and the twenty pinyin cities fill rows 0 to 19.
        // The cities without pinyin follow from row 20 in server order, 城0 through 城38.
        assertEquals("城39", list.commonItems.get(0).name);
        assertEquals("城0", list.commonItems.get(20).name);
        assertEquals("城38", list.commonItems.get(39).name);
    }
}
