/*
 * Step 1 of changing the phone number. It reuses the modify-password layout and overwrites its
 * prompt, button text and hint. The password is typed on a security keyboard bound to
 * keyboardScene and read back with the same scene. It is then encrypted by CommonEncrypt and
 * checked by the server; success opens ReplaceUserPhoneInput01Activity and finishes this screen.
 * The keyboard manager created in initData is released in onDestroy.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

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
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * 更换手机号码 step 1: the login password is checked before the old phone is verified.
 */
public class ReplaceUserPhoneEfficacyPasswordActivity extends BaseActivity {
    /**
     * The same scene value is used both to create the keyboard and to read its input, which keeps
     * the two calls in step.
     */
    protected final String keyboardScene = "replacePhone0";
    private SecurityEditText passwordEdit;
    private SecurityKeyboardManager keyboardManager;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_accountsafe_modifypassword);
        navigationBar.setTitle(R.string.replacephonenumber);

        ((TextView) findViewById(R.id.id_nofify_text)).setText(R.string.input_current_fenvetix_password);
        Button nextButton = (Button) findViewById(R.id.id_common_guide_button);
        nextButton.setText(R.string.next_step);
        nextButton.setOnClickListener(this);
        passwordEdit = (SecurityEditText) findViewById(R.id.id_new_pw_edit);
        // The manager is created for this edit and also stored on it, so the edit and the activity
        // share one keyboard.
        keyboardManager = SecurityKeyboardUtil.createKeyboardManager(passwordEdit, keyboardScene);
        passwordEdit.keyboardManager = keyboardManager;
        passwordEdit.setHint("当前密码");
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.id_common_guide_button) {
            // Leading and trailing spaces are dropped before the empty check and before
            // encryption.
            String password = passwordEdit.getInputText(keyboardScene).trim();
            if (StringUtil.isEmpty(password)) {
                ToastUtil.showToast(this, R.string.input_fenvetix_password);
                return;
            }
            // Only the encrypted form of the password goes into the request.
            PasswordRequest.createCheckPasswordInvalidRequest(CommonEncrypt.encrypt(password))
                    .execute(new BusinessResponseHandler(this, true) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            startActivity(new Intent(ReplaceUserPhoneEfficacyPasswordActivity.this, ReplaceUserPhoneInput01Activity.class));
                            // Finishing keeps the password step out of the back stack.
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // keyboardManager is set in initData, so this release relies on initData having run.
        keyboardManager.release();
    }
}
