/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView：图片按圆角矩形裁剪
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	/**
	 * 6 dp converted to pixels once in the constructor. Later density changes are not picked up.
	 */
	private float cornerRadius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 圆角6dp
		cornerRadius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		// The rounded rectangle covers the whole view, padding included.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.save();
		// Save and restore keep the clip from reaching later drawing on the shared canvas.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
