/*
 * Button handler for the alert shown when the current-password check fails with code C40010. The
 * left button only dismisses the alert, and the right one logs the user out through LoginUtil.
 */
package com.fenvetix.dongsheng.activity.setting.accountsafe.managepassword;

import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

class InputCurrentPWActivity$2$1 implements AlertDialog$Builder$AlertDialogClickListener {
    final InputCurrentPWActivity$2 outer;

    InputCurrentPWActivity$2$1(InputCurrentPWActivity$2 outer)
    {
        super();
        this.outer = outer;
    }

    @Override
    public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog) {
        switch (buttonType) {
            case LEFT_BUTTON:// 取消
                dialog.dismiss();
                break;
            case RIGHT_BUTTON:// 退出登录
                // outer.activity.self supplies the current-password screen as the logout context.
                LoginUtil.logout(outer.activity.self);
                break;
            // Any other button type does nothing.
            default:
                break;
        }
    }
}
