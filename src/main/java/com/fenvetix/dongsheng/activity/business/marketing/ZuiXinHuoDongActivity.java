/*
 * Lists the latest marketing activities taken from HomeFragment.activityItems, wrapping each
 * item's raw JSON in a BusinessActivity. The local list is built in the same order as the shared
 * one, so one position indexes both lists when a row is tapped. A tap clears the shared item's new
 * flag. Then, by the activity's type, it opens a web page or hands the activity's para string to
 * BusinessLauncher.
 */
package com.fenvetix.dongsheng.activity.business.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.business.homepage.data.HomeItem;
import com.fenvetix.dongsheng.activity.common.CommonWebViewActivity;
import com.fenvetix.dongsheng.activity.main.fragment.HomeFragment;
import com.fenvetix.dongsheng.bll.common.BusinessLauncher;
import com.fenvetix.platform.activity.BaseActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.statistic.StatisticManager;

import java.util.ArrayList;
import java.util.List;

public class ZuiXinHuoDongActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private MarketingAdapter adapter;
    /**
     * Index i here matches index i in HomeFragment.activityItems. Nothing in this class removes
     * from either list.
     */
    private ArrayList activities = new ArrayList();

    /**
     * The list is built once, so later changes to HomeFragment.activityItems are not shown while
     * this screen is open.
     */
    protected final void initData(Bundle bundle) {
        setContentView(R.layout.activity_marketing);
        this.navigationBar.setTitle(R.string.zuixinhuodong);
        for (HomeItem homeItem : (List<HomeItem>) HomeFragment.activityItems) {
            this.activities.add(new BusinessActivity(homeItem.rawData));
        }
        this.adapter = new MarketingAdapter(this, this.activities);
        ListView listView = (ListView) findViewById(R.id.list_view);
        // setPadding takes pixels, so the inset's on-screen size varies with display density.
        listView.setPadding(5, 5, 5, 5);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ((HomeItem) HomeFragment.activityItems.get(position)).isNew = false;
        BusinessActivity businessActivity = (BusinessActivity) this.activities.get(position);
        Intent intent;
        // Type 1 opens the web view and type 2 launches by para. Any other type, including 0 from
        // a missing key, does nothing.
        switch (businessActivity.type) {
            case 1:
                StatisticManager.init(this);
                StatisticManager.onEvent("pageTrace", "Activity-2", "", ApplicationEx.getInstance().session.currentUser.userId);
                intent = new Intent(this, CommonWebViewActivity.class);
                // The parcel carries the activity's JSON string under its class name as the extra
                // key.
                intent.putExtra(BusinessActivity.class.getName(), businessActivity);
                startActivity(intent);
                return;
            case 2:
                BusinessLauncher.launchWithContext(this, businessActivity.para);
                return;
            default:
                return;
        }
    }
}
