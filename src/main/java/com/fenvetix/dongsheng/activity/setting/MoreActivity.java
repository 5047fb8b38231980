/*
 * "More" settings screen with five rows: about, feedback and self-service open their own
 * activities. Version notes and the beginner guide both open ProtocalActivity, passing a title and
 * an address as extras. The version notes come from a local HTML file under the package's
 * agreements path. The beginner guide loads a page from the configured server after logging a
 * page-trace event with the current login name.
 */
package com.fenvetix.dongsheng.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.AppBaseActivity;
import com.fenvetix.dongsheng.activity.setting.more.AboutUsActivity;
import com.fenvetix.dongsheng.activity.setting.more.FeedbackActivity;
import com.fenvetix.dongsheng.activity.setting.more.SelfServiceActivity;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.PackageFileManager;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.SingleLineTextView;

public class MoreActivity extends AppBaseActivity implements View.OnClickListener{
    private SingleLineTextView aboutUsItem;
    private SingleLineTextView feedbackItem;
    private SingleLineTextView versionExplainItem;
    private SingleLineTextView beginnerGuideItem;
    private SingleLineTextView selfServiceItem;

    @Override
    protected final void initData(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_setting_more);
        navigationBar.setTitle(R.string.more);

        aboutUsItem = (SingleLineTextView)this.findViewById(R.id.id_aboutus);
        feedbackItem = (SingleLineTextView)this.findViewById(R.id.id_feedback);
        versionExplainItem = (SingleLineTextView)this.findViewById(R.id.id_versionexplain);
        beginnerGuideItem = (SingleLineTextView)this.findViewById(R.id.id_beginnerguide);
        selfServiceItem = (SingleLineTextView)this.findViewById(R.id.id_selfservice);

        StringBuilder p = new StringBuilder();
        p.append("getAppVersionCode：");
        AppUtil.getInstance(this);
        p.append(AppUtil.getVersionCode());
        p = new StringBuilder();
        p.append("getAppVersionName：");
        AppUtil.getInstance(this);
        p.append(AppUtil.getVersionName());

        aboutUsItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        versionExplainItem.setOnClickListener(this);
        beginnerGuideItem.setOnClickListener(this);
        selfServiceItem.setOnClickListener(this);

    }

    @Override
    protected final void onViewClick(View v) {
        super.onViewClick(v);
        Intent it = null;
        // One ProtocalActivity intent is built for every tap, but only the version-notes and
        // beginner-guide cases start it.
        it = new Intent(context, ProtocalActivity.class);

        switch (v.getId()){
            case R.id.id_aboutus:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.id_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.id_versionexplain:
                // key_web_title and key_web_url carry the page title and address, and both web
                // cases set the two of them.
                it.putExtra("key_web_title", getString(R.string.versionexplain));
                // The file address is built by plain concatenation, so getAgreementsPath must end
                // with a separator for current_version_desc.html to land inside that folder.
                it.putExtra("key_web_url", "file://"
                        + PackageFileManager.getInstance().getAgreementsPath()
                        + "current_version_desc.html");
                startActivity(it);
                break;
            case R.id.id_beginnerguide:
                // StatisticManager.init runs with this activity on every tap of this row, just
                // before the event is sent.
                StatisticManager.init(this);
                StatisticManager.onEvent("pageTrace","Scan-26", "", ApplicationEx.getInstance().session.currentUser.loginName);
                it.putExtra("key_web_title", getString(R.string.beginnerguide));
                // The server URL is joined directly to the page path, so getServerUrl must end
                // with a slash for the address to be well formed.
                it.putExtra("key_web_url", PropertiesUtil.getServerUrl() + "agreement/demo_xszn.html");
                startActivity(it);
                break;
            case R.id.id_selfservice:
                startActivity(new Intent(this, SelfServiceActivity.class));
                break;
        }
    }
}
