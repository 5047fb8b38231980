/*
 * Collects a new 6-digit pay password twice, checks it locally and sends it encrypted through
 * PasswordRequest. onViewClick reads both fields, checkPayPassword stops at the first failing rule
 * with a toast, and submit sends the request. On success the session user is marked as having a
 * pay password and saved through UserDao, and the screen closes with RESULT_OK.
 * PayPwdChangeActivity overrides initData and submit, which is why the fields and submit are
 * package-visible.
 */
package com.fenvetix.platform.activity.paypwd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.settings.PasswordRequest;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * 设置支付密码: a 6-digit pay password entered twice. On success the user has a pay password.
 */
public class PayPwdSetActivity extends BaseActivity {
    /**
     * This field is hidden on this screen and shown only by the change screen.
     */
    EditText currentPwdEdit;
    EditText payPwdEdit;
    EditText payPwdAgainEdit;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_paypwd);
        navigationBar.setTitle(R.string.plat_set_pay_password);

        currentPwdEdit = (EditText) findViewById(R.id.pay_pwd_old);
        payPwdEdit = (EditText) findViewById(R.id.id_password);
        payPwdAgainEdit = (EditText) findViewById(R.id.pay_pwd_again);
        currentPwdEdit.setVisibility(View.GONE);
        findViewById(R.id.id_common_guide_button).setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.id_common_guide_button) {
            String payPwd = payPwdEdit.getText().toString().trim();
            // Both entries are trimmed before checking, so " 123456 " and "123456" count as the
            // same password.
            if (checkPayPassword(payPwd, payPwdAgainEdit.getText().toString().trim())) {
                submit(payPwd);
            }
        }
    }

    /**
     * Toasts the first fault: empty, not 6 digits, or the two entries differ.
     */
    final boolean checkPayPassword(String payPwd, String again) {
        if (StringUtil.isEmpty(payPwd)) {
            ToastUtil.showToast(this, R.string.plat_input_pay_password_null);
            return false;
        }
        // The emptiness check comes first so an empty entry gets its own message. The whole string
        // must match, so "12a456" and "1234567" both fail here.
        if (!payPwd.matches("\\d{6}")) {
            ToastUtil.showToast(this, R.string.plat_input_pay_password_error);
            return false;
        }
        // The entries are compared only once the first one is valid, so a mismatch message means
        // the first entry was a correct 6 digits.
        if (!payPwd.equals(again)) {
            ToastUtil.showToast(this, R.string.plat_password_not_same);
            return false;
        }
        return true;
    }

    void submit(String payPwd) {
        PasswordRequest.createSetPayPasswordRequest(CommonEncrypt.encrypt(payPwd))
                .execute(new BusinessResponseHandler(this, true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The inherited success handling runs first. Then the session user is
                        // updated and saved so the local copy agrees with the server.
                        super.onSuccess(response);
                        User user = ApplicationEx.getInstance().session.currentUser;
                        user.hasPayPassword = true;
                        UserDao.getInstance().saveUser(user);
                        ToastUtil.showToast(PayPwdSetActivity.this, R.string.set_ok);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
