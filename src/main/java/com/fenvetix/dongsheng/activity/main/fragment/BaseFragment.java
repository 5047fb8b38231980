/*
 * Base for fragments hosted in MainActivity that share its navigation bar. Once the host activity
 * is created, it clears the bar's submenu, badge, title text, icons and backgrounds, and its
 * button labels and backgrounds. It then passes the bar to the subclass's configureNavigationBar,
 * which sets its own state on a blank bar.
 */
package com.fenvetix.dongsheng.activity.main.fragment;

import android.os.Bundle;
import android.view.View;

import com.fenvetix.dongsheng.activity.main.MainActivity;
import com.fenvetix.platform.activity.BaseFragement;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;

public abstract class BaseFragment extends BaseFragement implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity) getActivity();
        NavigationBar navigationBar = activity.navigationBar;
        // When there is no bar, both the reset and configureNavigationBar are skipped.
        if (navigationBar != null) {
            navigationBar.hideSubMenu();
            navigationBar.badgeView.setVisibility(View.GONE);

            navigationBar.titleView.setText(null);
            // Passing zero ids removes all compound drawables, and the zero background resource
            // below removes the background.
            navigationBar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            navigationBar.titleView.setBackgroundResource(0);

            navigationBar.backButton.setText(null);
            navigationBar.backButton.setBackgroundResource(0);

            navigationBar.actionButton.setText(null);
            navigationBar.actionButton.setBackgroundResource(0);

            configureNavigationBar(navigationBar);
        }
    }

    public abstract void configureNavigationBar(NavigationBar navigationBar);

    public abstract void configureNavigationItem(NavigationBar$NavigationBarItem navigationBarItem);
}
