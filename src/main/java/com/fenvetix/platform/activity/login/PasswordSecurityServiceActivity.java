/*
 * Shows the password-recovery service page, whose phone button dials a fixed customer-service
 * number through PhoneNumberUtil.
 */
package com.fenvetix.platform.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseActivity;

public class PasswordSecurityServiceActivity extends BaseActivity {

    private ImageButton phoneButton;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_password_security_service);
        navigationBar.setTitle(R.string.plat_find_password);

        phoneButton = (ImageButton) findViewById(R.id.id_btn_servicephone);
        // Registers the activity itself as the click listener, and onViewClick then tells the
        // clicks apart by view id.
        phoneButton.setOnClickListener(this);
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        // Any other view id only gets the handling from super.onViewClick.
        if (v.getId() == R.id.id_btn_servicephone) {
            // 电话客服
            PhoneNumberUtil.dial(PasswordSecurityServiceActivity.this, "4001234567");
        }
    }
}
