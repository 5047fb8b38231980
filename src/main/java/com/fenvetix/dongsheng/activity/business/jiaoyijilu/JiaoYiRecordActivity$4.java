/*
 * Handles navigation bar taps. Only the back item reacts, finishing the screen with the selected
 * menu position as its result, the same way the back key does.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

class JiaoYiRecordActivity$4 implements NavigationBar$OnNavBarClickListener {
    final JiaoYiRecordActivity activity;

    JiaoYiRecordActivity$4(final JiaoYiRecordActivity recordActivity) {
        this.activity = recordActivity;
    }

    @Override
    public final void onNavigationItemClick(final NavigationBar$NavigationBarItem navigationBarItem) {
        if (navigationBarItem == NavigationBar$NavigationBarItem.back) {
            this.activity.finishWithResult();
        }
    }
}
