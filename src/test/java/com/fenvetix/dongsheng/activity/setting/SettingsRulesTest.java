/*
 * Drives the settings screens against the test backend to check the rules they enforce. The
 * pay-without-password switch leads to pay-password setup, then to the security-question step, and
 * rejects a wrong pay password. Wrong login passwords count down and end in a logout offer, and
 * new or confirmed passwords are checked on the device before any request. Other tests cover the
 * security-check screen, empty audit names and the phone-replacement chain. Each test changes the
 * session user's fields or the backend state maps, taps through click and answerDialog, then
 * asserts on toasts, started intents, the backend log or stored backend state.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.setting.accountsafe.SafeCheckActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword.ConfirmNewPWActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword.InputCurrentPWActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword.InputNewPWActivity;
import com.fenvetix.dongsheng.activity.setting.replaceuserphone.ReplaceUserIDCardAcitivity;
import com.fenvetix.dongsheng.activity.setting.replaceuserphone.ReplaceUserNewPhoneActivity;
import com.fenvetix.dongsheng.activity.setting.replaceuserphone.ReplaceUserPhoneInput01Activity;
import com.fenvetix.dongsheng.activity.setting.userinfo.UserInfoActivity;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdChangeActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdProcess;
import com.fenvetix.platform.activity.paypwd.PayPwdSetActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdSetQuestionActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;

import org.json.JSONObject;
import org.junit.Test;

import static com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the settings jobs rest on: the pay-password gates, the password checks and their error
 * codes, the security-check score, and the slips mended in the settings screens.
 */
public class SettingsRulesTest extends SettingsTestBase {

    /**
     * Pops the next started intent from the activity's shadow, so each call consumes one; returns
     * null when nothing was started, which lets assertions compare class names directly.
     */
    private static String startedClass(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * True if any backend log line contains the path; used to prove a request was never made, so
     * it is only meaningful after idling long enough for a request to have arrived.
     */
    private boolean sent(String path) {
        for (String line : backend.log()) {
            if (line.contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void payWithoutPasswordNeedsPayPasswordQuestionAndTheRightPassword() throws Exception {
        AccountSafeActivity screen = open(AccountSafeActivity.class);
        LabelSwitch payFree = (LabelSwitch) screen.findViewById(R.id.wont_input_paypwd);
        // With no pay password on the user, the switch starts PayPwdSetActivity instead of showing
        // a dialog.
        click(payFree.switchView);
        assertEquals(PayPwdSetActivity.class.getName(), startedClass(screen));

        // Both sides are set: the app-side flag picks the screen's branch, and the backend holds
        // the stored value that a typed pay password is compared with.
        user.hasPayPassword = true;
        backend.state("settings").put("payPasswords", new JSONObject().put(LOGIN, "123456"));
        click(payFree.switchView);
        // This dialog has no input, so null skips typing; with no security question yet, the right
        // button leads to the question setup.
        answerDialog(screen, null, RIGHT_BUTTON);
        assertEquals(PayPwdSetQuestionActivity.class.getName(), startedClass(screen));

        user.hasSecurityQuestion = true;
        click(payFree.switchView);
        // Differs from the stored 123456, so the backend rejects it.
        answerDialog(screen, "999999", RIGHT_BUTTON);
        idleUntil(() -> "支付密码错误".equals(toast()));
        // After the rejection, the switch, the app-side flag and the backend user record all stay
        // off, so a failed check leaves no part of the change behind.
        assertEquals(LabelSwitch$ESwitchStatus.OFF, payFree.switchStatus);
        assertFalse(user.noPasswordEnabled);
        assertFalse(backendUser().has("NoPwdPay"));
    }

    @Test
    public void wrongLoginPasswordCountsAndTheThirdOffersLogout() throws Exception {
        InputCurrentPWActivity screen = open(InputCurrentPWActivity.class);
        type(screen, R.id.id_new_pw_edit, "wrong111");
        click(screen.findViewById(R.id.id_common_guide_button));
        // Each wrong try lowers the remaining count shown in the toast: after the first try 2 are
        // left, after the second 1 is left.
        idleUntil(() -> "登录密码错误，还可以输入2次".equals(toast()));
        click(screen.findViewById(R.id.id_common_guide_button));
        idleUntil(() -> "登录密码错误，还可以输入1次".equals(toast()));
        // The third wrong try shows a dialog instead of a toast, and its right button logs out.
        click(screen.findViewById(R.id.id_common_guide_button));
        answerDialog(screen, null, RIGHT_BUTTON);
        // Logout clears the session user and starts LoginActivity for a result, so it is read from
        // the for-result queue, not from getNextStartedActivity.
        assertNull(ApplicationEx.getInstance().session.currentUser);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void newLoginPasswordMustDifferAndBeConfirmed() throws Exception {
        // Built directly with the extra the previous step would pass, so the current-password
        // check is skipped.
        InputNewPWActivity newStep = SettingsJobsTest.build(InputNewPWActivity.class,
                new Intent(ApplicationEx.getInstance(), InputNewPWActivity.class).putExtra("currentPW", PASSWORD));
        // The same as the current password, so the step refuses and starts nothing.
        type(newStep, R.id.id_new_pw_edit, PASSWORD);
        click(newStep.findViewById(R.id.id_common_guide_button));
        assertEquals(newStep.getString(R.string.managepwd_input_new_login_password_vaild), toast());
        assertNull(shadowOf(newStep).getNextStartedActivityForResult());

        ConfirmNewPWActivity confirm = SettingsJobsTest.build(ConfirmNewPWActivity.class,
                new Intent(ApplicationEx.getInstance(), ConfirmNewPWActivity.class).putExtra("currentPW", PASSWORD).putExtra("newPW", "newpass88"));
        // Differs from newPW in the last digit, so the confirmation fails on the device.
        type(confirm, R.id.id_new_pw_edit, "newpass89");
        click(confirm.findViewById(R.id.id_common_guide_button));
        assertEquals(confirm.getString(R.string.managepwd_input_confirm_login_password_vaild), toast());
        // The short idle gives a request, had one been sent, time to reach the log; the backend
        // password must still be the seeded one.
        idleFor(100);
        assertFalse(sent("updPassword"));
        assertEquals(PASSWORD, backendUser().getString("password"));
    }

    @Test
    public void payPasswordRules() throws Exception {
        PayPwdSetActivity set = open(PayPwdSetActivity.class);
        // Five digits fail the length rule before the two entries are compared.
        type(set, R.id.id_password, "12345");
        type(set, R.id.pay_pwd_again, "12345");
        click(set.findViewById(R.id.id_common_guide_button));
        assertEquals(set.getString(R.string.plat_input_pay_password_error), toast());
        // The first field now has six digits but the second still holds 12345, so the mismatch
        // message shows.
        type(set, R.id.id_password, "123456");
        click(set.findViewById(R.id.id_common_guide_button));
        assertEquals(set.getString(R.string.plat_password_not_same), toast());
        idleFor(100);
        assertFalse(sent("setPayPwd"));

        // The backend now holds a pay password and a security question with its answer for the
        // user; the change and find flows below are checked against these.
        backend.state("settings").put("payPasswords", new JSONObject().put(LOGIN, "123456"))
                .put("questions", new JSONObject().put(LOGIN, new JSONObject().put("QuestionId", "2").put("Answer", "北京")));
        PayPwdChangeActivity change = open(PayPwdChangeActivity.class);
        // The old pay password typed here differs from the stored one, so the backend rejects the
        // change.
        type(change, R.id.pay_pwd_old, "111111");
        type(change, R.id.id_password, "654321");
        type(change, R.id.pay_pwd_again, "654321");
        click(change.findViewById(R.id.id_common_guide_button));
        idleUntil(() -> "支付密码错误".equals(toast()));

        user.hasSecurityQuestion = true;
        AccountSafeActivity from = open(AccountSafeActivity.class);
        // With a security question set, this starts PayPwdSetQuestionActivity, which next builds
        // from the started intent.
        PayPwdProcess.startFindPayPwd(from);
        PayPwdSetQuestionActivity find = next(from);
        SettingsJobsTest.pickQuestion(find, 1);
        // A wrong answer; after the rejection the stored pay password must be unchanged.
        type(find, R.id.id_answer, "上海");
        type(find, R.id.id_password, "112233");
        click(find.findViewById(R.id.id_common_guide_button));
        idleUntil(() -> "密保问题或答案不正确".equals(toast()));
        assertEquals("123456", backend.state("settings").getJSONObject("payPasswords").getString(LOGIN));
    }

    @Test
    public void securityScoreCountsGestureAsStoredAndOnlyAuthorisedDevices() throws Exception {
        // Any non-empty gesture value counts as set; with the seeded user otherwise complete, the
        // check reaches its top state and the full-score image is visible.
        user.gesturePassword = "9f86d081";
        SafeCheckActivity check = open(SafeCheckActivity.class);
        idleUntil(() -> "账户非常安全，请继续保持哦".equals(text(check, R.id.tv_check_state)));
        assertEquals("已设置", text(check.findViewById(R.id.id_gesturepassword)));
        assertEquals(android.view.View.VISIBLE, check.findViewById(R.id.image100fen).getVisibility());

        // These backend changes, together with the gesture and device changes below, only affect
        // the second screen, because the first has already loaded its data.
        backend.state("tabs").getJSONObject("avatars").remove(LOGIN);
        backendUser().put("RealNameAuth", "0");

        // An empty gesture shows the not-set text on its row, and an empty devices array leaves
        // the device row text empty.
        user.gesturePassword = "";
        backendUser().put("devices", new org.json.JSONArray());
        SafeCheckActivity empty = open(SafeCheckActivity.class);
        idleUntil(() -> "立即设置".equals(text(empty.findViewById(R.id.id_gesturepassword))));
        assertEquals("", text(empty.findViewById(R.id.id_phonedevicemanager)));
        assertEquals("", text(empty, R.id.tv_check_state));
    }

    @Test
    public void missingNameIsShownEmptyNotNull() throws Exception {
        // An audit record with JSON nulls for name and identifier; the screen must show empty text
        // for both, not the literal null.
        backend.state("settings").put("audits", new JSONObject().put(LOGIN, new JSONObject().put("AuthState", "NONE")
                .put("CustomerName", JSONObject.NULL).put("Identifier", JSONObject.NULL).put("AuthRemark", "")
                .put("FrontFileName", "").put("BackFileName", "")));
        UserInfoActivity screen = open(UserInfoActivity.class);
        idleUntil(() -> "未审核".equals(text(screen, R.id.id_audit_status)));
        assertEquals("", text(screen, R.id.id_service_user_name));
        assertEquals("", text(screen, R.id.id_user_cardid));
    }

    @Test
    public void replacePhoneGoesOnOnlyForTheRealNameResultAndTheRightSmsCodeAndIdCard() throws Exception {
        ReplaceUserPhoneInput01Activity oldPhone = open(ReplaceUserPhoneInput01Activity.class);
        // A RESULT_OK arriving before real-name authentication is set must neither start the next
        // screen nor finish this one.
        shadowOf(oldPhone).callOnActivityResult(0, Activity.RESULT_OK, null);
        assertNull(shadowOf(oldPhone).getNextStartedActivity());
        assertFalse(oldPhone.isFinishing());

        user.realNameAuthenticated = true;
        click(oldPhone.findViewById(R.id.plat_activity_input_get_verifycode_button));
        idleUntil(() -> smsCode(LOGIN) != null);
        // Builds a wrong six-digit code from the sent one by adding 1, wrapping modulo 1000000 and
        // zero-padding: 123456 becomes 123457 and 999999 becomes 000000.
        type(oldPhone, R.id.plat_activity_input_verifycode_edittext, String.format("%06d", (Integer.parseInt(smsCode(LOGIN)) + 1) % 1000000));
        click(oldPhone.findViewById(R.id.id_common_guide_button));
        idleUntil(() -> "短信验证码校验失败".equals(toast()));
        type(oldPhone, R.id.plat_activity_input_verifycode_edittext, smsCode(LOGIN));
        click(oldPhone.findViewById(R.id.id_common_guide_button));
        // Waits with peek so the intent stays queued for next to consume.
        idleUntil(() -> shadowOf(oldPhone).peekNextStartedActivity() != null);
        ReplaceUserIDCardAcitivity idCard = next(oldPhone);
        // A number other than the seed user's, so the check fails.
        type(idCard, R.id.id_input_ID_card_edit, "440304198511205615");
        click(idCard.findViewById(R.id.id_common_guide_button));
        idleUntil(() -> "身份证号码不正确".equals(toast()));
        type(idCard, R.id.id_input_ID_card_edit, "110101199001011237"); // the seed user's own number
        click(idCard.findViewById(R.id.id_common_guide_button));
        // On success the ID-card screen finishes itself and starts the new-phone screen.
        idleUntil(idCard::isFinishing);
        assertEquals(ReplaceUserNewPhoneActivity.class.getName(), startedClass(idCard));
    }
}
