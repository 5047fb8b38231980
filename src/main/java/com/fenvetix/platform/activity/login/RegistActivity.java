/*
 * Drives the three-page registration flow of the shared login module: entering a mobile number,
 * confirming an SMS code, and setting a password. The base activity supplies the page inputs and
 * navigation, and this class answers through onNextStep, onPageAction and onRequestSmsCode. Each
 * step first runs its local validation, then sends its requests in sequence and moves forward only
 * when the last one succeeds. Those sequences are: check the number, then send a code; verify the
 * code; register, then log in and store the user. The SMS code input's countdown is started or
 * reset as the pages change.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.DeviceUtil;
import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.http.BusinessResponseHandler;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;
import com.fenvetix.platform.request.login.RegisterRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;

import org.json.JSONObject;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

public class RegistActivity extends LoginModuleBaseActivity implements LoginModuleBaseActivity$OnListener {

    @Override
    protected final LoginModuleBaseActivity$Type getType() {
        return LoginModuleBaseActivity$Type.Register;
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Stores this activity in the inherited listener field as its
        // LoginModuleBaseActivity$OnListener.
        listener = this;
    }

    /**
     * LoginModuleBaseActivity$OnListener
     */
    @Override
    public final void onNextStep(final LoginModuleBaseActivity$Page page) {
        // On the mobile step the number must be unused before an SMS code is sent, and the page
        // advances only once that code request also succeeds, so a failure in either call keeps
        // the user on this page.
        if (page == LoginModuleBaseActivity$Page.StepInputMobile && validateMobileStep()) {
            RegisterRequestFactory.checkMobile(getMobileNumber()).execute(new BusinessResponseHandler(RegistActivity.this, true) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // The "0" and "228001" arguments are passed unchanged, and onRequestSmsCode
                    // uses the same values when resending.
                    CommonRequestFactory.getSmsCode(getMobileNumber(), "0", "228001").execute(new BusinessResponseHandler(RegistActivity.this, true) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            navigateForward(LoginModuleBaseActivity$Page.StepInputMobile);
                        }
                    });
                }

                // Left empty, so the base handler's onFinish behaviour is skipped for this request.
                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(BaseException e) {
                    // Among trade errors, only C40001 gets a dialog; every other error goes to
                    // super.onFailure.
                    if (e instanceof TradeException) {
                        String errcode = ((TradeException) e).errorCode;
                        // The null check comes first, so a trade error without a code falls
                        // through to the default handling instead of throwing.
                        if (errcode != null && errcode.equals("C40001")) {
                            //手机号已注册
                            DialogController.getInstance().showAlertDialog(RegistActivity.this,
                                    "",
                                    getString(R.string.plat_is_exist_user_prompt),
                                    getString(R.string.plat_change_mobile_to_register),
                                    getString(R.string.plat_to_login),
                                    new AlertDialog$Builder$AlertDialogClickListener() {
                                        @Override
                                        public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum which, AlertDialog dialog) {
                                            DialogController.getInstance().dismiss();
                                            // Only the right button leaves the page: it returns
                                            // the entered number under "loginName" with
                                            // RESULT_CANCELED and finishes. The other button just
                                            // closes the dialog so that a different number can be
                                            // entered.
                                            if (which == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
                                                Intent intent = new Intent();
                                                intent.putExtra("loginName", getMobileNumber());
                                                setResult(RESULT_CANCELED, intent);
                                                finish();
                                            }
                                        }
                                    });
                        } else {
                            super.onFailure(e);
                        }
                    } else {
                        super.onFailure(e);
                    }
                }
            });
        } else if (page == LoginModuleBaseActivity$Page.StepInputSmsCode && validateSmsCode()) {
            // Passes the same "0" and "228001" arguments as the getSmsCode calls.
            CommonRequestFactory.verifySmsCode(getMobileNumber(), smsCodeInput.getInputText(), "0", "228001").execute(new BusinessResponseHandler(RegistActivity.this, true) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    // Navigation happens only after the server accepts the code; a rejected code
                    // goes to onFailure instead.
                    navigateForward(LoginModuleBaseActivity$Page.StepInputSmsCode);

                    StatisticManager.init(context);
                    StatisticManager.onEvent(StatisticManager.registerSmsCodeEvent, "Login-3", "", "");
                }

                @Override
                public void onFailure(BaseException exception) {
                    super.onFailure(exception);
                    // After the default error handling, the code input is reset, as it also is
                    // when leaving this page.
                    smsCodeInput.reset();   //失败
                }
            });
        } else if (page == LoginModuleBaseActivity$Page.StepSetPwd && validatePasswordStep()) {
            // Both password fields are sent encrypted with CommonEncrypt, along with the device id
            // and the strength level that RuleUtil computes from the plain confirmed password. The
            // eight trailing arguments are sent as empty strings.
            RegisterRequestFactory.register(getMobileNumber(),
                    CommonEncrypt.encrypt(getNewPassword()),
                    CommonEncrypt.encrypt(getConfirmPassword()),
                    RuleUtil.checkPassword(getConfirmPassword()).level,
                    DeviceUtil.getDeviceId(RegistActivity.this), "", "", "", "", "", "", "", "").execute(new BusinessResponseHandler(RegistActivity.this, true) {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);

                    //注册成功
                    User user = ApplicationEx.getInstance().session.currentUser;
                    // The session user is read before the follow-up login below, and a null user
                    // records an empty phone number rather than failing.
                    String phoneNum = user != null ? user.mobileNumber : "";
                    StatisticManager.init(context);
                    StatisticManager.onEvent(StatisticManager.registerEvent, "", "", phoneNum);

                    // After registration succeeds, the code logs in with the same mobile number
                    // and the encrypted confirmed password, and only that login's success advances
                    // past the password page.
                    LoginRequestFactory.loginRequest(getMobileNumber(), CommonEncrypt.encrypt(getConfirmPassword()))
                            .execute(new BusinessResponseHandler(RegistActivity.this, true) {
                                // Left empty like the check-mobile handler's onFinish, which skips
                                // the base handler's onFinish for the login request.
                                @Override
                                public void onFinish() {
                                }

                                @Override
                                public void onSuccess(JSONObject response) {
                                    super.onSuccess(response);
                                    // The user is built from the login response and saved through
                                    // SaveUserLoginInfo and UserDao before the final navigation.
                                    User user = new User(response);
                                    SaveUserLoginInfo.save(user);
                                    UserDao.getInstance().saveUser(user);
                                    navigateForward(LoginModuleBaseActivity$Page.StepSetPwd);
                                }
                            });
                }
            });
        }
    }

    @Override
    protected final void onPageAction(LoginModuleBaseActivity$Page page, LoginModuleBaseActivity$Action action) {
        // 输入验证码(step2)
        if (page == LoginModuleBaseActivity$Page.StepInputSmsCode) {
            String mobileNumber = getMobileNumber();
            // The hint shows only the last four characters, so a number shorter than four
            // characters gets no hint; for example "12345678" gives "5678".
            if (StringUtil.isNotEmpty(mobileNumber) && mobileNumber.length() >= 4) {
                String lastFour = mobileNumber.substring(mobileNumber.length() - 4);
                fillSmsCode(String.format(getString(R.string.plat_phone_no_get_sms_code), lastFour));
            }
        }

        // Because && binds tighter than ||, the countdown starts when moving forward into the code
        // page. The input is reset when going back to the mobile page or forward to the password
        // page.
        if (page == LoginModuleBaseActivity$Page.StepInputSmsCode && action == LoginModuleBaseActivity$Action.Next) {
            smsCodeInput.startCountDown();
        } else if (page == LoginModuleBaseActivity$Page.StepInputMobile && action == LoginModuleBaseActivity$Action.Previous
                || page == LoginModuleBaseActivity$Page.StepSetPwd && action == LoginModuleBaseActivity$Action.Next) {
            smsCodeInput.reset(); //重置
        }
    }

    /**
     * On the resend path the countdown restarts only after the server confirms the code was sent;
     * the send-code string is given to the handler for this request.
     */
    @Override
    public final void onRequestSmsCode() {
        CommonRequestFactory.getSmsCode(getMobileNumber(), "0", "228001")
                .execute(new BusinessResponseHandler(RegistActivity.this, getString(R.string.plat_send_message_verifycode)) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        smsCodeInput.startCountDown();
                    }
                });
    }
}
