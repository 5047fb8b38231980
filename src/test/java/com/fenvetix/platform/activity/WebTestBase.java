/*
 * Holds the steps shared by the web and login tests on top of BackendTest: logging in, installing
 * the bundle, choosing a Bluetooth reader, and playing cordova.js against a container's bridge.
 * exec and results work as a pair: exec sends a call under a fresh callback id and returns it, and
 * results idles the app until that many messages for the id have come back. The Bluetooth steps
 * leave state in the SwipeLauncher singleton and its driver, which forgetReader clears after every
 * test.
 */
package com.fenvetix.platform.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import com.fenvetix.core.cordova.cordova.CordovaWebView;
import com.fenvetix.core.swiper.Adapter.SwiperAdapterBluetooth;
import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.swiper.CardReaderStandIn;
import com.fenvetix.platform.swiper.SwipeChooseBlueToothActivity;
import com.fenvetix.platform.swiper.SwipeLauncher;
import com.fenvetix.platform.common.CheckBundleTask;
import com.fenvetix.testing.BackendTest;

import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the WEB area's tests: a logged-in user (login.do, then the session as LoginActivity leaves
 * it), the page's side of the container's bridge (what cordova.js calls, and the results it pulls), and the
 * choice of a Bluetooth reader served by the reader stand-in.
 */
public abstract class WebTestBase extends BackendTest {
    public static final String READER_ADDRESS = "00:11:22:33:44:55";
    public static final String READER_KSN = "FFFF9876543210E00001";
    /**
     * Counter for callback ids. JUnit makes a new instance for each test, so it starts at zero in
     * every test.
     */
    private int nextCallback;
    protected CardReaderStandIn reader;

    /**
     * The launcher and its driver are shared singletons. Stopping the swipe, clearing the KSN and
     * address, and closing the socket after each test keeps the next test from finding a reader
     * already chosen.
     */
    @After
    public void forgetReader() {
        SwipeLauncher launcher = SwipeLauncher.getInstance();
        launcher.stopSwipe();
        launcher.ksn = null;
        // The cast expects the launcher's adapter to be the Bluetooth one; any other adapter fails
        // here with ClassCastException.
        CSwiperController driver = ((SwiperAdapterBluetooth) launcher.controller.swiperAdapter).cSwiperController;
        driver.disconnect();
        driver.btAddress = null;
        if (reader != null) reader.close();
    }

    protected static CSwiperController driver() {
        return ((SwiperAdapterBluetooth) SwipeLauncher.getInstance().controller.swiperAdapter).cSwiperController;
    }

    /**
     * The screen the opener started is the reader chooser: the search finds one reader, the user picks it and
     * confirms; the driver connects and the reader stand-in answers on the socket. Returns the chooser.
     */
    protected SwipeChooseBlueToothActivity chooseReader(Activity opener, boolean readerOn) throws Exception {
        // Without these runtime permissions the chooser cannot scan for or connect to the reader.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        assertEquals(SwipeChooseBlueToothActivity.class.getName(), intent.getComponent().getClassName());
        SwipeChooseBlueToothActivity chooser = Robolectric.buildActivity(SwipeChooseBlueToothActivity.class, intent).setup().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
        shadowOf(device).setName("CR-100");
        // One ACTION_FOUND with the named device, followed by DISCOVERY_FINISHED, is the whole
        // search the chooser sees.
        chooser.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        chooser.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleFor(50);
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        // Robolectric lays out no list rows by itself; populateItems creates them so the first row
        // can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        Thread.sleep(850); // the screens' shared click debounce drops a click on the same id within 800 ms
        chooser.findViewById(R.id.id_common_guide_button).performClick();
        // The driver connects off the main thread. Waiting for its socket makes sure the shadow
        // streams used below exist.
        idleUntil(() -> driver().socket != null);
        BluetoothSocket socket = driver().socket;
        reader = new CardReaderStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), READER_KSN);
        if (readerOn) {
            reader.start();
            idleUntil(chooser::isFinishing);
        } else {
            reader.powerOff();
        }
        return chooser;
    }

    /** Logs a seed user (password abc12345) in. */
    protected static void login(String mobile) throws Exception {
        login(mobile, "abc12345");
    }

    /** First run of the app: the bundled web app and configs are installed from assets (CheckBundleTask). */
    protected static void installBundle() throws Exception {
        // A one-element array lets the lambda flip the flag that idleUntil polls.
        final boolean[] installed = {false};
        new CheckBundleTask(() -> installed[0] = true).execute(true);
        idleUntil(() -> installed[0]);
    }

    protected static CordovaWebView.Bridge bridge(CordovaActivity activity) {
        return (CordovaWebView.Bridge) shadowOf(activity.appView).getJavascriptInterface(CordovaWebView.BRIDGE_NAME);
    }

    /** Runs the main looper with its clock moved on (for delayed posts). */
    protected static void advance(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Makes the page's call cordova.exec(service, action, args); returns its callback id. */
    protected String exec(CordovaActivity activity, String service, String action, Object... args) {
        // The id is the service name plus the counter, for example HttpRequest0 and then
        // HttpRequest1, so calls within one test never share an id.
        String callbackId = service + (nextCallback++);
        // The arguments are sent as a JSON array string, as cordova.js sends them; with no
        // arguments this is [].
        bridge(activity).exec(service, action, callbackId, new JSONArray(java.util.Arrays.asList(args)).toString());
        return callbackId;
    }

    /** Runs the app until the page has received `count` results for the call; returns them in order. */
    protected static JSONArray results(CordovaActivity activity, String callbackId, int count) throws Exception {
        final JSONArray received = new JSONArray();
        // Each pass reads the bridge's waiting messages and keeps only those for this id, in
        // arrival order. Messages for other ids are not kept by this call.
        idleUntil(() -> {
            JSONArray messages = new JSONArray(bridge(activity).retrieveJsMessages());
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getString("callbackId").equals(callbackId)) received.put(messages.get(i));
            }
            return received.length() >= count;
        });
        return received;
    }
}
