// Stand-in for ShareSDK's ShareSDK (no registry serves it). Sharing goes through Android's own share sheet
// (see OnekeyShare), so there is no SDK to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void stopSDK(Context context) {
	}
}
