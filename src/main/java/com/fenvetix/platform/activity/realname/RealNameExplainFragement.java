/*
 * Shows the real-name explanation text. A tap on the become-member link swaps the scroll view for
 * a WebView that loads identification.html from the agreements folder. Both views are
 * package-visible so RealNameExplainFragement$5 can swap them back. onResume retitles the host,
 * which must be a RealnameActivity.
 */
package com.fenvetix.platform.activity.realname;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvetix.platform.R$id;
import com.fenvetix.platform.R$layout;
import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.platform.common.PackageFileManager;

/**
 * 为什么要实名认证：说明文字；点"成为会员"在本页网页中打开实名认证说明
 */
public class RealNameExplainFragement extends BaseFragement implements View.OnClickListener {
    WebView webView;
    View scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R$layout.activity_setting_realname_explain, container, false);
        scrollView = rootView.findViewById(R$id.activity_setting_real_name_scrollview);
        webView = (WebView) rootView.findViewById(R$id.activity_setting_real_name_webview);
        rootView.findViewById(R$id.activity_setting_real_name_become_vip_textview).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RealnameActivity) getActivity()).setTitle(getString(R$string.realnameexplain));
    }

    @Override
    public void onClick(View v) {
        // Only the link has this listener, so any click means the link. The text is hidden before
        // the page is shown so only one of them is visible at a time.
        scrollView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl("file://" + PackageFileManager.getInstance().getAgreementsPath() + "identification.html");
    }
}
