/*
 * A row container that slides horizontally to reveal a menu. It inflates a merge layout into
 * itself, puts the row's own view in content, and converts menuWidth from 80 dp to pixels.
 * ListViewCompat drags it with scrollTo using downX and downY, then calls animateTo. animateTo
 * starts a Scroller, and computeScroll applies its position frame by frame until it finishes.
 */
package com.fenvetix.dongsheng.activity.setting.devicemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.fenvetix.dongsheng.R;

public class SlideView extends LinearLayout {
	private Context context; //上下文
	Scroller scroller;
	OnSlideListener listener;
	LinearLayout content;//内容
	
	/**
	 * 80 is in dp until init converts it to pixels; every later use is in pixels.
	 */
	int menuWidth = 80;
	int downX = 0;
	int downY = 0;
	
	public SlideView(Context context) {
		super(context);
		init();
	}
	
	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		context = getContext();//上下文
		scroller = new Scroller(context);//存储状态
		setOrientation(LinearLayout.HORIZONTAL);//设置View的方向
		
		View.inflate(context, R.layout.device_del_slide_view_merge, this);
		content = (LinearLayout) findViewById(R.id.slidview_content);
		//获得在不同dpi屏幕上使用时的图像、距离、字符的大小
		menuWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, menuWidth, getResources().getDisplayMetrics()));
	}

	
	/**
	 * Does nothing when already closed, so no empty animation starts.
	 */
	public final void close() {
		if (getScrollX() != 0) 
			this.animateTo(0);
	}
	
	final void animateTo(int targetX)
	  {
	    int scrollX = this.getScrollX();
	    int deltaX = targetX - scrollX;
	    // 3 ms per pixel: a full 240 px slide takes 720 ms.
	    int duration = 3 * Math.abs(deltaX);
	    //使用滚动速率
	    scroller.startScroll(scrollX, 0, deltaX, 0, duration);
	    this.invalidate();
	  }
	  
	@Override
	public void computeScroll() {
	    // While the scroll runs, each frame moves to the current position and posts another
	    // invalidate; it stops once the Scroller reports it is done.
	    if (this.scroller.computeScrollOffset())
	    {
	      this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
	      postInvalidate();
	    }
	  }

	public interface OnSlideListener {
		// state: 0 closed, 1 touch started, 2 opened
		 void onSlideChanged(View view, int state);
	}
}
