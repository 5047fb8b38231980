/*
 * Callback fired when a bill list item is tapped anywhere.
 */
package com.fenvetix.dongsheng.activity.business.zhangdanguanli;

public interface CreditCardBillListItem$OnClickBillItemListener {
        
        void onBillItemClick();
    }
