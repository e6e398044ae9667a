/*
 * Measures a GridView tall enough for all its rows, so an enclosing ScrollView does the scrolling.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：量出全部行的高度，不再自己滚动
 */
public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the MeasureSpec size bits next to the mode bits. AT_MOST
		// with it lets the grid report its full content height.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
