/*
 * The last step of changing the phone number. Both buttons share onViewClick, and the entered
 * number is checked first for any click. The countdown button asks for an SMS code sent to that
 * number. The guide button verifies the code, then updateMobile changes the number on the server
 * and afterwards in the saved user. Each step starts only from the previous request's success, so
 * the server number changes only after the code is verified, and the local user only after the
 * server accepted it.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.ReplaceUserPhoneRequest;
import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.component.CountdownInputBoxView;

import org.json.JSONObject;

/**
 * 更换手机号码, last step: the new phone gets an SMS code; once the code is verified the phone is
 * replaced and becomes the login name.
 */
public class ReplaceUserNewPhoneActivity extends AppBaseActivity {
    private EditText phoneEdit;
    private CountdownInputBoxView verifyCodeInput;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replace_user_new_phone);
        navigationBar.setTitle(R.string.replacephonenumber);
        phoneEdit = (EditText) findViewById(R.id.id_input_phone_number_editText);
        verifyCodeInput = (CountdownInputBoxView) findViewById(R.id.activity_settings_real_name_getverifycode);
        verifyCodeInput.setHint(R.string.please_get_sms_code);
        verifyCodeInput.countdownButton.setOnClickListener(this);
        findViewById(R.id.id_common_guide_button).setOnClickListener(this);
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        // The number is read and checked on every click, so an invalid number blocks both
        // requesting and verifying the code.
        final String phone = phoneEdit.getText().toString().trim();
        if (!PhoneNumberUtil.isMobileNumber(phone)) {
            ToastUtil.showToast(this, R.string.plat_input_mobile_number_error_pompt);
            return;
        }
        if (v == verifyCodeInput.countdownButton) {
            // getSmsCode and verifySmsCode receive the same "0" and "228203" arguments.
            CommonRequestFactory.getSmsCode(phone, "0", "228203").execute(new BusinessResponseHandler(this, true) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // substring(7) of an 11-digit number such as 13812345678 gives "5678", its
                    // last four digits, for the hint.
                    verifyCodeInput.setHint(getString(R.string.phone_no_get_sms_code, phone.substring(7)));
                    // The countdown starts only after the server accepted the code request.
                    verifyCodeInput.startCountDown();
                }
            });
        } else if (v.getId() == R.id.id_common_guide_button) {
            String code = verifyCodeInput.getInputText();
            // An empty code is rejected before any verification request is sent.
            if (StringUtil.isEmpty(code)) {
                ToastUtil.showToast(this, R.string.please_input_sms_code);
                return;
            }
            CommonRequestFactory.verifySmsCode(phone, code, "0", "228203").execute(new BusinessResponseHandler(this, true) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    updateMobile(phone);
                }
            });
        }
    }

    final void updateMobile(final String phone) {
        ReplaceUserPhoneRequest.createUpdateUserMobileRequest(phone).execute(new BusinessResponseHandler(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The session user is changed in place and saved, so both the mobile number and
                // the stored login name become the new number.
                User user = ApplicationEx.getInstance().session.currentUser;
                user.mobileNumber = phone;
                user.loginName = phone;
                UserDao.getInstance().saveUser(user);
                ToastUtil.showToast(ReplaceUserNewPhoneActivity.this, R.string.set_ok);
                finish();
            }
        });
    }
}
