package com.fenvetix.dongsheng.activity.main.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvetix.dongsheng.R;

public class FragmentController {

    /**
     * Keyed by index; currentIndex picks the current entry.
     */
    public SparseArray fragments = new SparseArray();

    public FragmentActivity activity;
    public int containerId;
    public ViewGroup container;
    public int currentIndex;

    public FragmentController(FragmentActivity activity) {
        this.activity = activity;
        containerId = R.id.fragment_container;
        container = (ViewGroup) activity.findViewById(R.id.fragment_container);
    }

    /**
     * Shows the fragment stored at index in the container and hides the one shown; a fragment is
     * added the first time and keeps its view afterwards.
     */
    public final void showFragment(int index) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        BaseFragment shown = getCurrentFragment();
        if (index != currentIndex && shown != null && shown.isAdded()) {
            transaction.hide(shown);
        }
        currentIndex = index;
        BaseFragment next = getCurrentFragment();
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(containerId, next);
        }
        transaction.commitAllowingStateLoss();
    }

    public final BaseFragment getCurrentFragment() {
        // Returns null if nothing is stored at currentIndex; a non-BaseFragment value there throws
        // ClassCastException.
        return (BaseFragment) fragments.get(currentIndex);
    }
}
