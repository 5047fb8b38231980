/*
 * Click handler for the add-card step. It reads the card number from the fragment and rejects
 * anything that is not 12 to 19 digits with a toast. Otherwise it asks RealNameRequest for the
 * card's details, passing AddBankCardFragement$2 with the bank-card-info title to handle the
 * reply.
 */
package com.fenvetix.platform.activity.realname;

import android.view.View;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.realname.RealNameRequest;

/**
 * 下一步：校验卡号后查询银行卡信息
 */
class AddBankCardFragement$1 implements View.OnClickListener {
    final AddBankCardFragement addBankCardFragement;

    AddBankCardFragement$1(AddBankCardFragement fragement) {
        this.addBankCardFragement = fragement;
    }

    @Override
    public final void onClick(View v) {
        // Spaces are removed first, so "6222 0212 3456" counts as 12 digits.
        String cardNo = addBankCardFragement.cardNumberInput.getText().toString().replace(" ", "");
        if (!cardNo.matches("\\d{12,19}")) {
            ToastUtil.showToast(addBankCardFragement.getActivity(), R$string.real_name_invalidate_bankcard);
            return;
        }
        // The request is created for the session user's login name, so a user must be logged in.
        RealNameRequest.create(ApplicationEx.getInstance().session.currentUser.loginName)
                .queryCardInfo(cardNo, new AddBankCardFragement$2(addBankCardFragement,
                        addBankCardFragement.getActivity(),
                        addBankCardFragement.getString(R$string.bankcardinfo)));
    }
}
