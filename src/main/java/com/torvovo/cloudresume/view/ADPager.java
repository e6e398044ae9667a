/*
 * Shows one banner image in a frame and opens a company detail screen when it is tapped. Each
 * constructor inflates the same layout and keeps its image view. setData then loads the picture
 * through the shared image loader and sets the click handler, so it must be called after
 * construction for the banner to show or react to anything.
 */
package com.torvovo.cloudresume.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvovo.cloudresume.activity.CompanyDetailActivity;
import com.torvovo.cloudresume.activity.R;

import java.util.ArrayList;

public class ADPager extends FrameLayout {

	/**
	 * Process-wide loader singleton; it must be configured elsewhere before displayImage is called
	 * here.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView ad_pager;
	private Intent intent;

	public ADPager(Context context) {
		super(context);
		initView();
	}

	public ADPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ADPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.activity_company_detail_pager, null);

		ad_pager = (ImageView) view.findViewById(R.id.iv_company_detail_pager);

		addView(view);
	}

	/**
	 * adList must hold at least two entries: index 1 is the image URI and index 0 is the company
	 * id sent on tap. A shorter list throws IndexOutOfBoundsException, and the options are rebuilt
	 * on every call.
	 */
	public void setData(final ArrayList<String> adList,final Activity activity) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_720_300) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_loading_720_300)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_loading_720_300) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位/*重置图片
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)

				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();// 创建配置过得DisplayImageOption对象

		// The old image is cleared first, and the same placeholder shows while loading, for an
		// empty URI and on failure.
		imageLoader.displayImage(adList.get(1), ad_pager,
				options);
		ad_pager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("****点击了没****");
				// A null id only logs the tap; any non-null value, even an empty string, opens the
				// detail screen.
				if (adList.get(0) == null) {
					System.out.println("****点击了1****");
				} else {
					System.out.println("****点击了2****");
					intent = new Intent(activity, CompanyDetailActivity.class);
					intent.putExtra("comId", adList.get(0));
					activity.startActivity(intent);
				}
			}
		});
	}
}
