/*
 * Carries one mailbox's AppEmailKey, Email and LastDate for an entry in createBillsQueryRequest's
 * EmailList.
 */
package com.fenvetix.dongsheng.bll.business.zhangdanguanli;

public class ImportBillParameter {
    public String appEmailKey;
    public String email;
    public String lastDate;
}
