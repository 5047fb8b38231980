package com.fenvetix.dongsheng.activity.common;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.common.DialogController;

public class LoginOut {

    public final void showLogoutDialog(FragmentActivity activity, String title, String left, String right) {
        // The right button runs LoginUtil.logout with this activity; the left only dismisses.
        DialogController.getInstance().showAlertDialog(activity, null, title, left, right, new LoginOut$2(this, activity));
    }
}
