/*
 * Static entry points for the pay-password steps: opening the setup screen, a confirm dialog
 * leading to the security-question screen, a password-entry dialog through DialogController, and
 * recovery. Recovery reads the session user's hasSecurityQuestion. Without a question it reuses
 * the confirm dialog; with one it opens the question screen in recovery mode. The session must
 * already hold a current user.
 */
package com.fenvetix.platform.activity.paypwd;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.common.DialogController$DialogConfirmClick;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog$Builder$AlertDialogClickListener;
import com.fenvetix.ui.dialog.AlertDialog$Builder$ButtonTypeEnum;

/**
 * The pay-password gate in front of payments: set a pay password first, then a security
 * question; enter the pay password; recover it.
 */
public class PayPwdProcess {

    /**
     * No pay password yet: its setup screen opens.
     */
    public static void startSetPayPassword(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, PayPwdSetActivity.class));
    }

    /**
     * A pay password but no security question: the prompt asks to set one, and confirming opens
     * its screen.
     */
    public static void promptSetSecurityQuestion(final FragmentActivity activity, String prompt) {
        // The dialog has an empty title, a cancel button on the left and a confirm button on the
        // right.
        DialogController.getInstance().showAlertDialog(activity, "", prompt,
                activity.getString(R.string.com_cancel), activity.getString(R.string.com_confirm),
                new AlertDialog$Builder$AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(AlertDialog$Builder$ButtonTypeEnum buttonType, AlertDialog dialog) {
                        // Either button dismisses the dialog. Only the right (confirm) button goes
                        // on to the question screen.
                        DialogController.getInstance().dismiss();
                        if (buttonType == AlertDialog$Builder$ButtonTypeEnum.RIGHT_BUTTON) {
                            activity.startActivity(new Intent(activity, PayPwdSetQuestionActivity.class));
                        }
                    }
                });
    }

    /**
     * Asks for the 6-digit pay password; the confirm callback gets what was entered.
     */
    public static void showPayPasswordDialog(FragmentActivity activity, String title, String message,
                                             boolean cancelable, DialogController$DialogConfirmClick confirmClick) {
        // A null title is passed on as an empty string. The confirm callback receives what the
        // user entered.
        DialogController.getInstance().showPasswordInputDialog(activity, title == null ? "" : title, message,
                activity.getString(R.string.paypwd_input_hint), "", 6, 6, true, cancelable, confirmClick);
    }

    /**
     * Recovery needs the security question: without one its setup is offered, with one the
     * pay password is set anew behind the answer.
     */
    public static void startFindPayPwd(Activity activity) {
        // This reads currentUser directly, so it needs a logged-in session. The cast requires the
        // caller to be a FragmentActivity when the prompt is shown.
        if (!ApplicationEx.getInstance().session.currentUser.hasSecurityQuestion) {
            promptSetSecurityQuestion((FragmentActivity) activity, activity.getString(R.string.wallet_question_prompt));
            return;
        }
        Intent intent = new Intent(activity, PayPwdSetQuestionActivity.class);
        // This extra switches PayPwdSetQuestionActivity to recovery mode. It then sends a reset
        // request with the question, the answer and a new pay password, instead of saving a
        // question.
        intent.putExtra("findPayPwd", true);
        activity.startActivity(intent);
    }
}
