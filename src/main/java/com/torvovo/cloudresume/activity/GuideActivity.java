/*
 * Shows a five-page image guide in a ViewPager with a row of indicator dots, and the last page's
 * button leaves the guide. The launching intent's "flag" extra decides the exit: from
 * WelcomeActivity the button records in shared preferences that the guide was seen and opens the
 * login choice screen, and from anywhere else it only closes. While the activity is started,
 * ViewPagerTask runs on a scheduled executor and asks the handler to move the pager forward, while
 * onPageSelected keeps currentItem and the dots in step with manual swipes.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GuideActivity extends Activity {
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private View guide_page1;
	private View guide_page2;
	private View guide_page3;
	private View guide_page4;
	private View guide_page5;
	private Button btn_guide;
	private ImageView guide_point;
	private ImageView[] guide_points;
	private LinearLayout guide_viewPoints;
	private List<View> guide_pages;
	private View view;
	private ViewPager guide_viewPager;
	private Intent intent;
	private int currentItem;
	private ScheduledExecutorService scheduledExecutorService;
	private ViewPagerTask viewPagerTask = null;
	private Drawable drawable1;
	private Drawable drawable2;
	private Drawable drawable3;
	private Drawable drawable4;
	private Drawable drawable5;
	private SharedPreferences sharedPreferences;
	private String flag;

	/**
	 * Created on the main thread along with the activity, so the pager is changed there even
	 * though the auto-advance task runs on an executor thread; the message carries nothing and the
	 * page is read from currentItem.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			guide_viewPager.setCurrentItem(currentItem);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getData();
		initView();
		guide_viewPager.setAdapter(new ViewPagerAdapter());
		guide_viewPager.setOnPageChangeListener(new ViewPagerChangeListener());

	}

	/**
	 * The activity must be started with extras that hold "flag". The five guide images are loaded
	 * once here and released in onDestroy.
	 */
	private void getData() {
		// 接受标识
		flag = getIntent().getExtras().getString("flag");
		drawable1 = getResources().getDrawable(R.drawable.guide_page1);
		drawable2 = getResources().getDrawable(R.drawable.guide_page2);
		drawable3 = getResources().getDrawable(R.drawable.guide_page3);
		drawable4 = getResources().getDrawable(R.drawable.guide_page4);
		drawable5 = getResources().getDrawable(R.drawable.guide_page5);
	}

	private void initView() {
		LayoutInflater inflater = getLayoutInflater();

		// 第一页引导页面
		guide_page1 = inflater.inflate(R.layout.activity_guide_page1, null);
		iv1 = (ImageView) guide_page1.findViewById(R.id.iv_guide_page1);
		iv1.setImageDrawable(drawable1);

		// 第二页引导页面
		guide_page2 = inflater.inflate(R.layout.activity_guide_page2, null);
		iv2 = (ImageView) guide_page2.findViewById(R.id.iv_guide_page2);
		iv2.setImageDrawable(drawable2);

		// 第三页引导页面
		guide_page3 = inflater.inflate(R.layout.activity_guide_page3, null);
		iv3 = (ImageView) guide_page3.findViewById(R.id.iv_guide_page3);
		iv3.setImageDrawable(drawable3);

		// 第四页引导页面
		guide_page4 = inflater.inflate(R.layout.activity_guide_page4, null);
		iv4 = (ImageView) guide_page4.findViewById(R.id.iv_guide_page4);
		iv4.setImageDrawable(drawable4);

		// 第五页引导页面
		guide_page5 = inflater.inflate(R.layout.activity_guide_page5, null);
		iv5 = (ImageView) guide_page5.findViewById(R.id.iv_guide_page5);
		iv5.setImageDrawable(drawable5);
		btn_guide = (Button) guide_page5.findViewById(R.id.btn_guide);
		btn_guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// equals is called on flag itself, so flag must not be null. Only a launch from
				// WelcomeActivity sets first_use_1.0.0 to false and opens LoginChooseActivity; any
				// other launch just returns to the caller.
				if (flag.equals("WelcomeActivity")) {
					// 存储是否启动过引导页
					sharedPreferences = getSharedPreferences(
							"com.torvovo.cloudresume.activity_preferences",
							MODE_PRIVATE);
					sharedPreferences.edit()
							.putBoolean("first_use_1.0.0", false)
							.commit();
					// 跳转登陆页面
					intent = new Intent(GuideActivity.this,
							LoginChooseActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}

			}
		});

		guide_pages = new ArrayList<View>();
		guide_pages.add(guide_page1);
		guide_pages.add(guide_page2);
		guide_pages.add(guide_page3);
		guide_pages.add(guide_page4);
		guide_pages.add(guide_page5);

		// One dot per page, so the array length equals the pager's page count of five.
		guide_points = new ImageView[guide_pages.size()];

		view = inflater.inflate(R.layout.activity_guide, null);

		guide_viewPager = (ViewPager) view.findViewById(R.id.guide_viewPager);
		guide_viewPoints = (LinearLayout) view
				.findViewById(R.id.guide_viewPoints);

		// 创建底部显示小圆点
		for (int i = 0; i < guide_pages.size(); i++) {
			guide_point = new ImageView(GuideActivity.this);
			// Each dot is 30 by 30 pixels with 10 pixels of padding on each side; the first page's
			// dot starts with image_shower_unfocused and the rest with image_shower_focused, the
			// same pattern onPageSelected applies to the current page.
			guide_point.setLayoutParams(new LayoutParams(30, 30));
			guide_point.setPadding(10, 0, 10, 0);
			guide_points[i] = guide_point;
			if (i == 0) {
				guide_points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.image_shower_unfocused));
			} else
				guide_points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.image_shower_focused));
			guide_viewPoints.addView(guide_points[i]);
		}
		// The pages and dots are built before the content view is set from the same inflated
		// layout.
		setContentView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new executor is made on every start because onStop shuts down the previous one, and a
		// shut-down executor accepts no tasks. The first advance comes 5 seconds after start and
		// each later one 5 seconds after the previous run ends.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		viewPagerTask = new ViewPagerTask();
		scheduledExecutorService.scheduleWithFixedDelay(viewPagerTask, 5, 5,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		scheduledExecutorService.shutdownNow();
	}

	@Override
	protected void onDestroy() {
		if (viewPagerTask != null) {
			handler.removeCallbacks(viewPagerTask);
		}

		scheduledExecutorService.shutdownNow();

		// Callbacks are cleared and references dropped so the images no longer point back at this
		// activity's views.
		drawable1.setCallback(null);
		drawable1 = null;
		drawable2.setCallback(null);
		drawable2 = null;
		drawable3.setCallback(null);
		drawable3 = null;
		drawable4.setCallback(null);
		drawable4 = null;
		drawable5.setCallback(null);
		drawable5 = null;
		guide_pages = null;
		super.onDestroy();
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guide_pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are the pre-inflated views themselves, so the returned key is the view and
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(guide_pages.get(position));
			return guide_pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(guide_pages.get(position));

		}
	}

	class ViewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is first set to the unfocused image, then all but the selected one are
			// switched back, so only the dot at position keeps image_shower_unfocused.
			for (int i = 0; i < guide_points.length; i++) {
				guide_points[i].setImageDrawable(getResources()
						.getDrawable(R.drawable.image_shower_unfocused));
				if (position != i) {
					guide_points[i].setImageDrawable(getResources()
							.getDrawable(R.drawable.image_shower_focused));
				}
			}
			// Stores the page so that auto-advance continues from where the user swiped.
			currentItem = position;
		}

	}

	// 自动翻页任务
	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Advancing stops once currentItem reaches 4, the last page: from 3 it computes (3 +
			// 1) % 5 = 4 and shows page five, and later runs do nothing, so the modulo never wraps
			// to 0.
			if (currentItem <= 3) {
				currentItem = (currentItem + 1) % guide_points.length;
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
