/*
 * Click listener for the incomplete-profile prompt shown by SheZhiFragment$2; it closes the dialog
 * and, for the right button, opens the user info page.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.content.Intent;

import com.fenvetix.dongsheng.activity.setting.userinfo.UserInfoActivity;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

class SheZhiFragment$2$1 implements AlertDialog$Builder$AlertDialogClickListener {
    final SheZhiFragment$2 outerHandler;

    SheZhiFragment$2$1(SheZhiFragment$2 handler) {
        outerHandler = handler;
    }

    @Override
    public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonTypeEnum,
                                    AlertDialog alertDialog) {
        DialogController.getInstance().dismiss();
        // Only the right button opens UserInfoActivity; any other button just leaves the dialog
        // closed.
        if (buttonTypeEnum == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
            outerHandler.outerFragment.startActivity(new Intent(outerHandler.outerFragment.getActivity(), UserInfoActivity.class));
        }
    }
}
