/*
 * Second step of the login-password change. The user types a new password that must be non-empty
 * and differ from the currentPW extra, and both are then passed to ConfirmNewPWActivity. A
 * RESULT_OK coming back from that screen is relayed upward and this screen finishes, so
 * InputCurrentPWActivity can close too. The field opens with the secure keyboard showing, and its
 * manager is released in onDestroy.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.securitykeyboard.SecurityEditText;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardManager;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardUtil;

/**
 * 输入新密码的界面
 */
public class InputNewPWActivity extends BaseActivity {

    /**
     * Passed to both keyboard creation and getInputText; it differs from the scenes of the other
     * two steps.
     */
    protected final String keyboardScene = "modifyPassword2";
    protected TextView hintView;
    protected SecurityEditText passwordEdit;
    protected Button nextButton;
    private InputNewPWActivity self;
    private SecurityKeyboardManager keyboardManager;
    /**
     * Trimmed entry from the last next click, sent on as the newPW extra.
     */
    private String newPassword = "";

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_accountsafe_modifypassword);
        self = this;
        this.navigationBar.setTitle(R.string.managepwd_change_loginpwd);

        this.hintView = (TextView) this.findViewById(R.id.id_nofify_text);


        this.nextButton = (Button) this.findViewById(R.id.id_common_guide_button);
        this.nextButton.setText(R.string.next_step);
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(this);

        this.passwordEdit = (SecurityEditText) this.findViewById(R.id.id_new_pw_edit);

        this.keyboardManager = SecurityKeyboardUtil.createKeyboardManager(this.passwordEdit, keyboardScene);
        this.passwordEdit.keyboardManager = keyboardManager;


        this.hintView.setText(R.string.managepwd_set_new_login_password);
        this.passwordEdit.setHint(R.string.managepwd_new_password);

        // Opens the secure keyboard straight away; the other two steps do not call showKeyboard.
        this.passwordEdit.showKeyboard();

        this.nextButton.setText(R.string.next_step);

        this.passwordEdit.addTextChangedListener(new InputNewPWActivity$1(this));
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.id_common_guide_button: {
                boolean valid = true;
                this.newPassword = this.passwordEdit.getInputText(keyboardScene).trim();
                if (StringUtil.isEmpty(this.newPassword)) {
                    ToastUtil.showToast(this, R.string.input_fenvetix_password);
                    valid = false;
                } else {
                    String oldpw = this.getIntent().getStringExtra("currentPW");
                    // When the currentPW extra is missing or empty, the sameness check is skipped
                    // and any non-empty entry passes.
                    if (StringUtil.isNotEmpty(oldpw)) {
                        // An exact, case-sensitive comparison, so "Abc123" and "abc123" count as
                        // different.
                        if (oldpw.equals(this.newPassword)) {
                            ToastUtil.showToast(this, R.string.managepwd_input_new_login_password_vaild);
                            valid = false;
                        }
                    }
                }
                if (valid) {
                    Intent intent = new Intent(self, ConfirmNewPWActivity.class);
                    // The current password is copied from this screen's own intent so
                    // ConfirmNewPWActivity can send it with the update.
                    intent.putExtra("currentPW", this.getIntent().getStringExtra("currentPW"));
                    intent.putExtra("newPW", this.newPassword);
                    // Request code 0 is the one onActivityResult below checks.
                    self.startActivityForResult(intent, 0);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Relays RESULT_OK so that InputCurrentPWActivity, which started this screen with code
            // 0, finishes as well.
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.keyboardManager.release();
    }
}
