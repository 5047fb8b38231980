/*
 * Navigation bar listener that closes the owning activity when its back item is pressed and
 * ignores every other item.
 */
package com.fenvetix.dongsheng.activity.setting.replaceuserphone;

import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

class ReplaceUserPhoneInput01Activity$1 implements NavigationBar$OnNavBarClickListener {
    final ReplaceUserPhoneInput01Activity activity;

    ReplaceUserPhoneInput01Activity$1(ReplaceUserPhoneInput01Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem item) {
        // Only the back item reacts; finish() closes this screen without a result, so nothing
        // further in the phone-change flow runs.
        if (item == NavigationBar$NavigationBarItem.back) {
            activity.finish();
        }
    }
}
