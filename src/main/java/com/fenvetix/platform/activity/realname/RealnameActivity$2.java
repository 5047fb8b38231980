/*
 * When run, it asks the FragmentManager which fragment now sits in the real-name container and
 * stores that as the activity's currentFragment, bringing the field back in line after a pop.
 */
package com.fenvetix.platform.activity.realname;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fenvetix.platform.R$id;

class RealnameActivity$2 implements Runnable {
    final FragmentManager manager;
    final RealnameActivity activity;

    RealnameActivity$2(final RealnameActivity activity
                       , final FragmentManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void run() {
        Fragment last 
                = this.manager.findFragmentById(R$id.activity_setting_accountsafe_realname_root);
        this.activity.currentFragment = last;
    }

}
