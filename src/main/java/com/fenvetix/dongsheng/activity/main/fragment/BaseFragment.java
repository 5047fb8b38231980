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
        // Assumes the host is MainActivity; any other activity throws ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        NavigationBar navigationBar = activity.f;
        // The bar belongs to the activity, so clear what an earlier fragment set before the
        // subclass configures it; with no bar, configureNavigationBar is never called.
        if (navigationBar != null) {
            navigationBar.b();
            navigationBar.d.setVisibility(View.GONE);

            navigationBar.c.setText(null);
            navigationBar.c.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            navigationBar.c.setBackgroundResource(0);

            navigationBar.a.setText(null);
            navigationBar.a.setBackgroundResource(0);

            navigationBar.b.setText(null);
            navigationBar.b.setBackgroundResource(0);

            configureNavigationBar(navigationBar);
        }
    }

    public abstract void configureNavigationBar(NavigationBar navigationBar);

    public abstract void configureNavigationItem(NavigationBar$NavigationBarItem navigationBarItem);
}
