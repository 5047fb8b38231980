/*
 * Handles changes to the login state. isLoginInvalid recognises the server's invalid-session
 * return code, and handleLoginInvalid clears the session and opens the login screen. logout also
 * marks every stored user as not logged in and sets the "login_out" preference before opening that
 * screen. All paths reach the login screen through startLogin with LOGIN_REQUEST_CODE, so the
 * result returns to the activity that called.
 */
package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.activity.login.LoginActivity;
import com.fenvetix.platform.dao.UserDao;

/**
 * Login state changes: the server's "login no longer valid" answer, opening the login screen, logging out.
 */
public class LoginUtil {
    /** _ReturnCode of a request whose login session the server no longer knows. */
    public static final String LOGIN_INVALID_CODE = "TS0002";
    /** Request code of the login screen opened here (BaseActivity opens it again until it succeeds). */
    public static final int LOGIN_REQUEST_CODE = 34;

    /**
     * The constant is the receiver of equals, so a null code gives false instead of throwing.
     */
    public static boolean isLoginInvalid(String code) {
        return LOGIN_INVALID_CODE.equals(code);
    }

    /**
     * For a code that isLoginInvalid: ends the local login, shows the server's message and opens the login
     * screen; false without a screen.
     */
    public static boolean handleLoginInvalid(String code, String message, FragmentActivity activity) {
        // A missing or finishing activity can neither show a toast nor start the login screen, so
        // the session is left untouched and false tells the caller that nothing was done.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ApplicationEx.getInstance().session.clearLoginState();
        ToastUtil.showToast(activity, message);
        startLogin(activity);
        return true;
    }

    public static void startLogin(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST_CODE);
    }

    /** Logs out: no saved login, an empty session, the manual-logout mark; then the login screen. */
    public static void logout(Activity activity) {
        // Clears isLogin on every row, so getLoginUser returns null afterwards while the rows
        // remain for getLastUser.
        UserDao.getInstance().database.execSQL("UPDATE t_user SET isLogin = '0'");
        ApplicationEx.getInstance().session.clear();
        // Persists that the user logged out by hand; this is separate from the in-memory session
        // cleared above.
        LklPreferences.getInstance().putBoolean("login_out", true);
        startLogin(activity);
    }
}
