/*
 * Groups one day's records under its date; expanded starts true, so a new group shows open.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一天的交易记录：日期和当天的各条记录（JiaoYiDetailBean）
 */
public class JiaoYiRecordBean {
    public String date;
    public List detailList = new ArrayList();
    /** 该组是否展开 */
    public boolean expanded = true;
}
