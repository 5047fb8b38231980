/*
 * Shows the release notes for the installed version. It sends the version name through MoreRequest
 * and waits for the reply. On success it reads ReleaseURL from the response, appends it to the
 * server base URL from PropertiesUtil, and loads the result in a JavaScript-enabled WebView. On
 * failure it only delegates to the base handler.
 */
package com.fenvetix.dongsheng.activity.setting.more;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.bll.business.settings.more.MoreRequest;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.http.BusinessResponseHandler;

import org.json.JSONObject;

public class VersionExplainActivity extends AppBaseActivity {
	WebView webView;
	String releaseUrl;
	private Handler handler = new Handler();
	@Override
	protected final void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_basewebview);
		navigationBar.setTitle(R.string.versionexplain);
		String version = AppUtil.getInstance(this).getVersionName();
		// The request carries the installed version name, and the reply's ReleaseURL decides which
		// page is loaded.
		MoreRequest.createDirectionRequest(version).execute(new BusinessResponseHandler(this, true){
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				new StringBuilder("成功：").append(jsonObject.toString());
				// A missing ReleaseURL gives an empty string, so the bare server URL is loaded.
				releaseUrl = jsonObject.optString("ReleaseURL", "");
				new StringBuilder("onSuccess ========== ReleaseURL ：").append(releaseUrl);
				// The WebView is looked up and configured only here, so webView stays null until a
				// successful response arrives.
				webView = (WebView) findViewById(R.id.base_webview);
				webView.getSettings().setJavaScriptEnabled(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					webView.addJavascriptInterface(new Object()
					{

					}, "demo");
				}
				new StringBuilder("webView ========== ReleaseURL ：").append(releaseUrl);
				webView.loadUrl(PropertiesUtil.getServerUrl()+releaseUrl);
			}
		
			@Override
			public void onFailure(BaseException exception) {
				super.onFailure(exception);
			}
		});
	}
}
