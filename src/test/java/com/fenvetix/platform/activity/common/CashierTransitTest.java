/*
 * Follows a payment deep link through CashierTransitActivity. The transit screen looks up the
 * order by its token and starts the web cashier for a result. On that result it either opens the
 * callback page or returns to the calling app. Robolectric does not pass results between
 * activities built separately, so each test hands the cashier's result back with receiveResult.
 */
package com.fenvetix.platform.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvetix.platform.activity.WebTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying from another app: fenvetix://pay → /gateway.do → the web cashier → its result. */
public class CashierTransitTest extends WebTestBase {

    /**
     * Builds the VIEW intent an outside app would send, with the order token as AuthToken.
     */
    private CashierTransitActivity openLink(String token) {
        return Robolectric.buildActivity(CashierTransitActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("fenvetix://pay?Installed=1&_t=1700000000&Service=pay&AuthToken=" + token))).setup().get();
    }

    @Test
    public void payLinkOpensTheCashierAndItsResultOpensTheCallbackPage() throws Exception {
        login("13800000000");
        final CashierTransitActivity transit = openLink("T20261215001");
        // The order lookup is asynchronous; the cashier is started for a result only once it
        // answers.
        idleUntil(() -> shadowOf(transit).peekNextStartedActivityForResult() != null);
        Intent toCashier = shadowOf(transit).getNextStartedActivityForResult().intent;
        assertEquals(CommonCashierActivity.class.getName(), toCashier.getComponent().getClassName());
        assertEquals("entry:cashier", toCashier.getStringExtra("BUSINESS_TYPE_KEY"));
        // The bundle data is the order as the cashier page receives it, marked as a payment made
        // inside the app.
        JSONObject data = new JSONObject(toCashier.getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data"));
        assertEquals("商户订单支付", data.getString("TransName"));
        assertEquals(true, data.getBoolean("_AppInnerPayment"));

        // the cashier page finishes through the container with the callback address
        CommonCashierActivity cashier = Robolectric.buildActivity(CommonCashierActivity.class, toCashier).setup().get();
        // The page's setResult call carries the callback address from the order's data, together
        // with RESULT_OK.
        exec(cashier, "App", "setResult",
                new JSONObject().put("callBackUrl", data.getString("CallBackUrl")).toString(), Activity.RESULT_OK);
        idleUntil(cashier::isFinishing);
        Intent result = shadowOf(cashier).getResultIntent();
        // The cashier's result code and intent are handed to the transit screen as if the cashier
        // had returned.
        shadowOf(transit).receiveResult(toCashier, shadowOf(cashier).getResultCode(), result);

        Intent callback = shadowOf(transit).getNextStartedActivity();
        assertEquals(ThirdPartyWebActivity.class.getName(), callback.getComponent().getClassName());
        // The callback page opens in the third-party web screen, at the address the backend gives
        // for this order.
        assertEquals("https://shop.example/pay/return?order=T20261215001", callback.getStringExtra("url"));
        assertTrue(transit.isFinishing());
    }

    @Test
    public void anOpenFlagOtherThan0To2LoadsTheCallbackInTheCallingPage() throws Exception {
        // OpenFlag is changed on the backend before the link is opened, so the transit screen
        // reads 3 for this order.
        backend.state("web").getJSONObject("orders").getJSONObject("T20261215001").put("OpenFlag", "3");
        final CashierTransitActivity transit = openLink("T20261215001");
        idleUntil(() -> shadowOf(transit).peekNextStartedActivityForResult() != null);
        Intent toCashier = shadowOf(transit).getNextStartedActivityForResult().intent;
        // Clearing the started list makes the null check below see only what the result itself
        // starts.
        shadowOf(transit).clearNextStartedActivities();
        shadowOf(transit).receiveResult(toCashier, Activity.RESULT_OK,
                new Intent().putExtra("result_bundle", "{\"callBackUrl\": \"https://shop.example/pay/return\"}"));
        assertEquals(null, shadowOf(transit).getNextStartedActivity());
        // No callback screen is opened. Instead the transit screen sets its own result code for
        // the calling app and closes.
        assertEquals(677, shadowOf(transit).getResultCode());
        assertTrue(transit.isFinishing());
    }

    @Test
    public void unknownOrderShowsTheServersMessageAndCloses() throws Exception {
        login("13800000000");
        final CashierTransitActivity transit = openLink("T0");
        idleUntil(transit::isFinishing);
        // An unknown token ends the flow before any cashier opens: the server's message is shown
        // as a toast and the screen finishes.
        assertEquals("订单不存在或已失效", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
