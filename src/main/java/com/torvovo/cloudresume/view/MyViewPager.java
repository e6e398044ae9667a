/*
 * Keeps an enclosing list or scroll view from taking over touches while a finger is on the pager.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在ListView、ScrollView中的ViewPager：手指在上面时不让外层拦截横向滑动
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			int action = ev.getAction();
			// Parent interception is disallowed for every event except UP and CANCEL, which
			// release it. This is set before the pager handles the event, so a parent cannot take
			// the move.
			getParent().requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
