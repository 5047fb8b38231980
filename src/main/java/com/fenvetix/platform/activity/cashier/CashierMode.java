/*
 * Holds the Mode enum. Its single constant carries a mutable cardNo, which is shared by every user
 * of Visitor in the process.
 */
package com.fenvetix.platform.activity.cashier;

/**
 * 收银台支付方式
 */
public class CashierMode {
    /**
     * Visitor: pay by card number without logging in; cardNo holds the number entered.
     */
    public enum Mode {
        Visitor;

        public String cardNo;
    }
}
