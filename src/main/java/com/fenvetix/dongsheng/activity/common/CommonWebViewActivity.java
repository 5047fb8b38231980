/*
 * Shows one web page whose source is picked from the intent extras in a fixed order: first a plain
 * "url", then a BusinessActivity parcel, then a BusinessMessage parcel whose HTML content is
 * loaded directly. If none of these is present, it falls back to the business-config URL and
 * title. JavaScript is enabled, and the back key walks the page history before it leaves the
 * screen.
 */
package com.fenvetix.dongsheng.activity.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.activity.business.marketing.BusinessActivity;
import com.fenvetix.dongsheng.activity.business.marketing.BusinessMessage;

/**
 * 普通网页：扫码得到的网址（extra "url"）、营销活动、网页消息，或业务配置中类型为WebView的业务
 * （地址为 BUSINESS_TYPE_KEY，标题为 BUSINESS_TITLE_KEY）
 */
public class CommonWebViewActivity extends AppBaseActivity {
    private WebView webView;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_webview);
        webView = (WebView) findViewById(R.id.common_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes clicked links load inside this WebView rather than being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());

        BusinessActivity businessActivity = getIntent().getParcelableExtra(BusinessActivity.class.getName());
        BusinessMessage businessMessage = getIntent().getParcelableExtra(BusinessMessage.class.getName());
        // "url" wins even if a parcel is also present, and its page gets an empty title. For
        // example, an intent carrying both "url" and a BusinessActivity loads the url.
        if (getIntent().hasExtra("url")) {
            navigationBar.setTitle("");
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else if (businessActivity != null) {
            navigationBar.setTitle(businessActivity.title);
            webView.loadUrl(businessActivity.getActivityUrl());
        } else if (businessMessage != null) {
            navigationBar.setTitle(businessMessage.title);
            // The message body is HTML text rather than an address, so it is loaded as data with
            // no base URL.
            webView.loadDataWithBaseURL(null, businessMessage.content, "text/html", "UTF-8", null);
        } else {
            navigationBar.setTitle(getIntent().getStringExtra("BUSINESS_TITLE_KEY"));
            webView.loadUrl(getIntent().getStringExtra("BUSINESS_TYPE_KEY"));
        }
    }

    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page loaded, so the back key then closes the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
