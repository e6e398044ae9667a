/*
 * Drives a two-page home screen whose first page lists jobs from one endpoint and whose second
 * page lists jobs filtered by category, pay, welfare, company property and industry; each page is
 * an XListView backed by its own AsyncTask, which posts a JSON query with a page number and
 * appends parsed string rows to a shared list of lists. The first location broadcast triggers the
 * first load of both lists. A city returned from ChangeCityActivity, or any menu choice, resets
 * paging and reloads through changeJijiehao or changeWork. Pull-to-refresh and load-more are
 * routed by the static isInFirstViewPager flag, which header taps and the page listener keep in
 * step with the visible page. A scheduled executor runs from onStart to onStop and advances an ad
 * pager every five seconds through a main-thread Handler.
 */
package com.torvovo.cloudresume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torvovo.cloudresume.entity.JobType;
import com.torvovo.cloudresume.manage.adapter.ChildAdapter;
import com.torvovo.cloudresume.manage.adapter.GroupAdapter;
import com.torvovo.cloudresume.manage.adapter.PopMemuAdapter;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.ADPager;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.FindPopMenu;
import com.torvovo.cloudresume.view.FindPopMenu.OnPopItemClickListener;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentInfo extends Fragment implements OnClickListener,
		IXListViewListener, OnPopItemClickListener {

	/**
	 * One image loader instance serves both list adapters and the scroll listener that pauses
	 * loading on the first list.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shown only for the first job query after firstLoading is set; later pages and refreshes run
	 * without a dialog.
	 */
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Shown only by the very first QueryJiJieHaoAsyncTask, because firstLoadingJijiehao is never
	 * set back to true.
	 */
	private CustomLoadingDialog customLoadingDialogJijiehao;
	private DisplayImageOptions options;
	private LinearLayout layout_points;
	/**
	 * One indicator dot per ad, rebuilt by getTopView and walked by AdViewPagerChangeListener, so
	 * its length must equal the ad count when the pager is built.
	 */
	private ImageView[] points;
	private ImageView point;
	private View view;
	private View jijiehaoView;
	private View moreworkView;
	private View topView;
	private TextView tv_header_jijiehao_cursor;
	private TextView tv_header_morework_cursor;
	private TextView showCity;
	private FrameLayout layout_find; // 找工作等
	private FrameLayout layout_type; // 搜索类型：服务业等
	private FindPopMenu findPopMenu;
	private FindPopMenu findPopMenu2;
	private RelativeLayout layout_changeCity; // 改变城市
	private RelativeLayout layout_header_jijiehao; // 集结号标题栏
	private RelativeLayout layout_header_dengnilai; // 更多工作标题栏
	private RelativeLayout jobCategoryLayout; // 工作类别
	private ImageView jobCategoryImg;
	private TextView jobCategoryText;
	/**
	 * Shared slide-in animation set on every pop-up's content view: it moves from 700 px above its
	 * place to its place over 500 ms.
	 */
	TranslateAnimation animation;
	private RelativeLayout jobPayLayout;// 工资待遇
	private TextView tv_job_pay;
	private RelativeLayout jobWelfareLayout;
	private TextView tv_job_welfare;
	private RelativeLayout jobPropertyLayout;
	private TextView tv_job_property;

	private XListView list_jijiehao;
	private MyViewPager viewPager;
	private MyViewPager adViewPager;
	private List<View> viewList;
	private AdViewPagerAdapter adViewPagerAdapter;

	private String city;
	ArrayList<String> clist;
	private SQLiteDatabase db;
	private ArrayList<String> jiJieHaoList;
	private ArrayList<ArrayList<String>> allJiJieHaoList;
	private JiJieHaoAdapter jijiehaoAdapter;
	/**
	 * Endpoint that QueryJobAsyncTask posts the filtered job query to.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/getJobMulCon";
	/**
	 * Endpoint that QueryJiJieHaoAsyncTask posts the first list's query to.
	 */
	private String urlJijiehao = "http://203.0.113.10:8280/cloudresume_db/restful/job/getJobJiJieHao";
	/**
	 * Endpoint that QueryADAsyncTask posts the ad query to.
	 */
	private String urlAd = "http://203.0.113.10:8280/cloudresume_db/restful/base/getClientAd";
	/**
	 * True until the first query of the first list has shown its loading dialog.
	 */
	private boolean firstLoadingJijiehao = true;
	private String location;
	/**
	 * Coordinates are kept as strings and parsed with Double.parseDouble in both adapters; the
	 * location receiver sets them to "" when a fix fails, and "" makes each row leave its distance
	 * blank.
	 */
	private String latitude = "0";
	private String longitude = "0";
	/**
	 * One-based page number sent as pageNo for the first list; it is incremented after every
	 * successful response and reset to 1 on refresh or a city change.
	 */
	private int JiJieHaoStartIndex = 1;
	private SharedPreferences sharedPreferences;
	/**
	 * Static, so it is shared by every instance; onRefresh and onLoadMore use it to decide which
	 * list a pull belongs to.
	 */
	public static boolean isInFirstViewPager = true;
	/**
	 * Filled in onCreateView and used to size every pop-up window, so pop-ups must not be built
	 * before the view exists.
	 */
	public static int screen_width = 0;
	public static int screen_height = 0;
	/**
	 * Each filter menu builds its data on the first tap only; later taps reuse the same lists.
	 */
	private boolean firstClickJob = true;
	private boolean firstClickPay = true;
	private boolean firstClickWelfare = true;
	private boolean firstClickProperty = true;
	private String newLocation;
	private Intent intent;
	private BroadcastReceiver locationReceiver;

	private ArrayList<String> adList;
	private ArrayList<ArrayList<String>> allAdsList;
	/**
	 * Set after ads arrive, so that the next getTopView call inflates a fresh header instead of
	 * returning the cached topView.
	 */
	private boolean flagDate = false;
	/**
	 * Written by ScrollTask on the executor thread and by the ad page listener on the main thread;
	 * handler reads it to pick the page.
	 */
	private int curIndex = 0;
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the fragment;
	 * ScrollTask posts here so that the pager is only touched on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(curIndex);
		}
	};
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Inflates the container and both page layouts, with the pages left unattached (null parent)
	 * so ViewPagerAdapter can add and remove them itself. Screen size is recorded here because
	 * later pop-ups take their width and height from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_jijiehao_dengnilai,
				container, false);
		jijiehaoView = inflater.inflate(R.layout.activity_jijiehao, null);
		moreworkView = inflater.inflate(R.layout.activity_morework, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		initView();
		return view;
	}

	/**
	 * Runs only from the location receiver and starts the first load of both lists. It maps the
	 * "全部" (all) label to "" for job and welfare; before a city is chosen, the province, city and
	 * area ids are still null.
	 */
	private void getData() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			if ("全部".equals(job)) {
				job = "";
			}
			newLocation = showCity.getText().toString().trim();
			if ("全部".equals(welfare)) {
				welfare = "";
			}
			// Argument order must match the params indexes read in
			// QueryJobAsyncTask.doInBackground: ids 0–2, filters 3–7, coordinates 8–9.
			new QueryJobAsyncTask().execute(newProId, newCityId, newAreaId,
					job, pay, welfare, property, type, latitude, longitude);

			newLocation = showCity.getText().toString().trim();
			new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
					newAreaId, latitude, longitude);
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	private void initView() {
		// Restores the last stored coordinates and city, defaulting to "0" and ""; the location
		// broadcast may replace them later.
		sharedPreferences = getActivity().getSharedPreferences(
				"com.torvovo.cloudresume.activity_temp", 0);
		latitude = sharedPreferences.getString("latitude", "0");
		longitude = sharedPreferences.getString("longitude", "0");
		location = sharedPreferences.getString("location", "");

		tv_header_jijiehao_cursor = (TextView) view
				.findViewById(R.id.tv_header_jijiehao_cursor);
		tv_header_morework_cursor = (TextView) view
				.findViewById(R.id.tv_header_morework_cursor);
		layout_header_jijiehao = (RelativeLayout) view
				.findViewById(R.id.layout_header_jijiehao);
		layout_header_jijiehao.setOnClickListener(this);
		layout_header_dengnilai = (RelativeLayout) view
				.findViewById(R.id.layout_header_dengnilai);
		layout_header_dengnilai.setOnClickListener(this);

		layout_find = (FrameLayout) view.findViewById(R.id.layout_find);
		layout_find.setOnClickListener(this);
		layout_type = (FrameLayout) view.findViewById(R.id.layout_type);
		layout_type.setOnClickListener(this);
		// 第一个viewpager
		viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
		viewList = new ArrayList<View>();

		// Uses one placeholder for loading, empty and failed images, and caches on disk but not in
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();

		Resources res = getActivity().getResources();
		Drawable myImage1 = res.getDrawable(R.drawable.find_nearby);
		Drawable myImage2 = res.getDrawable(R.drawable.find_saoyisao);
		Drawable myImage3 = res.getDrawable(R.drawable.find_yaoyiyao);
		// Bounds start at 1, so the three icons come out as 35×47, 41×41 and 47×47 pixels.
		myImage1.setBounds(1, 1, 36, 48);
		myImage2.setBounds(1, 1, 42, 42);
		myImage3.setBounds(1, 1, 48, 48);
		List<Drawable> dList = new ArrayList<Drawable>();
		dList.add(myImage1);
		dList.add(myImage2);
		dList.add(myImage3);
		// Both pop menus receive the same three icons, so the industry menu shows them beside its
		// labels as well.
		findPopMenu = new FindPopMenu(getActivity(), dList);
		String[] str = new String[] { "找附近工作", "扫一扫找工作", "摇一摇找工作" };
		findPopMenu.addItems(str);
		findPopMenu.setOnPopItemClickListener(this);
		findPopMenu2 = new FindPopMenu(getActivity(), dList);
		// Indexes 0–2 of this menu map to type "", "0" and "1" in onItemClick while whichBtn is 1.
		String[] str2 = new String[] { "全部", "服务业", "制造业" };
		findPopMenu2.addItems(str2);
		findPopMenu2.setOnPopItemClickListener(this);

		layout_changeCity = (RelativeLayout) view
				.findViewById(R.id.rl_zhimiwork);
		layout_changeCity.setOnClickListener(this);
		showCity = (TextView) view.findViewById(R.id.tv_location);
		// Stays as the placeholder "locating" until a location broadcast brings a usable city
		// name.
		showCity.setText("定位中");

		jobCategoryLayout = (RelativeLayout) moreworkView
				.findViewById(R.id.rl_job_category);
		jobCategoryLayout.setOnClickListener(this);
		jobCategoryImg = (ImageView) moreworkView
				.findViewById(R.id.iv_job_category);
		jobCategoryText = (TextView) moreworkView
				.findViewById(R.id.tv_job_category);
		// Both values are pixels along Y, from -700 up to 0.
		animation = new TranslateAnimation(0, 0, -700, 0);
		animation.setDuration(500);
		jobPayLayout = (RelativeLayout) moreworkView
				.findViewById(R.id.rl_job_pay);
		jobPayLayout.setOnClickListener(this);
		tv_job_pay = (TextView) moreworkView.findViewById(R.id.tv_job_pay);
		jobWelfareLayout = (RelativeLayout) moreworkView
				.findViewById(R.id.rl_job_welfare);
		jobWelfareLayout.setOnClickListener(this);
		tv_job_welfare = (TextView) moreworkView
				.findViewById(R.id.tv_job_welfare);
		jobPropertyLayout = (RelativeLayout) moreworkView
				.findViewById(R.id.rl_job_property);
		jobPropertyLayout.setOnClickListener(this);
		tv_job_property = (TextView) moreworkView
				.findViewById(R.id.tv_job_property);

		// Filled only by QueryADAsyncTask; ScrollTask and AdViewPagerAdapter both read its size.
		allAdsList = new ArrayList<ArrayList<String>>();

		// 第2个viewpager
		list_job = (XListView) moreworkView.findViewById(R.id.list_job);
		allJobsList = new ArrayList<ArrayList<String>>();
		myAdapter = new MyAdapter(getActivity());
		list_job.setAdapter(myAdapter);
		// 监听
		list_job.setXListViewListener(this);
		// 启用加载更多
		list_job.setPullLoadEnable(true);
		// 条目监听
		list_job.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are taken as one ahead of the rows, so position 1 reads row 0.
				// Field 0 is the job id, and an empty id shows a notice instead of opening the
				// detail screen.
				if (!"".equals(allJobsList.get(position - 1).get(0))) {
					intent = new Intent(getActivity(),
							WorkDetailNewActivity.class);
					intent.putExtra("jobid",
							allJobsList.get(position - 1).get(0));
					startActivity(intent);
				} else {
					MyToast.makeText(getActivity(), "该企业已注销，无法查看");
				}
			}
		});

		// Insertion order fixes page 0 as the first list and page 1 as the filtered list, matching
		// the header clicks and changeCurrentPageStyle.
		viewList.add(jijiehaoView);
		viewList.add(moreworkView);

		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);

		// jijiehao
		list_jijiehao = (XListView) jijiehaoView.findViewById(R.id.list_jijiehao);
		allJiJieHaoList = new ArrayList<ArrayList<String>>();
		jijiehaoAdapter = new JiJieHaoAdapter(getActivity());
		list_jijiehao.setAdapter(jijiehaoAdapter);
		// 监听
		list_jijiehao.setXListViewListener(this);
		// 启用加载更多
		list_jijiehao.setPullLoadEnable(true);
		// 滑动时暂停加载图片
		list_jijiehao.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// 条目监听
		list_jijiehao.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same one-off position mapping and empty-id check as the job list, applied to the
				// first list's rows.
				if (!"".equals(allJiJieHaoList.get(position - 1).get(0))) {
					intent = new Intent(getActivity(),
							WorkDetailNewActivity.class);
					intent.putExtra("jobid",
							allJiJieHaoList.get(position - 1).get(0));
					startActivity(intent);
				} else {
					MyToast.makeText(getActivity(), "该企业已注销，无法查看");
				}
			}
		});

		// Acts only on the first "LocationOk" broadcast, because firstLocation is cleared after
		// any delivery; location is still overwritten on every broadcast.
		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String lat = intent.getStringExtra("latitude");
				String lng = intent.getStringExtra("longitude");
				location = intent.getStringExtra("city");
				if (firstLocation) {
					// A "0" coordinate marks a failed fix. On success the real values are kept; on
					// failure both become "", the label is cleared, and both lists still load,
					// without coordinates.
					if (!"0".equals(lat) && !"0".equals(lng)) {
						latitude = lat;
						longitude = lng;
						// Only a real name replaces the label; "0" or "" leaves the placeholder in
						// place.
						if (!"0".equals(location) && !"".equals(location)) {
							showCity.setText(location);
						}
						getData();
					} else { // 定位失败
						latitude = "";
						longitude = "";
						showCity.setText("");
						getData();
					}
				}
				firstLocation = false;
			}
		};
		IntentFilter locationFilter = new IntentFilter();
		locationFilter.addAction("LocationOk");
		// Registered against the host activity, which is why onDestroy must unregister it through
		// the same activity.
		getActivity().registerReceiver(locationReceiver, locationFilter);
	}

	/**
	 * Returns the cached ad header unless it has never been built or new ads have arrived. A
	 * rebuild creates a new pager and adapter and one 20×20 px dot per ad, with only the first dot
	 * focused.
	 */
	private View getTopView(LayoutInflater inflater) {
		if (null == topView || flagDate) {
			flagDate = false;
			topView = inflater.inflate(R.layout.fragment_work_viewpager, null);
			adViewPager = (MyViewPager) topView.findViewById(R.id.viewPager);
			layout_points = (LinearLayout) topView
					.findViewById(R.id.layout_points);
			adViewPagerAdapter = new AdViewPagerAdapter();
			adViewPager.setAdapter(adViewPagerAdapter);

			// Sized to the current ad count; with no ads the array is empty and no dots are added.
			points = new ImageView[allAdsList.size()];
			for (int i = 0; i < allAdsList.size(); i++) {
				point = new ImageView(getActivity());
				point.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				point.setPadding(5, 0, 5, 0);
				points[i] = point;
				if (i == 0) {
					points[i]
							.setImageDrawable(getResources().getDrawable(
									R.drawable.page_indicator_focused));
				} else {
					points[i]
							.setImageDrawable(getResources().getDrawable(
									R.drawable.page_indicator_unfocused));
				}
				layout_points.addView(points[i]);
			}
			adViewPager.setOnPageChangeListener(new AdViewPagerChangeListener());
		}
		return topView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new executor is made on every start because onStop shuts the previous one down. The
		// first tick comes after 1 s, then one every 5 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	@Override
	public void onStop() {
		// Stopping the executor here keeps ScrollTask from posting page changes while the fragment
		// is not visible.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Ends the pull animations on the job list and stamps the refresh time. The null check covers
	 * a task that finishes after the fragment has detached.
	 */
	private void onLoad() {
		list_job.stopRefresh();
		list_job.stopLoadMore();
		if (getActivity() != null) {
			String time = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			list_job.setRefreshTime(time);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// whichBtn records which pop menu is open, because both menus report to the same
		// onItemClick(int) callback.
		case R.id.layout_find:
			whichBtn = 2;
			findPopMenu.showAsDropDown(v);
			break;
		case R.id.rl_job_category: // 工种
			// Category data must exist before showPupupWindow builds its group adapter from
			// groupNameList.
			if (firstClickJob) {
				getJobData();
				firstClickJob = false;
			}
			// Builds the category window on first use and captures the category bar's screen
			// position and height, which the other three pop-up windows reuse for their own
			// height.
			showPupupWindow();
			break;
		case R.id.rl_job_pay: // 工资待遇
			if (firstClickPay) {
				firstClickPay = false;
				getPayData();
			}
			// The pay window's height reuses locations and height from showPupupWindow; if the
			// category menu has not been opened yet both are 0, and the window spans all of
			// screen_height.
			showPayMenu();
			break;
		case R.id.rl_job_welfare: // 福利待遇
			if (firstClickWelfare) {
				firstClickWelfare = false;
				getWelfareData();
			}
			showWelfareMenu();
			break;
		case R.id.rl_job_property: // 企业类型
			if (firstClickProperty) {
				firstClickProperty = false;
				getPropertyData();
			}
			showPropertyMenu();
			break;
		case R.id.layout_header_jijiehao:
			// Header taps switch pages directly. The page listener sets the same flag after
			// swipes, so either route keeps onRefresh aimed at the visible list.
			viewPager.setCurrentItem(0);
			isInFirstViewPager = true;
			break;
		case R.id.layout_header_dengnilai:
			viewPager.setCurrentItem(1);
			isInFirstViewPager = false;
			break;
		case R.id.layout_type: // 行业类型
			whichBtn = 1;
			findPopMenu2.showAsDropDown(v);
			break;
		case R.id.rl_zhimiwork:// 切换城市
			intent = new Intent(getActivity(), ChangeCityActivity.class);
			// Request code 0 is the case handled in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Reads the raw jobtype JSON into JobType objects. Entries whose parent id is "-1" become
	 * group names after "全部", and the rest go into the child bucket named by their two-digit
	 * parent id "01" to "20"; any other parent id is dropped.
	 */
	private void getJobData() {
		groupNameList = new ArrayList<String>();
		childIdList = new ArrayList<ArrayList<String>>();
		childNameList = new ArrayList<ArrayList<String>>();
		// 原始数据
		groupNameList.add("全部");

		String str = RawFileUtils.readFileFromRaw(getActivity(),
				R.raw.jobtype);
		List<JobType> allJobType = (List<JobType>) JsonUtils.getObjectFromJson(str,
				new JobType(), "position", 1);
		// 将json解析出来数据放在集合的集合中
		for (int i = 0; i <= 20; i++) {
			ArrayList<String> idList = new ArrayList<String>();
			childIdList.add(idList);
			ArrayList<String> nameList = new ArrayList<String>();
			childNameList.add(nameList);
		}
		int len = allJobType.size();
		for (int i = 0; i < len; i++) {
			String pid = allJobType.get(i).getParentId().trim();
			String jobId = allJobType.get(i).getPositionId().trim();
			String jobName = allJobType.get(i).getPositionName().trim();
			if ("-1".equals(pid)) {
				// Group position n reads child bucket n, so the n-th parent entry in the file is
				// paired with parent id n.
				groupNameList.add(allJobType.get(i).getPositionName());
			} else if ("01".equals(pid)) {
				childIdList.get(1).add(jobId);
				childNameList.get(1).add(jobName);
			} else if ("02".equals(pid)) {
				childIdList.get(2).add(jobId);
				childNameList.get(2).add(jobName);
			} else if ("03".equals(pid)) {
				childIdList.get(3).add(jobId);
				childNameList.get(3).add(jobName);
			} else if ("04".equals(pid)) {
				childIdList.get(4).add(jobId);
				childNameList.get(4).add(jobName);
			} else if ("05".equals(pid)) {
				childIdList.get(5).add(jobId);
				childNameList.get(5).add(jobName);
			} else if ("06".equals(pid)) {
				childIdList.get(6).add(jobId);
				childNameList.get(6).add(jobName);
			} else if ("07".equals(pid)) {
				childIdList.get(7).add(jobId);
				childNameList.get(7).add(jobName);
			} else if ("08".equals(pid)) {
				childIdList.get(8).add(jobId);
				childNameList.get(8).add(jobName);
			} else if ("09".equals(pid)) {
				childIdList.get(9).add(jobId);
				childNameList.get(9).add(jobName);
			} else if ("10".equals(pid)) {
				childIdList.get(10).add(jobId);
				childNameList.get(10).add(jobName);
			} else if ("11".equals(pid)) {
				childIdList.get(11).add(jobId);
				childNameList.get(11).add(jobName);
			} else if ("12".equals(pid)) {
				childIdList.get(12).add(jobId);
				childNameList.get(12).add(jobName);
			} else if ("13".equals(pid)) {
				childIdList.get(13).add(jobId);
				childNameList.get(13).add(jobName);
			} else if ("14".equals(pid)) {
				childIdList.get(14).add(jobId);
				childNameList.get(14).add(jobName);
			} else if ("15".equals(pid)) {
				childIdList.get(15).add(jobId);
				childNameList.get(15).add(jobName);
			} else if ("16".equals(pid)) {
				childIdList.get(16).add(jobId);
				childNameList.get(16).add(jobName);
			} else if ("17".equals(pid)) {
				childIdList.get(17).add(jobId);
				childNameList.get(17).add(jobName);
			} else if ("18".equals(pid)) {
				childIdList.get(18).add(jobId);
				childNameList.get(18).add(jobName);
			} else if ("19".equals(pid)) {
				childIdList.get(19).add(jobId);
				childNameList.get(19).add(jobName);
			} else if ("20".equals(pid)) {
				childIdList.get(20).add(jobId);
				childNameList.get(20).add(jobName);
			}
		}
	}

	/**
	 * Names and ids come as two lists from ListChoose. Inserting "全部" at name index 0 and "" at id
	 * index 0 keeps them aligned, so choosing "全部" sends an empty pay filter.
	 */
	private void getPayData() {
		menuPayList = new ArrayList<String>();
		menuPayList = (ArrayList<String>) ListChoose.getParaNameList(getActivity(),
				10003);
		menuPayList.add(0, "全部");
		menuPayIdList = new ArrayList<String>();
		menuPayIdList = (ArrayList<String>) ListChoose.getParaIdList(getActivity(),
				10003);
		menuPayIdList.add(0, "");
	}

	/**
	 * A fixed list whose labels are themselves the query values; changeWork and getData turn "全部"
	 * into "".
	 */
	private void getWelfareData() {
		menuWelfareList = new ArrayList<String>();
		menuWelfareList.add("全部");
		menuWelfareList.add("包吃");
		menuWelfareList.add("包住");
		menuWelfareList.add("双休");
		menuWelfareList.add("缴纳社保");
		menuWelfareList.add("长白班");
		menuWelfareList.add("无需经验");
		menuWelfareList.add("24小时空调");
	}

	/**
	 * Names and ids are read as two parallel lists with nothing inserted, so name i pairs with id
	 * i and there is no "全部" entry.
	 */
	private void getPropertyData() {
		menuPropertyList = new ArrayList<String>();
		menuPropertyList = (ArrayList<String>) ListChoose.getParaNameList(getActivity(),
				10006);
		menuPropertyIdList = new ArrayList<String>();
		menuPropertyIdList = (ArrayList<String>) ListChoose.getParaIdList(getActivity(),
				10006);
	}

	private ListView welfareListView;
	private PopupWindow mWelfareMenu = null;
	private View showWelfareMenu;

	/**
	 * The window and its adapter are built once; the item listener is set again on every show. A
	 * tap closes the window, shows the label, stores that label as the welfare filter and reloads
	 * through changeWork.
	 */
	private void showWelfareMenu() {
		if (null == mWelfareMenu) {
			showWelfareMenu = LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_job_pay_welfare, null);
			initWelfarePopuWindow(showWelfareMenu);
			welfareListView = (ListView) showWelfareMenu
					.findViewById(R.id.lv_popmenu);
			// popMenuAdapter is a single field that each menu overwrites; each ListView still
			// keeps the adapter it was given.
			popMenuAdapter = new PopMemuAdapter(getActivity(), menuWelfareList);
			welfareListView.setAdapter(popMenuAdapter);
		}
		welfareListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mWelfareMenu.dismiss();
				tv_job_welfare.setText(menuWelfareList.get(position));
				welfare = menuWelfareList.get(position);
				changeWork();
			}
		});
		showWelfareMenu.setAnimation(animation);
		showWelfareMenu.startAnimation(animation);
		// Drops the window under the welfare bar, shifted 5 px to the left.
		mWelfareMenu.showAsDropDown(jobWelfareLayout, -5, 0);
	}

	private void initWelfarePopuWindow(View view) {
		// Width is the full screen; height is what lies below the category bar. For example, 1920
		// − 400 − 96 gives 1424 px.
		mWelfareMenu = new PopupWindow(view, screen_width, screen_height
				- locations[1] - height);
		// With a background drawable set and focus enabled, a tap outside the window or the Back
		// key dismisses it.
		mWelfareMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_job_category_bg));
		mWelfareMenu.update();
		mWelfareMenu.setTouchable(true);
		mWelfareMenu.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	private ListView propertyListView;
	private PopupWindow mPropertyMenu = null;
	private View showPropertyMenu;

	/**
	 * Same lazy build as the welfare menu, except that the stored filter is the id at the tapped
	 * index rather than the label.
	 */
	private void showPropertyMenu() {
		if (null == mPropertyMenu) {
			showPropertyMenu = LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_job_pay_welfare, null);
			initPropertyPopuWindow(showPropertyMenu);
			propertyListView = (ListView) showPropertyMenu
					.findViewById(R.id.lv_popmenu);
			popMenuAdapter = new PopMemuAdapter(getActivity(),
					menuPropertyList);
			propertyListView.setAdapter(popMenuAdapter);
		}
		propertyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPropertyMenu.dismiss();
				tv_job_property.setText(menuPropertyList.get(position));
				property = menuPropertyIdList.get(position);
				changeWork();
			}
		});
		showPropertyMenu.setAnimation(animation);
		showPropertyMenu.startAnimation(animation);
		mPropertyMenu.showAsDropDown(jobPropertyLayout, -5, 0);
	}

	public void initPropertyPopuWindow(View view) {
		mPropertyMenu = new PopupWindow(view, screen_width, screen_height
				- locations[1] - height);
		mPropertyMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_job_category_bg));
		mPropertyMenu.update();
		mPropertyMenu.setTouchable(true);
		mPropertyMenu.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	private ListView payListView;
	private PopupWindow mPayMenu = null;
	private View showPayMenu;

	/**
	 * Same pattern again: the label comes from menuPayList and the id from menuPayIdList at the
	 * same index; index 0 yields "".
	 */
	private void showPayMenu() {
		if (null == mPayMenu) {
			showPayMenu = LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_job_pay_welfare, null);
			initPayPopuWindow(showPayMenu);
			payListView = (ListView) showPayMenu.findViewById(R.id.lv_popmenu);
			popMenuAdapter = new PopMemuAdapter(getActivity(), menuPayList);
			payListView.setAdapter(popMenuAdapter);
		}
		payListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPayMenu.dismiss();
				tv_job_pay.setText(menuPayList.get(position));
				pay = menuPayIdList.get(position);
				changeWork();
			}
		});
		showPayMenu.setAnimation(animation);
		showPayMenu.startAnimation(animation);
		mPayMenu.showAsDropDown(jobPayLayout, -5, 0);
	}

	public void initPayPopuWindow(View view) {
		mPayMenu = new PopupWindow(view, screen_width, screen_height
				- locations[1] - height);
		mPayMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_job_category_bg));
		mPayMenu.update();
		mPayMenu.setTouchable(true);
		mPayMenu.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	// 标题老按钮状态改变
	private void setTabState(ImageView img, TextView textView, boolean state) {
		// true gives the pressed look, a right arrow with the pressed text colour; false gives the
		// down arrow with black text.
		if (state) {
			img.setImageResource(R.drawable.arrow_right_black);
			textView.setTextColor(getResources().getColor(
					R.color.tab_text_pressed_color));
		} else {
			img.setImageResource(R.drawable.arrow_down);
			textView.setTextColor(getResources().getColor(
					R.color.text_color_black));
		}
	}

	View showPupWindow = null;
	ListView groupListView = null;
	ListView childListView = null;
	GroupAdapter groupAdapter = null;
	ChildAdapter childAdapter = null;
	PopupWindow mPopupWindow = null;
	ArrayList<String> groupNameList = null;
	ArrayList<ArrayList<String>> childNameList = null;
	ArrayList<ArrayList<String>> childIdList = null;
	private boolean jobTab = false;
	/**
	 * Screen coordinates of the category bar, filled when the category window is first built;
	 * index 1 is its top edge.
	 */
	private int[] locations = new int[2];
	private int height;

	private void showPupupWindow() {
		// The two-column window is built once. The bar's position and height are measured before
		// initPopuWindow, because the window height depends on them.
		if (null == mPopupWindow) {
			showPupWindow = LayoutInflater.from(getActivity()).inflate(
					R.layout.listview_job_category, null);
			jobCategoryLayout.getLocationOnScreen(locations);
			height = jobCategoryLayout.getHeight();
			initPopuWindow(showPupWindow);
			groupListView = (ListView) showPupWindow.findViewById(R.id.lv_group);
			childListView = (ListView) showPupWindow.findViewById(R.id.lv_child);
			groupAdapter = new GroupAdapter(getActivity(), groupNameList);
			groupListView.setAdapter(groupAdapter);
		}
		groupListView.setOnItemClickListener(new MyItemClick());
		childListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupWindow.dismiss();
				// groupSelectedPosition is set by MyItemClick when a group is tapped, so the child
				// tap reads from that group's bucket.
				String choosedJob = childNameList.get(groupSelectedPosition)
						.get(position).trim();
				String jobId = childIdList.get(groupSelectedPosition)
						.get(position).trim();
				jobCategoryText.setText(choosedJob);
				// newJob holds the display name; changeWork turns it into an id with
				// ListChoose.getJobId before querying.
				newJob = choosedJob;
				changeWork();
			}
		});
		showPupWindow.setAnimation(animation);
		showPupWindow.startAnimation(animation);
		mPopupWindow.showAsDropDown(jobCategoryLayout, -5, 0);
	}

	public void initPopuWindow(View view) {
		mPopupWindow = new PopupWindow(view, screen_width, screen_height
				- locations[1] - height);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_job_category_bg));
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	private String newPro;
	private String newCity;
	private String newArea;
	private String newProId;
	private String newCityId;
	private String newAreaId;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 with RESULT_OK is handled. The label joins the province, city and
		// area names, and both lists reload only when a network is present.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				Bundle bundle = data.getExtras();
				newPro = bundle.getString("province");
				newCity = bundle.getString("city");
				newArea = bundle.getString("area");
				// Once newCityId is non-empty, every later query sends "" for the coordinates, so
				// results follow the chosen city instead of the device position.
				newProId = bundle.getString("provinceId");
				newCityId = bundle.getString("cityId");
				newAreaId = bundle.getString("areaId");
				newLocation = newPro + newCity + newArea;
				showCity.setText(newLocation);

				if (NetworkUtil.CheckNetWork(getActivity())) {
					changeJijiehao();
					changeWork();
				} else {
					MyToast.makeText(getActivity(),
							"当前设备没有网络连接！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears the first list and shows it empty at once, resets paging and re-enables load-more,
	 * then queries page 1. No loading dialog appears, since firstLoadingJijiehao stays false.
	 */
	private void changeJijiehao() {
		allJiJieHaoList.clear();
		jijiehaoAdapter.notifyDataSetChanged();
		JiJieHaoStartIndex = 1;
		list_jijiehao.setPullLoadEnable(true);
		if (!"".equals(newCityId) && null != newCityId) { // 更换城市并且按照城市查询工作
			new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
					newAreaId, "", "");
		} else {
			new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
					newAreaId, latitude, longitude);
		}
	}

	private PopMemuAdapter popMenuAdapter;
	private ArrayList<String> menuPayList;
	private ArrayList<String> menuPayIdList;
	private ArrayList<String> menuPropertyList;
	private ArrayList<String> menuPropertyIdList;
	private ArrayList<String> menuWelfareList;
	private String pay;
	private String welfare;
	/**
	 * Default company-property filter until a property is chosen from its menu.
	 */
	private String property = "0";
	private String newJob;
	private String job;
	/**
	 * "" means every industry; the industry menu sets "0" or "1".
	 */
	private String type = "";

	/**
	 * Rebuilds the job filter from the current selections and reloads the second list from page 1,
	 * showing the loading dialog again. Coordinates are reread from preferences on every call, so
	 * "" values set after a failed fix are replaced by the stored values, or by "0" when none are
	 * stored.
	 */
	private void changeWork() {
		job = newJob;
		if ("全部".equals(job)) {
			job = "";
		}
		// Both checks are needed: null and "" both skip the name-to-id lookup.
		if (!"".equals(job) && null != job) {
			job = ListChoose.getJobId(getActivity(), job);
		}
		if ("全部".equals(welfare)) {
			welfare = "";
		}
		allJobsList.clear();
		myAdapter.notifyDataSetChanged();
		startIndex = 1;
		firstLoading = true;
		list_job.setPullLoadEnable(true);
		sharedPreferences = getActivity().getSharedPreferences(
				"com.torvovo.cloudresume.activity_temp", 0);
		latitude = sharedPreferences.getString("latitude", "0");
		longitude = sharedPreferences.getString("longitude", "0");
		if (!"".equals(newCityId) && null != newCityId) { // 更换城市并且按照城市查询工作
			new QueryJobAsyncTask().execute(newProId, newCityId, newAreaId,
					job, pay, welfare, property, type, "", "");
		} else {
			new QueryJobAsyncTask().execute(newProId, newCityId, newAreaId,
					job, pay, welfare, property, type, latitude, longitude);
		}
	}

	private int groupSelectedPosition;

	/**
	 * Renders second-list rows whose string fields are, by index: 0 jobId, 1 category, 2
	 * workplace, 3 pay, 4 welfare, 5 lng, 6 lat, 7 release time, 8 company name, 9 logo URL, 10
	 * auth type, 11 job name, 12 activity count, 13 property id, 14 industry name.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allJobsList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and then cached in its tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_work_list_item,
						null);
				holder = new ViewHolder();
				// 初始化组件
				holder.job_logo = (RoundedImageView) convertView
						.findViewById(R.id.job_logo);
				holder.job_property = (ImageView) convertView
						.findViewById(R.id.iv_job_property);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.job_name = (TextView) convertView
						.findViewById(R.id.job_name);
				holder.job_salary = (TextView) convertView
						.findViewById(R.id.job_salary);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.authenticate = (TextView) convertView
						.findViewById(R.id.authenticate);
				holder.welfare1 = (TextView) convertView
						.findViewById(R.id.welfare1);
				holder.welfare2 = (TextView) convertView
						.findViewById(R.id.welfare2);
				holder.welfare3 = (TextView) convertView
						.findViewById(R.id.welfare3);
				holder.welfare4 = (TextView) convertView
						.findViewById(R.id.welfare4);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.lable = (TextView) convertView.findViewById(R.id.lable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 重用时隐藏
			holder.authenticate.setVisibility(View.GONE);
			holder.welfare1.setVisibility(View.GONE);
			holder.welfare2.setVisibility(View.GONE);
			holder.welfare3.setVisibility(View.GONE);
			holder.welfare4.setVisibility(View.GONE);
			holder.lable.setVisibility(View.GONE);

			// A distance is shown only when both the device and the row have coordinates.
			// Arguments go device lat, device lng, row lat (6), row lng (5), and the result is
			// shown with two decimals, e.g. 3.14159 becomes "3.14km".
			if (!"".equals(latitude) && !"".equals(longitude)
					&& !"".equals(allJobsList.get(position).get(5))
					&& !"".equals(allJobsList.get(position).get(6))) {
				DecimalFormat df = new DecimalFormat("0.00");
				holder.distance
						.setText(df.format(StringUtil.Distance(Double
								.parseDouble(latitude), Double
								.parseDouble(longitude), Double
								.parseDouble(allJobsList.get(position).get(6)),
								Double.parseDouble(allJobsList.get(position)
										.get(5))))
								+ "km");
			} else {
				holder.distance.setText("");
			}

			// 赋值
			if (!"".equals(allJobsList.get(position).get(11))) {
				holder.job_name.setText(allJobsList.get(position).get(11));
			} else {
				if (allJobsList.get(position).get(1).indexOf("-") != -1) {
					String[] str = allJobsList.get(position).get(1).split("-");
					holder.job_name.setText(str[str.length - 1]);
				} else {
					holder.job_name.setText(allJobsList.get(position).get(1));
				}
			}
			// Property ids 1, 2 and 3 pick icon_job_fulltime, icon_job_parttime and
			// icon_job_internship; any other non-zero id makes the icon visible without setting an
			// image.
			if (!"".equals(allJobsList.get(position).get(13))
					&& !"0".equals(allJobsList.get(position).get(13))) {
				holder.job_property.setVisibility(View.VISIBLE);
				if ("2".equals(allJobsList.get(position).get(13))) {
					holder.job_property.setImageResource(R.drawable.icon_job_parttime);
				} else if ("1".equals(allJobsList.get(position).get(13))) {
					holder.job_property.setImageResource(R.drawable.icon_job_fulltime);
				} else if ("3".equals(allJobsList.get(position).get(13))) {
					holder.job_property.setImageResource(R.drawable.icon_job_internship);
				}
			}
			holder.job_salary.setText(allJobsList.get(position).get(3));
			// Commas become '/' and the text is split into up to four tags. "包吃,包住,双休,缴纳社保,长白班"
			// yields four tags, the fourth shown as "缴纳社保…". An empty value or "无" (none) shows no
			// tags.
			String fuli = allJobsList.get(position).get(4).replace(",", "/");
			if (!"".equals(fuli) && ! "无".equals(fuli)) {
				String[] s = fuli.split("/");
				if (s.length == 1) {
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
				} else if (s.length == 2) {
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
				} else if (s.length == 3) {
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(s[2]);
				} else if (s.length == 4) { // 最大4个
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(s[2]);
					holder.welfare4.setVisibility(View.VISIBLE);
					holder.welfare4.setText(s[3]);
				} else if (s.length > 4) {
					holder.welfare1.setVisibility(View.VISIBLE);
					holder.welfare1.setText(s[0]);
					holder.welfare2.setVisibility(View.VISIBLE);
					holder.welfare2.setText(s[1]);
					holder.welfare3.setVisibility(View.VISIBLE);
					holder.welfare3.setText(s[2]);
					holder.welfare4.setVisibility(View.VISIBLE);
					holder.welfare4.setText(s[3] + "…");
				}
			}
			holder.address.setText(allJobsList.get(position).get(2));
			String time = allJobsList.get(position).get(7);
			if (null != time && !"".equals(time)) {
				// Keeps the text after the first '-' and drops the last 9 characters, so
				// "YYYY-MM-DD hh:mm:ss" (19 chars, first '-' at 4) becomes substring(5, 10), i.e.
				// "MM-DD".
				time = time.substring(time.indexOf("-") + 1, time.length() - 9);
				holder.time.setText(time);
			} else {
				holder.time.setText("");
			}
			holder.company_name.setText(allJobsList.get(position).get(8));
			imageLoader.displayImage(allJobsList.get(position).get(9),
					holder.job_logo, options);
			// Only auth type "1" shows the authenticate label, which was hidden above for reuse.
			if ("1".equals(allJobsList.get(position).get(10))) { // 可认证
				holder.authenticate.setVisibility(View.VISIBLE);
				holder.authenticate.setText(getString(R.string.authenticate));
			}
			String actNum = allJobsList.get(position).get(12);
			// "0" hides the label; any other count shows "N条活动" (N activities).
			if ("0".equals(actNum)) {
				holder.lable.setVisibility(View.GONE);
			} else {
				holder.lable.setVisibility(View.VISIBLE);
				holder.lable.setText(actNum + "条活动");
			}
			return convertView;
		}
	}

	/**
	 * Per-row view cache for MyAdapter, stored in the row's tag.
	 */
	public class ViewHolder {
		public RoundedImageView job_logo;
		public TextView company_name;
		public TextView job_name;
		public TextView job_salary;
		public TextView address;
		public TextView authenticate;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
		public TextView distance;
		public TextView time;
		public TextView lable;
		public ImageView job_property;
	}

	/**
	 * Per-row view cache for JiJieHaoAdapter, stored in the row's tag.
	 */
	public class JiJieHaoViewHolder {
		public ImageView job_logo;
		public ImageView company_logo;
		public ImageView company_type;
		public ImageView company_tips;
		public TextView job_name;
		public ImageView job_property;
		public TextView tv_time;
		public TextView tv_pay;
		public TextView tv_distance;
		public TextView company_name;
		public TextView tv_welfare;
		public TextView tv_address;
		public TextView tv_number;
		public TextView tv_btn;
	}

	/**
	 * One-based page number sent as pageNo for the second list; it advances after every successful
	 * response and is reset by changeWork and onRefresh.
	 */
	private int startIndex = 1; // 页数
	/**
	 * When true, the next QueryJobAsyncTask shows the loading dialog and clears the flag; only
	 * changeWork sets it back.
	 */
	private boolean firstLoading = true;
	private XListView list_job;
	private MyAdapter myAdapter;
	private ArrayList<String> jobList;
	private ArrayList<ArrayList<String>> allJobsList;
	/**
	 * 1 means the industry menu, 2 the find menu; onItemClick(int) switches on it.
	 */
	private int whichBtn = 1;
	/**
	 * Message 20 points the child column at group arg1's bucket, then refreshes both columns so
	 * the group highlight set in MyItemClick is drawn.
	 */
	@SuppressLint("HandlerLeak")
	Handler jobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				childAdapter.setChildData(childNameList.get(msg.arg1));
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Fetches one page of the filtered job list. Params 0–9 map in order to province, city,
	 * district, category, workPay, welfare, workProperty, industry, lat and lng, and pageNo is
	 * read from startIndex when the task runs.
	 */
	class QueryJobAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Only the first load after a reset shows the dialog, so appending pages does not
			// block the list.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// 创建json数据
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("province", params[0]);
				jObj.put("city", params[1]);
				jObj.put("district", params[2]);
				jObj.put("category", params[3]);
				jObj.put("workPay", params[4]);
				jObj.put("welfare", params[5]);
				jObj.put("workProperty", params[6]);
				jObj.put("industry", params[7]);
				jObj.put("lat", params[8]);
				jObj.put("lng", params[9]);
				jObj.put("pageNo", startIndex + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 发送请求获得json格式字符串
			String result = HttpUtils_2.requestByPost(url, jObj);
			// A null or blank result is treated in onPostExecute as a network failure.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed and the pull animations end before parsing, whatever the
			// outcome.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			if (null != result && !result.trim().equals("")) {
				// Prefixing "" turns whatever JsonUtils returns into a string for the code
				// comparison.
				String resultCode = "" + JsonUtils.getObjectFromJson(result,
						null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					// 解析json字符串
					try {
						// 把json字符串先变成json对象
						JSONObject jObj = new JSONObject(result);
						// Each job object becomes one 15-string row in the field order MyAdapter
						// indexes. Fields read through toString accept numbers; the others are
						// cast, so a non-string value throws ClassCastException, and the rows
						// added before it are kept.
						JSONArray jArray = jObj.getJSONArray("jobList");
						for (int i = 0; i < jArray.length(); i++) {
							jobList = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);

							String jobId = (String) arr.get("jobId");
							jobList.add(jobId);

							String category = (String) arr.get("category");
							jobList.add(category);

							String workplace = (String) arr.get("workplace");
							jobList.add(workplace);

							String workPay = (String) arr.get("workPay");
							jobList.add(workPay);

							String welfare = (String) arr.get("welfare");
							jobList.add(welfare);

							String lng = arr.get("lng").toString();
							jobList.add(lng);

							String lat = arr.get("lat").toString();
							jobList.add(lat);

							String releaseTime = (String) arr
									.get("releaseTime");
							jobList.add(releaseTime);

							String comName = (String) arr.get("comName");
							jobList.add(comName);

							String comLogo = (String) arr.get("comLogo");
							jobList.add(comLogo);

							String authType = arr.get("authType")
									.toString();
							jobList.add(authType);

							String jobName = (String) arr.get("jobName");
							jobList.add(jobName);

							String actNum = arr.get("actNum").toString();
							jobList.add(actNum);

							String workPropertyId = (String) arr
									.get("workPropertyId");
							jobList.add(workPropertyId);

							String industry = (String) arr.get("industryName");
							jobList.add(industry);

							allJobsList.add(jobList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
					// The page advances even if parsing stopped early, so the next load-more asks
					// for the following page.
					startIndex++;
					String lastPage = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"lastPage", -1);
					// A "Y" lastPage flag disables load-more for this list until the next reset.
					if ("Y".equals(lastPage)) {
						list_job.setPullLoadEnable(false);
					}
					if (null == allJobsList) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					} else if (allJobsList.size() == 0) {
						MyToast.makeText(getActivity(), "没有搜索到相应职位");
						list_job.setPullLoadEnable(false);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(getActivity(), "查询职位失败，缺少参数");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(getActivity(), "亲，无相关职位记录，请持续关注");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(getActivity(), "查询职位失败，访问失败");
				} else {
					MyToast.makeText(getActivity(), "查询职位失败，请稍后重试");
				}
			} else {
				MyToast.makeText(getActivity(),
						"获取职位列表失败，请检查网络或稍后重试");
			}
		}
	}

	private boolean firstLocation = true;

	/**
	 * Group 0, "全部", applies at once and closes the window. Any other group is highlighted and its
	 * children are shown through jobHandler; the child adapter is created on the first such tap.
	 */
	class MyItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 0) {
				newJob = "全部";
				jobCategoryText.setText(groupNameList.get(position));
				mPopupWindow.dismiss();
				changeWork();
			} else {
				groupAdapter.setSelectedPosition(position);
				if (childAdapter == null) {
					childAdapter = new ChildAdapter(getActivity());
					childListView.setAdapter(childAdapter);
				}
				// The child column update is queued on jobHandler, so it runs on a later pass of
				// the main loop.
				Message msg = new Message();
				msg.what = 20;
				groupSelectedPosition = position;
				msg.arg1 = position;
				jobHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onRefresh() {
		// One callback serves both lists, so the flag must match the list being pulled. Each
		// branch clears its rows, resets its page to 1 and re-enables load-more; only the second
		// branch rereads the coordinates from preferences.
		if (isInFirstViewPager) {
			if (NetworkUtil.CheckNetWork(getActivity())) {
				allJiJieHaoList.clear();
				jijiehaoAdapter.notifyDataSetChanged();
				JiJieHaoStartIndex = 1;
				list_jijiehao.setPullLoadEnable(true);
				if (!"".equals(newCityId) && null != newCityId) { // 更换城市并且按照城市查询集结号
					new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
							newAreaId, "", "");
				} else {
					new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
							newAreaId, latitude, longitude);
				}
			} else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
		} else {
			if (NetworkUtil.CheckNetWork(getActivity())) {
				allJobsList.clear();
				myAdapter.notifyDataSetChanged();
				startIndex = 1;
				list_job.setPullLoadEnable(true);
				sharedPreferences = getActivity().getSharedPreferences(
						"com.torvovo.cloudresume.activity_temp", 0);
				latitude = sharedPreferences.getString("latitude", "0");
				longitude = sharedPreferences.getString("longitude", "0");
				if (!"".equals(newCityId) && null != newCityId) { // 更换城市并且按照城市查询工作
					new QueryJobAsyncTask().execute(newProId, newCityId,
							newAreaId, job, pay, welfare, property, type, "", "");
				} else {
					new QueryJobAsyncTask().execute(newProId, newCityId,
							newAreaId, job, pay, welfare, property, type,
							latitude, longitude);
				}
			} else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Nothing is cleared or reset here: the current page counter is sent, so the response is
		// appended below the existing rows. Like a refresh, a chosen city sends empty coordinates.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			if (isInFirstViewPager) {
				if (!"".equals(newCityId) && null != newCityId) { // 更换城市并且按照城市查询集结号
					new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
							newAreaId, "", "");
				} else {
					new QueryJiJieHaoAsyncTask().execute(newProId, newCityId,
							newAreaId, latitude, longitude);
				}
			} else {
				sharedPreferences = getActivity().getSharedPreferences(
						"com.torvovo.cloudresume.activity_temp", 0);
				latitude = sharedPreferences.getString("latitude", "0");
				longitude = sharedPreferences.getString("longitude", "0");
				if (!"".equals(newCityId) && null != newCityId) { // 更换城市并且按照城市查询工作
					new QueryJobAsyncTask().execute(newProId, newCityId,
							newAreaId, job, pay, welfare, property, type, "", "");
				} else {
					new QueryJobAsyncTask().execute(newProId, newCityId,
							newAreaId, job, pay, welfare, property, type,
							latitude, longitude);
				}
			}
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * Same as onLoad, applied to the first list.
	 */
	private void JiJieHaoOnLoad() {
		list_jijiehao.stopRefresh();
		list_jijiehao.stopLoadMore();
		if (getActivity() != null) {
			String time = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			list_jijiehao.setRefreshTime(time);
		}
	}

	/**
	 * Renders first-list rows whose fields are, by index: 0 jobId, 1 category, 2 workplace, 3 pay,
	 * 4 welfare, 5 lng, 6 lat, 7 release time, 8 company name, 9 comLogo, 10 auth type, 11
	 * descrImage1, 12 remainTime, 13 job name, 14 actNum, 15 applysum, 16 property id, 17 industry
	 * name.
	 */
	class JiJieHaoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private JiJieHaoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allJiJieHaoList.size();
		}

		@Override
		public Object getItem(int position) {
			return allJiJieHaoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JiJieHaoViewHolder jijiehaoViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_jijiehao_item_new, null);
				jijiehaoViewHolder = new JiJieHaoViewHolder();
				jijiehaoViewHolder.job_logo = (ImageView) convertView.findViewById(R.id.job_logo);
				jijiehaoViewHolder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
				jijiehaoViewHolder.company_type = (ImageView) convertView.findViewById(R.id.company_type);
				jijiehaoViewHolder.company_tips= (ImageView) convertView.findViewById(R.id.company_tips);
				jijiehaoViewHolder.job_name= (TextView) convertView.findViewById(R.id.job_name);
				jijiehaoViewHolder.job_property= (ImageView) convertView.findViewById(R.id.iv_job_property);
				jijiehaoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				jijiehaoViewHolder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				jijiehaoViewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				jijiehaoViewHolder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				jijiehaoViewHolder.tv_welfare= (TextView) convertView.findViewById(R.id.tv_welfare);
				jijiehaoViewHolder.tv_address= (TextView) convertView.findViewById(R.id.tv_address);
				jijiehaoViewHolder.tv_number= (TextView) convertView.findViewById(R.id.tv_number);
				jijiehaoViewHolder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);
				convertView.setTag(jijiehaoViewHolder);
			} else {
				jijiehaoViewHolder = (JiJieHaoViewHolder) convertView.getTag();
			}
			// Same name fallback as the job list, but reading the job name from field 13.
			if (!"".equals(allJiJieHaoList.get(position).get(13))) {
				jijiehaoViewHolder.job_name.setText(allJiJieHaoList.get(position).get(13));
			} else {
				if (allJiJieHaoList.get(position).get(1).indexOf("-") != -1) {
					String[] str = allJiJieHaoList.get(position).get(1).split("-");
					jijiehaoViewHolder.job_name.setText(str[str.length - 1]);
				} else {
					jijiehaoViewHolder.job_name.setText(allJiJieHaoList.get(position).get(1));
				}
			}
			if (!"".equals(allJiJieHaoList.get(position).get(16))
					&& !"0".equals(allJiJieHaoList.get(position).get(16))) {
				jijiehaoViewHolder.job_property.setVisibility(View.VISIBLE);
				if ("2".equals(allJiJieHaoList.get(position).get(16))) {
					jijiehaoViewHolder.job_property.setImageResource(R.drawable.icon_job_parttime);
				} else if ("1".equals(allJiJieHaoList.get(position).get(16))) {
					jijiehaoViewHolder.job_property.setImageResource(R.drawable.icon_job_fulltime);
				} else if ("3".equals(allJiJieHaoList.get(position).get(16))) {
					jijiehaoViewHolder.job_property.setImageResource(R.drawable.icon_job_internship);
				}
			}
			jijiehaoViewHolder.tv_pay.setText(allJiJieHaoList.get(position).get(3));
			// Field 12, the remaining time, is shown exactly as the server sent it.
			jijiehaoViewHolder.tv_time.setText(allJiJieHaoList.get(position).get(12));
			String fuli = allJiJieHaoList.get(position).get(4).replace(",", "/");
			// Welfare is shown as one slash-separated string rather than split into tags.
			jijiehaoViewHolder.tv_welfare.setText(fuli);
			jijiehaoViewHolder.tv_address.setText(allJiJieHaoList.get(position).get(2));
			// As in the job list, an empty coordinate hides the distance, and the row's lat at
			// index 6 comes before its lng at index 5.
			if (!"".equals(latitude) && !"".equals(longitude) && !"".equals(allJiJieHaoList.get(position).get(6)) && !"".equals(allJiJieHaoList.get(position).get(5))) {
				DecimalFormat df = new DecimalFormat("0.00");
				jijiehaoViewHolder.tv_distance.setText(df.format(StringUtil.Distance(
						Double.parseDouble(latitude),
						Double.parseDouble(longitude),
						Double.parseDouble(allJiJieHaoList.get(position).get(6)),
						Double.parseDouble(allJiJieHaoList.get(position).get(5)))) + "km");
			} else {
				jijiehaoViewHolder.tv_distance.setText("");
			}
			// 赋值
			imageLoader.displayImage(allJiJieHaoList.get(position).get(9), jijiehaoViewHolder.job_logo, options);
			// Field 9 (comLogo) loads into job_logo and field 11 (descrImage1) into company_logo.
			imageLoader.displayImage(allJiJieHaoList.get(position).get(11), jijiehaoViewHolder.company_logo, options);
			jijiehaoViewHolder.company_name.setText(allJiJieHaoList.get(position).get(8));
			// A count of "0" blanks the text; otherwise it reads "N人已报名" (N signed up).
			if (!"0".equals(allJiJieHaoList.get(position).get(15))) {
				jijiehaoViewHolder.tv_number.setText(allJiJieHaoList.get(position).get(15) + "人已报名");
			} else {
				jijiehaoViewHolder.tv_number.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Fetches one page of the first list. Params 0–4 are province, city, district, lat and lng,
	 * and pageNo comes from JiJieHaoStartIndex.
	 */
	class QueryJiJieHaoAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			if (firstLoadingJijiehao) {
				firstLoadingJijiehao = false;
				customLoadingDialogJijiehao = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialogJijiehao.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("province", params[0]);
				jObj.put("city", params[1]);
				jObj.put("district", params[2]);
				jObj.put("lat", params[3]);
				jObj.put("lng", params[4]);
				jObj.put("pageNo", JiJieHaoStartIndex + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(urlJijiehao, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialogJijiehao != null) {
				customLoadingDialogJijiehao.dismiss();
			}
			JiJieHaoOnLoad();
			if (null != result && !result.trim().equals("")) {
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						JSONArray jArray = jObj.getJSONArray("jobList");
						for (int i = 0; i < jArray.length(); i++) {
							// Each object becomes an 18-string row in the order JiJieHaoAdapter
							// indexes; a cast failure keeps the rows already added.
							jiJieHaoList = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);

							String jiJieHaoId = (String) arr.get("jobId");
							jiJieHaoList.add(jiJieHaoId);

							String jiJieHaoCategory = (String) arr.get("category");
							jiJieHaoList.add(jiJieHaoCategory);

							String jiJieHaoWorkplace = (String) arr.get("workplace");
							jiJieHaoList.add(jiJieHaoWorkplace);

							String jiJieHaoWorkPay = (String) arr.get("workPay");
							jiJieHaoList.add(jiJieHaoWorkPay);

							String jiJieHaoWelfare = (String) arr.get("welfare");
							jiJieHaoList.add(jiJieHaoWelfare);

							String jiJieHaoLng = arr.get("lng").toString();
							jiJieHaoList.add(jiJieHaoLng);

							String jiJieHaoLat = arr.get("lat").toString();
							jiJieHaoList.add(jiJieHaoLat);

							String jiJieHaoReleaseTime = (String) arr.get("releaseTime");
							jiJieHaoList.add(jiJieHaoReleaseTime);

							String jiJieHaoComName = (String) arr.get("comName");
							jiJieHaoList.add(jiJieHaoComName);

							String jiJieHaoComLogo = (String) arr.get("comLogo");
							jiJieHaoList.add(jiJieHaoComLogo);

							String jiJieHaoAuthType = arr.get("authType").toString();
							jiJieHaoList.add(jiJieHaoAuthType);

							String jiJieHaoDescrImage1 = (String) arr.get("descrImage1");
							jiJieHaoList.add(jiJieHaoDescrImage1);

							String jiJieHaoRemainTime = (String) arr.get("remainTime");
							jiJieHaoList.add(jiJieHaoRemainTime);
							
							String jiJieHaoJobName = (String) arr.get("jobName");
							jiJieHaoList.add(jiJieHaoJobName);

							String jiJieHaoActNum = arr.get("actNum").toString();
							jiJieHaoList.add(jiJieHaoActNum);

							String jiJieHaoApplysum = arr.get("applysum").toString();
							jiJieHaoList.add(jiJieHaoApplysum);

							String jiJieHaoWorkPropertyId = arr.get("workPropertyId").toString();
							jiJieHaoList.add(jiJieHaoWorkPropertyId);
							
							String jiJieHaoIndustryName = arr.get("industryName").toString();
							jiJieHaoList.add(jiJieHaoIndustryName);

							allJiJieHaoList.add(jiJieHaoList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
					String page = "" + JsonUtils.getObjectFromJson(result, null, "lastPage", -1);
					// The page advances after every successful response, even when parsing stopped
					// early.
					JiJieHaoStartIndex++;
					if ("Y".equals(page)) {
						list_jijiehao.setPullLoadEnable(false);
					}
					if (null == allJiJieHaoList) {
						MyToast.makeText(getActivity(),
								"解析集结号信息发生错误");
					} else if (allJiJieHaoList.size() == 0) {
						MyToast.makeText(getActivity(),
								"没有搜索到集结号相关信息");
						// Reached only when page 1 gave no rows; load-more is disabled so an empty
						// list does not keep asking.
						list_jijiehao.setPullLoadEnable(false);
					} else {
						jijiehaoAdapter.notifyDataSetChanged();
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(getActivity(), "获取集结号信息失败，请稍后尝试");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(getActivity(), "获取集结号信息失败，缺少参数");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(getActivity(), "亲，无相关集结号记录，请持续关注");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(), "获取集结号信息失败，未知原因");
				}
			} else {
				MyToast.makeText(getActivity(), "获取集结号信息失败，请检查网络或稍后重试");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Must stay paired with the registration in initView, and needs the host activity still
		// attached.
		getActivity().unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	/**
	 * Callback for both FindPopMenu instances. whichBtn tells them apart: 1 sets the industry
	 * filter and reloads, 2 opens the matching finder screen.
	 */
	@Override
	public void onItemClick(int index) {
		switch (whichBtn) {
		case 1:
			switch (index) {
			case 0:
				MyToast.makeText(getActivity(), "你点击了全部");
				type = "";
				changeWork();
				break;
			case 1:
				MyToast.makeText(getActivity(), "你点击了服务业");
				type = "0";
				changeWork();
				break;
			case 2:
				MyToast.makeText(getActivity(), "你点击了制造业");
				type = "1";
				changeWork();
				break;
			}
			break;
		case 2:
			switch (index) {
			case 0:
				intent = new Intent(getActivity(), NearbyActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(getActivity(), ScanWorkAndEventActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(getActivity(), YaoYiYaoActivity.class);
				startActivity(intent);
				break;
			}
			break;
		}
	}

	/**
	 * Serves the two pre-inflated pages from viewList. The same View objects are added and
	 * removed, so list state survives page swaps.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, since instantiateItem returns that view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}
	}

	class ViewPagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int currentPage) {
			changeCurrentPageStyle(currentPage);
		}
	}

	/**
	 * Colours the cursor under the active header blue and the other white, and keeps
	 * isInFirstViewPager matched to swipes.
	 */
	private void changeCurrentPageStyle(int currentPage) {
		if (currentPage == 0) {
			tv_header_jijiehao_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			tv_header_morework_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			isInFirstViewPager = true;
		} else {
			tv_header_jijiehao_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_morework_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			isInFirstViewPager = false;
		}
	}

	// ViewPager广告
	class AdViewPagerAdapter extends PagerAdapter {
		/**
		 * One ADPager is made per position from an ad row of [comId, imagePath]; pages are made
		 * new each time rather than kept.
		 */
		@Override
		public int getCount() {
			return allAdsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ADPager adPager = new ADPager(getActivity());
			adPager.setData(allAdsList.get(position), getActivity());
			((ViewPager) container).addView(adPager);
			return adPager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ADPager) object);
		}
	}

	/**
	 * Posts pageType "2" and appends one [comId, imagePath] row per ad. On success with ads it
	 * sets flagDate so that the header is rebuilt, then refreshes the ad pager and the job list.
	 */
	class QueryADAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// 创建json数据
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("pageType", "2");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// 发送请求获得json字符串
			String result = HttpUtils_2.requestByPost(urlAd, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result && !result.trim().equals("")) {
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {// 0为获取成功
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						// 把json字符串先变成json对象
						JSONArray jArray = jObj.getJSONArray("adList");
						for (int i = 0; i < jArray.length(); i++) {
							adList = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);
							// Both fields are cast, so a non-string value throws
							// ClassCastException, which the catch below does not handle.
							String comId = (String) arr.get("comId");
							adList.add(comId);
							String imagePath = (String) arr.get("imagePath");
							adList.add(imagePath);
							allAdsList.add(adList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (null == allAdsList) {
						MyToast.makeText(getActivity(),
								"解析数据时发生错误");
					} else if (allAdsList.size() != 0) {
						flagDate = true;
						adViewPagerAdapter.notifyDataSetChanged();
						myAdapter.notifyDataSetChanged();
					}
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(), "获取图片失败，无相关记录");
				}
			} else {
				MyToast.makeText(getActivity(), "获取图片失败，请检查网络或稍后重试");
			}
		}
	}

	/*
	 * ViewPager滑动监听
	 */
	class AdViewPagerChangeListener implements OnPageChangeListener {
		/**
		 * Storing the swiped position makes auto-scroll continue from the page the user chose.
		 * Every dot is focused first, then each one other than the selected dot is unfocused.
		 */
		@Override
		public void onPageSelected(int position) {
			curIndex = position;
			for (int i = 0; i < points.length; i++) {
				points[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				if (position != i) {
					points[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Runs on the executor thread every 5 s. With no ads it does nothing. Otherwise it wraps the
	 * index, so with 3 ads 2 becomes 0, and posts an empty message so handler moves the pager on
	 * the main thread.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			if (allAdsList == null || allAdsList.size() == 0) {
				return;
			}
			synchronized (adViewPager) {
				curIndex = (curIndex + 1) % allAdsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
