/*
 * Shows a company's resume screen as a two-page ViewPager: a resume list page and a resume search
 * page. Both pages are inflated in onCreate, wired up in initView, and switched either by swiping
 * or by tapping the two header tabs. Both paths keep inWhichViewPager and the tab colours in step.
 * The status header on the list page opens a drop-down PopupWindow that is built on first use. The
 * window is sized from the screen metrics that onCreate stores in the static screen fields, so
 * onCreate must run before any menu is shown.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.manage.adapter.PopMemuAdapter;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every header and filter view, and as the pull-refresh listener of
 * the resume list.
 */
public class CompanyResumeActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	private View view;
	private XListView list_resumesDtetail;
	private TextView tv_resume_details, tv_resume_search, tv_SResumes,
			tv_resume_status, tv_condition_search, tv_resume_suit,
			tv_resume_nearby, tv_resume_matching;
	private RelativeLayout rl_condition_search,rl_resume_suit, rl_resume_nearby, rl_resume_status,
			rl_resume_matching;
	private MyViewPager viewPager;
	private List<View> viewList;
	private View resumeDetailsView, resumeSearchView;
	private int inWhichViewPager = 0; // 在哪个分页，默认第一个分页即简历明细
	private boolean firstClickStatus=true;//判断状态标记
	private boolean firstClickMatching=true;//匹配下拉框标记
	//展示状态的PopMenu相关的
	public static int screen_width = 0;	// 运行程序手机屏幕的width，激活显示或隐藏的时候是自适应手机屏幕宽度
	public static int screen_height = 0;
	private PopupWindow mStatusMenu = null;
	/**
	 * Receives the on-screen x and y of the status header; index 1 (its top edge) is used to size
	 * the popup.
	 */
	private int[] locations = new int[2];
	/**
	 * Pixel height of the status header, read together with locations when the popup is first
	 * built.
	 */
	private int height;
	private View showStatusMenu;
	private ListView statusListView;
	private ArrayList<String> menuStatusList;//存储数据
	private PopMemuAdapter popMenuAdapter;
	private ResumesAdapter resumesAdapter;//简历适配器
	private ArrayList<Resume> allResumesList;//简历列表
	private Intent intent;
	/**
	 * Shared slide-in animation, replayed on the popup content each time the status menu opens.
	 */
	TranslateAnimation animation;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both page layouts are inflated without a parent; the ViewPager adapter attaches them
		// later.
		setContentView(R.layout.fragment_company_resumes);
		LayoutInflater inflater = getLayoutInflater();
		resumeDetailsView = inflater.inflate(
				R.layout.layout_viewpager_companyresumes, null);
		resumeSearchView = inflater.inflate(
				R.layout.layout_viewpager_searchresumes, null);
		
		//将屏幕的宽高赋值
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's size in pixels; the popup height below is computed
		// from these values.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		
		initView();
	}

	/**
	 * Finds the filter views inside the two inflated page layouts and gives them fixed labels,
	 * then sets up the pager and the resume list. The header tabs are looked up in the activity
	 * layout instead, because they are not part of either page.
	 */
	private void initView() {

		// 简历明细页面
		rl_resume_matching = (RelativeLayout) resumeDetailsView
				.findViewById(R.id.rl_resume_matching);
		rl_resume_matching.setOnClickListener(this);
		rl_resume_status = (RelativeLayout) resumeDetailsView
				.findViewById(R.id.rl_resume_status);
		rl_resume_status.setOnClickListener(this);
		
		// 简历搜索页面
		rl_condition_search = (RelativeLayout) resumeSearchView
				.findViewById(R.id.rl_condition_search);
		rl_condition_search.setOnClickListener(this);
		rl_resume_suit = (RelativeLayout) resumeSearchView
				.findViewById(R.id.rl_resume_suit);
		rl_resume_suit.setOnClickListener(this);
		rl_resume_nearby = (RelativeLayout) resumeSearchView
				.findViewById(R.id.rl_resume_nearby);
		rl_resume_nearby.setOnClickListener(this);
		
		tv_resume_matching = (TextView) resumeDetailsView.findViewById(R.id.tv_resume_matching);
		tv_resume_matching.setText("匹配简历");
		tv_resume_status = (TextView) resumeDetailsView
				.findViewById(R.id.tv_resume_status);
		tv_resume_status.setText("简历状态");
		tv_condition_search = (TextView) resumeSearchView
				.findViewById(R.id.tv_condition_search);
		tv_condition_search.setText("条件搜索");
		tv_resume_suit = (TextView) resumeSearchView
				.findViewById(R.id.tv_resume_suit);
		tv_resume_suit.setText("适合我的");
		tv_resume_nearby = (TextView) resumeSearchView
				.findViewById(R.id.tv_resume_nearby);
		tv_resume_nearby.setText("附近简历");
		
		// Starts the content 700 px above its final place and moves it down to 0 with no
		// horizontal shift, over 500 ms.
		animation = new TranslateAnimation(  
			    0, 0, -700, 0);   
		animation.setDuration(500);  
		
		viewPager = (MyViewPager) findViewById(R.id.viewPager);

		tv_resume_details = (TextView) findViewById(R.id.tv_resume_details);
		tv_resume_details.setOnClickListener(this);
		tv_resume_search = (TextView) findViewById(R.id.tv_resume_search);
		tv_resume_search.setOnClickListener(this);
		// 搜索简历
		tv_SResumes = (TextView) resumeSearchView
				.findViewById(R.id.tv_resumes);
		tv_SResumes.setText("搜索简历");

		// List order defines page indexes: 0 is the resume list page and 1 is the search page,
		// matching the indexes used in onClick and changeCurrentPageStyle.
		viewList = new ArrayList<View>();
		viewList.add(resumeDetailsView);
		viewList.add(resumeSearchView);

		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);// 默认初始位置
		
		// The resume list lives inside the first page layout, not in the activity layout.
		list_resumesDtetail = (XListView) resumeDetailsView
				.findViewById(R.id.list_companyresumes);
		// Five default Resume objects give the list five rows, since the adapter's count is the
		// size of this list.
		allResumesList=new ArrayList<Resume>();
		Resume mResume1=new Resume();
		Resume mResume2=new Resume();
		Resume mResume3=new Resume();
		Resume mResume4=new Resume();
		Resume mResume5=new Resume();
		allResumesList.add(mResume1);
		allResumesList.add(mResume2);
		allResumesList.add(mResume3);
		allResumesList.add(mResume4);
		allResumesList.add(mResume5);
		resumesAdapter=new ResumesAdapter(CompanyResumeActivity.this);
		list_resumesDtetail.setAdapter(resumesAdapter);
		//设置代理
		list_resumesDtetail.setXListViewListener(this);
		//设置不加载更多，不刷新
		list_resumesDtetail.setPullLoadEnable(false);
		list_resumesDtetail.setPullRefreshEnable(false);
		
		//设置listview的item点击，即跳转到简历详细页面
		list_resumesDtetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the detail screen with a resumeId string extra; the detail activity reads
				// which resume to show from that key.
				intent=new Intent(CompanyResumeActivity.this,CloudResumeDetailActivity.class);
				//简历id，即判断查看哪份简历：id
				intent.putExtra("resumeId", "1"); 
				startActivity(intent);
			}
		});

	}

	// ViewPageAdapter
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Both pages are always held in viewList, so the count is fixed at two after initView.
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough here.
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt view for this position instead of inflating a new one, so page state
		 * survives swiping.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		/**
		 * Only detaches the view; it stays in viewList and is re-added by instantiateItem when the
		 * page comes back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

	}

	// ViewPage监听器
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 当拖动时候，ViewPager的状态，可以用switch判断多种情况
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0：当前页面，及你点击滑动的页面
			// arg1:当前页面偏移的百分比
			// arg2:当前页面偏移的像素位置

		}

		/**
		 * Runs after a swipe or a setCurrentItem call settles, so tab colours follow both gestures
		 * and tab clicks.
		 */
		@Override
		public void onPageSelected(int position) {
			// 此方法是页面跳转完后得到调用，arg0是你当前选中的页面的Position
			// 切换字体颜色
			changeCurrentPageStyle(position);

		}

	}

	/*
	 * 切换当前分页的样式
	 */

	private void changeCurrentPageStyle(int currentPage) {
		// Page 0 highlights the list tab in orange; any other index highlights the search tab.
		// With two pages, that means index 1.
		if (currentPage == 0) {
			tv_resume_details.setTextColor(getResources().getColor(
					R.color.cloud_resume_orange));
			tv_resume_search.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			// 并将当前在哪个分页，变为0
			inWhichViewPager = 0;
		} else {
			tv_resume_details.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_resume_search.setTextColor(getResources().getColor(
					R.color.cloud_resume_orange));
			// 并将当前在哪个分页，变为1
			inWhichViewPager = 1;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. The two tabs change the pager page, the status header opens
		// its menu, and the other filters only show a toast.
		switch (v.getId()) {

		case R.id.tv_resume_details:// 简历明细
			viewPager.setCurrentItem(0);// 点击后切换显示第一个分页即简历明细
			inWhichViewPager = 0;
			break;
		case R.id.tv_resume_search:// 简历搜索
			viewPager.setCurrentItem(1);// 点击后切换显示第二个分页即搜索简历
			inWhichViewPager = 1;
			break;
		case R.id.rl_resume_matching://匹配简历的点击事件
			MyToast.makeText(this, "匹配简历下拉框");
			break;
		case R.id.rl_resume_status://简历状态的点击事件
			// The menu entries are loaded before showStatusMenu, which needs menuStatusList when
			// it first builds the adapter.
			if(firstClickStatus){
				getStatusData();
			}
			showStatusMenu();
			break;
		case R.id.rl_condition_search://条件搜索的点击事件
			MyToast.makeText(this, "条件搜索下拉框");
			break;
		case R.id.rl_resume_suit://适合我的的点击事件
			MyToast.makeText(this, "适合我的下拉框");
			break;
		case R.id.rl_resume_nearby://附近简历的点击事件
			MyToast.makeText(this, "附近简历下拉框");
			break;

		default:
			break;
		}
	}
	
	/*****************
	 * 数据
	 *************************/
	private void getStatusData() {
		// Each call builds a new three-entry list and replaces the field; the item click handler
		// reads whatever list the field holds at click time.
		menuStatusList=new ArrayList<String>();
		menuStatusList.add("全部");
		menuStatusList.add("未查看");
		menuStatusList.add("已查看");
	}
	/*****************
	 * 点击状态响应的ListView
	 *************************/
	private void showStatusMenu() {
		// The popup, its list and its adapter are created once; later calls reuse them and only
		// re-show the window.
		if (null == mStatusMenu) {
			showStatusMenu = LayoutInflater.from(this).inflate(
					R.layout.listview_job_pay_welfare, null);
			// The header position and height are sampled only here, on the first build, so the
			// popup keeps its first computed size afterward.
			rl_resume_status.getLocationOnScreen(locations);

			height = rl_resume_status.getHeight();
			initWelfarePopuWindow(showStatusMenu);
			statusListView = (ListView) showStatusMenu
					.findViewById(R.id.lv_popmenu);

			popMenuAdapter = new PopMemuAdapter(CompanyResumeActivity.this,
					menuStatusList);
			// The item click listener is set again on every show. On a tap it closes the popup and
			// copies the chosen label into the status header.
			statusListView.setAdapter(popMenuAdapter);
		}
		// 单击监听
		statusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mStatusMenu.dismiss();
				tv_resume_status.setText(menuStatusList.get(position));
				MyToast.makeText(CompanyResumeActivity.this,
						menuStatusList.get(position));
			}
		});
		// The animation is restarted on the content view before the window appears, so the list
		// slides down each time it opens.
		showStatusMenu.setAnimation(animation);
		showStatusMenu.startAnimation(animation);
		// 在这里设置显示的位置
		mStatusMenu.showAsDropDown(rl_resume_status, -5, 0);
	}
	// 初始化菜单
	private void initWelfarePopuWindow(View view) {
		// 第一个参数指定了你的显示内容，而后两个分别指定了PopupWindow的宽度和高度
		mStatusMenu = new PopupWindow(view, screen_width, screen_height
				- locations[1] - height);
		// 设置背景
		mStatusMenu
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.listview_job_category_bg));
		// Makes the popup touchable and focusable, so its list receives taps and a touch outside
		// or the back key can dismiss it.
		mStatusMenu.update();
		mStatusMenu.setTouchable(true);
		// The popup is full screen width. Its height is the space below the status header: for a
		// 1920 px screen, a header top of 300 and a height of 100, it is 1920 - 300 - 100 = 1520
		// px.
		mStatusMenu.setFocusable(true);
		// 设置内容视图在触摸模式下可获取焦点
		view.setFocusableInTouchMode(true);
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		
	}
	
	
	//简历适配器
	class ResumesAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Keeps an inflater from the given context to build row views in getView.
		 */
		private ResumesAdapter(Context context){
			this.inflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count and items come straight from the activity's allResumesList, so changes to
			// that list show after the adapter is notified.
			return allResumesList.size();
		}

		@Override
		public Object getItem(int position) {
			return allResumesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered; its child views are
			// looked up once and cached in a holder stored as the view's tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.fragment_resume_item,
						null);
				ResumesViewHolder mResumesViewHolder = new ResumesViewHolder();
				mResumesViewHolder.resume_photo = (ImageView) convertView.findViewById(R.id.iv_resume_photo);
				mResumesViewHolder.resume_name = (TextView) convertView.findViewById(R.id.tv_resume_name);//简历名字
				mResumesViewHolder.resume_education = (TextView) convertView.findViewById(R.id.tv_resume_education);//学历
				mResumesViewHolder.resume_age = (TextView) convertView.findViewById(R.id.tv_resume_age);
				mResumesViewHolder.resume_experience = (TextView) convertView.findViewById(R.id.tv_resume_experience);
				mResumesViewHolder.resume_phone = (TextView) convertView.findViewById(R.id.tv_resume_phone);
				mResumesViewHolder.resume_worktime = (TextView) convertView.findViewById(R.id.tv_resume_worktime);
				mResumesViewHolder.resume_jobname = (TextView) convertView.findViewById(R.id.tv_resume_jobname);
				mResumesViewHolder.resume_time = (TextView) convertView.findViewById(R.id.tv_resume_time);
				mResumesViewHolder.resume_distances = (TextView) convertView.findViewById(R.id.tv_resume_distances);
				convertView.setTag(mResumesViewHolder);
			}else{
				// Recycled rows carry their holder in the tag, which avoids repeating the
				// findViewById lookups.
				ResumesViewHolder mResumesViewHolder = (ResumesViewHolder)convertView.getTag();
			}
			return convertView;
		}
		
	}

	//简历布局
	public class ResumesViewHolder {
		/**
		 * Holds references to one row's child views so they are found only once per inflated row.
		 */
		public ImageView resume_photo;
		public TextView resume_name,resume_education,resume_age,resume_experience,resume_phone,resume_worktime;
		public TextView resume_jobname,resume_time,resume_distances;
	}
	

}
