/*
 * Callbacks for a released pull that passed the list's threshold.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

/**
 * 下拉刷新、上拉加载更多的回调
 */
public interface PinneedSectionRereshListView$FreshListViewListener {
    void onRefresh();

    void onLoadMore();
}
