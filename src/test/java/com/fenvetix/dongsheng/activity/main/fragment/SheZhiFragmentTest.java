/*
 * Tests the settings tab of the main screen. It covers the current-account line, the rows that
 * open account safety, device management, user info and more, and the service-upgrade check driven
 * by the backend's audit and upgrade records. It also covers logging out from account safety or
 * from the expired-login dialog. Each test starts the main screen, opens the fourth tab and checks
 * what each tap starts or shows.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.common.LoginOut;
import com.fenvetix.dongsheng.activity.setting.AccountSafeActivity;
import com.fenvetix.dongsheng.activity.setting.MoreActivity;
import com.fenvetix.dongsheng.activity.setting.devicemanager.DeviceManagerActivity;
import com.fenvetix.dongsheng.activity.setting.userinfo.ApplyServiceUpgradeActivity;
import com.fenvetix.dongsheng.activity.setting.userinfo.UserInfoActivity;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab: its rows, the current-account line, the service-upgrade application and
 * logging out.
 */
public class SheZhiFragmentTest extends TabsTestBase {

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void rowsOpenTheirScreensUnderTheCurrentAccountLine() throws Exception {
        // The name appears on the account line because showUserName is set; the line joins the
        // number and the name with a space.
        session().currentUser.customerName = "张三";
        session().currentUser.showUserName = true;
        startMain();
        showTab(R.id.tab4);
        assertEquals("设置", title());
        assertEquals("当前账户：13800000000 张三", ((TextView) main.findViewById(R.id.tv_now_login_name)).getText().toString());

        // rows and screens are parallel arrays: the i-th row must open the i-th screen.
        int[] rows = {R.id.id_accountsafe, R.id.id_devicemanager, R.id.id_userSetup, R.id.id_more};
        Class<?>[] screens = {AccountSafeActivity.class, DeviceManagerActivity.class, UserInfoActivity.class, MoreActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(screens[i].getName(), target(started()));
        }
    }

    @Test
    public void serviceUpgradeLeadsToTheInfoPromptTheToastsOrTheForm() throws Exception {
        startMain();
        showTab(R.id.tab4);
        JSONObject settings = backend.state("settings");

        // With no audit record the user info counts as incomplete, and confirming the prompt opens
        // the user info screen.
        click(R.id.id_Apply_Service_Upgrade);
        idleUntil(() -> dialog(main) != null && dialogText(main).contains("您的用户信息不完整"));
        press(main, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        assertEquals(UserInfoActivity.class.getName(), target(started()));

        // An audit record in APPLY state answers with the under-review toast instead of the
        // prompt.
        settings.put("audits", new JSONObject().put(LOGIN, new JSONObject().put("AuthState", "APPLY")));
        click(R.id.id_Apply_Service_Upgrade);
        idleUntil(() -> "您的用户信息正在审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));

        // The audit is still APPLY here, yet the pending upgrade's toast shows, so the upgrade
        // record is answered first.
        settings.put("upgrades", new JSONObject().put(LOGIN, new JSONObject().put("ApplyState", "APPLY")));
        click(R.id.id_Apply_Service_Upgrade);
        idleUntil(() -> "您的服务升级申请正在审核中".equals(ShadowToast.getTextOfLatestToast()));

        // A refused upgrade with a passed audit opens the form, carrying the refused status, the
        // review remark and the identifier from the audit.
        settings.put("upgrades", new JSONObject().put(LOGIN, new JSONObject().put("ApplyState", "REFUSE").put("ReviewRemark", "资料不清晰")));
        settings.put("audits", new JSONObject().put(LOGIN, new JSONObject().put("AuthState", "PASS")
                .put("CustomerName", "张三").put("Identifier", "110101199001011234")));
        click(R.id.id_Apply_Service_Upgrade);
        // The check answers asynchronously, so the test waits until a screen has been started.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent form = started();
        assertEquals(ApplyServiceUpgradeActivity.class.getName(), target(form));
        assertEquals("REFUSE", form.getStringExtra("status"));
        assertEquals("资料不清晰", form.getStringExtra("reviewRemark"));
        assertEquals("110101199001011234", form.getStringExtra("identifier"));
    }

    @Test
    public void loggingOutFromAccountSafetyOrTheForcedDialogEndsTheSession() throws Exception {
        startMain();
        showTab(R.id.tab4);
        click(R.id.id_accountsafe);
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class, started()).setup().get();
        safe.findViewById(R.id.plat_logout_button).performClick();
        // The left button cancels: nothing starts and the session stays.
        press(safe, AlertDialog$Builder$ButtonTypeEnum.LEFT_BUTTON);
        assertNull(shadowOf(safe).getNextStartedActivity());

        newClick();
        safe.findViewById(R.id.plat_logout_button).performClick();
        // Confirming clears the login flag and the current user and starts the login screen.
        press(safe, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        assertFalse(session().loggedIn);
        assertNull(session().currentUser);
        assertEquals(LoginActivity.class.getName(), target(shadowOf(safe).getNextStartedActivity()));

        // The forced logout of an expired login goes the same way.
        session().loggedIn = true;
        // The session is marked logged in again first, so this dialog's own logout can be seen;
        // its right button is the logout choice.
        new LoginOut().showLogoutDialog(safe, "登录已失效，请重新登录", "取消", "退出登录");
        press(safe, AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON);
        assertFalse(session().loggedIn);
        assertEquals(LoginActivity.class.getName(), target(shadowOf(safe).getNextStartedActivity()));
    }
}
