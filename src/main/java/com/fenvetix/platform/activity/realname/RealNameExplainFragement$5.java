/*
 * Reverses the explanation fragment's link click by hiding the web page and showing the
 * explanation text again. This is the state onCreateView starts in.
 */
package com.fenvetix.platform.activity.realname;

import android.view.View;

/**
 * 网页显示时的返回：关闭网页，回到说明文字
 */
class RealNameExplainFragement$5 implements Runnable {
    final RealNameExplainFragement fragement;

    RealNameExplainFragement$5(RealNameExplainFragement fragement) {
        this.fragement = fragement;
    }

    @Override
    public void run() {
        fragement.webView.setVisibility(View.GONE);
        fragement.scrollView.setVisibility(View.VISIBLE);
    }
}
