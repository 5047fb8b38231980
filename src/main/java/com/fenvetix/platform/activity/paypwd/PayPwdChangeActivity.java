/*
 * Reuses the set-pay-password screen to change the pay password. The parent still provides the
 * layout, the checks on the two new entries and the click handling. This subclass shows the
 * current-password field and replaces submit, so the request carries both the encrypted current
 * password and the encrypted new one. On success it toasts, returns RESULT_OK and closes.
 */
package com.fenvetix.platform.activity.paypwd;

import android.os.Bundle;
import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * 修改支付密码: the current pay password, then the new one twice.
 */
public class PayPwdChangeActivity extends PayPwdSetActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The parent inflates the layout and hides currentPwdEdit, so it must run before the field
        // is shown again.
        super.initData(savedInstanceState);
        navigationBar.setTitle(R.string.plat_set_pay_change_password);
        currentPwdEdit.setVisibility(View.VISIBLE);
    }

    @Override
    void submit(String payPwd) {
        String currentPwd = currentPwdEdit.getText().toString().trim();
        // This runs only after the parent's checks on the new password have passed. The current
        // password must also be exactly 6 digits; "12345" is refused before any request is sent.
        if (!currentPwd.matches("\\d{6}")) {
            ToastUtil.showToast(this, R.string.plat_set_pay_input_password);
            return;
        }
        PasswordRequest.createUpdatePayPasswordRequest(CommonEncrypt.encrypt(currentPwd), CommonEncrypt.encrypt(payPwd))
                .execute(new BusinessResponseHandler(this, true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        ToastUtil.showToast(PayPwdChangeActivity.this, R.string.set_ok);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
