/*
 * Runs one status check of a mailbox import and decides whether to check again. It works on the
 * shared fields of the ZDGLInputMailActivity that created it: emailKey, mailAddress, inputMode,
 * vercodeImageData, handler and importStatusTask. Codes 0 and 1 repost the activity's task on its
 * handler after 5 seconds, so the same instance keeps polling. The codes listed below stop the
 * polling and show either a toast or the verification dialog. Any other code marks the mailbox
 * state with "0" and opens the bill analysis screen. The dispatch mirrors the three inline status
 * handlers in ZDGLInputMailActivity.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

import android.content.Intent;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.zhangdanguanli.ZDGLRequestFactory;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

class ZDGLInputMailActivity$GetImportStatusTask implements Runnable {
    final ZDGLInputMailActivity activity;

    ZDGLInputMailActivity$GetImportStatusTask(ZDGLInputMailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The handlers below have a field of their own named activity, so they reach this one
        // through task.
        final ZDGLInputMailActivity$GetImportStatusTask task = this;
        // A finishing activity gets no request and no repost, which ends the polling chain.
        if (!activity.isFinishing()) {
            ZDGLRequestFactory.createEmailStateQueryRequest(activity.emailKey).execute(new BusinessResponseHandler(activity, false, false) {
                @Override
                public final void onSuccess(JSONObject statusResponse) {
                    // Starting as true lets codes 0 and 1 fall through to the repost below.
                    boolean pollAgain = true;
                    super.onSuccess(statusResponse);
                    // A null response neither reposts nor dismisses, so polling stops without
                    // feedback.
                    if (statusResponse != null) {
                        switch (statusResponse.optInt("MessageType", 0)) {
                            case 0:
                            case 1:
                                break;
                            // This branch is reached by any code not listed, for example 2 or 8.
                            // It returns before the pollAgain check, so there is no repost and no
                            // dismiss here.
                            default:
                                ZDGLRequestFactory.createEmailStateSettingRequest(task.activity.mailAddress, "0").execute(new BusinessResponseHandler(activity, false, true) {
                                    @Override
                                    public final void onSuccess(JSONObject settingResponse) {
                                        super.onSuccess(settingResponse);
                                        // The analysis screen gets the mailbox key and address as
                                        // extras, under the firstImport action.
                                        Intent intent = new Intent(activity, ZDGLBillAnalyze.class);
                                        intent.setAction("firstImport");
                                        intent.putExtra("ExtraBillMaillAddresskey", task.activity.emailKey);
                                        intent.putExtra("ExtraBillMaillAddress", task.activity.mailAddress);
                                        activity.startActivity(intent);
                                    }
                                });
                                return;
                            case 3:
                                ToastUtil.showToast(activity, R.string.PW_illegal_title);
                                pollAgain = false;
                                break;
                            case 4:
                                // The Data text is stored for showVerifyDialog, which
                                // Base64-decodes it into the image in mode 1.
                                task.activity.vercodeImageData = statusResponse.optString("Data");
                                task.activity.inputMode = 1;
                                task.activity.showVerifyDialog();
                                pollAgain = false;
                                break;
                            case 5:
                                // The server's Message is shown when present, otherwise the local
                                // verification-code error text.
                                ToastUtil.showToast(activity, statusResponse.optString("Message", activity.getString(R.string.vercode_error)));
                                task.activity.vercodeImageData = statusResponse.optString("Data");
                                task.activity.inputMode = 1;
                                task.activity.showVerifyDialog();
                                pollAgain = false;
                                break;
                            case 6:
                                // Codes 6, 7/13 and 11/12 select dialog modes 3, 4 and 2. Each
                                // waits for the user instead of polling.
                                task.activity.inputMode = 3;
                                task.activity.showVerifyDialog();
                                pollAgain = false;
                                break;
                            case 7:
                            case 13:
                                task.activity.inputMode = 4;
                                task.activity.showVerifyDialog();
                                pollAgain = false;
                                break;
                            case 10:
                                ToastUtil.showToast(activity, statusResponse.optString("Message", activity.getString(R.string.login_email_fail)));
                                pollAgain = false;
                                break;
                            case 11:
                            case 12:
                                task.activity.inputMode = 2;
                                task.activity.showVerifyDialog();
                                pollAgain = false;
                                break;
                            case 100:
                                ToastUtil.showToast(activity, statusResponse.optString("Message", activity.getString(R.string.login_email_fail)));
                                pollAgain = false;
                                break;
                        }
                        if (pollAgain) {
                            // The activity's importStatusTask is this same instance, so the next
                            // check runs this method again 5000 ms later.
                            task.activity.handler.postDelayed(task.activity.importStatusTask, 5000L);
                        } else {
                            // Dismisses the dialog held by DialogController once polling stops to
                            // wait for the user or to show an error.
                            DialogController.getInstance().dismiss();
                        }
                    }
                }
            });
        }
    }
}
