/*
 * Hosts several activities as tabs inside one TabHost. onCreate creates a LocalActivityManager,
 * restores it from the saved state and attaches it to the tab host. It then builds one tab per
 * TabPage from the subclass's getTabPages. Each lifecycle callback is forwarded to the manager, so
 * the embedded tab activities resume, pause, stop and are destroyed along with this one. The class
 * is also registered as the tab-change listener.
 */
package com.fenvetix.dongsheng.activity.common;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.platform.activity.BaseActivity;

import java.util.List;

/**
 * Activity的TabHost框架
 */
public abstract class BaseTabHostActivity extends BaseActivity implements
        TabHost.OnTabChangeListener {

    private LocalActivityManager activityManager;

    protected String currentTag;
    protected TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tabhost);
        tabHost = (TabHost) findViewById(R.id.tab_host);
        // The second argument, false, lets more than one embedded activity exist at once.
        // dispatchCreate runs before setup so that the tab activities can be restored from
        // savedInstanceState.
        activityManager = new LocalActivityManager(this, false);
        activityManager.dispatchCreate(savedInstanceState);
        tabHost.setup(activityManager);
        tabHost.setOnTabChangedListener(this);
        initTabs();
    }

    private void initTabs() {
        if (navigationBar != null) {
            navigationBar.setTitle(R.string.app_name);
        }
        tabHost.setOnTabChangedListener(this);
        List<BaseTabHostActivity$TabPage> tabPages = getTabPages();
        int pageCount = tabPages.size();
        for (int i = 0; i < pageCount; i++) {
            BaseTabHostActivity$TabPage tabPage = tabPages.get(i);
            // The page's tag becomes the tab's tag, and its Intent is started by the local
            // activity manager as the tab's content.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabPage.tag);
            tabSpec.setContent(tabPage.content);
            // A page without its own indicator gets the shared common_tab layout, showing its
            // title at 14sp.
            if (tabPage.indicator == null) {
                View commonTab = getLayoutInflater().inflate(
                        R.layout.common_tab, null);
                TextView tabTextView = (TextView) commonTab
                        .findViewById(R.id.tv_tab);
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tabTextView.setText(tabPage.title);
                tabSpec.setIndicator(commonTab);
            } else {
                tabSpec.setIndicator(tabPage.indicator);
            }

            tabHost.addTab(tabSpec);
        }
    }

    /**
     * Called once, during onCreate; the order of the returned list is the order of the tabs.
     */
    protected abstract List<BaseTabHostActivity$TabPage> getTabPages();

    @Override
    protected void onDestroy() {
        // isFinishing tells the manager whether the embedded activities are finishing too.
        // Forwarding happens before super, so the tabs are torn down before this activity's own
        // teardown runs.
        activityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        activityManager.dispatchResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        activityManager.dispatchPause(isFinishing());
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityManager.dispatchStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityManager.getActivity(currentTag);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
