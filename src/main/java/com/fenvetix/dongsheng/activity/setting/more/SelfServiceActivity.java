/*
 * Opens the self-service page in a WebView with JavaScript enabled, registering an object named
 * "demo" for page scripts before loading a fixed service URL.
 */
package com.fenvetix.dongsheng.activity.setting.more;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;

public class SelfServiceActivity extends AppBaseActivity
{
	private WebView webView;
	private Handler handler = new Handler();

	@Override
	protected final void initData(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_setting_basewebview);
		navigationBar.setTitle(R.string.selfservice);

		webView = (WebView) findViewById(R.id.base_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The named object is only registered on API 17 and later, while JavaScript is enabled on
		// every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			webView.addJavascriptInterface(new Object()
			{

			}, "demo");
		}

		webView.loadUrl("https://kbapi.example:8080/"
				+ "v1/robot/run?appid=YOUR_APP_ID&sig=YOUR_SIGNATURE");
	}
}
