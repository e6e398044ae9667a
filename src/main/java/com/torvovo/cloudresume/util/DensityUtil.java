/*
 * Reads the display height in pixels from the activity's resource display metrics.
 */
package com.torvovo.cloudresume.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class DensityUtil {

	/** 屏幕高度(px) */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}
}
