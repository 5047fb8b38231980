/*
 * The page argument says which step's next button was pressed, so one listener can serve every
 * step.
 */
package com.fenvetix.platform.activity.login;

/**
 * The flow behind a login module screen: the next button on a page, and a new SMS code.
 */
public interface LoginModuleBaseActivity$OnListener {
    void onNextStep(LoginModuleBaseActivity$Page page);

    void onRequestSmsCode();
}
