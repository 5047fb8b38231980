/*
 * Web screen for outside pages, marked as external to its Cordova base. After the base setup it
 * loads the url extra when one is present; CashierTransitActivity supplies that extra when
 * OpenFlag is 2.
 */
package com.fenvetix.platform.activity.common;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.platform.activity.BaseCordovaWebActivity;

/**
 * 第三方web核心类。
 */
public class ThirdPartyWebActivity extends BaseCordovaWebActivity {

    @Override
    protected final boolean isExternalPage() {
        return true;
    }

    @Override
    protected final String getStartUrl(Intent intent) {
        return intent.getStringExtra("BUSINESS_TITLE_KEY");
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Without a url extra only the base class's own start handling applies.
        if (getIntent() != null && getIntent().hasExtra("url"))
            loadUrl(getIntent().getStringExtra("url"));
    }
}
