/*
 * Follows a card swipe from a balance screen or a web page through the Bluetooth reader chooser to
 * the reader and back. Each test starts logged in with the shadow Bluetooth adapter enabled. The
 * screens run on the paused main looper while the test drives the reader from its own thread, so
 * every check waits with idleUntil or idleFor. Before swiping, the tests read the commands the
 * reader has received to know that the driver is waiting for a card.
 */
package com.fenvetix.platform.swiper;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.web.WebActivity;
import com.fenvetix.dongsheng.activity.business.yuechaxun.YuEChaXunActivity;
import com.fenvetix.dongsheng.bll.common.BusinessManager;
import com.fenvetix.platform.activity.WebTestBase;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.activity.realname.ErrorShowActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a Bluetooth reader and swiping a card for a screen or a web page, with the reader stand-in. */
public class CardSwipeTest extends WebTestBase {
    static final String PAN = "6222020200112233445";
    /**
     * After the PAN and '=', the first four digits 2912 match the expiry passed to swipe; the web
     * test checks that both values come back unchanged.
     */
    static final String TRACK2 = PAN + "=29122010000000000";

    @Before
    public void bluetoothOn() throws Exception {
        // Runs before each test: a logged-in session, plus an enabled default adapter in
        // Robolectric's shadow.
        login("13900000000");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void chosenReaderGivesItsKsnAndTheSwipeResumes() throws Exception {
        // Ties the screen under test to the one the CheckBalance business maps to.
        assertEquals(YuEChaXunActivity.class, BusinessManager.getActivityClass("CheckBalance"));
        YuEChaXunActivity query = Robolectric.buildActivity(YuEChaXunActivity.class).setup().get();
        // true gives a reader that answers; afterwards the launcher holds its KSN and name, and
        // the driver holds the reader's address.
        chooseReader(query, true);
        assertEquals(READER_KSN, SwipeLauncher.getInstance().ksn);
        assertEquals("CR-100", SwipeLauncher.getInstance().deviceInfo.deviceName);
        assertEquals(READER_ADDRESS, driver().btAddress);
        // The reader received exactly KSN, then one SWIPE with a 16-hex random, in that order and
        // nothing more.
        idleUntil(() -> reader.received.toString().matches("KSN\nSWIPE:[0-9A-F]{16}\n"));
        assertEquals(query.getString(R.string.plat_swipe_please_swipe),
                ((TextView) query.findViewById(R.id.yuechaxun_prompt)).getText().toString());
    }

    @Test
    public void readerThatDoesNotAnswerKeepsTheChooserOpen() throws Exception {
        YuEChaXunActivity query = Robolectric.buildActivity(YuEChaXunActivity.class).setup().get();
        // false gives a reader that does not answer, so the connection fails and the chooser stays
        // open.
        SwipeChooseBlueToothActivity chooser = chooseReader(query, false);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(chooser.getString(R.string.plat_select_swipe_connect_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // No KSN is kept after the failed connection.
        assertEquals(null, SwipeLauncher.getInstance().ksn);

        // search again while a search runs, the end of a search with no reader, the help page
        Button confirm = (Button) chooser.findViewById(R.id.id_common_guide_button);
        chooser.findViewById(R.id.search).performClick();
        idleFor(50);
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        advance(100); // the next frames
        assertEquals(0, list.getChildCount()); // the reader found before is no longer listed
        // Real time passes because the click debounce compares wall-clock times; without the sleep
        // the second click would be dropped.
        Thread.sleep(850); // the screens' click debounce
        chooser.findViewById(R.id.search).performClick();
        idleFor(50);
        // A search started while one runs only shows the searching toast.
        assertEquals(chooser.getString(R.string.plat_swipe_searching), ShadowToast.getTextOfLatestToast());
        // The end of discovery is broadcast by hand with no reader found, after which the confirm
        // button offers to try again.
        chooser.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleFor(50);
        assertEquals(chooser.getString(R.string.plat_swipe_try_again), confirm.getText().toString());
        chooser.findViewById(R.id.help).performClick();
        Intent help = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ProtocalActivity.class.getName(), help.getComponent().getClassName());
        ProtocalActivity page = Robolectric.buildActivity(ProtocalActivity.class, help).setup().get();
        // The help page counts as loaded only if its file exists or its server answers 200.
        assertTrue(pageThere(shadowOf((WebView) page.findViewById(R.id.id_webview)).getLastLoadedUrl()));
    }

    @Test
    public void webPageGetsTheSwipedCardAndANewScreenCancelsARunningSwipe() throws Exception {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("BUSINESS_TYPE_KEY", "entry:pay")).setup().get();
        // call identifies this plugin call; results later reads its callback messages by it.
        String call = exec(page, "Swipe", "swipe");
        chooseReader(page, true);
        idleUntil(() -> reader.received.toString().contains("SWIPE:"));
        // Swiped after the driver's SWIPE has arrived, so the reader answers with the card at
        // once.
        reader.swipe(PAN, TRACK2, "", "2912", "", "");
        // Four results in order: the KSN, the swipeStart event, the card, and a last one whose
        // keepCallback false ends the call.
        JSONArray got = results(page, call, 4);
        assertEquals(READER_KSN, got.getJSONObject(0).getJSONObject("message").getJSONObject("data").getString("ksn"));
        assertEquals("swipeStart", got.getJSONObject(1).getJSONObject("message").getString("event"));
        JSONObject card = got.getJSONObject(2).getJSONObject("message");
        assertEquals(PAN, card.getString("pan"));
        assertEquals(TRACK2, card.getString("track2"));
        assertEquals("MAGNETIC_CARD", card.getString("cardType"));
        assertFalse(got.getJSONObject(3).getBoolean("keepCallback"));

        // A second swipe on the same page with no reader chosen again.
        call = exec(page, "Swipe", "swipe");
        // split gives 3 parts once the received text holds two SWIPE commands, e.g.
        // "KSN\nSWIPE:X\nSWIPE:Y\n" splits into "KSN\n", "X\n" and "Y\n".
        idleUntil(() -> SwipeLauncher.getInstance().controller.isRunning
                && reader.received.toString().split("SWIPE:").length == 3);
        // Starting another screen while the swipe runs cancels it: the third result is an ERROR
        // with USER_CANCEL, and the reader's last command is CANCEL.
        Robolectric.buildActivity(ErrorShowActivity.class).setup();
        got = results(page, call, 3);
        assertEquals("ERROR", got.getJSONObject(2).getString("status"));
        assertEquals("USER_CANCEL", got.getJSONObject(2).getJSONObject("message").getString("status"));
        assertTrue(reader.received.toString().endsWith("CANCEL\n"));
    }
}
