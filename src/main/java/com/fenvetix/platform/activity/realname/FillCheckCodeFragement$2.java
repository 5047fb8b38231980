/*
 * Submit handler for the code step. It requires an sid on the shared bean and a typed code of
 * exactly 6 digits. It then stores the code on the bean and sends the bean for verification, with
 * FillCheckCodeFragement$4 handling the reply.
 */
package com.fenvetix.platform.activity.realname;

import android.view.View;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.realname.RealNameRequest;

/**
 * 提交认证：需已取得验证码（Sid）并填写6位验证码
 */
class FillCheckCodeFragement$2 implements View.OnClickListener {
    final FillCheckCodeFragement fillCheckCodeFragement;

    FillCheckCodeFragement$2(FillCheckCodeFragement fragement) {
        this.fillCheckCodeFragement = fragement;
    }

    @Override
    public final void onClick(View v) {
        String code = fillCheckCodeFragement.codeEdit.getText().toString().trim();
        // Both failures show the same toast. Pressing submit while the bean has no sid fails even
        // with 6 digits typed.
        if (StringUtil.isEmpty(fillCheckCodeFragement.bankCardInfo.sid) || !code.matches("\\d{6}")) {
            ToastUtil.showToast(fillCheckCodeFragement.getActivity(), R$string.real_name_vetify_reminder);
            return;
        }
        // verify receives the whole bean, so the code must be set on it first.
        fillCheckCodeFragement.bankCardInfo.smsCode = code;
        RealNameRequest.create(ApplicationEx.getInstance().session.currentUser.loginName)
                .verify(fillCheckCodeFragement.bankCardInfo,
                        new FillCheckCodeFragement$4(fillCheckCodeFragement,
                                fillCheckCodeFragement.getActivity(),
                                fillCheckCodeFragement.getString(R$string.real_name_sumbit_verify)));
    }
}
