/*
 * Shows a description text and up to three images passed in the fragment arguments, paging the
 * images in a swipeable pager with a row of dot indicators below it. onCreateView reads the
 * arguments, then initView builds the list of non-empty image paths. The adapter, the dots and the
 * full-screen launch all share that list. The page-change listener keeps pos and the focused dot
 * in step with the visible page, and tapping a page opens ImageShowerActivity with that index and
 * the whole list.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.view.CompanyDetailPager;
import com.torvovo.cloudresume.view.MyViewPager;

import java.util.ArrayList;

public class WorkIntroductionFragment extends Fragment {
	private View view;
	/**
	 * Arguments read in onCreateView replace these defaults; an empty string marks an image slot
	 * as absent.
	 */
	private String description = "";
	private String image1 = "";
	private String image2 = "";
	private String image3 = "";
	private TextView tv_introduction;
	private RelativeLayout layout_viewPager;
	private MyViewPager childViewPager;
	private ImageView[] points;
	private LinearLayout layout_points;
	private ArrayList<String> descrImageList;
	private ImageView point;
	
	/**
	 * Index of the page last reported by onPageSelected; it starts at 0 to match the first page
	 * shown, and it is the index a tap passes to the image viewer.
	 */
	private int pos = 0;
	private Intent intent;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work_introduction,
				container, false);
		// Requires arguments set by whoever creates this fragment; if getArguments returns null,
		// the calls below throw.
		Bundle bundle = getArguments();
		description = bundle.getString("description");
		image1 = bundle.getString("image1");
		image2 = bundle.getString("image2");
		image3 = bundle.getString("image3");
		initView();
		return view;
	}

	private void initView(){
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
		tv_introduction.setText(description);
		layout_viewPager = (RelativeLayout) view.findViewById(R.id.layout_viewPager);
		childViewPager = (MyViewPager) view.findViewById(R.id.childViewPager);
		layout_points = (LinearLayout) view.findViewById(R.id.layout_points);
		
		// Only non-empty image strings are kept, in order, so list positions and pager pages stay
		// compact: with only image1 and image3 set, image3 becomes position 1.
		descrImageList = new ArrayList<String>();
		if(!"".equals(image1)){
			descrImageList.add(image1);
		}
		if(!"".equals(image2)){
			descrImageList.add(image2);
		}
		if(!"".equals(image3)){
			descrImageList.add(image3);
		}
		//设置小圆点
		//遍历
		points = new ImageView[descrImageList.size()];
		// One 20x20 dot per image is created and kept in points so the listener can re-tint it
		// later; the first dot starts focused because the pager opens on page 0.
		for (int i = 0; i < descrImageList.size(); i++) {
			point = new ImageView(getActivity());
			point.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			point.setPadding(5, 0, 5, 0);
			points[i] = point;
			// 设置初始状态
			if (i == 0) {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
			} else {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
			}
			// 加点到界面
			layout_points.addView(points[i]);
		}
		// With no images the whole pager area is hidden; with a single image the pager stays but
		// the dots are hidden, since there is nothing to switch between.
		if(descrImageList.size() == 0){
			layout_viewPager.setVisibility(View.GONE);
		}
		if(descrImageList.size() == 1){
			layout_points.setVisibility(View.GONE);
		}
		
		childViewPager.setAdapter(new ImagePagerAdapter());
		childViewPager.setOnPageChangeListener(new ImagePagerChangeListener());
	}
	//当点击后进入完全图片显示页面，同时传递当前图片位置与图片路径
	private void intentToShower(int index){
		// The full list travels with the index so the viewer can page through all images, starting
		// at the chosen one.
		intent = new Intent(getActivity(), ImageShowerActivity.class);
		intent.putExtra("index", index);
		intent.putStringArrayListExtra("list", descrImageList);
		startActivity(intent);
	}
	//选择轮播的图片的适配器
	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return descrImageList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the CompanyDetailPager views themselves, so an identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is built fresh and added to the container; destroyItem removes the
			// same object that this method returned.
			final CompanyDetailPager companyDetailPager = new CompanyDetailPager(getActivity());
			companyDetailPager.setData(descrImageList.get(position));
			companyDetailPager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uses pos, the last selected page, rather than the position this view was
					// created for.
					intentToShower(pos);
				}
			});
				((ViewPager) container).addView(companyDetailPager);
				return companyDetailPager;
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((CompanyDetailPager) object);
		}
	}
	//当滑动图片的监听器
	class ImagePagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset to unfocused and then only the one matching position is
			// refocused; for example, moving to page 2 of 3 leaves dots 0 and 1 unfocused and dot
			// 2 focused.
			pos = position;
			for (int i = 0; i < points.length; i++) {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));

				if (position == i) {
					points[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator_focused));
				}
			}

		}

	}
	
}
