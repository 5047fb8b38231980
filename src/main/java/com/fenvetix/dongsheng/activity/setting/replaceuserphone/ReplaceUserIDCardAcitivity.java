/*
 * The ID-card step of changing the phone number. A click on the guide button validates the entered
 * number locally, then sends it to the server for checking. On success it opens
 * ReplaceUserNewPhoneActivity and finishes, so the back key does not return to this step.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.ReplaceUserPhoneRequest;
import com.fenvetix.library.util.CardNumberUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

/**
 * 更换手机号码 for a real-name user: the ID-card number on record is confirmed before the new phone.
 */
public class ReplaceUserIDCardAcitivity extends AppBaseActivity {
    private EditText idCardEdit;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replace_user_idcard);
        navigationBar.setTitle(R.string.replacephonenumber);
        idCardEdit = (EditText) findViewById(R.id.id_input_ID_card_edit);
        findViewById(R.id.id_common_guide_button).setOnClickListener(this);
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        if (v.getId() == R.id.id_common_guide_button) {
            String idCard = idCardEdit.getText().toString().trim();
            // Any exception thrown during validation counts as an invalid number, so malformed
            // input gets the error toast instead of crashing.
            boolean valid;
            try {
                valid = CardNumberUtil.isIdCardNumber(idCard);
            } catch (Exception e) {
                valid = false;
            }
            // The empty check comes before validity, so empty input gets the "please enter" prompt
            // rather than the format error, even though valid was already computed for it.
            if (idCard.length() == 0) {
                ToastUtil.showToast(this, R.string.plat_input_ID_Card);
            } else if (!valid) {
                ToastUtil.showToast(this, R.string.plat_input_ID_Card_error);
            } else {
                // Only a number that passed the local check is sent; the server's answer decides
                // whether the flow continues.
                ReplaceUserPhoneRequest.createCheckIdCardRequest(idCard).execute(new BusinessResponseHandler(this, true) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        startActivity(new Intent(ReplaceUserIDCardAcitivity.this, ReplaceUserNewPhoneActivity.class));
                        // Finishing here keeps the ID-card step out of the back stack.
                        finish();
                    }
                });
            }
        }
    }
}
