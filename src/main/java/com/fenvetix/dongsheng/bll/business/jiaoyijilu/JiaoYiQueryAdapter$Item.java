/*
 * Holds one list row's kind, fixed when the row is built, and the groupPosition and childPosition
 * that index recordList and that group's detailList.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

/**
 * 列表项：type 1 是日期标题，type 0 是一条记录（标题的 childPosition 为 -1）
 */
public class JiaoYiQueryAdapter$Item {
    public final int type;
    public int groupPosition;
    public int listPosition;
    public int childPosition;

    public JiaoYiQueryAdapter$Item(int type) {
        this.type = type;
    }
}
