/*
 * First step of the login-password change. The user enters the current password, which is
 * encrypted and checked by the server, and InputCurrentPWActivity$2 opens InputNewPWActivity on
 * success. This screen stays in the back stack and closes itself when that chain reports RESULT_OK
 * for request code 0. The secure keyboard bound to the field is released in onDestroy.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import android.content.Intent;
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
 * 输入当前密码的界面
 */
public class InputCurrentPWActivity extends BaseActivity {

    /**
     * Each step uses its own scene name; this one ties the keyboard manager to getInputText below.
     */
    protected final String keyboardScene = "modifyPassword0";
    protected TextView hintView;
    protected SecurityEditText passwordEdit;
    protected Button nextButton;
    /**
     * Trimmed text from the last click, read by InputCurrentPWActivity$2 to pass on to the next
     * screen.
     */
    String currentPassword = "";
    /**
     * Reference to this activity that the response handlers use as their context.
     */
    InputCurrentPWActivity self;
    private SecurityKeyboardManager keyboardManager;


    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_accountsafe_modifypassword);
        this.self = this;
        this.navigationBar.setTitle(R.string.managepwd_change_loginpwd);

        this.hintView = (TextView) this.findViewById(R.id.id_nofify_text);
        this.nextButton = (Button) this.findViewById(R.id.id_common_guide_button);
        this.nextButton.setText(R.string.next_step);
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(this);
        this.passwordEdit = (SecurityEditText) this.findViewById(R.id.id_new_pw_edit);

        this.keyboardManager = SecurityKeyboardUtil.createKeyboardManager(this.passwordEdit, keyboardScene);
        this.passwordEdit.keyboardManager = keyboardManager;

        this.passwordEdit.setHint("当前密码");

        this.nextButton.setText(R.string.next_step);
        this.passwordEdit.addTextChangedListener(new InputCurrentPWActivity$1(this));
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.id_common_guide_button: {
                boolean valid = true;
                // Whitespace-only input trims to empty and is rejected with a toast, and no
                // request is sent.
                this.currentPassword = this.passwordEdit.getInputText(keyboardScene).trim();
                if (StringUtil.isEmpty(this.currentPassword)) {
                    ToastUtil.showToast(this, R.string.input_fenvetix_password);
                    valid = false;
                }
                if (valid) {
                    // Only the encrypted form is sent; the plain text stays in currentPassword.
                    PasswordRequest.createCheckPasswordInvalidRequest(CommonEncrypt.encrypt(this.currentPassword))
                            .execute(new InputCurrentPWActivity$2(this, this));
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, e.g. the user backing out of InputNewPWActivity, keeps this screen
        // open for another try.
        if (resultCode == RESULT_OK && requestCode == 0) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.keyboardManager.release();
    }
}
