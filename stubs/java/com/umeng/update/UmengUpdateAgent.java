// Stand-in for the umeng update SDK's UmengUpdateAgent (no registry serves it). There is no update server: every check
// answers "no update" (status 1) to the listener, on the main thread as the SDK does.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** Status the listener gets when the app is up to date. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	/**
	 * Ignored here, unlike the umeng SDK, where true limits update checks to Wi-Fi;
	 * setUpdateAutoPopup is ignored as well.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	/** Never reached: there is no update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void answerNoUpdate() {
		final UmengUpdateListener target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}
}
