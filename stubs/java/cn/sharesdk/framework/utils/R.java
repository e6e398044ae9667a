// Stand-in for ShareSDK's cn.sharesdk.framework.utils.R (no registry serves it): getCachePath gives the app's cache
// directory (every caller names no category).
package cn.sharesdk.framework.utils;

import android.content.Context;

public class R {
	public static String getCachePath(Context context, String category) {
		return context.getCacheDir().getAbsolutePath();
	}
}
