/*
 * Shows an agreement in a WebView without requiring login. An explicit URL extra takes priority;
 * otherwise the EProtocalType's file under the agreements path is used, and the title falls back
 * to a generic agreement string. The agree button appears only when the launching intent's action
 * is ACTION_SHOW_BUTTON. Pressing it is the only path here that sets RESULT_OK.
 */
package com.fenvetix.platform.activity.protocal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvetix.dongsheng.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.PackageFileManager;

/**
 * 协议页面: shows the agreement page of the "protocalKey" extra (EProtocalType, from the unpacked web
 * bundle), or the page "key_web_url" under the title "key_web_title". Opened with the action
 * "action.show.button" it shows an agree button that returns RESULT_OK; leaving otherwise returns
 * RESULT_CANCELED.
 */
public class ProtocalActivity extends BaseActivity {
    public static final String ACTION_SHOW_BUTTON = "action.show.button";

    private Button agreeButton;

    @Override
    protected final boolean requiresLogin() {
        // Returning false lets this screen open without a logged-in user.
        return false;
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_protocal);
        String title = getIntent().getStringExtra("key_web_title");
        String url = getIntent().getStringExtra("key_web_url");
        EProtocalType type = (EProtocalType) getIntent().getSerializableExtra("protocalKey");
        if (StringUtil.isEmpty(url) && type != null) {
            url = "file://" + PackageFileManager.getInstance().getAgreementsPath() + type.url;
        }
        if (StringUtil.isNotEmpty(title)) {
            navigationBar.setTitle(title);
        } else {
            navigationBar.setTitle(getString(R.string.plat_protocal));
        }

        WebView webView = (WebView) findViewById(R.id.id_webview);
        // With neither a URL nor a type, the WebView is left without a page.
        if (StringUtil.isNotEmpty(url)) {
            webView.loadUrl(url);
        }

        agreeButton = (Button) findViewById(R.id.id_common_guide_button);
        agreeButton.setVisibility(ACTION_SHOW_BUTTON.equals(getIntent().getAction()) ? View.VISIBLE : View.GONE);
        agreeButton.setOnClickListener(this);
    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        // The button is compared by identity because the listener is set only on this button.
        if (v == agreeButton) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
