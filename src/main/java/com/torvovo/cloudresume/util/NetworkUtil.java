/*
 * Asks the connectivity service for the active network and reports whether that network is
 * connected.
 */
package com.torvovo.cloudresume.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtil {

	/** 检查是否有可用的网络连接 */
	public static boolean CheckNetWork(Context context) {
		// A null context means no check can be made, so it counts as offline.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the result is null, which also counts as offline.
		return info != null && info.isConnected();
	}
}
