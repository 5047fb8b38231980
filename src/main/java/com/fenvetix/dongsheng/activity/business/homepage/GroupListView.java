/*
 * Handles touch gestures before the list does. dispatchTouchEvent records where a touch starts and
 * which SlideView row is under it. On the first decisive move it picks either a horizontal slide
 * of that row or a downward pull of the header, and from then on consumes the gesture itself. On
 * release, a slide snaps open or shut, and a long enough pull sets isRefreshing and calls
 * listener. The header then stays at refreshHeight until the caller clears isRefreshing and calls
 * resetHeaderHeight.
 */
package com.fenvetix.dongsheng.activity.business.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.dongsheng.R;
import com.fenvetix.dongsheng.activity.setting.devicemanager.SlideView;
import com.fenvetix.library.util.DimenUtil;

/**
 * The home list: pulling it down from the top past the header's height asks the listener to
 * refresh; dragging a slide row to the left opens its delete button.
 */
public class GroupListView extends ListView {

    public interface OnGroupListViewPullToRefreshListener {
        void onRefresh();
    }

    private static final int NONE = 0;
    private static final int SLIDE = 1;
    private static final int PULL = 2;

    public OnGroupListViewPullToRefreshListener listener;
    public TextView headerTime;
    public boolean isRefreshing;

    private View headerContent;
    private TextView headerHint;
    private int refreshHeight;
    private int touchSlop;
    private GroupListAdapter groupAdapter;

    /**
     * NONE, SLIDE or PULL for the current gesture, reset on every ACTION_DOWN.
     */
    private int dragging = NONE;
    private SlideView touched;
    private int downX;
    private int downY;
    /**
     * The last x seen during a slide, so each move scrolls by its own step.
     */
    private int lastX;

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = View.inflate(context, R.layout.ui_group_list_header, null);
        headerContent = header.findViewById(R.id.group_list_header_content);
        headerHint = (TextView) header.findViewById(R.id.group_list_header_hint);
        headerTime = (TextView) header.findViewById(R.id.group_list_header_time);
        // The header is not selectable, and its content starts at zero height, so nothing shows
        // until it is pulled.
        addHeaderView(header, null, false);
        // Compared against half the drag distance, so a refresh takes 120 dp of finger travel.
        refreshHeight = DimenUtil.dp2px(context, 60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHeaderHeight(0);
    }

    /**
     * Keeps the adapter so a finished slide can be reported through slideOpened.
     */
    public void setAdapter(GroupListAdapter adapter) {
        groupAdapter = adapter;
        super.setAdapter(adapter);
    }

    private void setHeaderHeight(int height) {
        headerContent.getLayoutParams().height = height;
        headerContent.requestLayout();
    }

    /**
     * Folds the header away, or to its refreshing height while a refresh runs.
     */
    public void resetHeaderHeight() {
        setHeaderHeight(isRefreshing ? refreshHeight : 0);
        headerHint.setText(isRefreshing ? R.string.group_list_refreshing : R.string.group_list_pull);
    }

    private SlideView slideAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        // Positions count the header, which is also a child, so subtracting the first visible
        // position gives the child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SlideView ? (SlideView) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                dragging = NONE;
                touched = slideAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE) {
                    int dx = x - downX;
                    int dy = y - downY;
                    // The horizontal distance must pass the slop and be at least twice the
                    // vertical one. With slop 16, dx 30 and dy 10 slide, while dx 30 and dy 20 do
                    // not.
                    if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) >= 2 * Math.abs(dy)) {
                        dragging = SLIDE;
                    } else if (!isRefreshing && dy > touchSlop && getFirstVisiblePosition() == 0
                            && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
                        // A pull starts only when the list is fully at its top: the first row
                        // visible and its top not above the list's edge.
                        dragging = PULL;
                    }
                    if (dragging != NONE) {
                        // The rows and the list stop following this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging == SLIDE) {
                    int menuWidth = touched.findViewById(R.id.btn_delete).getWidth();
                    // Moving the finger left raises scrollX, and the result is clamped to
                    // 0..menuWidth. For example, width 200, scrollX 150 and an 80 px move left
                    // give 200.
                    touched.scrollTo(Math.max(0, Math.min(menuWidth, touched.getScrollX() - (x - lastX))), 0);
                    lastX = x;
                    return true;
                }
                if (dragging == PULL) {
                    // The header grows by half the drag, so 150 px of travel gives a height of 75.
                    setHeaderHeight(Math.max(0, (y - downY) / 2));
                    headerHint.setText((y - downY) / 2 >= refreshHeight ? R.string.group_list_release : R.string.group_list_pull);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == SLIDE) {
                    dragging = NONE;
                    int menuWidth = touched.findViewById(R.id.btn_delete).getWidth();
                    // Snaps open past half the menu: scrollX 101 with width 200 opens, while 100
                    // closes.
                    if (touched.getScrollX() * 2 > menuWidth) {
                        touched.scrollTo(menuWidth, 0);
                        if (groupAdapter != null) {
                            groupAdapter.slideOpened(touched);
                        }
                    } else {
                        touched.close();
                    }
                    return true;
                }
                if (dragging == PULL) {
                    dragging = NONE;
                    // Only a real lift refreshes, and a cancelled gesture just folds the header. y
                    // is the position of this last event.
                    if ((y - downY) / 2 >= refreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Set before the callback, so resetHeaderHeight below keeps the header at
                        // refreshHeight.
                        isRefreshing = true;
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                    return true;
                }
                break;
        }
        // Events of a gesture that was never claimed reach the list and its rows as usual.
        return super.dispatchTouchEvent(ev);
    }
}
