/*
 * The codes are fixed here, 1 to 4 in step order, rather than taken from ordinal(), so reordering
 * the constants does not change them.
 */
package com.fenvetix.platform.activity.login;

/**
 * The steps of the login module screens; code is what navigateForward and navigateBack switch on.
 */
public enum LoginModuleBaseActivity$Page {
    StepInputMobile(1), StepInputSmsCode(2), StepSetPwd(3), StepVerifyIDCard(4);

    public final int code;

    LoginModuleBaseActivity$Page(int code) {
        this.code = code;
    }
}
