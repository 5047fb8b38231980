/*
 * Sends the verification SMS for the card in the fragment's bean and controls the get-code button.
 * onClick disables the button and starts the request, with FillCheckCodeFragement$3 handling the
 * reply. onSendSuccess runs a 60-second countdown on the button text. onSendFailed, which is also
 * reached when the countdown ends, stops the timer and re-enables the button.
 */
package com.fenvetix.platform.activity.realname;

import android.os.CountDownTimer;
import android.view.View;

import com.fenvetix.platform.R$string;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.realname.RealNameRequest;

/**
 * 获取验证码：发送请求，成功后按钮倒计时60秒
 */
class FillCheckCodeFragement$1 implements View.OnClickListener {
    final FillCheckCodeFragement fillCheckCodeFragement;
    private CountDownTimer timer;

    FillCheckCodeFragement$1(FillCheckCodeFragement fragement) {
        this.fillCheckCodeFragement = fragement;
    }

    @Override
    public final void onClick(View v) {
        // The button is disabled before the request so repeated taps cannot start another send. In
        // this code, only onSendFailed enables it again.
        fillCheckCodeFragement.getCodeButton.setEnabled(false);
        RealNameRequest.create(ApplicationEx.getInstance().session.currentUser.loginName)
                .sendCheckCode(fillCheckCodeFragement.bankCardInfo,
                        new FillCheckCodeFragement$3(fillCheckCodeFragement,
                                fillCheckCodeFragement.getActivity(),
                                fillCheckCodeFragement.getString(R$string.fillcheckcode)));
    }

    final void onSendSuccess() {
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down: 59,999 ms left shows "59s".
                fillCheckCodeFragement.getCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                onSendFailed();
            }
        }.start();
    }

    final void onSendFailed() {
        // The null check lets this run even when no countdown was started, as after a failed send.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        fillCheckCodeFragement.getCodeButton.setEnabled(true);
        fillCheckCodeFragement.getCodeButton.setText(R$string.plat_send_message_verifycode);
    }
}
