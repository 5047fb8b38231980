/*
 * Response handler for checking the SMS code. On success it refreshes the session's last-active
 * time. It then sends a user who is already real-name authenticated to the ID-card screen, and
 * otherwise shows a dialog whose buttons are handled by the nested listener. On failure it closes
 * any dialog and toasts either a code-mismatch message or a generic network error.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.DialogController;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * 验证短信验证码回掉函数，错误信息返回
 */
class ReplaceUserPhoneInput01Activity$5 extends BusinessResponseHandler {
    final ReplaceUserPhoneInput01Activity activity;

    ReplaceUserPhoneInput01Activity$5(ReplaceUserPhoneInput01Activity activity, FragmentActivity context) {
        // Two false flags are passed here, while the send-code handler passes a loading message.
        super(context, false, false);
        this.activity = activity;
    }

    /**
     * Empty and without a super call, so the base class's onFinish work is skipped for this
     * request.
     */
    @Override
    public final void onFinish() {
    }

    @Override
    public final void onSuccess(JSONObject object) {
        super.onSuccess(object);
        // Recorded on every successful check, whichever branch follows.
        ApplicationEx.getInstance().session.lastActiveTime = System.currentTimeMillis();

        if (ApplicationEx.getInstance().session.currentUser.realNameAuthenticated) { //验证session是否已实名鉴权
            Intent intent = new Intent(activity, ReplaceUserIDCardAcitivity.class);
            activity.startActivity(intent);
        } else {
            String tipMessage = "更换登录手机号\n\n需要先验证您的身份信息";
            DialogController.getInstance().showAlertDialog(activity, null, tipMessage,
                    activity.getString(R.string.button_cancel), activity.getString(R.string.now_fill),
                    new ReplaceUserPhoneInput01Activity$5$1(this));
        }
    }

    @Override
    public final void onFailure(BaseException exception) {
        DialogController.getInstance().dismiss();
        if (exception instanceof TradeException) {
            String error = ((TradeException) exception).getErrorMessage();
            // A toast appears only for error code F40001 with a non-empty message; other trade
            // errors just close the dialog silently.
            if (!StringUtil.isEmpty(error) && "F40001".equals(((TradeException) exception).errorCode))
                ToastUtil.showToast(activity.getApplicationContext(), "短信验证码校验失败");
        }
        if (exception instanceof HttpException) {
            ToastUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.plat_http_error));
        }
    }
}
