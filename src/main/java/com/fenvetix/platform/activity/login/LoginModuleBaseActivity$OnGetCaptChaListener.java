/*
 * The callback takes no arguments, so the listener itself has to know where the new picture goes.
 */
package com.fenvetix.platform.activity.login;

/**
 * Told when the captcha image is tapped, to load a new one.
 */
public interface LoginModuleBaseActivity$OnGetCaptChaListener {
    void onGetCaptcha();
}
