/*
 * Hosts the SMS-code step. It takes the BankCardInfoBean from argument "data", shows the phone the
 * code goes to, and wires the get-code button to FillCheckCodeFragement$1 and the submit button to
 * FillCheckCodeFragement$2. Both listeners reach back into the package-visible fields, so the
 * bean, the code field and the button are state shared by all three.
 */
package com.fenvetix.platform.activity.realname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.request.realname.BankCardInfoBean;

/**
 * 填写银行预留手机号收到的验证码，提交认证
 */
public class FillCheckCodeFragement extends BaseFragement {
    /**
     * The submit listener reads sid from this bean and writes smsCode to it.
     */
    BankCardInfoBean bankCardInfo;
    /**
     * This field keeps the sender, so its onSendSuccess and onSendFailed stay reachable through
     * the fragment.
     */
    FillCheckCodeFragement$1 checkCodeSender;
    EditText codeEdit;
    Button getCodeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R$layout.activity_setting_realname_fillcheckcode, container, false);
        bankCardInfo = getArguments().getParcelable("data");
        TextView prompt = (TextView) rootView.findViewById(R$id.id_verify_prompt_text);
        // The phone entered on the previous step is appended to the reminder text.
        prompt.setText(getString(R$string.real_name_vetify_reminder) + " " + bankCardInfo.mobileNo);
        codeEdit = (EditText) rootView.findViewById(R$id.plat_activity_input_verifycode_edittext);
        getCodeButton = (Button) rootView.findViewById(R$id.activity_settings_real_name_getverifycode);
        checkCodeSender = new FillCheckCodeFragement$1(this);
        getCodeButton.setOnClickListener(checkCodeSender);
        rootView.findViewById(R$id.activity_real_name_bankcarinfo_submit_verify_button)
                .setOnClickListener(new FillCheckCodeFragement$2(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RealnameActivity) getActivity()).setTitle(getString(R$string.fillcheckcode));
    }
}
