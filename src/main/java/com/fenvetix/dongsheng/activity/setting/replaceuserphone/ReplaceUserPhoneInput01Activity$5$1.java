/*
 * Dialog button listener for the real-name prompt, which is raised after a code is verified for a
 * user who is not real-name authenticated.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.content.Intent;

import com.fenvetix.platform.activity.realname.RealnameActivity;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

class ReplaceUserPhoneInput01Activity$5$1 implements AlertDialog$Builder$AlertDialogClickListener {
    final ReplaceUserPhoneInput01Activity$5 handler;

    ReplaceUserPhoneInput01Activity$5$1(ReplaceUserPhoneInput01Activity$5 handler) {
        this.handler = handler;
    }

    @Override
    public final void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog) {
        switch (buttonType) {
            case LEFT_BUTTON:
                // Cancel clears the code field and the countdown and disables next, so the user
                // must request and verify a fresh code before trying again.
                handler.activity.resetCountdown();
                dialog.dismiss();
                break;
            case RIGHT_BUTTON:
                Intent intent = new Intent(handler.activity, RealnameActivity.class);
                // The result comes back to the activity's onActivityResult under request code 101,
                // which either continues to the new-phone screen or closes the page.
                handler.activity.startActivityForResult(intent, handler.activity.requestCode);  //前往实名鉴权页
                DialogController.getInstance().dismiss();
                break;
        }
    }
}
