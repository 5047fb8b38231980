/*
 * Walks each job of the login module from the screen the app opens it from. The LoginTestBase
 * helpers open screens, follow the activity each one starts and hand its result back. To reach
 * each case, the tests change the backend's users, the saved login user, the preferences and the
 * app session directly. They then drive the screens with clicks, typing, dialogs and drawn
 * patterns. Where screens chain, results are returned from the innermost screen outwards, the
 * order in which the real stack would close.
 */
package com.fenvetix.platform.activity.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.activity.cashier.CashierMode;
import com.fenvetix.platform.activity.common.CashierTransitActivity;
import com.fenvetix.platform.activity.common.CommonCashierActivity;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.module.lockpattern.LockPatternView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job of the login module, each from the screen the app opens it from.
 */
public class LoginJobsTest extends LoginTestBase {

    /** J1: a screen that needs a login checks the session, the saved user, the logout mark and a deep link. */
    @Test
    public void loginGateChoosesLoginGestureOrGoesStraightOn() throws Exception {
        // With no session and no saved user, the gate sends the screen to password login.
        Activity screen = open(PasswordSecurityServiceActivity.class);
        follow(screen, LoginActivity.class, 32);

        // A saved user with a gesture digest gets the gesture lock instead, and the session stays
        // logged out until the pattern is drawn.
        savedUser(PATTERN_DIGEST);
        screen = open(PasswordSecurityServiceActivity.class);
        follow(screen, LoginGestureLockActivity.class, 33);
        assertFalse(app().session.loggedIn);

        // Saved without a gesture, the user is logged in by the gate at once. The screen opens
        // with its content and starts the main action.
        savedUser("");
        screen = open(PasswordSecurityServiceActivity.class);
        assertTrue(app().session.loggedIn);
        assertTrue(screen.findViewById(R.id.id_btn_servicephone) != null);
        assertEquals("com.fenvetix.action.main", shadowOf(screen).getNextStartedActivity().getAction());

        // The logout mark takes precedence over the saved user, so the gate goes back to password
        // login.
        app().session.clear();
        LklPreferences.getInstance().putBoolean("login_out", true);
        follow(open(PasswordSecurityServiceActivity.class), LoginActivity.class, 32);

        // A pending deep link also leads to password login, but opened with a different value than
        // the plain gate uses.
        app().uri = Uri.parse("fenvetix://pay?Service=x");
        follow(open(PasswordSecurityServiceActivity.class), LoginActivity.class, 35);
    }

    /** J2: back after more than five minutes, or the screen turned off: the gesture lock. */
    @Test
    public void longBackgroundStayAndScreenOffLockWithTheGesture() throws Exception {
        // Logged in with a gesture set, the screen is built and then sent to the background with
        // another app on top.
        savedUser(PATTERN_DIGEST);
        app().session.currentUser = UserDao.getInstance().getLoginUser();
        app().session.loggedIn = true;
        ActivityController<PasswordSecurityServiceActivity> controller =
                Robolectric.buildActivity(PasswordSecurityServiceActivity.class).setup();
        PasswordSecurityServiceActivity screen = controller.get();

        topTask("com.other.app");
        controller.pause().stop();
        // Stopped one minute ago, which is below the five-minute limit, so coming back starts
        // nothing.
        setField(screen, "stopTime", System.currentTimeMillis() - 60000);
        controller.restart().start();
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);

        controller.pause().stop();
        // Stopped 6 min 1 s (361000 ms) ago, which is over the limit. The restart opens the
        // gesture lock and ends the session.
        setField(screen, "stopTime", System.currentTimeMillis() - 6 * 60000 - 1000);
        controller.restart().start();
        Intent lock = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginGestureLockActivity.class.getName(), lock.getComponent().getClassName());
        assertFalse(app().session.loggedIn);

        app().session.loggedIn = true;
        // With the app itself on top, turning the screen off is enough to lock.
        topTask(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        follow(screen, LoginGestureLockActivity.class, 34);
        assertFalse(app().session.loggedIn);
    }

    /** J7 (with J8 agreeing and J14's guide skipped): from a screen that needs a login to that screen. */
    @Test
    public void passwordLoginRunsTheAgreementAndGestureStepsThenOpensTheScreen() throws Exception {
        // AgreeProtocol 0 marks the agreement as not yet agreed, which adds the agreement step
        // after the password check.
        backend.users().getJSONObject(MOBILE).put("AgreeProtocol", "0");
        Activity screen = open(PasswordSecurityServiceActivity.class);
        LoginActivity login = follow(screen, LoginActivity.class, 32);
        // The number is typed with spaces, as the phone field formats it.
        submitLogin(login, "138 0000 0000", PASSWORD);

        ProtocalActivity terms = follow(login, ProtocalActivity.class, 1);
        // During the agreement step the session is already logged in, but the login user is not
        // saved until all the steps finish.
        assertTrue(app().session.loggedIn);
        assertNull(UserDao.getInstance().getLoginUser());
        String page = shadowOf((WebView) terms.findViewById(R.id.id_webview)).getLastLoadedUrl();
        assertTrue(page.endsWith("/agreements/fenvetix_fwxy.html") && pageThere(page));
        click(terms, R.id.id_common_guide_button);
        returnResult(login, terms);

        SetGestureLockActivity guide = follow(login, SetGestureLockActivity.class, 3);
        // The guide is opened with the guide action, and its navigation bar's action button skips
        // drawing.
        assertEquals("com.set.gesture.guide", guide.getIntent().getAction());
        ((com.fenvetix.ui.component.NavigationBar) guide.findViewById(R.id.id_gesture_navigation_bar)).actionButton.performClick();
        returnResult(login, guide);

        // Results go back innermost first: the agreement and the guide to the login screen, then
        // the login screen to the screen that asked for it. Only then does that screen show its
        // content.
        returnResult(screen, login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MOBILE, UserDao.getInstance().getLoginUser().mobileNumber);
        assertTrue(screen.findViewById(R.id.id_btn_servicephone).isShown());
    }

    /** J8: leaving the agreement without agreeing ends the login; the next start asks for it again. */
    @Test
    public void refusingTheAgreementClearsTheSession() throws Exception {
        backend.users().getJSONObject(MOBILE).put("AgreeProtocol", "0");
        LoginActivity login = open(LoginActivity.class);
        submitLogin(login, MOBILE, PASSWORD);
        ProtocalActivity terms = follow(login, ProtocalActivity.class, 1);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.id_common_guide_button).getVisibility());
        // Pressing back on the agreement screen counts as refusing. Once that result reaches the
        // login screen, the user and the session are cleared.
        terms.onBackPressed();
        returnResult(login, terms);
        assertNull(app().session.currentUser);
        assertFalse(app().session.loggedIn);
        // Because the user was never saved, the next start goes to password login again.
        follow(open(MainActivity.class), LoginActivity.class, 32);
    }

    /** J9: a login from an unknown device is confirmed with an SMS code. */
    @Test
    public void newDeviceIsAuthorisedBySms() throws Exception {
        // An empty device list makes this device unknown to the backend. The login then answers
        // with a dialog whose right button goes on to the SMS check.
        backend.users().getJSONObject(MOBILE).put("devices", new JSONArray());
        LoginActivity login = open(LoginActivity.class);
        submitLogin(login, MOBILE, PASSWORD);
        pressDialog(login, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        DeviceAuthActivity auth = follow(login, DeviceAuthActivity.class, 5);
        // The SMS code is sent when the screen opens, so the resend button is counting down and
        // disabled.
        assertFalse(auth.smsCodeInput.countdownButton.isEnabled());

        type(auth, R.id.plat_activity_input_verifycode_edittext, smsCode(MOBILE));
        click(auth, R.id.id_common_guide_button);
        returnResult(login, auth);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The backend records the test device's id as the first authorised device, and the saved
        // user is marked as authorised.
        assertEquals("robolectric", backend.users().getJSONObject(MOBILE).getJSONArray("devices").getString(0));
        assertTrue(UserDao.getInstance().getLoginUser().deviceAuthorized);
        follow(login, SetGestureLockActivity.class, 3);
    }

    /** J10: mobile, SMS code and password, then logged in with the new account. */
    @Test
    public void registerThenLogInWithTheNewAccount() throws Exception {
        String mobile = "13900000001";
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.plat_regsiter_button);
        RegistActivity register = follow(login, RegistActivity.class, 2);

        // The register screen runs three steps on one button. The number sends an SMS code, the
        // code shows the password fields, and the passwords create the account.
        type(register, R.id.id_input_phone_number_editText, mobile);
        click(register, R.id.id_common_guide_button);
        idleUntil(() -> register.smsCodeInput.isShown());
        type(register, R.id.plat_activity_input_verifycode_edittext, smsCode(mobile));
        click(register, R.id.id_common_guide_button);
        idleUntil(() -> register.findViewById(R.id.plat_activity_reset_new_password_linear).isShown());
        type(register, R.id.id_register_password_layout, "pass1234");
        type(register, R.id.id_register_confim_password_layout, "pass1234");
        click(register, R.id.id_common_guide_button);

        returnResult(login, register);
        // The new number goes back to the login screen, which shows it grouped as 3-4-4 digits,
        // logs in with it and then offers the gesture guide.
        assertEquals(mobile, shadowOf(register).getResultIntent().getStringExtra("loginName"));
        assertEquals("pass1234", backend.users().getJSONObject(mobile).getString("password"));
        assertEquals(mobile, app().session.currentUser.mobileNumber);
        assertEquals("139 0000 0001", ((TextView) login.findViewById(R.id.plat_activity_login_phone_edit)).getText().toString());
        follow(login, SetGestureLockActivity.class, 3);
    }

    /** J11: captcha, SMS code without login, new password; the login screen gets the number back. */
    @Test
    public void forgetPasswordResetsIt() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.plat_activity_login_forget_password_textview);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class, 4);
        // The captcha is read from the backend's log. The test waits until the placeholder image
        // has been replaced by the loaded one.
        idleUntil(() -> logged("captcha ") != null);
        idleUntil(() -> forget.mobileInput.captchaImage.getBackground().getConstantState()
                != forget.getResources().getDrawable(R.drawable.plat_captcha_placeholder).getConstantState());

        type(forget, R.id.id_input_phone_number_editText, MOBILE);
        // The log line is the word captcha followed by the code, so the second word after
        // splitting on spaces is the code.
        type(forget, R.id.plat_activity_verifycode_edit, logged("captcha ").split(" ")[1]);
        click(forget, R.id.id_common_guide_button);
        // The SMS step shows only once the backend has issued a code for the number.
        idleUntil(() -> smsCode(MOBILE) != null && forget.smsCodeInput.isShown());
        type(forget, R.id.plat_activity_input_verifycode_edittext, smsCode(MOBILE));
        click(forget, R.id.id_common_guide_button);
        idleUntil(() -> forget.findViewById(R.id.plat_activity_reset_new_password_linear).isShown());
        type(forget, R.id.id_register_password_layout, "newpass99");
        type(forget, R.id.id_register_confim_password_layout, "newpass99");
        click(forget, R.id.id_common_guide_button);
        // The success dialog's middle button closes the screen and returns the number to the login
        // screen.
        pressDialog(forget, AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON);

        returnResult(login, forget);
        assertEquals("newpass99", backend.users().getJSONObject(MOBILE).getString("password"));
        assertEquals("138 0000 0000", ((TextView) login.findViewById(R.id.plat_activity_login_phone_edit)).getText().toString());
    }

    /** J12: the right pattern unlocks the main screen at start; a wrong one is counted and says how many tries are left. */
    @Test
    public void gestureUnlocksAndCountsWrongTries() throws Exception {
        // A real login comes first, then the session is cleared and the gesture saved, so the main
        // screen opens behind the lock.
        login(MOBILE, PASSWORD);
        app().session.clear();
        savedUser(PATTERN_DIGEST);
        Activity screen = open(MainActivity.class);
        LoginGestureLockActivity lock = follow(screen, LoginGestureLockActivity.class, 33);
        LockPatternView pattern = (LockPatternView) lock.findViewById(R.id.lock_pattern_view);

        // Four cells that are not the saved pattern. The error count goes to 1 and the prompt says
        // 4 tries are left.
        draw(pattern, 0, 3, 6, 7);
        assertEquals(1, LklPreferences.getInstance().getInt("key_gesture_error_count"));
        assertEquals(lock.getString(R.string.plat_gesture_pwd_what_error, 4),
                ((TextView) lock.findViewById(R.id.lock_pattern_top_prompt_text)).getText().toString());

        // The right pattern resets the count to 0 and logs in. After the result, the main screen
        // loads its list.
        draw(pattern, PATTERN);
        returnResult(screen, lock);
        assertEquals(0, LklPreferences.getInstance().getInt("key_gesture_error_count"));
        assertTrue(app().session.loggedIn);
        idleUntil(() -> screen.findViewById(R.id.grouplistview_content) != null);
    }

    /** J13: "forgot the gesture" clears it and asks for the password; the password login ends the lock. */
    @Test
    public void forgottenGestureFallsBackToPasswordLogin() throws Exception {
        savedUser(PATTERN_DIGEST);
        Activity screen = open(PasswordSecurityServiceActivity.class);
        LoginGestureLockActivity lock = follow(screen, LoginGestureLockActivity.class, 33);
        // The bottom-left button asks to forget the gesture. Confirming with the right button
        // clears it on the saved user and opens password login.
        click(lock, R.id.lock_pattern_bottom_left_btn);
        pressDialog(lock, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        assertEquals("", UserDao.getInstance().getLoginUser().gesturePassword);

        LoginActivity login = follow(lock, LoginActivity.class, 34);
        submitLogin(login, MOBILE, PASSWORD);
        SetGestureLockActivity guide = follow(login, SetGestureLockActivity.class, 3);
        guide.onBackPressed(); // the guide has no back: it stays
        assertFalse(guide.isFinishing());
        ((com.fenvetix.ui.component.NavigationBar) guide.findViewById(R.id.id_gesture_navigation_bar)).actionButton.performClick();
        // Results return from the guide to the login screen, to the lock, then to the first
        // screen. The lock ends with RESULT_OK only after the login beneath it has finished.
        returnResult(login, guide);
        returnResult(lock, login);
        returnResult(screen, lock);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(screen.findViewById(R.id.id_btn_servicephone).isShown());
    }

    /** J14 from settings: drawn twice, stored as the digest of its cells. */
    @Test
    public void setGestureFromSettingsStoresItsDigest() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGestureLockActivity.class);
        // The settings action, unlike the guide's action, makes the screen ask for the pattern
        // twice.
        intent.setAction("com.set.gesture.settting");
        SetGestureLockActivity set = open(SetGestureLockActivity.class, intent);
        LockPatternView pattern = (LockPatternView) set.findViewById(R.id.lock_pattern_view);
        draw(pattern, PATTERN);
        // After the first drawing, the prompt asks for the pattern again. The second matching
        // drawing finishes the screen with RESULT_OK and saves PATTERN_DIGEST.
        assertEquals(set.getString(R.string.plat_reset_gesture_password_prompt),
                ((TextView) set.findViewById(R.id.lock_pattern_top_prompt_text)).getText().toString());
        draw(pattern, PATTERN);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(PATTERN_DIGEST, UserDao.getInstance().getLoginUser().gesturePassword);
    }

    /** J15: the server panel stores the addresses and switches, and the next request goes there. */
    @Test
    public void serverPanelIsUsedByTheNextRequest() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // The server panel is visible on the login screen here.
        assertEquals(View.VISIBLE, login.findViewById(R.id.testContainer).getVisibility());
        // A value that is not a url is rejected with a toast, and the test switch stays off.
        type(login, R.id.test_ip, "not a url");
        click(login, R.id.test_save);
        assertEquals("url地址不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(PropertiesUtil.isTestEnabled());

        // The backend address and the test switch are saved together with the remote web-app
        // address, whose own switch stays off.
        type(login, R.id.test_ip, backend.url());
        type(login, R.id.sencha_ip, "http://127.0.0.1:9/");
        ((LabelSwitch) login.findViewById(R.id.test_switch)).switchView.performClick();
        click(login, R.id.test_save);
        assertTrue(PropertiesUtil.isTestEnabled());
        assertEquals("http://127.0.0.1:9/", PropertiesUtil.getSenchaUrl());
        assertEquals(LabelSwitch$ESwitchStatus.OFF, ((LabelSwitch) login.findViewById(R.id.sencha_switch)).switchStatus);

        // The default server property now points nowhere, so the login can only succeed through
        // the saved test address.
        System.setProperty("server.url", "http://127.0.0.1:9/");
        submitLogin(login, MOBILE, PASSWORD);
        idleUntil(() -> app().session.loggedIn);
    }

    /** J16: the visitor block shows only for a payment link; there the card number goes on to the cashier. */
    @Test
    public void visitorPaysByCardNumberOnlyFromAPaymentLink() throws Exception {
        // Reached from an ordinary screen, the login screen hides the visitor block.
        LoginActivity plain = follow(open(PasswordSecurityServiceActivity.class), LoginActivity.class, 32);
        assertFalse(plain.findViewById(R.id.id_visitor_payment_layout).isShown());

        CashierTransitActivity transit = open(CashierTransitActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("fenvetix://pay?Installed=1&_t=1700000000&Service=pay&AuthToken=T20261215001")));
        // From a payment link, the transit screen starts the cashier and the cashier asks for a
        // login, where the visitor block is shown.
        CommonCashierActivity cashier = follow(transit, CommonCashierActivity.class, 99);
        LoginActivity login = follow(cashier, LoginActivity.class, 35);
        assertTrue(login.findViewById(R.id.id_visitor_payment_layout).isShown());
        // With no card number, the button only shows a toast and the login screen stays open.
        click(login, R.id.visitor_next_btn);
        assertEquals(login.getString(R.string.plat_input_card_no), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.visitor_cardNo_EditTxt, "6222000011112222");
        click(login, R.id.visitor_next_btn);
        returnResult(cashier, login);
        // The card number reaches the cashier as Visitor mode in its intent.
        CashierMode.Mode mode = (CashierMode.Mode) cashier.getIntent().getSerializableExtra("mode_key");
        assertEquals(CashierMode.Mode.Visitor, mode);
        assertEquals("6222000011112222", mode.cardNo);
        assertEquals("收银台", cashier.navigationBar.titleView.getText().toString());
    }

    /** J17: two back presses on the login screen close every screen and clear the session. */
    @Test
    public void doubleBackQuits() throws Exception {
        Activity screen = open(PasswordSecurityServiceActivity.class);
        LoginActivity login = follow(screen, LoginActivity.class, 32);
        // The first back press only warns. The second finishes the login screen and the screen
        // beneath it and empties the app's activity stack.
        login.onBackPressed();
        assertEquals(login.getString(R.string.agin_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(screen.isFinishing());
        assertTrue(app().activityStack.isEmpty());
    }

    /** J18: the security questions come from the server; the picked one goes back to the caller. */
    @Test
    public void pickSecurityQuestion() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordSecurityListActivity.class);
        // Position 1 is the question picked before, so its row carries the right-hand mark, which
        // is compound drawable index 2.
        intent.putExtra("position", 1);
        PasswordSecurityListActivity list = open(PasswordSecurityListActivity.class, intent);
        ListView questions = (ListView) list.findViewById(R.id.id_question_list);
        // The three questions arrive from the backend asynchronously.
        idleUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 3);
        shadowOf(questions).populateItems();
        assertTrue(((TextView) questions.getChildAt(1)).getCompoundDrawables()[2] != null);

        // Picking row 2 finishes the list and returns that question's data, with id 3, and
        // position 2.
        shadowOf(questions).performItemClick(2);
        assertTrue(list.isFinishing());
        CommmonSelectData data = (CommmonSelectData) shadowOf(list).getResultIntent().getSerializableExtra("data");
        assertEquals("3", data.id);
        assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("position", -1));
    }

    /** J19: the service screen dials the service number. */
    @Test
    public void customerServiceIsDialled() throws Exception {
        loggedIn();
        PasswordSecurityServiceActivity service = open(PasswordSecurityServiceActivity.class);
        click(service, R.id.id_btn_servicephone);
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());
    }

    /**
     * Makes the ActivityManager shadow report one running task whose top activity belongs to the
     * given package, so the app's check for being in front sees that package.
     */
    private static void topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * The field is looked up on BaseActivity only, so it must be declared there; otherwise
     * getDeclaredField throws NoSuchFieldException. setAccessible allows writing a private field.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field f = com.fenvetix.platform.activity.BaseActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
