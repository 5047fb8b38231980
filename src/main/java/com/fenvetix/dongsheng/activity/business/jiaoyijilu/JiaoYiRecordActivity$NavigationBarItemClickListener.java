/*
 * Listener for the title drop-down menu of transaction types. Opening and closing the menu swap
 * the title arrow icon, and picking an option stores the matching filter value and reloads the
 * list from the start.
 */
package com.fenvetix.dongsheng.activity.business.jiaoyijilu;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.bll.business.jiaoyijilu.JiaoYiSubMenuData;
import com.fenvetix.ui.component.NavSubMenu$OnSubMenuOpenOrCloseListener;
import com.fenvetix.ui.component.NavSubMenu$OnSubMenuOptionClickListener;

class JiaoYiRecordActivity$NavigationBarItemClickListener implements NavSubMenu$OnSubMenuOpenOrCloseListener, NavSubMenu$OnSubMenuOptionClickListener {
    final JiaoYiRecordActivity activity;
    /** 0：交易类型菜单，1：终端菜单 */
    private int menuLevel = -1;

    public JiaoYiRecordActivity$NavigationBarItemClickListener(final JiaoYiRecordActivity recordActivity) {
        this.activity = recordActivity;
        this.menuLevel = 0;
    }

    @Override
    public final void onOpen() {
        if (this.menuLevel == 0) {
            this.activity.setMenuIcon(R.drawable.jiaoyi_jilu_center_menu_up_icon);
        }
    }

    @Override
    public final void onOptionClick(final int index) {
        switch (this.menuLevel) {
            case 0: {
                // getFilterValue(1, index) maps the option to the TransType filter that
                // requestRecords sends; an empty value leaves TransType out of the request.
                this.activity.transTypeFilter = JiaoYiSubMenuData.getFilterValue(1, index);
                this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1000, 0, -1));
                // Only the tapped index is kept here; selectedPosition follows after the first
                // page loads, and a failed load uses the difference to restore the menu. Setting
                // it after posting works because the message is handled later on this same thread.
                this.activity.initialPosition = index;
                break;
            }
            case 1: {
                this.activity.terminalFilter = JiaoYiSubMenuData.getFilterValue(2, index);
                this.activity.handler.sendMessage(this.activity.handler.obtainMessage(1000, 0, -1));
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onClose() {
        if (this.menuLevel == 0) {
            this.activity.setMenuIcon(R.drawable.jiaoyi_jilu_center_menu_down_icon);
        }
    }
}
