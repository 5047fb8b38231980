/*
 * Click listener for the logout dialog that LoginOut.showLogoutDialog builds. The left button only
 * dismisses the dialog. The right button first logs out through LoginUtil, using the activity
 * captured at construction, and then dismisses. Any other button type matches no case and leaves
 * the dialog open.
 */
package com.fenvetix.dongsheng.activity.common;

import android.support.v4.app.FragmentActivity;

import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

class LoginOut$2 implements AlertDialog$Builder$AlertDialogClickListener
{
    final LoginOut outer;
    final FragmentActivity activity;

    LoginOut$2(LoginOut out, FragmentActivity activity)
    {
        outer = out;
        this.activity = activity;
    }

    @Override
    public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog alertDialog) {
        switch (buttonType) {
            case LEFT_BUTTON:
                alertDialog.dismiss();
                break;
            case RIGHT_BUTTON:
                LoginUtil.logout(activity);
                alertDialog.dismiss();
                break;
        }
    }
}
