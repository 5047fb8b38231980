/*
 * Cordova-based cashier page opened by CashierTransitActivity. Loading and extra handling come
 * from BaseCordovaWebActivity; this class only supplies a string resource from getStartUrl and
 * turns auto logout off.
 */
package com.fenvetix.platform.activity.common;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseCordovaWebActivity;

public class CommonCashierActivity extends BaseCordovaWebActivity {

    @Override
    protected final boolean shouldAutoLogout() {
        return false;
    }

    @Override
    protected final String getStartUrl(Intent intent) {
        return getString(R.string.plat_string_cashier_title);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

}
