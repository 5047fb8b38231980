/*
 * Click listener for the dialog shown when a business is restricted; it holds the manager and the
 * DialogController that showed the dialog.
 */
package com.fenvetix.dongsheng.bll.common;

import com.fenvetix.platform.common.DialogController;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

class BusinessStateManager$1 implements AlertDialog$Builder$AlertDialogClickListener {
    final BusinessStateManager manager;
    final DialogController controller;

    BusinessStateManager$1(BusinessStateManager stateManager, DialogController dialogController) {
        manager = stateManager;
        controller = dialogController;
    }

    @Override
    public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog) {
        // Every button dismisses through the controller, not through the dialog passed in.
        controller.dismiss();
    }
}
