/*
 * A ListView that passes touches to the SlideView of the row pressed, so rows can be dragged
 * sideways. On ACTION_DOWN it maps the point to a position and takes that MessageItem's slideView.
 * Later events of the gesture drag that view. On release or cancel they snap it open or closed and
 * report the state to its listener. The last touch point is kept on the SlideView for the next
 * delta, and super.onTouchEvent still runs, so vertical scrolling and item clicks keep working.
 */
package com.fenvetix.dongsheng.activity.setting.devicemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListViewCompat extends ListView {
	/**
	 * The row being dragged, kept across one gesture and replaced on each ACTION_DOWN.
	 */
	private SlideView touchedView;
	
	public ListViewCompat(Context context) {
		super(context);
	}
	
	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// A touch outside every row slides no row.
			int position = pointToPosition(x, y);
			Log.e("ListViewCompat", "postion="+ position);
			if(position != AdapterView.INVALID_POSITION) {
				DeviceManagerActivity.MessageItem data = (DeviceManagerActivity.MessageItem) getItemAtPosition(position);
				touchedView = data.slideView;
				Log.e("ListViewCompat", "FocusedItemView="+touchedView);
			} else {
				touchedView = null;
			}
			
		default:
			break;
		}
		
		// slide the touched row horizontally to reveal or hide its delete menu
		if(touchedView != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int scrollX = touchedView.getScrollX();
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				if(!touchedView.scroller.isFinished()) {
					touchedView.scroller.abortAnimation();
				}
				if(touchedView.listener != null) {
					touchedView.listener.onSlideChanged(touchedView, 1);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// open fully once dragged past three quarters of the menu width, otherwise close
				int targetX;
				// With menuWidth 240 px the threshold is 180: scrollX 200 snaps open to 240,
				// scrollX 150 snaps shut to 0.
				if(scrollX - touchedView.menuWidth * 0.75 > 0) {
					targetX = touchedView.menuWidth;
				} else {
					targetX = 0;
				}
				touchedView.animateTo(targetX);
				if(touchedView.listener != null) {
					touchedView.listener.onSlideChanged(touchedView, targetX == 0 ? 0 : 2);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Deltas are from the previous event, since downX and downY are overwritten after
				// every event, not from the start of the gesture.
				int deltaX = x - touchedView.downX;
				int deltaY = y - touchedView.downY;
				// only follow clearly horizontal moves
				if(Math.abs(deltaX) >= Math.abs(deltaY) * 2) {
					// A leftward drag (negative deltaX) raises scrollX and reveals the menu;
					// clamped to 0..menuWidth, so scrollX 50 with deltaX -30 becomes 80.
					int newScrollX = scrollX - deltaX;
					if(deltaX != 0) {
						if(newScrollX < 0) {
							newScrollX = 0;
						} else if(newScrollX > touchedView.menuWidth) {
							newScrollX = touchedView.menuWidth;
						}
						touchedView.scrollTo(newScrollX, 0);
					}
				}
				break;
			}
			default:
				break;
			}
			// Stored on every event so the next move measures from here.
			touchedView.downX = x;
			touchedView.downY = y;
		}
		
		return super.onTouchEvent(ev);
	}
}
