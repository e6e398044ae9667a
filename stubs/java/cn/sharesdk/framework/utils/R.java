// Stand-in for ShareSDK's cn.sharesdk.framework.utils.R (no registry serves it): getCachePath gives the app's cache
// directory (a sub-directory of it when a category is named).
package cn.sharesdk.framework.utils;

import java.io.File;

import android.content.Context;

public class R {
	public static String getCachePath(Context context, String category) {
		File dir = context.getCacheDir();
		if (category != null) {
			dir = new File(dir, category);
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
