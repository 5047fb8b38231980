/*
 * onListItemClick gets the row's data and its list index; onRefreshClick takes nothing.
 */
package com.fenvetix.ui.component;

/**
 * Told of a tapped row, and of a tap on the location row's refresh button.
 */
public interface SortListView$ListItemClick {
    void onListItemClick(SortListView$SortListData item, int position);

    void onRefreshClick();
}
