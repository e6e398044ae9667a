/*
 * Sizes an ImageView to the width it is offered, with a height taken from the drawable's aspect
 * ratio.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 详情页中的图片：占满宽度，未给定高度时高度按图片比例
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Normal measuring is kept when there is no drawable with a real size, when the height is
		// fixed, or when no width is given to scale from.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY
				|| View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Integer math truncates. For example, width 720 with a 1080×1920 drawable gives a height
		// of 1280, and the full offered width is used even under AT_MOST.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
