/*
 * Listens for navigation bar taps in RealnameActivity. The back item goes through the activity's
 * handleBack, and the action item opens ProtocalActivity with the real-name explanation page. That
 * page's address is the configured server URL with the agreement path appended.
 */
package com.fenvetix.platform.activity.realname;

import android.content.Intent;

import com.fenvetix.platform.R$string;
import com.fenvetix.platform.activity.protocal.ProtocalActivity;
import com.fenvetix.platform.common.PropertiesUtil;
import com.fenvetix.ui.component.NavigationBar$NavigationBarItem;
import com.fenvetix.ui.component.NavigationBar$OnNavBarClickListener;

class RealnameActivity$1 implements
        NavigationBar$OnNavBarClickListener {
    final RealnameActivity
                 activity;
    
    RealnameActivity$1(final RealnameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNavigationItemClick(NavigationBar$NavigationBarItem navigationbarItem) {
        // Sending this through handleBack makes the bar's back item behave the same as the
        // hardware back key.
        if (navigationbarItem == NavigationBar$NavigationBarItem.back) {
            this.activity.handleBack();
        } else if (navigationbarItem == NavigationBar$NavigationBarItem.action) {
            Intent intent = new Intent(this.activity.context
                    , ProtocalActivity.class);
            // The extra keys key_web_title and key_web_url must match the keys ProtocalActivity
            // reads.
            intent.putExtra("key_web_title"
                    , this.activity.getString(R$string.realnameexplain));
            // No separator is inserted, so the address is only well formed if getServerUrl ends
            // with a slash.
            String url = PropertiesUtil.getServerUrl()
                    + "agreement/identification.html";
            intent.putExtra("key_web_url", url);
            this.activity.startActivity(intent);
        }
    }

    
}
