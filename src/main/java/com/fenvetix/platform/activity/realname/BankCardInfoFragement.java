/*
 * Second step of adding a bank card. It shows the bank name and the card's last four digits from
 * the BankCardInfoBean passed as argument "data". It collects the holder's name, ID number and
 * bank-registered phone, and on a valid submit writes them into that same bean and passes it to
 * FillCheckCodeFragement. Name and ID are prefilled and locked when the bean already carries both.
 * onResume retitles the host and hides its action button, so the fragment must live in a
 * RealnameActivity.
 */
package com.fenvetix.platform.activity.realname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.request.realname.BankCardInfoBean;

/**
 * 银行卡信息：填写持卡人姓名、证件号和银行预留手机号
 */
public class BankCardInfoFragement extends BaseFragement implements View.OnClickListener {
    private BankCardInfoBean bankCardInfo;
    private EditText nameEdit;
    private EditText identifierEdit;
    private EditText phoneEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R$layout.activity_setting_realname_bankcardinfo, container, false);
        // The arguments must contain the bean; the lines below read it without a check.
        bankCardInfo = getArguments().getParcelable("data");
        TextView cardView = (TextView) rootView.findViewById(R$id.activity_real_name_bankcarinfo_card_textview);
        // A null account number becomes an empty string. For example, "6222021234567890" shows
        // "**** 7890" after the bank name, and a number shorter than four characters is shown
        // whole.
        String accountNo = bankCardInfo.accountNo == null ? "" : bankCardInfo.accountNo;
        cardView.setText(bankCardInfo.bankName + "  **** "
                + accountNo.substring(Math.max(0, accountNo.length() - 4)));
        nameEdit = (EditText) rootView.findViewById(R$id.activity_real_name_bankcarinfo_real_name_edittext);
        identifierEdit = (EditText) rootView.findViewById(R$id.activity_real_name_bankcarinfo_identifier_edittext);
        phoneEdit = (EditText) rootView.findViewById(R$id.activity_real_name_bankcarinfo_phonenumber_edittext);
        // 已有实名信息时姓名和证件号不可改
        nameEdit.setText(bankCardInfo.custName);
        identifierEdit.setText(bankCardInfo.identifier);
        // Both values must be non-empty for the fields to lock. If only one is known, both stay
        // editable and the known value is simply prefilled.
        boolean known = bankCardInfo.custName != null && bankCardInfo.custName.length() > 0
                && bankCardInfo.identifier != null && bankCardInfo.identifier.length() > 0;
        nameEdit.setEnabled(!known);
        identifierEdit.setEnabled(!known);
        Button submit = (Button) rootView.findViewById(R$id.activity_real_name_bankcarinfo_submit_verify_button);
        submit.setOnClickListener(this);
        rootView.findViewById(R$id.activity_setting_real_name_why_textview).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RealnameActivity) getActivity()).setTitle(getString(R$string.bankcardinfo));
        ((RealnameActivity) getActivity()).hideActionButton();
    }

    @Override
    public void onClick(View v) {
        // The explanation link is handled first; every other click is treated as the submit
        // button.
        if (v.getId() == R$id.activity_setting_real_name_why_textview) {
            switchFragment(new RealNameExplainFragement());
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String identifier = identifierEdit.getText().toString().trim();
        // Only the phone has its inner spaces removed; the name and ID are just trimmed at the
        // ends.
        String phone = phoneEdit.getText().toString().replace(" ", "");
        if (name.length() == 0) {
            ToastUtil.showToast(getActivity(), R$string.real_name_owner_of_bankcard);
        } else if (!identifier.matches("\\d{15}|\\d{17}[\\dXx]")) {
            ToastUtil.showToast(getActivity(), R$string.real_identifier_owener_of_bankcard);
        } else if (!phone.matches("1\\d{10}")) {
            ToastUtil.showToast(getActivity(), R$string.real_name_input_register_phone_in_bank);
        } else {
            // The bean from the arguments is changed in place and then handed on. The next step
            // sees the card fields plus these three values.
            bankCardInfo.custName = name;
            bankCardInfo.identifier = identifier;
            bankCardInfo.mobileNo = phone;
            FillCheckCodeFragement fragement = new FillCheckCodeFragement();
            Bundle data = new Bundle();
            data.putParcelable("data", bankCardInfo);
            fragement.setArguments(data);
            switchFragment(fragement);
        }
    }
}
