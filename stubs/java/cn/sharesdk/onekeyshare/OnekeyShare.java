// Stand-in for ShareSDK's OnekeyShare (no registry serves it): show() hands the title, and the text followed by the
// url, to Android's own share sheet (ACTION_SEND in a chooser), then reports completion to the PlatformActionListener.
// The sheet does not tell which app shared, so onComplete gets no Platform (and action 0).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The image path and image URL are dropped, so a share carries only text; ShareSDK's
	 * OnekeyShare attaches the image.
	 */
	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFilePath(String filePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(send, title));
		// Completion is reported as soon as the chooser opens, even if the user backs out, where
		// ShareSDK reports a cancel.
		if (callback != null) {
			callback.onComplete(null, 0, new HashMap<String, Object>());
		}
	}
}
