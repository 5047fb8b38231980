/*
 * Shows the bank card number entry screen inside RealnameActivity and holds the card data that
 * later steps fill in. The view is inflated once and reused across onCreateView calls. Each resume
 * sets the activity's title and help button and opens the keyboard on the card field.
 * requestRealNameInfo is the static step a response handler calls to query the user's real-name
 * record; that query's handler then fills bankCardInfo and switches to the card info page.
 */
package com.fenvetix.platform.activity.realname;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.fenvetix.library.DebugConfig;
import com.fenvetix.library.util.CardNumberUtil;
import com.fenvetix.platform.R$drawable;
import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.realname.BankCardInfoBean;
import com.fenvetix.platform.request.realname.RealNameRequest;
import com.fenvetix.ui.component.ClearEditText;
import com.fenvetix.ui.component.NavigationBar;

/**
 * 添加银行卡碎片
 * 
 */
public class AddBankCardFragement extends BaseFragement {
    ClearEditText cardNumberInput;
    /**
     * Package-private so the response handlers can assign and fill it; it is null until a card
     * lookup succeeds, and the real-name step depends on it being set.
     */
    BankCardInfoBean bankCardInfo;
    private View rootView;
    private Button nextButton;
    
    /**
     * 查询当前用户的实名信息，成功后进入银行卡信息页
     */
    static void requestRealNameInfo(AddBankCardFragement fragement) {
        // Reads the login name from the shared session, so currentUser must be non-null when this
        // runs or the call throws.
        RealNameRequest.create(ApplicationEx.getInstance().session.currentUser.loginName)
                .queryAuthInfo(new AddBankCardFragement$3(fragement, fragement.getActivity()));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so its listeners and the typed card
        // number survive a return from the back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R$layout.activity_setting_accountsafe_realname_input_bankcard, container,
                    false);
            cardNumberInput = (ClearEditText)rootView.findViewById(R$id.et_add_bankcard);
            nextButton = (Button)rootView.findViewById(R$id.plat_bankcardid_next);
            
            // The field is prefilled with a fixed number only when DebugConfig.debug is set.
            if (DebugConfig.debug) {
                cardNumberInput.setText("6200000000000000");
            }
            
            CardNumberUtil.bindEditText(cardNumberInput);
            nextButton.setOnClickListener(new AddBankCardFragement$1(this));
        } else {
            // A reused view can still be attached to its old container, and Android throws when a
            // view that already has a parent is added again, so it is detached first.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((RealnameActivity)getActivity()).setTitle(getActivity().getString(R$string.addbankcard));
        NavigationBar navigationBar = ((RealnameActivity)getActivity()).navigationBar;
        navigationBar.actionButton.setBackgroundResource(R$drawable.realname_help);
        navigationBar.actionButton.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even without an explicit user request.
        imm.showSoftInput(cardNumberInput, InputMethodManager.SHOW_FORCED);
        // Moves the cursor after any text already present, such as a kept or prefilled number.
        cardNumberInput.setSelection(cardNumberInput.getText().toString().length());
    }
}
