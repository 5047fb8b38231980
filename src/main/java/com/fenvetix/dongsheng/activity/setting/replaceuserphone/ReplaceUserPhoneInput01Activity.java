/*
 * Screen that verifies the account's current phone number by SMS before that number can be
 * changed. initData wires the countdown button to send a code and the next button to verify it,
 * and both go through static helpers that run requests with the numbered handler classes. After
 * verification, a real-name check decides between opening the ID-card screen and a detour through
 * the real-name page, whose result returns here.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.ui.component.CountdownInputBoxView;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

/**
 * 更换手机号码页面 <br> 验证账户原手机号码Activity
 */
public class ReplaceUserPhoneInput01Activity extends AppBaseActivity {
    /**
     * Starts disabled; the send-code failure handler and resetCountdown turn it off again.
     */
    Button nextButton;
    CountdownInputBoxView verifyCodeInput;
    /**
     * Request code for the real-name page; onActivityResult ignores results that carry any other
     * value.
     */
    final int requestCode = 101;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replace_user_phone_input01);
        navigationBar.setTitle(R.string.replacephonenumber);
        // The listener field is set when the instance is constructed, before initData runs, so it
        // is not null here.
        navigationBar.onNavBarClickListener = navBarClickListener;
        verifyCodeInput = (CountdownInputBoxView) findViewById(R.id.activity_settings_real_name_getverifycode);
        verifyCodeInput.setHint(R.string.please_get_sms_code);
        verifyCodeInput.countdownButton.setOnClickListener(new ReplaceUserPhoneInput01Activity$2(this));

        nextButton = (Button) findViewById(R.id.id_common_guide_button);
        nextButton.setText(R.string.com_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new ReplaceUserPhoneInput01Activity$3(this));
    }

    /**
     * 获取短信验证码
     */
    static void requestSmsCode(ReplaceUserPhoneInput01Activity activity, String phone) {
        // Sends the code to the given phone, and the handler shows a loading message while the
        // request runs.
        CommonRequestFactory.getSmsCode(phone, "0", "228203")
                .execute(new ReplaceUserPhoneInput01Activity$4(activity, activity, "操作中", phone));
    }

    /**
     * 校验短信验证码
     */
    static void submitSmsCode(ReplaceUserPhoneInput01Activity activity, String inputCode) {
        // Verifies against the session's mobile number, not a passed-in value, so it matches the
        // number used when the code was requested.
        CommonRequestFactory.verifySmsCode(ApplicationEx.getInstance().session.currentUser.mobileNumber, inputCode, "0", "228203")
                .execute(new ReplaceUserPhoneInput01Activity$5(activity, activity));
    }

    /***********************************************************************************************
     * NavBar按钮监听
     */
    private NavigationBar$OnNavBarClickListener navBarClickListener = new ReplaceUserPhoneInput01Activity$1(this);

    final void resetCountdown() {   // 提供更新控件的方法
        // Returns early when called before initData has found the views.
        if (verifyCodeInput == null || nextButton == null)
            return;
        verifyCodeInput.stopCountDown();
        verifyCodeInput.reset();
        nextButton.setEnabled(false);
    }

    @Override
    protected final void onAppResume() {
        super.onAppResume();
        // Runs on every resume, so coming back to this screen clears any code and countdown left
        // over from before.
        resetCountdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the real-name screen's result (request 101) counts here: RESULT_OK moves on to
        // entering the new phone; any other result, such as backing out, closes this screen.
        if (requestCode != this.requestCode) {
            return;
        }
        if (resultCode == RESULT_OK) {
            resetCountdown();
            Intent intent = new Intent(this, ReplaceUserNewPhoneActivity.class);
            startActivity(intent);
        } else {
            finish();
        }

    }
}
