/*
 * A single-line TextView that scrolls overflowing text again and again.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯TextView：过长的文字不需取得焦点也会滚动显示
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// The marquee runs only on a focused view, so always reporting focus keeps it moving
		// without taking real focus.
		return true;
	}
}
