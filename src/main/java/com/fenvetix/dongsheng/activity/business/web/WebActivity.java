/*
 * Shows a web page on the Cordova web activity base, using the intent's BUSINESS_TITLE_KEY string
 * extra as the start URL; initData adds nothing to the base.
 */
package com.fenvetix.dongsheng.activity.business.web;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.platform.activity.BaseCordovaWebActivity;

/**
 * 网页显示的Activity
 */
public class WebActivity extends BaseCordovaWebActivity {

    @Override
    protected final String getStartUrl(Intent intent) {
        return intent.getStringExtra("BUSINESS_TITLE_KEY");
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }
}
