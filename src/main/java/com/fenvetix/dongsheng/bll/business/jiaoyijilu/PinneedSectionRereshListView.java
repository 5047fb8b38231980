/*
 * Adds a pull-down refresh header, a pull-up load state and a pinned section title to ListView.
 * Moves grow the header or footerPull and mark READY once past the threshold. On release the
 * refresh or load starts and refreshListener is told, and completeRefresh resets both. After the
 * list draws, the nearest type-1 item at or above the first visible row is drawn over the top,
 * pushed up by the next title, and a tap on it clicks that item.
 */
package com.fenvetix.dongsheng.bll.business.jiaoyijilu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvetix.ui.module.refreshlistview.RefreshListViewFooter;
import com.fenvetix.ui.module.refreshlistview.RefreshListViewHeader;

/**
 * 带下拉刷新、上拉加载更多的列表；当前分组的标题（adapter 类型 1 的项）固定在列表顶部。
 * Pulling the header open past the threshold and releasing refreshes; pulling up at the end past
 * the threshold and releasing loads more. Both report to refreshListener.
 */
public class PinneedSectionRereshListView extends ListView {
    /**
     * Static, so every instance shares them; both start off, and pulls change nothing until a
     * caller turns them on.
     */
    public static boolean headerRefreshEnabled = false;
    public static boolean footerRefreshEnabled = false;

    public RefreshListViewHeader headerView;
    public View headerContent;
    public RefreshListViewFooter footerView;
    public PinneedSectionRereshListView$FreshListViewListener refreshListener;

    /**
     * Holds 50 dp in pixels, e.g. 100 px at density 2, and is used for both the header and the
     * footer.
     */
    private final int threshold;
    /**
     * Set to -1 when no gesture is being tracked; it is reset on release or cancel.
     */
    private float lastY = -1;
    private float downY;
    /**
     * Upward drag in pixels since the last DOWN or release; it grows only while the end of the
     * list is showing.
     */
    private int footerPull = 0;
    /** 当前固定在顶部的分组标题 */
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset = 0;

    public PinneedSectionRereshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (50 * context.getResources().getDisplayMetrics().density);
        headerView = new RefreshListViewHeader(context);
        headerContent = headerView.content;
        headerContent.setVisibility(View.GONE);
        // The header is not selectable and takes list position 0, so adapter positions sit
        // getHeaderViewsCount() further on.
        addHeaderView(headerView, null, false);
    }

    /** 头部高度增加 delta（可为负） */
    public void updateHeaderHeight(float delta) {
        headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
        if (headerRefreshEnabled && !isHeaderRefreshing()) {
            headerView.setState(headerView.getVisibleHeight() > threshold ? RefreshListViewHeader.STATE_READY
                    : RefreshListViewHeader.STATE_NORMAL);
        }
        setSelection(0);
    }

    /** 刷新中保持头部打开到阈值高度，否则收起 */
    public void resetHeaderHeight() {
        // Runs on every release, so an ongoing refresh keeps the header open at threshold height.
        headerView.setVisibleHeight(isHeaderRefreshing() ? threshold : 0);
    }

    public boolean isHeaderRefreshing() {
        return headerView.state == RefreshListViewHeader.STATE_REFRESHING;
    }

    public boolean isFooterRefreshing() {
        return footerView != null && footerView.state == RefreshListViewFooter.STATE_LOADING;
    }

    public void hideHeader() {
        headerView.setState(RefreshListViewHeader.STATE_NORMAL);
        headerView.setVisibleHeight(0);
    }

    public void hideFooter() {
        footerPull = 0;
        if (footerView != null) {
            footerView.setState(RefreshListViewFooter.STATE_NORMAL);
        }
    }

    /** 结束刷新和加载 */
    public void completeRefresh() {
        hideHeader();
        hideFooter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = ev.getY();
                footerPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (headerRefreshEnabled && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // The divisor damps the pull: a 90 px drag grows the header by 50 px.
                    updateHeaderHeight(deltaY / 1.8f);
                } else if (footerRefreshEnabled && footerView != null && getLastVisiblePosition() == getCount() - 1
                        && deltaY < 0 && !isFooterRefreshing()) {
                    // deltaY is negative here, so the sum grows. With a threshold of 100, two
                    // moves of -60 give 120 and READY.
                    footerPull -= deltaY;
                    footerView.setState(footerPull > threshold ? RefreshListViewFooter.STATE_READY
                            : RefreshListViewFooter.STATE_NORMAL);
                }
                break;
            default:
                // Covers UP, CANCEL and every other action, so even a cancelled pull that was
                // READY starts its refresh or load below.
                lastY = -1;
                // A tap counts only if both DOWN and UP fall inside the pinned title's visible
                // height, offset included.
                if (pinnedView != null && ev.getAction() == MotionEvent.ACTION_UP && downY < pinnedView.getHeight()
                        + pinnedOffset && ev.getY() < pinnedView.getHeight() + pinnedOffset) {
                    // 点击固定的分组标题
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel clears the pressed state of the row underneath, and returning
                    // true keeps that row from getting the UP as a click.
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // performItemClick takes list positions, hence adding the header rows.
                    int position = pinnedPosition + getHeaderViewsCount();
                    performItemClick(pinnedView, position, getItemIdAtPosition(position));
                    return true;
                }
                if (headerRefreshEnabled && headerView.state == RefreshListViewHeader.STATE_READY) {
                    headerView.setState(RefreshListViewHeader.STATE_REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                // Comes after the state change, so a refresh that just started keeps the header at
                // threshold height.
                resetHeaderHeight();
                if (footerView != null && footerView.state == RefreshListViewFooter.STATE_READY) {
                    footerView.setState(RefreshListViewFooter.STATE_LOADING);
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
                footerPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Recomputed every frame, because scrolling changes which section is on top.
        updatePinnedView();
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(0, pinnedOffset);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }

    /** 找出顶部可见项所属的分组标题，下一组标题顶上来时把它推上去 */
    private void updatePinnedView() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Negative while the refresh header row is on screen, and then no title is pinned.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        pinnedPosition = -1;
        if (adapter == null || first < 0 || first >= adapter.getCount() || getChildCount() == 0) {
            pinnedView = null;
            return;
        }
        int section = first;
        // Walks back to the nearest item of view type 1; if there is none above, no title is
        // pinned.
        while (section >= 0 && adapter.getItemViewType(section) != 1) {
            section--;
        }
        if (section < 0) {
            pinnedView = null;
            return;
        }
        pinnedView = adapter.getView(section, pinnedView, this);
        pinnedPosition = section;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Uses the full inner width and a free height, laid out at the list's top edge.
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(getPaddingLeft(), 0, getPaddingLeft() + width, pinnedView.getMeasuredHeight());
        pinnedOffset = 0;
        int next = first + 1;
        // If the row after the first visible one is a title and its top (child 1) is above the
        // pinned bottom, the pinned title moves up: a height of 40 and a top of 25 give an offset
        // of -15.
        if (next < adapter.getCount() && adapter.getItemViewType(next) == 1 && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < pinnedView.getMeasuredHeight()) {
                pinnedOffset = nextTop - pinnedView.getMeasuredHeight();
            }
        }
    }
}
