/*
 * Drives the singleton LKLMapabcMapManeger, the BankNode map opened through BillsTestBase.launch,
 * and LocationPlugin by feeding GPS fixes into Robolectric's shadowed LocationManager. Each step
 * then waits with idleUntil until some result appears: a callback outcome, a bank overlay or a
 * plugin answer. Because the manager is a singleton, its mapView and callback carry over between
 * calls within a test. Each test switches the GPS provider on before locating.
 */
package com.fenvetix.ui.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.fenvetix.core.cordova.cordova.CallbackContext;
import com.fenvetix.core.cordova.cordova.CordovaInterface;
import com.fenvetix.core.cordova.cordova.CordovaPlugin;
import com.fenvetix.dongsheng.activity.business.zhangdanguanli.BillsTestBase;
import com.fenvetix.platform.cordovaplugin.LocationPlugin;
import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.MyLocationOverlay;
import com.mapabc.mapapi.map.Overlay;
import com.mapabc.mapapi.poisearch.PoiItem;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locating the city, the bank-branch map and the web page's location plugin; fixes come from
 * Robolectric's LocationManager.
 */
public class MapTest extends BillsTestBase {

    /**
     * Builds a GPS-provider fix with 5 m accuracy, stamped with the current wall-clock time and
     * elapsed-realtime time rather than leaving both at zero.
     */
    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Looks up the shadow of the application's LocationManager on every call. Settings made
     * through it, such as enabled providers and simulated fixes, apply to that one shared manager.
     */
    static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Keeps only the latest outcome as a word. onLocationStart does not touch it, so a test sets
     * last to null before each locate and then waits for it to become non-null.
     */
    static class Told implements ILocationCallback {
        String last;

        public void onLocationStart() {
        }

        public void onLocationSuccess() {
            last = "success";
        }

        public void onLocationFailed() {
            last = "failed";
        }

        public void onLocationError() {
            last = "error";
        }
    }

    /** J7: location (GPS) is switched on to locate, the fix is named by the geocoder; a fix in no known city is a failure. */
    @Test
    public void locatesTheCityAndTellsAFailedFix() throws Exception {
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS provider on but location switched off. After startLocating, isGpsEnabled is asserted
        // true, showing that locating turned location on.
        locations().setLocationEnabled(false);
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final LKLMapabcMapManeger maneger = LKLMapabcMapManeger.getInstance();
        maneger.init(screen, false);
        final Told told = new Told();
        // The callback field is set directly after init, so this Told receives the outcome of the
        // next locate.
        maneger.callback = told;
        assertTrue(maneger.startLocating());
        assertTrue(MapUtil.isGpsEnabled(screen));

        // The assertion below expects the geocoder to name these coordinates 北京市.
        locations().simulateLocation(fix(39.9087, 116.3975));
        idleUntil(() -> told.last != null);
        assertEquals("success", told.last);
        assertEquals("北京市", maneger.cityName);

        // Location was off before this locate, so after the fix the test expects it to be off
        // again.
        assertFalse(MapUtil.isGpsEnabled(screen));

        told.last = null;
        // This time location is already on before locating, and after the failed fix it is
        // expected to stay on.
        locations().setLocationEnabled(true);
        maneger.startLocating();
        // These coordinates are expected to fall in no known city, so the outcome must be failed
        // rather than error.
        locations().simulateLocation(fix(45.0, 90.0));
        idleUntil(() -> told.last != null);
        assertEquals("failed", told.last);
        assertTrue(MapUtil.isGpsEnabled(screen));
    }

    /**
     * Scans a copy of the list returned by mapView.c() for the first MapabcPoiOverlay. It returns
     * null when there is none, which the idleUntil calls treat as "not yet".
     */
    private static MapabcPoiOverlay branches(MapView mapView) {
        for (Overlay overlay : new ArrayList<Overlay>(mapView.c())) {
            if (overlay instanceof MapabcPoiOverlay) {
                return (MapabcPoiOverlay) overlay;
            }
        }
        return null;
    }

    /** The map the business launcher opens once the fix has come: its centre is the fix; returns the banks marked. */
    private List<String> visitBranchMap(Location here) throws Exception {
        // Opens the BankNode business with no extra data. The manager's mapView is read only after
        // the launch.
        launch("BankNode", null);
        final MapView mapView = LKLMapabcMapManeger.getInstance().mapView;
        // The fix is fed only after the map is open, so the centre checks below compare against
        // this fix.
        locations().simulateLocation(here);
        idleUntil(() -> branches(mapView) != null);
        assertEquals(MyLocationOverlay.a(here).d, mapView.b().d);
        assertEquals(MyLocationOverlay.a(here).e, mapView.b().e);
        List<String> names = new ArrayList<String>();
        // Titles come in overlay order. The caller relies on the first title matching the text of
        // the map's last child view.
        for (PoiItem item : branches(mapView).getItems()) {
            names.add(item.getTitle());
        }
        return names;
    }

    /** J15 (and the first-fix helpers): on each visit the map moves to the user and marks the banks around them in their city. */
    @Test
    public void branchMapMarksTheBanksAroundTheUser() throws Exception {
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The assertions below expect two nearby banks, and expect neither a more distant bank nor
        // a place that is not a bank.
        List<String> names = visitBranchMap(fix(39.9087, 116.4074));
        MapView mapView = LKLMapabcMapManeger.getInstance().mapView;
        assertTrue(names.toString(), names.contains("中国工商银行北京王府井支行"));
        assertTrue(names.toString(), names.contains("中国建设银行北京东单支行"));
        assertFalse(names.contains("中国银行北京西单支行"));
        assertFalse(names.contains("北京饭店"));
        // The last child view of the map must be a TextView whose text begins with the first
        // marked bank's title.
        assertTrue(((TextView) mapView.getChildAt(mapView.getChildCount() - 1)).getText().toString().startsWith(names.get(0)));
        // The my-location overlay is expected at index 0 of the list, ahead of the bank marks.
        assertTrue(mapView.c().get(0) instanceof MyLocationOverlay);

        // a second visit elsewhere locates anew
        names = visitBranchMap(fix(23.1355, 113.3245));
        assertEquals("[中国银行广州天河支行]", names.toString());

        // a search that fails (no network) clears the marks instead of showing the last ones again
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Read again into a final local because the lambda below needs an effectively final
        // variable.
        final MapView map = LKLMapabcMapManeger.getInstance().mapView;
        LKLMapabcMapManeger.getInstance().searchPoi("银行");
        // Passes only once the bank overlay is gone from the map.
        idleUntil(() -> branches(map) == null);
    }

    /** J16: the web page's "location" call is answered with the city. */
    @Test
    public void pluginAnswersThePageWithTheCity() throws Exception {
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationPlugin plugin = new LocationPlugin();
        // Only getActivity returns something real; the other members are empty or give "" or null.
        // The location action therefore has to work with the activity alone.
        plugin.cordova = new CordovaInterface() {
            public Activity getActivity() {
                return page;
            }

            public String getCurrentUrl() {
                return "";
            }

            public void setCurrentUrl(String url) {
            }

            public String getData() {
                return "";
            }

            public Object handleData(String key) {
                return null;
            }

            public Object onMessage(String id, Object data) {
                return null;
            }

            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
            }
        };
        // A one-element array so the anonymous callback can store the answer. error stores the
        // word "error", so a failure ends the wait and then fails the final assertEquals instead
        // of waiting on.
        final String[] answer = new String[1];
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void success(String message) {
                answer[0] = message;
            }

            @Override
            public void error(String message) {
                answer[0] = "error";
            }
        };
        // true means the plugin accepted the action. The answer arrives only after the fix that
        // follows.
        assertTrue(plugin.execute("location", new JSONArray(), callback));
        locations().simulateLocation(fix(31.2304, 121.4737));
        idleUntil(() -> answer[0] != null);
        assertEquals("上海市", answer[0]);
    }
}
