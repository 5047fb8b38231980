/*
 * Shows the about screen: a build label, the app version, and three tappable items handled in
 * onViewClick. initData reads the main and sub version from a JSON upgrade file and appends them
 * to the crash meta string for the build label. The logo opens a hidden push info screen after six
 * taps. The protocol text opens the service protocol page, and the phone button dials service.
 */
package com.fenvetix.dongsheng.activity.setting.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.FileUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.protocal.EProtocalType;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.PackageFileManager;

import org.json.JSONObject;

public class AboutUsActivity extends AppBaseActivity
{
	private ImageView logoImage;
	private ImageButton servicePhoneButton;
	private TextView serviceProtocolText;
	private TextView versionText;

	/**
	 * Counts logo taps. It is an instance field that is not restored from savedInstanceState, so
	 * the count starts at zero each time the activity is created.
	 */
	private int clickCount = 0;

	@Override
	protected final void initData(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_setting_aboutus);
		navigationBar.setTitle(R.string.aboutus);

		logoImage = (ImageView) findViewById(R.id.iv_lakalalogo);
		servicePhoneButton = (ImageButton) findViewById(R.id.btn_servicephone);
		serviceProtocolText = (TextView) findViewById(R.id.lakalaserviceprotocal);
		versionText = (TextView) findViewById(R.id.tv_version);
		TextView buildTime = (TextView) findViewById(R.id.build_time);

		String buildTimeStr = AppUtil.getInstance(this).getCrashMeta();
		String mainVersionPrefix = "M";
		String subVersionPrefix = "S";
		// The upgrade descriptor is read from filesPath followed by /assets/config/main.upgrade.
		String fileupgrade = PackageFileManager.getInstance().filesPath.concat("/assets")
				.concat("/config") + "/main.upgrade";
		String jsonStr = "";
		String version = "";
		String subVersion = "";
		// A read or parse failure is printed and leaves version and subVersion empty, so the label
		// then shows only the crash meta string. optString also yields an empty string for a
		// missing key.
		try
		{
			jsonStr = FileUtil.readFile(fileupgrade);
			JSONObject upgradeJson = new JSONObject(jsonStr);
			version = upgradeJson.optString("version");
			subVersion = upgradeJson.optString("subVersion");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Each part is appended only when non-empty. For example, meta "X", version "2" and
		// subVersion "5" give Build(XM2S5).
		if (StringUtil.isNotEmpty(version))
			buildTimeStr = buildTimeStr.concat(mainVersionPrefix + version);

		if (StringUtil.isNotEmpty(subVersion))
			buildTimeStr = buildTimeStr.concat(subVersionPrefix + subVersion);
		buildTime.setText(String.format("Build(%s)", buildTimeStr));

		versionText.setText("星河手机银行客户端 "
				+ AppUtil.getInstance(this).getVersionName() + " (Android)");

		// All three listeners point to this activity, so every click goes through onViewClick.
		logoImage.setOnClickListener(this);
		servicePhoneButton.setOnClickListener(this);
		serviceProtocolText.setOnClickListener(this);
	}

	@Override
	protected final void onViewClick(View view)
	{
		super.onViewClick(view);

		switch (view.getId())
		{
		case R.id.iv_lakalalogo:
			// tapping the logo six times opens the push info screen
			clickCount += 1;
			new StringBuilder("clickCount:").append(clickCount);
			LogUtil.log();
			// The counter is reset before launching, so a seventh tap starts a new count of six.
			// SINGLE_TOP keeps a second push info screen from being stacked if one is already on
			// top.
			if (clickCount == 6)
			{
				clickCount = 0;

				Intent intent = new Intent(AboutUsActivity.this,
						PushInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		case R.id.lakalaserviceprotocal:
			Intent intent = new Intent(this, ProtocalActivity.class);
			// Passes the service protocol type under the protocalKey extra.
			intent.putExtra("protocalKey", EProtocalType.SERVICE_PROTOCAL);
			startActivity(intent);
			break;
		case R.id.btn_servicephone:
			PhoneNumberUtil.dial(this, "4001234567");
			break;
		default:
			break;
		}
	}
}
