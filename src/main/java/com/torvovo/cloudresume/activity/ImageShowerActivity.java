/*
 * Shows a swipeable full-screen pager of images whose URLs come from the "list" extra, opening at
 * the "index" extra. initView builds one dot indicator per URL before the adapter is set. The
 * adapter creates an ImageShowerPager for each page, and the page listener moves the focused dot
 * as the user swipes.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.view.HackyViewPager;
import com.torvovo.cloudresume.view.ImageShowerPager;

import java.util.ArrayList;

/**
 * @功能    点击图片查看大图界面
 */
public class ImageShowerActivity extends Activity {
	
	/** 图片URL列表 */
	private ArrayList<String> imageUrlList;
	
	/** 当前查看图片Position */
	private int index;
	
	/** 圆点指示器容器 */
	private LinearLayout layout_points;
	private ImageView point;
	private ImageView[] points;
	
	private HackyViewPager image_pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		
		// Both extras are required; index should be within 0..size-1 to open a real page and
		// highlight a dot.
		index = this.getIntent().getExtras().getInt("index");
		imageUrlList = this.getIntent().getStringArrayListExtra("list");
		
		initView();
		
		image_pager.setAdapter(new ImagePagerAdapter());
		// Set after setAdapter so the pager already has pages to jump to.
		image_pager.setCurrentItem(index);
		image_pager.setPageMargin(20);
		image_pager.setOnPageChangeListener(new ImagePagerChangeListener());
	}
	
	private void initView() {
		image_pager = (HackyViewPager) findViewById(R.id.image_pager);
		layout_points = (LinearLayout) findViewById(R.id.layout_points);
		
		// One dot per URL, 20x20 px with 5 px horizontal padding; dot i starts focused when i
		// equals index.
		points = new ImageView[imageUrlList.size()];
		// 循环生成小点图片
		for (int i = 0; i < imageUrlList.size(); i++) {
			// 创建一个小点
			point = new ImageView(ImageShowerActivity.this);
			point.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			point.setPadding(5, 0, 5, 0);
			
			points[i] = point;
			
			// 当前图片的小点设为选中，其余设为默认
			if (i == index) {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.image_shower_focused));
			} else {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.image_shower_unfocused));
			}
			// 添加到LinearLayout
			layout_points.addView(points[i]);
		}
		
		// A single image needs no indicator, so the dot row is hidden.
		if (imageUrlList.size() == 1) {
			layout_points.setVisibility(View.GONE);
		}
		
	}
	
	class ImagePagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return imageUrlList.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so an identity comparison matches a
			// page to its view.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageShowerPager imageShowerPager = new ImageShowerPager(ImageShowerActivity.this);
			imageShowerPager.setData(imageUrlList.get(position));
			((ViewPager) container).addView(imageShowerPager);
			return imageShowerPager;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageShowerPager) object);
		}
	}
	
	class ImagePagerChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// 把所有小点的背景都设为默认图片
			for (int i = 0; i < points.length; i++) {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.image_shower_unfocused));
				
				if (position == i) {
					points[i].setImageDrawable(getResources().getDrawable(
							R.drawable.image_shower_focused));
				}
			}
		}
		
	}
	
}
