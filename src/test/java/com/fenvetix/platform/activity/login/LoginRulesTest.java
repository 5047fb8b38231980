/*
 * Checks the login module's refusals and guards end to end: each case opens real screens through
 * the LoginTestBase helpers, drives them by typing, clicking, pressing dialog buttons and drawing
 * patterns, then checks toasts, started screens, stored preferences and the saved user.
 * Server-side refusals come from the backend that BackendTest provides; the tests read its log and
 * state to tell whether a request reached it. The seed user (MOBILE/PASSWORD) exists on the
 * backend before each case, so refusals tied to a taken mobile or a wrong password need no setup.
 */
package com.fenvetix.platform.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.common.LoginOut;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;
import com.fenvetix.ui.module.lockpattern.LockPatternView;

import org.junit.Test;
import backend.Backend;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and refusals the login jobs rest on.
 */
public class LoginRulesTest extends LoginTestBase {

    @Test
    public void loginChecksTheFieldsThenShowsTheServersRefusal() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.plat_activity_login_phone_edit, "1380000");
        type(login, R.id.plat_activity_login_password_edit, PASSWORD);
        // A seven-digit number is not a full mobile number, so the login button stays disabled
        // before any submit.
        assertFalse(login.findViewById(R.id.plat_login_button).isEnabled());

        // Each row is mobile, password and the toast expected for that pair; all three are refused
        // on the device.
        String[][] refused = {
                {"12345678901", PASSWORD, login.getString(R.string.plat_plese_input_your_phonenumber_error)},
                {MOBILE, "      ", login.getString(R.string.plat_plese_input_your_password)},
                {MOBILE, "abc12 ", login.getString(R.string.plat_plese_input_your_password_error)},
        };
        for (String[] input : refused) {
            submitLogin(login, input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // logged returns null when no backend log line starts with the prefix, which proves none
        // of the three refused inputs reached the server.
        assertNull(logged("POST common/login.do"));

        // This pair passes the local checks, so the refusal now comes from the backend, and
        // neither the session nor the saved user may change.
        submitLogin(login, MOBILE, "abc99999");
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app().session.loggedIn);
        assertNull(UserDao.getInstance().getLoginUser());
    }

    @Test
    public void registerRefusesATakenMobileAndAWrongSmsCode() throws Exception {
        RegistActivity register = open(RegistActivity.class);
        type(register, R.id.id_input_phone_number_editText, MOBILE);
        click(register, R.id.id_common_guide_button);
        // MOBILE is the seed user's number, so the check reports it as taken, and the dialog's
        // right button closes registration.
        pressDialog(register, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(register).getResultCode());
        // The taken number travels back in the result under "loginName", with RESULT_CANCELED as
        // the result code.
        assertEquals(MOBILE, shadowOf(register).getResultIntent().getStringExtra("loginName"));

        RegistActivity second = open(RegistActivity.class);
        type(second, R.id.id_input_phone_number_editText, "13900000002");
        click(second, R.id.id_common_guide_button);
        idleUntil(() -> second.smsCodeInput.isShown());
        // The real code plus one, wrapped to six digits, is always wrong: "123456" becomes
        // "123457" and "999999" becomes "000000".
        String wrong = String.format("%06d", (Integer.parseInt(smsCode("13900000002")) + 1) % 1000000);
        type(second, R.id.plat_activity_input_verifycode_edittext, wrong);
        click(second, R.id.id_common_guide_button);
        idleUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code clears the input but keeps the SMS step on screen, so the user can type
        // it again.
        assertEquals("", second.smsCodeInput.getInputText());
        assertTrue(second.smsCodeInput.isShown());

        // The bar's back goes one step back, not out of the screen.
        second.navigationBar.backButton.performClick();
        assertTrue(second.mobileInput.isShown());
        assertFalse(second.isFinishing());
        // The number was never registered, because the flow stopped at the SMS step.
        assertFalse(backend.users().has("13900000002"));
    }

    @Test
    public void registerShowsAnyOtherRefusalOfTheMobile() throws Exception {
        // The backend's private route map is reached by reflection so that one route can be
        // swapped for a handler that always fails.
        Field field = Backend.class.getDeclaredField("routes");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Backend.Handler> routes = (Map<String, Backend.Handler>) field.get(backend);
        // Map.put returns the previous handler; the finally block puts it back so later tests see
        // the normal mobile check.
        Backend.Handler check = routes.put("common/checkMobile.do", call -> {
            throw new Backend.Fail("C40012", "系统繁忙，请稍后再试");
        });
        try {
            RegistActivity register = open(RegistActivity.class);
            type(register, R.id.id_input_phone_number_editText, "13900000003");
            click(register, R.id.id_common_guide_button);
            idleUntil(() -> "系统繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            // A refusal other than "taken" shows its own message and leaves the user on the mobile
            // step.
            assertTrue(register.mobileInput.isShown());
        } finally {
            routes.put("common/checkMobile.do", check);
        }
    }

    @Test
    public void forgetPasswordRefusesAWrongCaptchaAndLoadsANewOne() throws Exception {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // The captcha is issued asynchronously, so the test waits for the backend to log it.
        idleUntil(() -> logged("captcha ") != null);
        // logged strips the "captcha " prefix; the code is the second space-separated field of
        // what remains.
        String captcha = logged("captcha ").split(" ")[1];
        type(forget, R.id.id_input_phone_number_editText, MOBILE);
        // The captcha plus one, padded to four digits, never matches: "9999" becomes "0000".
        type(forget, R.id.plat_activity_verifycode_edit, String.format("%04d", (Integer.parseInt(captcha) + 1) % 10000));
        click(forget, R.id.id_common_guide_button);
        idleUntil(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A second captcha line in the log means a wrong captcha makes the screen load a new one.
        idleUntil(() -> countLogged("captcha ") == 2);
        assertTrue(forget.mobileInput.isShown());
        // No SMS code was issued, because the captcha check comes first.
        assertNull(smsCode(MOBILE));
    }

    @Test
    public void fiveWrongGesturesForceThePasswordLogin() throws Exception {
        // The saved user carries PATTERN's digest, so opening the security screen asks for the
        // gesture with request code 33.
        savedUser(PATTERN_DIGEST);
        Activity screen = open(PasswordSecurityServiceActivity.class);
        LoginGestureLockActivity lock = follow(screen, LoginGestureLockActivity.class, 33);
        LockPatternView pattern = (LockPatternView) lock.findViewById(R.id.lock_pattern_view);
        for (int i = 0; i < 5; i++) {
            // Cells 3, 4, 5, 8 are not PATTERN, so each of the five draws counts as a wrong
            // attempt.
            draw(pattern, 3, 4, 5, 8);
        }
        // After the fifth wrong draw the prompt shows zero attempts left.
        assertEquals(lock.getString(R.string.plat_gesture_pwd_what_error, 0),
                ((TextView) lock.findViewById(R.id.lock_pattern_top_prompt_text)).getText().toString());
        pressDialog(lock, AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON);
        // Leaving through the dialog's middle button wipes the saved gesture and resets the error
        // count, then starts the password login with request code 34.
        assertEquals("", UserDao.getInstance().getLoginUser().gesturePassword);
        assertEquals(0, LklPreferences.getInstance().getInt("key_gesture_error_count"));
        follow(lock, LoginActivity.class, 34);
    }

    @Test
    public void aGestureNeedsFourCellsAndTheSamePatternTwice() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGestureLockActivity.class);
        // This action puts the screen in the mode that sets a new gesture rather than checking an
        // old one.
        intent.setAction("com.set.gesture.settting");
        SetGestureLockActivity set = open(SetGestureLockActivity.class, intent);
        LockPatternView pattern = (LockPatternView) set.findViewById(R.id.lock_pattern_view);
        TextView prompt = (TextView) set.findViewById(R.id.lock_pattern_top_prompt_text);

        // Three cells are fewer than the four a gesture needs, so the first draw is refused right
        // away.
        draw(pattern, 0, 1, 2);
        assertEquals(set.getString(R.string.plat_set_gesture_password_error), prompt.getText().toString());
        draw(pattern, PATTERN);
        // The second draw must repeat the first; a different pattern is refused and the screen
        // stays open with no gesture saved.
        draw(pattern, 0, 1, 2, 4);
        assertEquals(set.getString(R.string.plat_reset_gesture_password_error), prompt.getText().toString());
        assertFalse(set.isFinishing());
        assertEquals("", UserDao.getInstance().getLoginUser().gesturePassword);
    }

    @Test
    public void aSkippedGestureGuideIsNotShownAgain() throws Exception {
        LoginActivity first = loggedIn();
        // After a first login the gesture guide is started with request code 3, and its action
        // button skips it.
        SetGestureLockActivity guide = follow(first, SetGestureLockActivity.class, 3);
        ((com.fenvetix.ui.component.NavigationBar) guide.findViewById(R.id.id_gesture_navigation_bar)).actionButton.performClick();
        returnResult(first, guide);
        assertTrue(first.isFinishing());

        LoginActivity second = open(LoginActivity.class);
        // On the next login the screen finishes with RESULT_OK and starts nothing for a result, so
        // the skipped guide is not offered again.
        submitLogin(second, MOBILE, PASSWORD);
        idleUntil(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }

    @Test
    public void logoutMarksItAndTheLoginScreenOffersTheLastNumber() throws Exception {
        loggedIn();
        PasswordSecurityServiceActivity screen = open(PasswordSecurityServiceActivity.class);
        new LoginOut().showLogoutDialog(screen, "确定要退出当前账户？", "取消", "退出");
        pressDialog(screen, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        // Logging out sets the "login_out" preference and removes the saved user before the login
        // screen opens with request code 34.
        assertTrue(LklPreferences.getInstance().getBoolean("login_out"));
        assertNull(UserDao.getInstance().getLoginUser());
        LoginActivity login = follow(screen, LoginActivity.class, 34);
        // The last number is offered again, split into groups of 3, 4 and 4 digits.
        assertEquals("138 0000 0000", ((TextView) login.findViewById(R.id.plat_activity_login_phone_edit)).getText().toString());
    }

    /**
     * Unlike logged, this counts every matching line in the backend log, not just the last.
     */
    private int countLogged(String prefix) {
        int n = 0;
        for (String line : backend.log()) {
            if (line.startsWith(prefix)) n++;
        }
        return n;
    }
}
