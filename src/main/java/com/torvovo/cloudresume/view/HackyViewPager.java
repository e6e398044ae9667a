/*
 * Lets a ViewPager survive the exceptions its touch handling can throw. Those events are treated
 * as not intercepted and not handled.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 查看大图用的ViewPager：多点触控时ViewPager会抛出的异常在此吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Swallowing the exception drops only this event, and the next event is processed
			// normally.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// Only IllegalArgumentException is caught here, unlike the interception path.
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
