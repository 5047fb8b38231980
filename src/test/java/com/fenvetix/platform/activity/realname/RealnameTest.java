/*
 * Drives the real-name flow, a RealnameActivity that swaps fragments from card number to holder
 * data, SMS code and result, against the backend after logging in as 13900000000. Every widget
 * lookup goes through the current fragment's view, so each step waits until the expected fragment
 * class is current and its view exists before typing. The cases cover success, which must mark the
 * session user and the backend's realname record, a failure ending on ErrorShowActivity, and back
 * key handling that unwinds one step at a time.
 */
package com.fenvetix.platform.activity.realname;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.platform.R$id;
import com.fenvetix.platform.activity.WebTestBase;
import com.fenvetix.platform.common.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification with a bank card: card → card info → SMS code → verified; explanation, failure, back. */
public class RealnameTest extends WebTestBase {
    private RealnameActivity activity;

    @Before
    public void openFlow() throws Exception {
        login("13900000000");
        // The activity is built after login, because the flow needs a logged-in session user.
        activity = Robolectric.buildActivity(RealnameActivity.class).setup().get();
    }

    private View view(int id) {
        // Only the current fragment's widgets can be found; getView() is null until that fragment
        // has created its view.
        return activity.currentFragment.getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Card number, then the holder's data, up to the SMS page. */
    private void fillCardAndHolder(String identifier) throws Exception {
        type(R$id.et_add_bankcard, "6222020200112233445");
        view(R$id.plat_bankcardid_next).performClick();
        // The next fragment appears asynchronously, so the wait needs both its class and a created
        // view.
        idleUntil(() -> activity.currentFragment instanceof BankCardInfoFragement && activity.currentFragment.getView() != null);
        type(R$id.activity_real_name_bankcarinfo_real_name_edittext, "李四");
        type(R$id.activity_real_name_bankcarinfo_identifier_edittext, identifier);
        type(R$id.activity_real_name_bankcarinfo_phonenumber_edittext, "13900000000");
        view(R$id.activity_real_name_bankcarinfo_submit_verify_button).performClick();
        idleUntil(() -> activity.currentFragment instanceof FillCheckCodeFragement && activity.currentFragment.getView() != null);
        view(R$id.activity_settings_real_name_getverifycode).performClick();
        // The SMS request is answered when the card info holds a non-empty sid; typing the code
        // before that would have nothing to verify against.
        idleUntil(() -> {
            String sid = ((FillCheckCodeFragement) activity.currentFragment).bankCardInfo.sid;
            return sid != null && sid.length() > 0;
        });
    }

    @Test
    public void bankCardAndSmsCodeVerifyTheUser() throws Exception {
        // The flow succeeds only with this identifier; the failure case uses a different one with
        // the same card and name.
        fillCardAndHolder("11010119900307555X");
        type(R$id.plat_activity_input_verifycode_edittext, smsCode("13900000000"));
        view(R$id.activity_real_name_bankcarinfo_submit_verify_button).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(ApplicationEx.getInstance().session.currentUser.realNameAuthenticated);
        // The backend's realname record for the mobile must read AuthFlag "1", so success is
        // checked on both sides.
        assertEquals("1", backend.state("web").getJSONObject("realname").getJSONObject("13900000000").getString("AuthFlag"));
    }

    @Test
    public void wrongHolderDataEndsOnTheFailurePage() throws Exception {
        fillCardAndHolder("110101199003070000");
        type(R$id.plat_activity_input_verifycode_edittext, smsCode("13900000000"));
        view(R$id.activity_real_name_bankcarinfo_submit_verify_button).performClick();
        idleUntil(activity::isFinishing);
        // On failure the activity finishes and starts ErrorShowActivity, and the session user
        // stays unverified.
        assertEquals(ErrorShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApplicationEx.getInstance().session.currentUser.realNameAuthenticated);

        ErrorShowActivity error = Robolectric.buildActivity(ErrorShowActivity.class).setup().get();
        error.findViewById(R$id.id_add_new_card).performClick();
        // The error page's add-card button restarts the flow and closes itself.
        assertEquals(RealnameActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        assertTrue(error.isFinishing());
    }

    @Test
    public void explanationPageAndBackInsideTheFlow() throws Exception {
        activity.navigationBar.actionButton.performClick(); // the help button: the server's explanation page
        // The help button starts a web screen with its URL in "key_web_url", and that URL must
        // pass pageThere.
        assertTrue(pageThere(shadowOf(activity).getNextStartedActivity().getStringExtra("key_web_url")));
        type(R$id.et_add_bankcard, "6222020200112233445");
        view(R$id.plat_bankcardid_next).performClick();
        idleUntil(() -> activity.currentFragment instanceof BankCardInfoFragement && activity.currentFragment.getView() != null);
        view(R$id.activity_setting_real_name_why_textview).performClick();
        idleUntil(() -> activity.currentFragment instanceof RealNameExplainFragement && activity.currentFragment.getView() != null);
        RealNameExplainFragement explain = (RealNameExplainFragement) activity.currentFragment;
        view(R$id.activity_setting_real_name_become_vip_textview).performClick();
        // Inside the explanation fragment the page opens in an embedded WebView, not a new screen.
        assertEquals(View.VISIBLE, explain.webView.getVisibility());
        assertTrue(pageThere(shadowOf(explain.webView).getLastLoadedUrl()));

        // The first back only hides the WebView; the explanation fragment stays current.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null); // closes the page shown in the explanation
        advance(200);
        assertEquals(View.GONE, explain.webView.getVisibility());
        assertTrue(activity.currentFragment == explain);

        // Each further back returns one fragment: explanation to card info, then to card number.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        advance(200);
        assertTrue(activity.currentFragment instanceof BankCardInfoFragement);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        advance(200);
        assertTrue(activity.currentFragment instanceof AddBankCardFragement);
        // Back on the first step finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }
}
