/*
 * Drives a multi-step password reset for a user who is not logged in, with steps for mobile and
 * captcha, SMS code, ID card and new password. Each step's Next validates locally, sends one
 * request and calls navigateForward with that page only from the success callback. The mobile step
 * also stores the server's AuthFlag and then sends an SMS code. The SMS step reads that flag to
 * decide whether the base onFinish runs. onPageAction handles page-change side effects: it fills
 * the SMS prompt with the last four digits, loads a fresh captcha image, and starts or stops the
 * code countdown.
 */
package com.fenvetix.platform.activity.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.ForgetPasswordRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

/**
 * 忘记密码，重置密码.
 */
public class ForgetPasswordActivity extends LoginModuleBaseActivity
        implements LoginModuleBaseActivity$OnGetCaptChaListener, LoginModuleBaseActivity$OnListener {

    @Override
    protected final void onPageAction(LoginModuleBaseActivity$Page page, LoginModuleBaseActivity$Action action) {
        // The prompt is refilled on every action for the SMS page, for example "1234" from a
        // number ending in 1234; numbers shorter than four characters leave it unchanged.
        if (page == LoginModuleBaseActivity$Page.StepInputSmsCode) {
            String phone = getMobileNumber();
            if(StringUtil.isNotEmpty(phone) && phone.length() >= 4){
                String lastFour = phone.substring(phone.length() - 4);
                fillSmsCode(String.format(
                        getString(R.string.plat_phone_no_get_sms_code), lastFour));
            }
        }
        // A Next action on the mobile page fetches a new captcha image.
        if (page == LoginModuleBaseActivity$Page.StepInputMobile && action == LoginModuleBaseActivity$Action.Next) {
            loadCaptcha();
        } else if (page == LoginModuleBaseActivity$Page.StepInputSmsCode && action == LoginModuleBaseActivity$Action.Next) {
            smsCodeInput.startCountDown();
        } else if ((page == LoginModuleBaseActivity$Page.StepInputMobile && action == LoginModuleBaseActivity$Action.Previous)
                || (page == LoginModuleBaseActivity$Page.StepSetPwd && action == LoginModuleBaseActivity$Action.Next)) {
            // Going back from the mobile page or forward from the set-password page stops the
            // countdown started for the SMS page.
            smsCodeInput.stopCountDown();
        }
    }

    /**
     * The AuthFlag of the mobile check; nobody is logged in during this flow.
     */
    private boolean authFlag;

    @Override
    protected final LoginModuleBaseActivity$Type getType() {
        return LoginModuleBaseActivity$Type.ForgetPassword;
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both the step listener and the captcha listener point at this activity.
        listener = this;
        captchaListener = this;
    }

    @Override
    public final void onNextStep(LoginModuleBaseActivity$Page page) {
        // The mobile check sends the number together with the captcha text the user typed.
        if (page == LoginModuleBaseActivity$Page.StepInputMobile && validateMobileStep()) {
            ForgetPasswordRequestFactory.verifyMobile(getMobileNumber(), getVerifyCode(), "0",
                    "228201").execute(new BusinessResponseHandler(this, true) {
                @Override
                public final void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    // "AuthFlag":"1" gives true; a missing key defaults to "0", and that or any
                    // other value gives false.
                    authFlag = json.optString("AuthFlag", "0")
                            .equals("1");
                    // The SMS code is requested only after the mobile check succeeds, and the page
                    // advances only after the code is sent.
                    CommonRequestFactory.getSmsCodeNoLogin(getMobileNumber(),
                            "0", "228201").execute(new BusinessResponseHandler(
                            ForgetPasswordActivity.this, true) {
                        @Override
                        public final void onSuccess(JSONObject json) {
                            super.onSuccess(json);
                            navigateForward(LoginModuleBaseActivity$Page.StepInputMobile);
                        }
                    });
                }

                @Override
                public final void onFailure(BaseException exception) {
                    super.onFailure(exception);
                    // A failed mobile check reloads the captcha so a new image is shown for the
                    // retry.
                    loadCaptcha();
                }
            });
        } else if (page == LoginModuleBaseActivity$Page.StepInputSmsCode && validateSmsCode()) {
            // Checks the code typed in the SMS input against the same number used at the mobile
            // step.
            CommonRequestFactory.verifySmsCodeNoLogin(getMobileNumber(),
                    smsCodeInput.getInputText(), "0", "228201").execute(
                    new BusinessResponseHandler(this, true) {

                        @Override
                        public final void onSuccess(JSONObject json) {
                            super.onSuccess(json);
                            // The page advances before the statistics event is sent; init is
                            // called first so the manager has the context before onEvent.
                            navigateForward(LoginModuleBaseActivity$Page.StepInputSmsCode);
                            StatisticManager.init(ForgetPasswordActivity.this.context);
                            StatisticManager.onEvent(
                                    StatisticManager.EVENT_LOGIN, "Login-6", "", "");
                        }

                        @Override
                        public final void onFailure(BaseException exception) {
                            super.onFailure(exception);
                            // A rejected code stops the countdown.
                            smsCodeInput.stopCountDown();
                        }

                        // The base onFinish runs only when the mobile check set authFlag. Otherwise
                        // it is skipped for this request.
                        @Override
                        public final void onFinish() {
                            if (authFlag) {
                                super.onFinish();
                            }
                        }
                    });
        } else if (page == LoginModuleBaseActivity$Page.StepVerifyIDCard && validateIdCard()) {
            // The ID card number is verified together with the mobile number from the first step.
            ForgetPasswordRequestFactory.verifyIdCard(getMobileNumber(),
                    getIdCardNumber()).execute(
                    new BusinessResponseHandler(this, true) {
                        @Override
                        public final void onSuccess(JSONObject json) {
                            super.onSuccess(json);
                            navigateForward(LoginModuleBaseActivity$Page.StepVerifyIDCard);
                        }
                    });
        } else if (page == LoginModuleBaseActivity$Page.StepSetPwd && validatePasswordStep()) {
            // The new password and its confirmation are each encrypted separately before they are
            // sent.
            ForgetPasswordRequestFactory.resetPassword(
                    getMobileNumber(),
                    CommonEncrypt.encrypt(getNewPassword()),
                    CommonEncrypt.encrypt(getConfirmPassword())).execute(
                    new BusinessResponseHandler(this, true) {

                        // An empty onFinish means the base end handling never runs for the reset
                        // request.
                        @Override
                        public final void onFinish() {
                        }

                        @Override
                        public final void onSuccess(JSONObject json) {
                            super.onSuccess(json);
                            // Shows a success message with an empty title; the page does not
                            // advance until a dialog button is pressed.
                            DialogController.getInstance().showMessageDialog(ForgetPasswordActivity.this,
                                    "",
                                    ForgetPasswordActivity.this.getString(R.string.plat_reset_pwd_success_prompt),
                                    new AlertDialog$Builder$AlertDialogClickListener() {
                                        @Override
                                        public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType,
                                                      AlertDialog dialog) {
                                            // Any button dismisses the dialog, but only the middle
                                            // button moves past the set-password page.
                                            DialogController.getInstance().dismiss();
                                            if (buttonType == AlertDialog$Builder$ButtonTypeEnum.MIDDLE_BUTTON) {
                                                navigateForward(LoginModuleBaseActivity$Page.StepSetPwd);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Reached through the captcha listener interface that initData registers.
     */
    @Override
    public final void onGetCaptcha() {
        // Loads a new captcha image.
        loadCaptcha();
    }

    @Override
    public final void onRequestSmsCode() {
        // Same send-and-countdown pattern as the mobile step, using the no-login SMS request and a
        // sending-message string.
        CommonRequestFactory.getSmsCodeNoLogin(getMobileNumber(), "0", "228201")
                .execute(new BusinessResponseHandler(this, getString(R.string.plat_send_message_verifycode)) {
                    @Override
                    public final void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        smsCodeInput.startCountDown();
                    }
                });
    }

    /**
     * Fetches a captcha image and sets it as the background of the mobile input's captcha view.
     * The empty onFinish and onFailure mean nothing else happens when the request ends or fails.
     */
    final void loadCaptcha() {
        // Built with the no-argument handler, and its result arrives as raw image bytes instead of
        // JSON.
        ForgetPasswordRequestFactory.getCaptcha().execute(
                new BusinessResponseHandler() {
                    @Override
                    public final void onFinish() {
                    }

                    @Override
                    public final void onSuccess(byte[] imgBuffer) {
                        // The whole response buffer, from offset 0 to its full length, is decoded
                        // as one image.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                imgBuffer, 0, imgBuffer.length);
                        mobileInput.captchaImage
                                .setBackgroundDrawable(new BitmapDrawable(
                                        bitmap));
                    }

                    @Override
                    public final void onFailure(BaseException exception) {
                    }
                });
    }
}
