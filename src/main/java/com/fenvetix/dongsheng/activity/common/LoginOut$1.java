package com.fenvetix.dongsheng.activity.common;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

public class LoginOut$1 implements AlertDialog$Builder$AlertDialogClickListener {

    final LoginOut outer;
    final FragmentActivity activity;

    public LoginOut$1(LoginOut out, FragmentActivity activity) {
        outer = out;
        this.activity = activity;
    }

    @Override
    public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog alertDialog) {
        // Left only dismisses; right calls LoginUtil.logout with the activity, then dismisses. Any
        // other button type matches no case and leaves the dialog open.
        switch (buttonType) {
            case LEFT_BUTTON:
                alertDialog.dismiss();
                break;
            case RIGHT_BUTTON:
                LoginUtil.logout(activity);
                alertDialog.dismiss();
        }
    }
}
