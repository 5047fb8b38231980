/*
 * Settings screen for the gesture lock, where every change first asks for the login password. The
 * switch (through OpenGesturePasswordActivity$1) and the modify row both call showPasswordDialog.
 * OpenGesturePasswordActivity$2 sends the check, and OpenGesturePasswordActivity$3 then opens
 * gesture setup or clears the stored gesture password. refreshSwitchState maps the session user's
 * gesture password onto the views; it runs at start, on resume, on returned results, on cancel, on
 * failure and after disabling.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.gesturepassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.ui.component.LabelSwitch;
import com.fenvetix.ui.component.LabelSwitch$ESwitchStatus;
import com.fenvetix.ui.component.SingleLineTextView;

/**
 * 手势密码的设置
 */
public class OpenGesturePasswordActivity extends AppBaseActivity {

    private SingleLineTextView gesturePasswordView;
    private TextView modifyHintView;
    private LabelSwitch gestureSwitch;
    private OpenGesturePasswordActivity activity;
    /**
     * onActivityResult ignores the request code and refreshes on every result.
     */
    final int gestureRequestCode = 2;
    /**
     * Guard read by OpenGesturePasswordActivity$1 so that switch changes made from code open no
     * dialog.
     */
    boolean switchListenerEnabled = true;
    /**
     * Marks that the pending password check is for modifying rather than toggling;
     * OpenGesturePasswordActivity$2 and $3 read and clear it.
     */
    boolean modifyRequested = false;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        activity = this;
        setContentView(R.layout.activity_setting_accountsafe_open_gesturepassword);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        navigationBar.setTitle(R.string.managepwd_change_gesturepwd);

        gesturePasswordView = (SingleLineTextView) findViewById(R.id.id_nodify_gesture_pw);
        gesturePasswordView.setOnClickListener(this);

        modifyHintView = (TextView) findViewById(R.id.id_modify_decrition);
        gestureSwitch = (LabelSwitch) findViewById(R.id.id_switch);

        // Sets the switch before its listener is attached, so the initial state cannot trigger the
        // dialog.
        refreshSwitchState();

        gestureSwitch.onSwitchListener = new OpenGesturePasswordActivity$1(this);
    }

    @Override
    protected final void onAppResume() {
        super.onAppResume();
        refreshSwitchState();
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.id_nodify_gesture_pw:
                modifyRequested = true;
                showPasswordDialog();
                break;
        }
    }

    final void showPasswordDialog() {
        String phone = ApplicationEx.getInstance().session.currentUser.mobileNumber;
        // Only an 11-character number is split 3-4-4, e.g. "12345678901" becomes "123-4567-8901";
        // any other length is shown as it is.
        if (phone.length() == 11) {
            String s1 = phone.substring(0, 3);
            String s2 = phone.substring(3, 7);
            String s3 = phone.substring(7, 11);
            phone = s1 + "-" + s2 + "-" + s3;
        }
        String format = String.format(getString(R.string.managepwd_current_user_text), phone);
        DialogController.getInstance().showPasswordInputDialog(this, format, "", getString(R.string.input_fenvetix_password),
                "", 6, 20, true, true, new OpenGesturePasswordActivity$2(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshSwitchState();
    }

    final void refreshSwitchState() {
        // The listener is muted while setSwitchStatus runs, so refreshing does not reopen the
        // password dialog; it is turned back on at the end.
        switchListenerEnabled = false;
        // A non-empty gesture password means the lock is on, so the modify row is shown and the
        // hint hidden; otherwise the reverse.
        if (StringUtil.isNotEmpty(ApplicationEx.getInstance().session.currentUser.gesturePassword)) {
            modifyHintView.setVisibility(View.GONE);
            gesturePasswordView.setVisibility(View.VISIBLE);
            gestureSwitch.setSwitchStatus(LabelSwitch$ESwitchStatus.ON);
        } else {
            modifyHintView.setVisibility(View.VISIBLE);
            gesturePasswordView.setVisibility(View.GONE);
            gestureSwitch.setSwitchStatus(LabelSwitch$ESwitchStatus.OFF);
        }
        switchListenerEnabled = true;
    }
}
