/*
 * Last step of the login-password change. The user retypes the new password, and it is compared
 * with the newPW extra from InputNewPWActivity. On a match, the current, new and repeated
 * passwords are each encrypted and sent in one update request. ConfirmNewPWActivity$1 gates the
 * button on length, and ConfirmNewPWActivity$2 finishes the flow on success. The secure keyboard
 * bound to the field is released in onDestroy.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.securitykeyboard.SecurityEditText;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardManager;
import com.fenvetix.platform.common.securitykeyboard.SecurityKeyboardUtil;

/**
 * 再次输入新密码的界面
 */
public class ConfirmNewPWActivity extends BaseActivity {
    /**
     * Passed both when creating the keyboard manager and when reading the text back, so the two
     * stay in step.
     */
    protected final String keyboardScene = "modifyPassword1";
    protected TextView hintView;
    protected SecurityEditText  passwordEdit;
    protected Button nextButton;
    private SecurityKeyboardManager keyboardManager;
    /**
     * Trimmed text from the last complete click; it is also the third, repeated password in the
     * update request.
     */
    private String inputPassword = "";
    ConfirmNewPWActivity self;


    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_accountsafe_modifypassword);
        this.self = this;
        this.navigationBar.setTitle(R.string.managepwd_change_loginpwd);

        this.hintView = (TextView) this.findViewById(R.id.id_nofify_text);

        this.nextButton = (Button) this.findViewById(R.id.id_common_guide_button);
        this.nextButton.setText(R.string.next_step);
        // Starts disabled; ConfirmNewPWActivity$1 enables it at six characters.
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(this);
        this.passwordEdit = (SecurityEditText) this.findViewById(R.id.id_new_pw_edit);

        this.keyboardManager = SecurityKeyboardUtil.createKeyboardManager(this.passwordEdit, keyboardScene);
        this.passwordEdit.keyboardManager = keyboardManager;


        this.hintView.setText(R.string.managepwd_input_login_password_again);
        this.passwordEdit.setHint(R.string.managepwd_new_password);
        // Overrides the next_step label set above, so this screen's button reads as complete.
        this.nextButton.setText(R.string.complete);

        this.passwordEdit.addTextChangedListener(new ConfirmNewPWActivity$1(this));
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.id_common_guide_button: {
                boolean valid = true;
                // Trimmed, so "abc123 " is compared as "abc123".
                inputPassword = this.passwordEdit.getInputText(keyboardScene).trim();
                if (StringUtil.isEmpty(inputPassword)) {
                    ToastUtil.showToast(this, R.string.input_fenvetix_password);
                    valid = false;
                } else {
                    String newPasswordTemp = this.getIntent().getStringExtra("newPW");
                    // With no newPW extra, the match check is skipped and the entered text still
                    // goes into the request.
                    if (StringUtil.isNotEmpty(newPasswordTemp)) {
                        if (!newPasswordTemp.equals(inputPassword)) {
                            ToastUtil.showToast(this, R.string.managepwd_input_confirm_login_password_vaild);
                            valid = false;
                        }
                    }
                }
                if (valid) {
                    String oldpw = this.getIntent().getStringExtra("currentPW");
                    String newpw = this.getIntent().getStringExtra("newPW");
                    // The current and new passwords come from intent extras passed along the flow;
                    // all three are encrypted with CommonEncrypt before sending.
                    PasswordRequest.createUpdatePasswordRequest(CommonEncrypt.encrypt(oldpw),
                            CommonEncrypt.encrypt(newpw),
                            CommonEncrypt.encrypt(this.inputPassword)).
                            execute(new ConfirmNewPWActivity$2(this, this, getString(R.string.submitting)));
                    break;
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard manager created in initData.
        this.keyboardManager.release();
    }
}
