package com.fenvetix.dongsheng.activity.main.fragment;

import android.support.v4.app.FragmentActivity;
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
     * Puts the fragment stored at index into the container in place of the one shown; its view is
     * made anew, so it configures the navigation bar again.
     */
    public final void showFragment(int index) {
        currentIndex = index;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, getCurrentFragment()).commitAllowingStateLoss();
    }

    public final BaseFragment getCurrentFragment() {
        // Returns null if nothing is stored at currentIndex; a non-BaseFragment value there throws
        // ClassCastException.
        return (BaseFragment) fragments.get(currentIndex);
    }
}
