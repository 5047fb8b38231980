/*
 * Runs the SMS-based device authorization screen for the phone number passed in the "mobile"
 * intent extra. On the SMS-code step, Next sends a code check, and only when it succeeds does a
 * second request authorize this device with its id, the same typed code and device info. Success
 * of that request marks the session's current user as device-authorized, saves the user, returns
 * RESULT_OK and closes the screen. Requesting a code restarts the input's countdown once the send
 * succeeds, and onDestroy stops it.
 */
package com.fenvetix.platform.activity.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;

import org.json.JSONObject;

/**
 * 登录设备认证.
 */
public class DeviceAuthActivity extends LoginModuleBaseActivity implements
        LoginModuleBaseActivity$OnListener {

    /**
     * Phone number read once in initData and used for every SMS request; it is forced to an empty
     * string when it is too short to show.
     */
    private String mobile;

    /**
     * Overrides the base hook to answer false for this screen.
     */
    @Override
    protected final boolean shouldAutoLogout() {
        return false;
    }

    @Override
    protected final void onPageAction(LoginModuleBaseActivity$Page page, LoginModuleBaseActivity$Action action) {
        // Only a Next action on the SMS-code page starts the countdown; other pages and actions
        // are ignored here.
        if (page == LoginModuleBaseActivity$Page.StepInputSmsCode && action == LoginModuleBaseActivity$Action.Next) {
            smsCodeInput.startCountDown();
        }
    }

    @Override
    protected final LoginModuleBaseActivity$Type getType() {
        return LoginModuleBaseActivity$Type.DeviceAuth;
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Registers this activity, which implements onNextStep and onRequestSmsCode, as the base
        // class's listener.
        listener = this;
        mobile = getIntent().getStringExtra("mobile");
        String lastFour;
        // For "13800001234", lastFour is "1234" and is formatted into the SMS prompt; otherwise no
        // prompt is filled.
        if (StringUtil.isNotEmpty(mobile) && mobile.length() >= 4) {
            lastFour = mobile.substring(mobile.length() - 4);
            fillSmsCode(String.format(
                    getString(R.string.plat_phone_no_get_sms_code), lastFour));
        }else{
            // Normalizing to "" means later requests send an empty number rather than the
            // unchecked extra.
            mobile = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here keeps the input's timer from running after the screen is
        // destroyed.
        smsCodeInput.stopCountDown();
    }

    @Override
    public final void onNextStep(LoginModuleBaseActivity$Page page) {
        // Requests go out only from the SMS-code page, and only after the local code check passes.
        if (page == LoginModuleBaseActivity$Page.StepInputSmsCode && validateSmsCode()) {
            CommonRequestFactory.verifySmsCode(mobile, smsCodeInput.getInputText(), "0",
                    "228102").execute(new VerifySmsCodeBusiness(this));
        }
    }

    private class VerifySmsCodeBusiness extends
            BusinessResponseHandler {

        VerifySmsCodeBusiness(FragmentActivity context) {
            super(context, true);
        }

        @Override
        public final void onSuccess(JSONObject json) {
            super.onSuccess(json);
            // The device request runs only inside the code check's success path and reads the code
            // text again from the input at that moment.
            LoginRequestFactory.deviceAuthRequest(
                    DeviceUtil.getDeviceId(DeviceAuthActivity.this), smsCodeInput.getInputText(),
                    DeviceUtil.getDeviceInfo())
                    .execute(new DeviceAuthBusiness(DeviceAuthActivity.this));
        }
    }

    private class DeviceAuthBusiness extends
            BusinessResponseHandler {

        DeviceAuthBusiness(FragmentActivity context) {
            super(context, true);
        }


        @Override
        public final void onSuccess(JSONObject json) {
            super.onSuccess(json);
            // The session's user object is changed in place and then persisted, so the flag is set
            // both in memory and in storage.
            User user = ApplicationEx.getInstance().session.currentUser;
            user.deviceAuthorized = true;
            UserDao.getInstance().saveUser(user);
            // RESULT_OK tells the launching screen that authorization finished before this
            // activity closes.
            DeviceAuthActivity.this.setResult(FragmentActivity.RESULT_OK);
            DeviceAuthActivity.this.finish();
        }
    }

    @Override
    public final void onRequestSmsCode() {
        // The handler is built with a sending-message string, and the countdown restarts only when
        // the send succeeds.
        CommonRequestFactory.getSmsCode(mobile, "0", "228102")
                .execute(new BusinessResponseHandler(this, getString(R.string.plat_send_message_verifycode)) {
                    @Override
                    public final void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        smsCodeInput.startCountDown();
                    }
                });
    }
}
