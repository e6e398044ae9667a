/*
 * One page of the full-size image viewer. It holds an ImageView inflated from a layout, and
 * setData loads a URL into it with Universal Image Loader, which must be initialised first.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.activity.R;

/**
 * 查看大图中的一页
 */
public class ImageShowerPager extends FrameLayout {

	private ImageView iv_image_shower_pager;

	public ImageShowerPager(Context context) {
		super(context);
		// Inflated without a parent, so the XML root's layout params are dropped and addView
		// applies FrameLayout's match-parent defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_image_shower_pager, null);
		iv_image_shower_pager = (ImageView) view.findViewById(R.id.iv_image_shower_pager);
		addView(view);
	}

	public void setData(String imageUrl) {
		// No scale type is set, unlike the company carousel, so the loader's default applies. One
		// placeholder covers loading, an empty URI and failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_720_450)
				.showImageForEmptyUri(R.drawable.image_loading_720_450)
				.showImageOnFail(R.drawable.image_loading_720_450)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(imageUrl, iv_image_shower_pager, options);
	}
}
