/*
 * Routes navigation-bar clicks on the no-password payment settings screen: only the back item
 * acts, and it hands over to the activity's exit check, the same path the hardware back key takes.
 */
package com.fenvetix.dongsheng.activity.setting.passwordswitch;

import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

class PasswordSwitchActivity$1 implements NavigationBar$OnNavBarClickListener {
    final PasswordSwitchActivity activity;

    PasswordSwitchActivity$1(PasswordSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem navigationBarItem) {
        if (navigationBarItem == NavigationBar$NavigationBarItem.back) {
            activity.confirmExit();
        }
    }
}
