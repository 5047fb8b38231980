/*
 * Runs a multi-step phone flow shared by the registration, password-recovery and
 * device-authorisation types. One layout holds a mobile-number panel, an SMS-code box, a
 * new-password panel and an ID-card field, and each show method makes one panel visible and hides
 * the others. Subclasses choose the flow through getType, react to every page change in
 * onPageAction, and receive button events through the two listener fields. currentPage records the
 * step on screen: back moves one step back through navigateBack, and subclasses advance with
 * navigateForward. The validate methods show a toast for the first problem found and return
 * whether that step's input is acceptable.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvetix.library.util.CardNumberUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R$color;
import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.common.NextStepTextWatcherControl;
import com.fenvetix.ui.component.CountdownInputBoxView;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

import java.text.ParseException;
import java.util.HashMap;

public abstract class LoginModuleBaseActivity extends BaseActivity {

    private ResetPasswordView resetPasswordView;
    private EditText idCardEdit;
    private Button nextButton;
    private int spacing;
    /**
     * Set by subclasses; while it is null, clicks on the captcha image are ignored.
     */
    LoginModuleBaseActivity$OnGetCaptChaListener captchaListener;
    /**
     * Set by subclasses; while it is null, clicks on the agreement text, the next button and the
     * SMS countdown are ignored.
     */
    LoginModuleBaseActivity$OnListener listener;
    InputMobileNumView mobileInput;
    CountdownInputBoxView smsCodeInput;
    /**
     * Step currently on screen; handleBack and the next button act on it, so every page change
     * also updates it.
     */
    private LoginModuleBaseActivity$Page currentPage = LoginModuleBaseActivity$Page.StepInputMobile;

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initData(Bundle bundle) {
        this.setContentView(R$layout.plat_activity_register_main);
        this.spacing = Dimension.dipToPx(10.0f, this);
        this.mobileInput = (InputMobileNumView) findViewById(R$id.id_inputMobileView);
        this.smsCodeInput = (CountdownInputBoxView) this.findViewById(R$id.plat_activity_input_verifycode_linear);
        this.resetPasswordView = (ResetPasswordView) this.findViewById(R$id.plat_activity_reset_new_password_linear);
        this.idCardEdit = (EditText) this.findViewById(R$id.id_input_ID_card_edit);
        // Limits ID-card input to 18 characters.
        this.idCardEdit.setFilters(RuleUtil.getLengthFilters(18));
        this.nextButton = (Button) this.findViewById(R$id.id_common_guide_button);
        if (this.getType() == LoginModuleBaseActivity$Type.Register) {
            navigationBar.setTitle(R$string.plat_register);
            String prompt = getString(R$string.plat_service_agreement_prompt);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R$color.blue_006BB1));
            SpannableString spannableString = new SpannableString(prompt);
            // Colours the prompt from index 2 to its end, so the first two characters keep the
            // default colour.
            spannableString.setSpan(colorSpan, 2, prompt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.mobileInput.agreementText.setText(spannableString);
            this.mobileInput.agreementText.setOnClickListener(this);
            // Registration hides the image captcha, which validateMobileStep checks only for
            // password recovery.
            this.mobileInput.captchaLayout.setVisibility(View.GONE);
            this.mobileInput.captchaDivider.setVisibility(View.GONE);
            this.resetPasswordView.setPasswordHint(R$string.plat_please_input_login_password);
            this.resetPasswordView.setConfirmPasswordHint(R$string.plat_please_again_input_login_password);
        } else if (this.getType() == LoginModuleBaseActivity$Type.ForgetPassword) {
            navigationBar.setTitle(R$string.plat_forget_password);
            this.mobileInput.agreementText.setVisibility(View.GONE);
            this.resetPasswordView.setPasswordHint(R$string.plat_please_input_new_login_password);
            this.resetPasswordView.setConfirmPasswordHint(R$string.plat_please_again_input_login_password);
        }
        // Three NextStepTextWatcherControl instances share the next button, and each is given a
        // map from input field to length: the mobile field with 13 (plus the captcha with 4 for
        // recovery), the SMS box with 6, and both password fields with 6. The instances are not
        // kept in fields.
        HashMap mobileFields = new HashMap();
        mobileFields.put(this.mobileInput.mobileEdit, 13);
        if (this.getType() == LoginModuleBaseActivity$Type.ForgetPassword) {
            mobileFields.put(this.mobileInput.captchaEdit, 4);
        }
        new NextStepTextWatcherControl(mobileFields, this.nextButton);
        HashMap smsCodeFields = new HashMap();
        smsCodeFields.put(this.smsCodeInput.inputEdit, 6);
        new NextStepTextWatcherControl(smsCodeFields, this.nextButton);
        HashMap passwordFields = new HashMap();
        passwordFields.put(this.resetPasswordView.passwordEdit, 6);
        passwordFields.put(this.resetPasswordView.confirmPasswordEdit, 6);
        new NextStepTextWatcherControl(passwordFields, this.nextButton);
        this.mobileInput.captchaImage.setOnClickListener(this);
        this.smsCodeInput.setOnButtonClickListener(this);
        this.nextButton.setOnClickListener(this);
        // Device authorisation skips the mobile step and opens on the SMS step; the return keeps
        // the mobile step from being shown afterwards.
        if (this.getType() == LoginModuleBaseActivity$Type.DeviceAuth) {
            this.showSmsStep();
            // The opening step is announced with Action.Next, the same action used when moving
            // forward into a step.
            this.onPageAction(LoginModuleBaseActivity$Page.StepInputSmsCode, LoginModuleBaseActivity$Action.Next);
            this.currentPage = LoginModuleBaseActivity$Page.StepInputSmsCode;
            return;
        }
        this.showMobileStep();
        this.onPageAction(LoginModuleBaseActivity$Page.StepInputMobile, LoginModuleBaseActivity$Action.Next);
        this.currentPage = LoginModuleBaseActivity$Page.StepInputMobile;
    }

    @Override
    public void onBackPressed() {
        this.handleBack();
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem barItem) {
        if (barItem == NavigationBar$NavigationBarItem.back) {
            this.handleBack();
        }
    }

    private void handleBack() {
        // Device authorisation leaves the screen on back from any page, since it never shows the
        // earlier mobile step.
        if (getType() == LoginModuleBaseActivity$Type.DeviceAuth) {
            finish();
        } else if (this.currentPage == LoginModuleBaseActivity$Page.StepInputMobile) {
            navigateBack(LoginModuleBaseActivity$Page.StepInputMobile);
        } else if (this.currentPage == LoginModuleBaseActivity$Page.StepInputSmsCode) {
            this.navigateBack(LoginModuleBaseActivity$Page.StepInputSmsCode);
        } else if (this.currentPage == LoginModuleBaseActivity$Page.StepSetPwd) {
            this.navigateBack(LoginModuleBaseActivity$Page.StepSetPwd);
        } else if (this.currentPage == LoginModuleBaseActivity$Page.StepVerifyIDCard) {
            this.navigateBack(LoginModuleBaseActivity$Page.StepVerifyIDCard);
        }
    }

    @Override
    protected final void onViewClick(View view) {
        super.onViewClick(view);
        if (this.listener != null) {
            // The agreement text opens the service protocol screen with SERVICE_PROTOCAL under the
            // key protocalKey.
            if (this.mobileInput.agreementText == view) {
                Intent intent = new Intent(this, ProtocalActivity.class);
                intent.putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
                this.startActivity(intent);
            } else if(this.nextButton ==view) {
                // Passes the page on screen so the listener can tell which step's input to act on.
                listener.onNextStep(this.currentPage);
            }else if(this.smsCodeInput.countdownButton == view && this.currentPage == LoginModuleBaseActivity$Page.StepInputSmsCode) {
                this.listener.onRequestSmsCode();
            }
        }
        if(this.captchaListener != null && this.mobileInput.captchaImage == view)
            this.captchaListener.onGetCaptcha();
    }

    protected abstract LoginModuleBaseActivity$Type getType();

    private void navigateBack(LoginModuleBaseActivity$Page page) {
       // Dispatches on the page's numeric code: 1 closes the screen, 2 returns to the mobile step,
       // and 3 and 4 return to the SMS step; codes 2 and 4 also re-enable the next button.
       switch(page.code) {
           case 1:
               this.finish();
               break;
           case 2:
               this.nextButton.setEnabled(true);
               this.showMobileStep();
               this.onPageAction(LoginModuleBaseActivity$Page.StepInputMobile, LoginModuleBaseActivity$Action.Previous);
               this.currentPage = LoginModuleBaseActivity$Page.StepInputMobile;
               break;
           case 3:
               this.showSmsStep();
               this.onPageAction(LoginModuleBaseActivity$Page.StepInputSmsCode, LoginModuleBaseActivity$Action.Previous);
               this.currentPage = LoginModuleBaseActivity$Page.StepInputSmsCode;
               break;
           case 4:
               this.nextButton.setEnabled(true);
               this.showSmsStep();
               this.onPageAction(LoginModuleBaseActivity$Page.StepInputSmsCode, LoginModuleBaseActivity$Action.Previous);
               this.currentPage = LoginModuleBaseActivity$Page.StepInputSmsCode;

           default:
       }
    }

    protected abstract void onPageAction(LoginModuleBaseActivity$Page page, LoginModuleBaseActivity$Action action);

    protected final void navigateForward(LoginModuleBaseActivity$Page page) {
        // Dispatches on the page's numeric code: 1 opens the SMS step with a cleared code box, 2
        // and 4 open the password step with cleared passwords (2 also clears the SMS box), and 3
        // ends the flow.
        switch (page.code) {
            case 1: {
                this.showSmsStep();
                this.smsCodeInput.reset();
                this.onPageAction(LoginModuleBaseActivity$Page.StepInputSmsCode, LoginModuleBaseActivity$Action.Next);
                this.currentPage = LoginModuleBaseActivity$Page.StepInputSmsCode;
                break;
            }
            case 2: {
                this.showPasswordStep();
                this.smsCodeInput.reset();
                this.resetPasswordView.clear();
                this.onPageAction(LoginModuleBaseActivity$Page.StepSetPwd, LoginModuleBaseActivity$Action.Next);
                this.currentPage = LoginModuleBaseActivity$Page.StepSetPwd;
                break;
            }
            case 3: {
                Intent intent = new Intent();
                // Returns the space-free mobile number as loginName with RESULT_OK to the caller.
                intent.putExtra("loginName", this.getMobileNumber());
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            }
            case 4: {
                this.showPasswordStep();
                this.resetPasswordView.clear();
                this.onPageAction(LoginModuleBaseActivity$Page.StepSetPwd, LoginModuleBaseActivity$Action.Next);
                this.currentPage = LoginModuleBaseActivity$Page.StepSetPwd;
            }
        }
    }

    /**
     * Also logs a statistics event for registration or recovery; for device authorisation neither
     * the title nor the button text is changed here.
     */
    private void showMobileStep() {
        this.mobileInput.setVisibility(View.VISIBLE);
        this.idCardEdit.setVisibility(View.GONE);
        this.smsCodeInput.setVisibility(View.GONE);
        this.resetPasswordView.setVisibility(View.GONE);
        if (this.getType() == LoginModuleBaseActivity$Type.Register) {
            this.navigationBar.setTitle(this.getString(R$string.plat_register));
            this.nextButton.setText(R$string.plat_get_sms_code);
            StatisticManager.init(this);
            StatisticManager.onEvent(StatisticManager.EVENT_TYPE, "Login-1", "", "");
        } else if (this.getType() == LoginModuleBaseActivity$Type.ForgetPassword) {
            this.navigationBar.setTitle(this.getString(R$string.plat_find_password));
            this.nextButton.setText(R$string.com_next);
            StatisticManager.init(this);
            StatisticManager.onEvent(StatisticManager.EVENT_TYPE, "Login-5", "", "");
        }
    }

    private void showSmsStep() {
        this.smsCodeInput.setVisibility(View.VISIBLE);
        this.idCardEdit.setVisibility(View.GONE);
        this.mobileInput.setVisibility(View.GONE);
        this.resetPasswordView.setVisibility(View.GONE);
        // Uses the same title and button text for every flow type.
        this.navigationBar.setTitle(this.getString(R$string.plat_input_verifycode));
        this.nextButton.setText(R$string.com_next);
    }

    private void showPasswordStep() {
        this.resetPasswordView.setVisibility(View.VISIBLE);
        this.idCardEdit.setVisibility(View.GONE);
        this.mobileInput.setVisibility(View.GONE);
        this.smsCodeInput.setVisibility(View.GONE);
        if (this.getType() == LoginModuleBaseActivity$Type.Register) {
            this.navigationBar.setTitle(this.getString(R$string.plat_set_login_fenvetix_password));
            StatisticManager.init(this);
            StatisticManager.onEvent(StatisticManager.EVENT_TYPE, "Login-2", "", "");
        } else if (this.getType() == LoginModuleBaseActivity$Type.ForgetPassword) {
            this.navigationBar.setTitle(this.getString(R$string.plat_reset_login_password));
            StatisticManager.init(this);
            StatisticManager.onEvent(StatisticManager.EVENT_TYPE, "Login-7", "", "");
        }
        // The button shows the completion label on the password step for every flow type.
        this.nextButton.setText(R$string.com_complete);
    }

    protected final String getMobileNumber() {
        // Trims the text and then strips spaces, so a number typed with spaces is returned as
        // plain digits.
        return StringUtil.removeSpaces((this.mobileInput.mobileEdit.getText()).toString().trim());
    }

    protected final String getVerifyCode() {
        // Reads the image-captcha field on the mobile panel, not the SMS box.
        return (this.mobileInput.captchaEdit.getText()).toString().trim();
    }

    protected final void fillSmsCode(String verifyCode) {
        // Puts the given code into the box's hint; the typed text that validateSmsCode reads is
        // left unchanged.
        this.smsCodeInput.setHint(verifyCode);
    }

    protected final String getNewPassword() {
        return (this.resetPasswordView.passwordEdit.getText()).toString().trim();
    }

    protected final String getConfirmPassword() {
        return (this.resetPasswordView.confirmPasswordEdit.getText()).toString().trim();
    }

    protected final String getIdCardNumber() {
        return this.idCardEdit.getText().toString().trim();
    }

    /**
     * Checks in order and stops at the first failure: an empty number, then a number
     * PhoneNumberUtil rejects, then, for recovery only, an empty captcha or one whose length is
     * not exactly 4; for example, the captcha "12345" fails the length check.
     */
    protected final boolean validateMobileStep() {
        boolean valid = false;
        String mobileNum = this.getMobileNumber();
        String verifyCode = this.getVerifyCode();
        if (StringUtil.isEmpty(mobileNum))
            ToastUtil.showToast(this, R$string.plat_input_mobile_number);
        else if (!PhoneNumberUtil.isMobileNumber(mobileNum))
            ToastUtil.showToast(this, R$string.plat_input_mobile_number_error_pompt);
        else if (this.getType() == LoginModuleBaseActivity$Type.ForgetPassword && StringUtil.isEmpty(verifyCode))
            ToastUtil.showToast(this, R$string.ui_input_your_verifycode);
        else if (this.getType() == LoginModuleBaseActivity$Type.ForgetPassword && verifyCode.length() != 4)
            ToastUtil.showToast(this, R$string.plat_input_your_verifycode_error);
        else
            valid = true;
        return valid;
    }

    protected final boolean validateSmsCode() {
        boolean valid = false;
        String smsCode = this.smsCodeInput.getInputText();
        // Requires exactly 6 characters: "12345" gets the error prompt and "123456" passes.
        if (StringUtil.isEmpty(smsCode))
            ToastUtil.showToast(this, R$string.plat_input_SMS_verifyCode);
        else if (smsCode.length() != 6)
            ToastUtil.showToast(this, R$string.plat_input_SMS_verifyCode_error_prompt);
        else
            valid = true;
        return valid;
    }

    protected final boolean validatePasswordStep() {
        int passwordLength;
        boolean valid = false;
        String newPwd = this.getNewPassword();
        String confirmPwd = this.getConfirmPassword();
        if (StringUtil.isEmpty(newPwd))
            ToastUtil.showToast(this, R$string.plat_plese_input_your_password);
        else if ((passwordLength = newPwd.length()) < 6 || passwordLength > 20)
            ToastUtil.showToast(this, R$string.plat_plese_input_your_password_error);
        else if (StringUtil.isEmpty(confirmPwd))
            ToastUtil.showToast(this, R$string.plat_please_confim_login_password);
        else if (!newPwd.equals(confirmPwd))
            ToastUtil.showToast(this, R$string.plat_password_not_same);
        else
            valid = true;
        return valid;
    }

    protected final boolean validateIdCard() {
        boolean valid = false;
        String idCard = this.getIdCardNumber();
        if (StringUtil.isEmpty(idCard))
            ToastUtil.showToast(this, R$string.plat_input_ID_Card);
        else {
            // A ParseException from the ID check is logged and handled like an invalid number:
            // both show the same toast and return false.
            try {
                if (!CardNumberUtil.isIdCardNumber(idCard)) {
                    ToastUtil.showToast(this, R$string.plat_input_ID_Card_error);
                    return valid;
                }
            } catch (ParseException e) {
                LogUtil.log(e);
                ToastUtil.showToast(this, R$string.plat_input_ID_Card_error);
                return valid;
            }
            valid = true;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing to the base class's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
