/*
 * One page of the company image carousel. It inflates a layout holding a single ImageView, and
 * setData loads a URL into it with Universal Image Loader. The global ImageLoader must be
 * initialised before setData is called.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.activity.R;

/**
 * 公司介绍图片轮播中的一页
 */
public class CompanyDetailPager extends FrameLayout {

	private ImageView iv_company_detail_pager;

	public CompanyDetailPager(Context context) {
		super(context);
		// Inflated without a parent, so addView gives it FrameLayout's default match-parent
		// params.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_company_detail_pager, null);
		iv_company_detail_pager = (ImageView) view.findViewById(R.id.iv_company_detail_pager);
		addView(view);
	}

	public void setData(String url) {
		// One placeholder is shown while loading, for an empty URI and on failure. Images are
		// cached on disk, scaled down exactly to the view size, and decoded as RGB_565, which
		// takes two bytes per pixel and has no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_720_300)
				.showImageForEmptyUri(R.drawable.image_loading_720_300)
				.showImageOnFail(R.drawable.image_loading_720_300)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(url, iv_company_detail_pager, options);
	}
}
