/*
 * Drives each settings screen through a whole job. It uses the open, click, type and dialog
 * helpers of SettingsTestBase, then checks the screen's views, the backend's state and the shared
 * local user object. Flows that span several screens are run by hand. startedForResult captures
 * the intent a screen started for result, build creates the next screen from it, and receiveResult
 * hands that screen's outcome back to its caller. So the order of these calls follows the real
 * navigation. givePayPassword and pickQuestion set up the state that the pay-password tests rely
 * on.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.setting.accountsafe.PasswordManageActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.SafeCheckActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.gesturepassword.OpenGesturePasswordActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword.ConfirmNewPWActivity;
import com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword.InputNewPWActivity;
import com.fenvetix.dongsheng.activity.setting.devicemanager.DeviceManagerActivity;
import com.fenvetix.dongsheng.activity.setting.more.AboutUsActivity;
import com.fenvetix.dongsheng.activity.setting.more.FeedbackActivity;
import com.fenvetix.dongsheng.activity.setting.more.PushInfoActivity;
import com.fenvetix.dongsheng.activity.setting.more.SelfServiceActivity;
import com.fenvetix.dongsheng.activity.setting.passwordswitch.PasswordSwitchActivity;
import com.fenvetix.dongsheng.activity.setting.replaceuserphone.ReplaceUserNewPhoneActivity;
import com.fenvetix.dongsheng.activity.setting.replaceuserphone.ReplaceUserPhoneEfficacyPasswordActivity;
import com.fenvetix.dongsheng.activity.setting.userinfo.ApplyServiceUpgradeActivity;
import com.fenvetix.dongsheng.activity.setting.userinfo.UserInfoActivity;
import com.fenvetix.dongsheng.bll.dao.SafeCheckDao;
import com.fenvetix.platform.activity.common.SetGestureLockActivity;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.activity.login.PasswordSecurityListActivity;
import com.fenvetix.platform.activity.paypwd.PayPwdSetQuestionActivity;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.activity.realname.RealnameActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.database.Cursor;

import static com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per settings job, each started from the settings tab (hidden rows: their screen opened
 * directly), against the backend stand-in.
 */
public class SettingsJobsTest extends SettingsTestBase {

    /**
     * Updates the backend user's flags, the backend's payPasswords map and the local user
     * together, so screens that read either side see a pay password. question decides whether a
     * security question is also marked as set.
     */
    private void givePayPassword(boolean question) throws Exception {
        backendUser().put("PayPwdSet", "1").put("PayPwdQuestionSet", question ? "1" : "0");
        // Replaces the whole payPasswords map with a single entry for LOGIN.
        backend.state("settings").put("payPasswords", new JSONObject().put(LOGIN, "123456"));
        user.hasPayPassword = true;
        user.hasSecurityQuestion = question;
    }

    /**
     * Opens account safety from the settings tab and then the password manager from it; next(safe)
     * returns the screen that click started.
     */
    PasswordManageActivity passwordManage() throws Exception {
        AccountSafeActivity safe = fromSettingsTab(R.id.id_accountsafe);
        click(safe.findViewById(R.id.id_passwordmanager));
        return next(safe);
    }

    static ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
        // Keeps waiting until the head of the for-result queue has a non-negative request code;
        // peeking leaves the entry in place.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && shadowOf(activity).peekNextStartedActivityForResult().requestCode >= 0);
        // Removes the entry, so a later call waits for a new start.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Takes the screen to resumed from the captured intent, as launching it would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the question at the position on the login module's question list screen. */
    static void pickQuestion(PayPwdSetQuestionActivity screen, int position) throws Exception {
        // Opens the question list from the question row, builds that list from the started intent,
        // picks a row, then returns the list's result to this screen.
        click(screen.findViewById(R.id.id_question_layout));
        ShadowActivity.IntentForResult pick = startedForResult(screen);
        PasswordSecurityListActivity list = build(PasswordSecurityListActivity.class, pick.intent);
        ListView questions = (ListView) list.findViewById(R.id.id_question_list);
        // The list's adapter is set some time after the screen resumes, so clicking before it
        // exists would do nothing.
        idleUntil(() -> questions.getAdapter() != null);
        // The item id passed is the position itself; the list screen builds its result intent from
        // this click.
        questions.performItemClick(questions, position, position);
        // Uses the original request's intent and the list's result intent, so the question screen
        // sees the pick as if the list had finished.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void accountSafeTurnsPayWithoutPasswordOn() throws Exception {
        // The switch asks for the pay password in a dialog before turning on, so a pay password
        // must exist first.
        givePayPassword(true);
        AccountSafeActivity screen = fromSettingsTab(R.id.id_accountsafe);
        assertEquals("当前账户：" + LOGIN, text(screen, R.id.tv_accountsafe_loginname));
        LabelSwitch payFree = (LabelSwitch) screen.findViewById(R.id.wont_input_paypwd);
        assertEquals(LabelSwitch$ESwitchStatus.OFF, payFree.switchStatus);

        // Clicking the inner switchView, not the LabelSwitch itself, is what brings up the
        // password dialog.
        click(payFree.switchView);
        answerDialog(screen, "123456", RIGHT_BUTTON);
        // The switch flips only after the backend answers, so the test waits on its status before
        // checking the user and backend flags.
        idleUntil(() -> payFree.switchStatus == LabelSwitch$ESwitchStatus.ON);
        assertTrue(user.noPasswordEnabled);
        assertEquals("1", backendUser().getString("NoPwdPay"));
        assertEquals(screen.getString(R.string.accountsafe_wont_input_paypwd_on), text(screen, R.id.tv_wont_input_paypwd));
    }

    @Test
    public void logoutFromAccountSafe() throws Exception {
        AccountSafeActivity screen = fromSettingsTab(R.id.id_accountsafe);
        click(screen.findViewById(R.id.plat_logout_button));
        // Confirming clears the session's user and logged-in flag, and the login screen is started
        // for result.
        answerDialog(screen, null, RIGHT_BUTTON);
        assertNull(ApplicationEx.getInstance().session.currentUser);
        assertFalse(ApplicationEx.getInstance().session.loggedIn);
        assertEquals(LoginActivity.class.getName(), startedForResult(screen).intent.getComponent().getClassName());
    }

    @Test
    public void passwordMenuRowsFollowUserFlags() throws Exception {
        // The default login has neither a pay password nor a gesture password, so only the set row
        // shows and the gesture entry reads as not enabled.
        PasswordManageActivity screen = passwordManage();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_set_pay_pwd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.container_modify_pay_pwd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.container_set_pay_pwd_problem).getVisibility());
        assertEquals("未开启", text(screen.findViewById(R.id.id_managepwd_change_gesturepwd)));

        // Changes the shared user; a screen that is already built is not refreshed, so a fresh
        // open() is needed to see the other row layout.
        user.hasPayPassword = true;
        user.gesturePassword = "d41d8cd9";
        screen = open(PasswordManageActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.container_set_pay_pwd).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_modify_pay_pwd).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.container_set_pay_pwd_problem).getVisibility());
        assertEquals("已开启", text(screen.findViewById(R.id.id_managepwd_change_gesturepwd)));
    }

    @Test
    public void changeLoginPasswordInThreeSteps() throws Exception {
        // Three screens: check the current password, enter the new one, confirm it. Each later
        // step is started for result by the one before and built here by hand.
        PasswordManageActivity menu = passwordManage();
        click(menu.findViewById(R.id.id_managepwd_change_loginpwd));
        Activity current = next(menu);
        type(current, R.id.id_new_pw_edit, PASSWORD);
        click(current.findViewById(R.id.id_common_guide_button));
        ShadowActivity.IntentForResult toNew = startedForResult(current);
        InputNewPWActivity newStep = build(InputNewPWActivity.class, toNew.intent);
        type(newStep, R.id.id_new_pw_edit, "newpass88");
        click(newStep.findViewById(R.id.id_common_guide_button));
        ShadowActivity.IntentForResult toConfirm = startedForResult(newStep);
        ConfirmNewPWActivity confirm = build(ConfirmNewPWActivity.class, toConfirm.intent);
        type(confirm, R.id.id_new_pw_edit, "newpass88");
        click(confirm.findViewById(R.id.id_common_guide_button));

        // Confirm finishes only after the backend has stored the new password.
        idleUntil(confirm::isFinishing);
        assertEquals("newpass88", backendUser().getString("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Results go back from the innermost step outward, and each earlier step finishes on
        // RESULT_OK from the next.
        shadowOf(newStep).receiveResult(toConfirm.intent, Activity.RESULT_OK, null);
        assertTrue(newStep.isFinishing());
        shadowOf(current).receiveResult(toNew.intent, Activity.RESULT_OK, null);
        assertTrue(current.isFinishing());
    }

    @Test
    public void payPasswordSetQuestionChangeAndRecover() throws Exception {
        // One menu screen drives four jobs in order: set, add a security question, change,
        // recover. Each job's screen finishes on success.
        PasswordManageActivity menu = passwordManage();
        click(menu.findViewById(R.id.id_managepwd_set_pay_pwd));
        Activity set = next(menu);
        type(set, R.id.id_password, "123456");
        type(set, R.id.pay_pwd_again, "123456");
        click(set.findViewById(R.id.id_common_guide_button));
        idleUntil(set::isFinishing);
        assertTrue(user.hasPayPassword);

        click(menu.findViewById(R.id.id_managepwd_set_pay_pwd_problem));
        PayPwdSetQuestionActivity question = next(menu);
        // Position 1 is stored as QuestionId "2" in the backend, as the assertion below shows.
        pickQuestion(question, 1);
        type(question, R.id.id_answer, "北京");
        type(question, R.id.id_password, "123456");
        click(question.findViewById(R.id.id_common_guide_button));
        idleUntil(question::isFinishing);
        assertTrue(user.hasSecurityQuestion);
        assertEquals("2", backend.state("settings").getJSONObject("questions").getJSONObject(LOGIN).getString("QuestionId"));

        // Change needs the old pay password 123456; afterwards the backend map holds 654321.
        click(menu.findViewById(R.id.id_managepwd_change_pay_pwd));
        Activity change = next(menu);
        type(change, R.id.pay_pwd_old, "123456");
        type(change, R.id.id_password, "654321");
        type(change, R.id.pay_pwd_again, "654321");
        click(change.findViewById(R.id.id_common_guide_button));
        idleUntil(change::isFinishing);
        assertEquals("654321", backend.state("settings").getJSONObject("payPasswords").getString(LOGIN));

        // Recovery uses the stored question and answer to set a new pay password without the old
        // one, so the map ends at 112233.
        click(menu.findViewById(R.id.id_managepwd_find_pay_pwd));
        PayPwdSetQuestionActivity find = next(menu);
        pickQuestion(find, 1);
        type(find, R.id.id_answer, "北京");
        type(find, R.id.id_password, "112233");
        click(find.findViewById(R.id.id_common_guide_button));
        idleUntil(find::isFinishing);
        assertEquals("112233", backend.state("settings").getJSONObject("payPasswords").getString(LOGIN));
    }

    @Test
    public void gesturePasswordOnModifyOff() throws Exception {
        PasswordManageActivity menu = passwordManage();
        click(menu.findViewById(R.id.id_managepwd_change_gesturepwd));
        OpenGesturePasswordActivity screen = next(menu);
        LabelSwitch gesture = (LabelSwitch) screen.findViewById(R.id.id_switch);
        assertEquals(LabelSwitch$ESwitchStatus.OFF, gesture.switchStatus);

        // Turning it on first checks the login password, then starts the gesture-lock screen for
        // result.
        click(gesture.switchView);
        answerDialog(screen, PASSWORD, RIGHT_BUTTON);
        ShadowActivity.IntentForResult lock = startedForResult(screen);
        assertEquals(SetGestureLockActivity.class.getName(), lock.intent.getComponent().getClassName());
        // The lock screen itself is not run: the test puts a gesture value on the user before
        // returning RESULT_OK, and the switch reads it on return.
        user.gesturePassword = "9f86d081";
        shadowOf(screen).receiveResult(lock.intent, Activity.RESULT_OK, null);
        assertEquals(LabelSwitch$ESwitchStatus.ON, gesture.switchStatus);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_nodify_gesture_pw).getVisibility());

        // Modify checks the login password again and starts the lock screen with request code 2.
        click(screen.findViewById(R.id.id_nodify_gesture_pw));
        answerDialog(screen, PASSWORD, RIGHT_BUTTON);
        assertEquals(2, startedForResult(screen).requestCode);

        // Turning it off after the password dialog clears the user's gesture value and hides the
        // modify row.
        click(gesture.switchView);
        answerDialog(screen, PASSWORD, RIGHT_BUTTON);
        idleUntil(() -> "".equals(user.gesturePassword) && gesture.switchStatus == LabelSwitch$ESwitchStatus.OFF);
        assertEquals(View.GONE, screen.findViewById(R.id.id_nodify_gesture_pw).getVisibility());
    }

    @Test
    public void securityCheckScoreAndSmallNoPasswordPay() throws Exception {
        SafeCheckActivity check = open(SafeCheckActivity.class);
        // This message appears when the check finishes with real name, avatar and one device done
        // but no gesture password; the screen caches the score 75.
        idleUntil(() -> "成绩不错,请继续提升安全等级".equals(text(check, R.id.tv_check_state)));
        assertEquals("已认证", text(check.findViewById(R.id.id_realname)));
        assertEquals("已设置", text(check.findViewById(R.id.id_headset)));
        assertEquals("1部设备已授权", text(check.findViewById(R.id.id_phonedevicemanager)));
        assertEquals("立即设置", text(check.findViewById(R.id.id_gesturepassword)));
        // Reads the score this screen wrote to the local safecheck_info table for the current
        // user.
        Cursor row = new SafeCheckDao().database.rawQuery("SELECT context FROM safecheck_info WHERE user_id = ?", new String[]{user.userId});
        assertTrue(row.moveToFirst());
        assertEquals("75", row.getString(0));
        row.close();
        // Here the lock screen is started with a plain startActivity after the password dialog, so
        // the for-result queue is not used.
        click(check.findViewById(R.id.id_gesturepassword));
        answerDialog(check, PASSWORD, RIGHT_BUTTON);
        idleUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
        assertEquals(SetGestureLockActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        PasswordSwitchActivity pay = open(PasswordSwitchActivity.class);
        // Turning small no-password payment on shows the amount selector.
        click(((LabelSwitch) pay.findViewById(R.id.id_switch)).switchView);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.selectPayFreeLayout).getVisibility());
        ((SeekBar) pay.findViewById(R.id.myseek)).setProgress(90);
        // Progress 90 selects the 1000 amount shown in the prompt and later stored as
        // noPasswordAmount.
        assertTrue(text(pay, R.id.txt_pay_prompt).contains("1000元"));
        // Leaving with a changed setting asks for the password, then saves it and finishes.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answerDialog(pay, PASSWORD, RIGHT_BUTTON);
        idleUntil(pay::isFinishing);
        assertTrue(user.noPasswordEnabled);
        assertEquals(1000.0, user.noPasswordAmount, 0);
        assertEquals("1000", backendUser().getString("NoPwdPayAmount"));
    }

    @Test
    public void replaceLoginPhone() throws Exception {
        // With real name off, the old-phone step has to send the user through real-name
        // verification, which is started for result.
        user.realNameAuthenticated = false;
        Activity password = open(ReplaceUserPhoneEfficacyPasswordActivity.class);
        type(password, R.id.id_new_pw_edit, PASSWORD);
        click(password.findViewById(R.id.id_common_guide_button));
        idleUntil(password::isFinishing);
        // The password screen finishes and starts the old-phone verification screen.
        Activity oldPhone = next(password);
        click(oldPhone.findViewById(R.id.plat_activity_input_get_verifycode_button));
        // The backend keeps the code it sent for each number, and the test reads it from there.
        idleUntil(() -> smsCode(LOGIN) != null);
        type(oldPhone, R.id.plat_activity_input_verifycode_edittext, smsCode(LOGIN));
        click(oldPhone.findViewById(R.id.id_common_guide_button));
        answerDialog((android.support.v4.app.FragmentActivity) oldPhone, null, RIGHT_BUTTON);
        ShadowActivity.IntentForResult realName = startedForResult(oldPhone);
        assertEquals(RealnameActivity.class.getName(), realName.intent.getComponent().getClassName());
        // RESULT_OK from real-name lets the flow go on to the new-number screen.
        shadowOf(oldPhone).receiveResult(realName.intent, Activity.RESULT_OK, null);

        ReplaceUserNewPhoneActivity newPhone = next(oldPhone);
        type(newPhone, R.id.id_input_phone_number_editText, "13900000001");
        click(newPhone.findViewById(R.id.plat_activity_input_get_verifycode_button));
        idleUntil(() -> smsCode("13900000001") != null);
        type(newPhone, R.id.plat_activity_input_verifycode_edittext, smsCode("13900000001"));
        click(newPhone.findViewById(R.id.id_common_guide_button));
        idleUntil(newPhone::isFinishing);
        // The backend moves the user record from the old login to the new number, and the local
        // user's number follows.
        assertTrue(backend.users().has("13900000001"));
        assertFalse(backend.users().has(LOGIN));
        assertEquals("13900000001", user.mobileNumber);
    }

    @Test
    public void deviceListAndDelete() throws Exception {
        // A known ANDROID_ID lets the screen tell this device apart; with pad-2 added the list has
        // two rows, and row 0 is this device.
        Settings.Secure.putString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        backendUser().getJSONArray("devices").put("pad-2");
        DeviceManagerActivity screen = fromSettingsTab(R.id.id_devicemanager);
        ListView list = (ListView) screen.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("绑定手机号\u3000138****0000", text(screen, R.id.iv_device_bindphonenumber));
        // Rows are bound straight from the adapter; their delete holders act on the live list.
        View current = list.getAdapter().getView(0, null, list);
        View other = list.getAdapter().getView(1, null, list);
        assertEquals("Robolectric 测试机", text(current, R.id.phonename));
        assertEquals("当前登录设备", text(current, R.id.time));

        // a delete the server refuses (the device already gone there) keeps the row
        backendUser().getJSONArray("devices").remove(1);
        // pad-2 is already gone on the backend, so this delete fails with the backend's not-found
        // message.
        other.findViewById(R.id.delete_holder).performClick();
        idleUntil(() -> "设备不存在".equals(toast()));
        assertEquals(2, list.getAdapter().getCount());
        // With pad-2 back, the second delete succeeds, and both the list and the backend drop to
        // one device.
        backendUser().getJSONArray("devices").put("pad-2");
        other.findViewById(R.id.delete_holder).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, backendUser().getJSONArray("devices").length());
        // Deleting the current device is refused on the device itself: the toast is immediate with
        // no wait, and the row stays.
        current.findViewById(R.id.delete_holder).performClick();
        assertEquals("当前登录设备不可删除", toast());
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * Opens the photo chooser, picks its second item, and returns a 320x200 bitmap in the "data"
     * extra; each photo gets its own solid colour.
     */
    static void takePhoto(UserInfoActivity screen, int photoId) throws Exception {
        click(screen.findViewById(photoId));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(photoId == R.id.photo1 ? 0xFF3366CC : 0xFFCC6633);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoIdCardAudit() throws Exception {
        UserInfoActivity screen = fromSettingsTab(R.id.id_userSetup);
        // The backend's audit status has arrived, so the screen has finished loading.
        idleUntil(() -> "未审核".equals(text(screen, R.id.id_audit_status)));
        assertEquals("张三", text(screen, R.id.id_service_user_name));
        type(screen, R.id.id_user_cardid, "110101199003071233");
        takePhoto(screen, R.id.photo1);
        takePhoto(screen, R.id.photo2);
        click(screen.findViewById(R.id.id_common_guide_button));
        idleUntil(screen::isFinishing);
        assertEquals("提交成功", toast());
        // The audit is stored under LOGIN with state APPLY and the ID number typed.
        JSONObject audit = backend.state("settings").getJSONObject("audits").getJSONObject(LOGIN);
        assertEquals("APPLY", audit.getString("AuthState"));
        assertEquals("110101199003071233", audit.getString("Identifier"));

        // On reopen the pending audit shows: submit disabled, photo reloaded, and the 18-character
        // ID masked to its first and last two characters.
        UserInfoActivity again = open(UserInfoActivity.class);
        idleUntil(() -> "审核中".equals(text(again, R.id.id_audit_status)));
        idleUntil(() -> ((ImageView) again.findViewById(R.id.photo2)).getDrawable() != null);
        assertFalse(again.findViewById(R.id.id_common_guide_button).isEnabled());
        assertEquals("1***************33", text(again, R.id.id_user_cardid));
    }

    /** A camera picture that cannot be decoded leaves the photo unset instead of closing the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userInfoCameraPictureThatCannotBeRead() throws Exception {
        UserInfoActivity screen = fromSettingsTab(R.id.id_userSetup);
        idleUntil(() -> "未审核".equals(text(screen, R.id.id_audit_status)));
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // For this URI the content resolver serves bytes that are not an image, so decoding must
        // fail.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream("not a picture".getBytes()));
        click(screen.findViewById(R.id.photo1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The result carries only the URI and no "data" extra, so the screen has to read and
        // decode the stream.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertNull(((ImageView) screen.findViewById(R.id.photo1)).getDrawable());
    }

    @Test
    public void applyForServiceUpgrade() throws Exception {
        // A passed audit is put in directly, so the upgrade screen has a name and ID to show.
        backend.state("settings").put("audits", new JSONObject().put(LOGIN, new JSONObject().put("AuthState", "PASS")
                .put("CustomerName", "张三丰").put("Identifier", "110101199003071233").put("AuthRemark", "")
                .put("FrontFileName", "").put("BackFileName", "")));
        ApplyServiceUpgradeActivity screen = fromSettingsTab(R.id.id_Apply_Service_Upgrade);
        // The three-character name is shown with its middle character masked.
        assertEquals("张*丰", text(screen, R.id.id_service_user_name));
        assertEquals("未审核", text(screen, R.id.id_audit_status));
        type(screen, R.id.id_service_apply_feedback, "需要提高转账限额");
        // The counter counts down from 200: typing 8 characters leaves 192.
        assertEquals("还可以输入192个字", text(screen, R.id.tv_limitnumber));
        click(screen.findViewById(R.id.id_common_guide_button));
        idleUntil(screen::isFinishing);
        JSONObject apply = backend.state("settings").getJSONObject("upgrades").getJSONObject(LOGIN);
        assertEquals("APPLY", apply.getString("ApplyState"));
        assertEquals("需要提高转账限额", apply.getString("ApplyReason"));
    }

    @Test
    public void moreAboutFeedbackGuidesAndSelfService() throws Exception {
        MoreActivity more = fromSettingsTab(R.id.id_more);
        click(more.findViewById(R.id.id_aboutus));
        AboutUsActivity about = next(more);
        assertEquals("星河手机银行客户端 1.0 (Android)", text(about, R.id.tv_version));
        // Six taps on the logo open the push info screen.
        for (int i = 0; i < 6; i++) {
            click(about.findViewById(R.id.iv_lakalalogo));
        }
        PushInfoActivity push = next(about);
        // With no stored push messages it shows a toast saying there are none.
        assertEquals("没有推送信息", toast());

        click(more.findViewById(R.id.id_feedback));
        FeedbackActivity feedback = next(more);
        // An empty submit is turned down on the device with a toast, and nothing is sent.
        click(feedback.findViewById(R.id.id_common_guide_button));
        assertEquals("请输入反馈内容", toast());
        type(feedback, R.id.et_feedback, "界面清楚");
        // The feedback limit is also 200: 4 characters leave 196.
        assertEquals("还可以输入196字", text(feedback, R.id.tv_limitnumber));
        click(feedback.findViewById(R.id.id_common_guide_button));
        idleUntil(() -> "提交成功".equals(toast()));
        assertEquals("界面清楚", backend.state("settings").getJSONArray("feedback").getJSONObject(0).getString("Suggestion"));
        // The text field is cleared after a successful submit.
        assertEquals("", text(feedback, R.id.et_feedback));

        click(more.findViewById(R.id.id_versionexplain));
        Intent notes = shadowOf(more).getNextStartedActivity();
        assertEquals(ProtocalActivity.class.getName(), notes.getComponent().getClassName());
        // Version notes open the web screen with the page URL in key_web_url, which pageThere must
        // accept.
        assertTrue(notes.getStringExtra("key_web_url").endsWith("/webapp/app/pages/agreements/current_version_desc.html"));
        assertTrue(pageThere(notes.getStringExtra("key_web_url")));
        click(more.findViewById(R.id.id_beginnerguide));
        String guide = shadowOf(more).getNextStartedActivity().getStringExtra("key_web_url");
        // The beginner guide URL is the server URL from PropertiesUtil plus a fixed page path.
        assertEquals(PropertiesUtil.getServerUrl() + "agreement/demo_xszn.html", guide);
        assertTrue(pageThere(guide));
        click(more.findViewById(R.id.id_selfservice));
        SelfServiceActivity self = next(more);
        // Self-service loads its page into its own WebView; only the last loaded URL is checked.
        String page = shadowOf((WebView) self.findViewById(R.id.base_webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://") && page.contains("/v1/robot/run"));
    }
}
