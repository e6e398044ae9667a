/*
 * Shows a company's resume screen as a two-page pager: a management page with a resume list and a
 * status drop-down menu, and a search page with filter rows. onCreateView inflates both pages and
 * records the screen size, then initView wires the tabs, pager and list listeners. Searches run
 * through QueryMoreAsyncTask, which posts the current filter fields and startIndex and appends the
 * decoded resumes and users into allResumes and allUsers for FriendAdapter to draw.
 * Pull-to-refresh, load-more, filter confirmation and returning activity results each reset or
 * patch this shared state before notifying the adapter.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.manage.adapter.PopMemuAdapter;
import com.torvovo.cloudresume.util.AgeUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.FriendChooseView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the XListView refresh/load-more listener and as the single click handler for the tabs
 * and filter rows, telling them apart by view id in onClick.
 */
public class CompanyResumeFragment extends Fragment implements XListView.IXListViewListener ,View.OnClickListener{

	
	/**
	 * Static, so every instance shares it; overwritten on each onCreateView and later used to size
	 * the status popup.
	 */
	public static int screen_width = 0, screen_height = 0;
	private View view,resumeDetailsView,resumeSearchView;
	private XListView list_resume,list_resumesDtetail;
	private Intent intent;
	
	private RelativeLayout rl_resume_matching,rl_resume_status,rl_condition_search,rl_resume_suit,rl_resume_nearby;
	private TextView tv_resume_details,tv_resume_search,tv_resume_matching,tv_resume_status,tv_condition_search,tv_SResumes,tv_resume_suit,tv_resume_nearby;
	private TextView tv_header, tv_text;
	private ResumesAdapter resumesAdapter;
	private ArrayList<Resume> allResumesList;

	private MyViewPager viewPager;
	private List<View> viewList;
	private FriendChooseView friendChooseView;
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	private FriendAdapter friendAdapter;
	/**
	 * Page number sent to the server; starts at 1, goes back to 1 on refresh or filter
	 * confirmation, and is incremented after every response whose resultCode is "0", so after the
	 * first successful page it is 2.
	 */
	private int startIndex = 1;
	/**
	 * Endpoint that every QueryMoreAsyncTask posts to.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resumeServlet"; 
	private List<Resume> resumes;
	private Map<String,User>users;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * isRefresh decides whether onPostExecute clears the accumulated rows before appending;
	 * firstLoading lets onPreExecute show the dialog once, and sureBtnListener sets it again so a
	 * new filter search shows it too.
	 */
	private boolean isRefresh = false, firstLoading = true;//firstLoading 为true时显示加载对话框
	private DisplayImageOptions options; 
	
	
	/**
	 * Posted as sex, age, requreExperience and requreEducation; replaced by the values the filter
	 * view returns when its confirm button is pressed.
	 */
	private String sex_limit="不限", age_limit="不限", requreEducation_limit="false", requreExperience_limit="false";
	/**
	 * Posted as comType and buyerId; never reassigned within this class.
	 */
	private int comType=0, comId=0;
	private String buyStatus="";
	private int itemPosition;
	private MyApplication myApplication;
	private SharedPreferences sharedPreferences;
	/**
	 * Keyed by string ids; replaced wholesale by each successful response and patched by
	 * onActivityResult. FriendAdapter reveals a full name only when the value is "true".
	 */
	private Map<String, String> boughtStatus;
	
	
	//当前所在的ViewPager页面
	private int inWhichViewPager=0; 
	
	//是否是第一次点击简历状态
	private boolean firstClickStatus=true,firstClickMatching=true;
	//简历状态弹出菜单
	private PopupWindow mStatusMenu=null;
	TranslateAnimation animation;
	private int height;
	/**
	 * Filled by getLocationOnScreen; index 1 is the status row's top y on screen, used for the
	 * popup height.
	 */
	private int[] locations=new int[2];
	private View showStatusMenu;
	private ListView  statusListView;
	
	private PopMemuAdapter popMenuAdapter;
	private ArrayList<String> menuStatusList;
	
	
	
	/**
	 * Keyed by resume id as a string, so a row's user is found from its resume, not its position.
	 */
	private Map<String,User>allUsers;
	/**
	 * Accumulates resumes across pages; its size is FriendAdapter's row count.
	 */
	private List<Resume> allResumes;
	private FrameLayout fl_hsbuyResume; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The two page views get no parent here because ViewPagerAdapter adds and removes them
		// itself.
		view = inflater.inflate(R.layout.fragment_company_resumes, container,
				false);
		//2个子布局
		resumeDetailsView=inflater.inflate(R.layout.layout_viewpager_companyresumes, null);
		resumeSearchView=inflater.inflate(R.layout.layout_viewpager_searchresumes,null);

		// Screen size is stored before initView and read later when the status popup is first
		// sized.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height= dm.heightPixels;
		initView();
		return view;
	}

	
	
	/**
	 * Most lookups go through the page views rather than the root, since those rows live inside
	 * the pager pages.
	 */
	private void initView() {
		rl_resume_matching = (RelativeLayout) resumeDetailsView.findViewById(R.id.rl_resume_matching);
		rl_resume_matching.setOnClickListener(this);
		rl_resume_status = (RelativeLayout) resumeDetailsView.findViewById(R.id.rl_resume_status);
		rl_resume_status.setOnClickListener(this);
		
		rl_condition_search=(RelativeLayout) resumeSearchView.findViewById(R.id.rl_condition_search);
		rl_condition_search.setOnClickListener(this);
		rl_resume_suit=(RelativeLayout) resumeSearchView.findViewById(R.id.rl_resume_suit);
		rl_resume_suit.setOnClickListener(this);
		rl_resume_nearby=(RelativeLayout) resumeSearchView.findViewById(R.id.rl_resume_nearby);
		rl_resume_nearby.setOnClickListener(this);
		
		tv_resume_matching = (TextView) resumeDetailsView.findViewById(R.id.tv_resume_matching);
		tv_resume_matching.setText("匹配简历");
		tv_resume_status = (TextView) resumeDetailsView.findViewById(R.id.tv_resume_status);
		tv_resume_status.setText("简历状态");
		
		tv_condition_search = (TextView) resumeSearchView.findViewById(R.id.tv_condition_search);
		tv_condition_search.setText("条件搜索");
		tv_resume_suit=(TextView) resumeSearchView.findViewById(R.id.tv_resume_suit);
		tv_resume_suit.setText("适合我的");
		tv_resume_nearby=(TextView) resumeSearchView.findViewById(R.id.tv_resume_nearby);
		tv_resume_nearby.setText("附近简历");
		
		//定义popwindow弹出方式
		animation = new TranslateAnimation(0.0f, 0.0f, -700, 0.0f);
		animation.setDuration(500);
		
		
		viewPager=(MyViewPager) view.findViewById(R.id.viewPager);
		tv_resume_details=(TextView) view.findViewById(R.id.tv_resume_details);
		tv_resume_details.setOnClickListener(this);
		tv_resume_search=(TextView) view.findViewById(R.id.tv_resume_search);		
		tv_resume_search.setOnClickListener(this);
		tv_SResumes=(TextView) resumeSearchView.findViewById(R.id.tv_resumes);
		tv_SResumes.setText("搜索简历");
		
		//给viewPager加载视图
		viewList=new ArrayList<View>();
		// Index order matters: 0 is the management page and 1 the search page, matching
		// changeCurrentPageStyle and the tab cases in onClick.
		viewList.add(resumeDetailsView);
		viewList.add(resumeSearchView);
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);//设置viewpage默认选择第一个页面
		
		
		list_resumesDtetail=(XListView) resumeDetailsView.findViewById(R.id.list_companyresumes);
		// ResumesAdapter counts rows from this list and binds no fields, so these five empty
		// Resume objects yield five item rows.
		allResumesList=new ArrayList<Resume>();
		Resume resume1=new Resume();
		Resume resume2=new Resume();
		Resume resume3=new Resume();
		Resume resume4=new Resume();
		Resume resume5=new Resume();
		allResumesList.add(resume1);
		allResumesList.add(resume2);
		allResumesList.add(resume3);
		allResumesList.add(resume4);
		allResumesList.add(resume5);
		                            
		resumesAdapter=new ResumesAdapter(getActivity());
		list_resumesDtetail.setAdapter(resumesAdapter);
		list_resumesDtetail.setXListViewListener(this);
		// Both pull gestures are off on this list, so it never triggers onRefresh or onLoadMore.
		list_resumesDtetail.setPullLoadEnable(false);
		list_resumesDtetail.setPullRefreshEnable(false);
		list_resumesDtetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row opens the detail screen with the same resumeId "1", whatever the
				// clicked position.
				intent=new Intent(getActivity(), CloudResumeDetailActivity.class);
				intent.putExtra("resumeId", "1");
				startActivity(intent);
			}} );
	
	}
	
	
	/***
	 * ViewPager视图适配器
	 */
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		/**
		 * Adds the prebuilt page and returns that same view as the page key, which is what lets
		 * isViewFromObject compare by identity; destroyItem removes it so it can be re-added later
		 * without inflating again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(viewList.get(position));
			return viewList.get(position);
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}
		
	}
	
	/***
	 * ViewPager页面改变监听器
	 */
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// A swipe goes through the same styling path as a tab click, keeping tab colors and
			// inWhichViewPager in step.
			changeCurrentPageStyle(position);
		}
	}
	
	/**
	 * Colors the active tab orange and the other white; any page other than 0 counts as the search
	 * page.
	 */
	private void changeCurrentPageStyle(int currentPage) {
		if (currentPage==0) {
			tv_resume_details.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
			tv_resume_search.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			inWhichViewPager=0;
		}else {
			tv_resume_details.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_resume_search.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
			inWhichViewPager=1;
			
		}
	}
	
	/**
	 * Closes the filter view and discards the filter values viewExit returns, so the current
	 * filters stay unchanged.
	 */
	public void closeFriendChooseView(){
		friendChooseView.viewExit(getActivity());
	}
	
	/**
	 * 停止刷新  无可见加载项  回到默认设置
	 */
	private void onLoad() {
		// Stops both the header refresh and footer load-more animations; the time stamp is skipped
		// when the fragment has no activity, since formatting needs a context.
		list_resume.stopRefresh();
		list_resume.stopLoadMore();
		if (getActivity() != null) {
			// Shows date and time in abbreviated form as the list's last-refresh label.
			String time = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_ABBREV_ALL);
			list_resume.setRefreshTime(time);
		}
	}
	
	

	/**
	 * Confirms the filter view: the returned list is read in fixed order sex, age, experience,
	 * education, so index 2 is experience and 3 is education.
	 */
	private View.OnClickListener sureBtnListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			List<String> list=friendChooseView.viewExit(getActivity());
			sex_limit=list.get(0);
			age_limit=list.get(1);
			requreExperience_limit=list.get(2);
			requreEducation_limit=list.get(3);
			myApplication=(MyApplication) getActivity().getApplication();
			//加载数据
			if(NetworkUtil.CheckNetWork(getActivity()))
			{allUsers.clear();
			allResumes.clear();
			friendAdapter.notifyDataSetChanged();
			
			startIndex=1;
			list_resume.setPullLoadEnable(true);
			isRefresh=true;
			firstLoading=true;
			new  QueryMoreAsyncTask().execute();
			}else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Tab clicks move the pager directly; page selection then also recolors the tabs through
		// the change listener.
		switch (v.getId()) {
		case R.id.tv_resume_details:	//管理简历
			viewPager.setCurrentItem(0);
			inWhichViewPager=0;
			break;
		case R.id.tv_resume_search:		//搜索简历
			viewPager.setCurrentItem(1);
			inWhichViewPager=1;
			break;

		case R.id.rl_resume_matching:
			MyToast.makeText(getActivity(), "匹配简历下拉框");
			break;
		case R.id.rl_resume_status:
			if (firstClickStatus) {
				getStatusData();
			}
			showStatusMenu();
			break;
		case R.id.rl_condition_search:
			MyToast.makeText(getActivity(), "条件搜索下拉框");
			break;
		case R.id.rl_resume_suit:
			MyToast.makeText(getActivity(), "适合我的下拉框");
			break;
		case R.id.rl_resume_nearby:
			MyToast.makeText(getActivity(), "附近简历下拉框");
			break;

		default:
			break;
		}
	}
	/**
	 *获取菜单条目
	 */
	private void getStatusData(){
		// Three fixed labels; a row's position in this list is what the popup's item click reads
		// back.
		menuStatusList =new ArrayList<String>();
		menuStatusList.add("全部");
		menuStatusList.add("未查看");
		menuStatusList.add("已查看");
	
	}
	/**
	 * 显示简历状态弹出菜单
	 */
	private void showStatusMenu(){
		// The popup and its content are built once; the status row's position and height are
		// measured only on that first show, so later layout changes do not resize it.
		if (mStatusMenu==null) {
			showStatusMenu=LayoutInflater.from(getActivity()).inflate(R.layout.listview_job_pay_welfare, null);
			rl_resume_status.getLocationOnScreen(locations);
			height=rl_resume_status.getHeight();
			initWelfarePopuWindow(showStatusMenu);
			statusListView=(ListView) showStatusMenu.findViewById(R.id.lv_popmenu);
			//下拉框的adapter
			popMenuAdapter=new PopMemuAdapter(getActivity(), menuStatusList);
			statusListView.setAdapter(popMenuAdapter);
		}
		//下拉框点击相应事件
		statusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				mStatusMenu.dismiss();//隐藏
				tv_resume_status.setText(menuStatusList.get(position));
				MyToast.makeText(getActivity(), menuStatusList.get(position));
			}} );
		// Restarted on each show so the menu always slides down into place.
		showStatusMenu.setAnimation(animation);
		showStatusMenu.startAnimation(animation);
		mStatusMenu.showAsDropDown(rl_resume_status, -5, 0);
	}
	
	/**
	 * 简历状态 弹出菜单 设置
	 * @param view
	 */
	private void initWelfarePopuWindow(View view) {
		// Full screen width; height runs from the bottom of the status row to the screen bottom,
		// e.g. screen_height 1920, row top 400, row height 120 gives 1400.
		mStatusMenu = new PopupWindow(view, screen_width,
				(screen_height - locations[1]) - height);
		mStatusMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.listview_job_category_bg));
		mStatusMenu.update();
		mStatusMenu.setTouchable(true);
		// Focusable lets the popup receive key events such as Back while it is shown.
		mStatusMenu.setFocusable(true);
		view.setFocusableInTouchMode(true);

	}
	

	@Override
	public void onRefresh() {   //下拉刷新 重新设置参数
		if(NetworkUtil.CheckNetWork(getActivity()))
		{
			allUsers.clear();
			allResumes.clear();
			friendAdapter.notifyDataSetChanged();
			
			startIndex=1;
			list_resume.setPullLoadEnable(true);
			isRefresh=true;
			new  QueryMoreAsyncTask().execute();
			}else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
		
	}

	@Override
	public void onLoadMore() {
		// Keeps startIndex, which already points at the next page after the last success, and
		// clears isRefresh so new rows are appended.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			isRefresh=false;
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回后更新对应条目的购买状态
		if (resultCode == -1) {
			switch (requestCode) {
			case 1:
				Bundle b = data.getExtras();
				itemPosition = b.getInt("postition");
				buyStatus = b.getString("boughtStatus");
				boughtStatus.put(itemPosition + "", buyStatus);
				friendAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}
		
	/**
	 * 搜索简历
	 */
	class QueryMoreAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The flag is cleared at once so load-more calls after the first never show the
			// dialog.
			if(firstLoading){
				firstLoading=false;
				customLoadingDialog=CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread and reads fields set on the UI thread, so the filters
			// and page are those current when the task starts.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryMoreConditionResume");
			map.put("comType",comType);
			map.put("buyerId",comId);
			map.put("startIndex",startIndex);
			map.put("sex",sex_limit);
			map.put("age", age_limit);
			map.put("requreExperience", requreExperience_limit);
			map.put("requreEducation", requreEducation_limit);
			// A null or blank result is treated as a network failure in onPostExecute.
			String result = HttpUtils_2.requestByPost(url,map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed and the list animations stopped before any parsing, so every outcome,
			// including errors, ends the loading state.
			if (customLoadingDialog!=null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(), "查询失败，请检查网络或稍后重试");
				return;
			}
			// Turned into text so the code compares as a string whether the JSON holds a number or
			// a string.
			String resultCode =JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
			
			if("0".equals(resultCode)){
				resumes=(List<Resume>) JsonUtils.getObjectFromJson(result, new Resume(), "resumes", 1);
				users=(Map<String, User>) JsonUtils.getObjectFromJson(result, new User(), "user", 2);	
				boughtStatus=(Map<String, String>) JsonUtils.getObjectFromJson(result, null, "boughtResume", 2);
				
				String page=JsonUtils.getObjectFromJson(result, null, "page", -1)+"";
				// Advanced on every "0" response, even an empty one; a page value of "1006"
				// switches load-more off.
				startIndex++;
				if("1006".equals(page)){
					list_resume.setPullLoadEnable(false);
				}
				
				if(resumes==null){
					MyToast.makeText(getActivity(), "解析数据时发生错误");
				}else if(resumes.size()==0){
					MyToast.makeText(getActivity(), "没有搜索到相关简历信息");
					list_resume.setPullLoadEnable(false); 
				}else{
					// Clearing here makes a refreshed first page replace the old rows: a refresh
					// returning 10 resumes leaves exactly 10.
					if(isRefresh){
						allResumes.clear();
						allUsers.clear();
					}
					allResumes.addAll(resumes);
					// Users from the new page are merged by key; a repeated key is overwritten by
					// the newer entry.
					allUsers.putAll(users);
					friendAdapter.notifyDataSetChanged();
				}
			}else if("1008".equals(resultCode)){
				MyToast.makeText(getActivity(), "没有搜索到相关简历信息");
				list_resume.setPullLoadEnable(false); 
			}else if("1002".equals(resultCode)){
				MyToast.makeText(getActivity(), "查询失败，请稍后重试");
			}else if("1009".equals(resultCode)){
				MyToast.makeText(getActivity(), getString(R.string.repair_time));
			}
			else{
				MyToast.makeText(getActivity(), "查询失败，未知错误");
			}
		}
	}	

	
	/***
	 *简历列表适配器
	 */
	class ResumesAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		
		/**
		 * Binds no resume data; each row shows only its layout's defaults.
		 */
		private ResumesAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return allResumesList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return allResumesList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResumesViewHolder viewHolder;
			// Lookups happen once per inflated row and are cached in the view tag, so recycled
			// rows skip findViewById.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.fragment_resume_item, null);
				viewHolder=new ResumesViewHolder();
				viewHolder.resume_photo=(ImageView) convertView.findViewById(R.id.iv_resume_photo);
				viewHolder.resume_name=(TextView) convertView.findViewById(R.id.tv_resume_name);
				viewHolder.resume_education=(TextView) convertView.findViewById(R.id.tv_resume_education);
				viewHolder.resume_age=(TextView) convertView.findViewById(R.id.tv_resume_age);
				viewHolder.resume_experience=(TextView) convertView.findViewById(R.id.tv_resume_experience);
				viewHolder.resume_phone=(TextView) convertView.findViewById(R.id.tv_resume_phone);
				viewHolder.resume_worktime=(TextView) convertView.findViewById(R.id.tv_resume_worktime);
				viewHolder.resume_jobname=(TextView) convertView.findViewById(R.id.tv_resume_jobname);
				viewHolder.resume_time=(TextView) convertView.findViewById(R.id.tv_resume_time);
				viewHolder.resume_distances=(TextView) convertView.findViewById(R.id.tv_resume_distances);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ResumesViewHolder) convertView.getTag();
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches one resume row's views for ResumesAdapter.
	 */
	public class ResumesViewHolder{
		public ImageView resume_photo;
		public TextView  resume_name, resume_education, resume_age, resume_experience,resume_phone ,
		resume_worktime, resume_jobname,resume_time,resume_distances;
	}

	
	
	/**
	 * Draws one row per entry in allResumes, looking up each row's user in allUsers by the resume
	 * id as a string; getItem returns null, so callers cannot read a resume through the adapter.
	 */
	class FriendAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private FriendAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return allResumes.size();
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
			FriendViewHolder friendViewHolder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.fragment_company_resume_item, null);
				friendViewHolder = new FriendViewHolder();
				
				friendViewHolder.iv_friend_pic = (RoundedImageView)convertView.findViewById(R.id.tv_resume_pic);
				friendViewHolder.layout_friend_sex = (LinearLayout)convertView.findViewById(R.id.layout_resume_sex);
				friendViewHolder.name = (TextView)convertView.findViewById(R.id.tv_resume_name);
				friendViewHolder.iv_friend_sex = (ImageView)convertView.findViewById(R.id.tv_resume_sex);
				friendViewHolder.tv_friend_age = (TextView)convertView.findViewById(R.id.tv_resume_age);
				friendViewHolder.tv_hopeJob=(TextView) convertView.findViewById(R.id.tv_resume_hopejob);
				friendViewHolder.tv_resume_edu = (TextView)convertView.findViewById(R.id.tv_resume_edu);
				friendViewHolder.tv_resume_experice = (TextView)convertView.findViewById(R.id.tv_resume_experice);

				convertView.setTag(friendViewHolder);
			}else{
				friendViewHolder = (FriendViewHolder)convertView.getTag();
			}
			
			// A row is filled only when a user exists for this resume id; otherwise the else
			// branch blanks it.
			if(allUsers.get(allResumes.get(position).getId()+"")!=null){
				imageLoader.displayImage("http://img.photos.example/"+allUsers.get(allResumes.get(position).getId()+"").getPhoto(), friendViewHolder.iv_friend_pic, options);
				// "女" selects the woman styling and any other value the man styling; equals is
				// called on getSex, so a matched user needs a sex value.
				if(allUsers.get(allResumes.get(position).getId()+"").getSex().equals("女")){
					friendViewHolder.layout_friend_sex.setBackgroundResource(R.drawable.friend_sex_woman_bg);
					friendViewHolder.iv_friend_sex.setImageResource(R.drawable.icon_woman);
				}else{
					friendViewHolder.layout_friend_sex.setBackgroundResource(R.drawable.friend_sex_man_bg);
					friendViewHolder.iv_friend_sex.setImageResource(R.drawable.icon_man);
				}
				friendViewHolder.tv_friend_age.setText(AgeUtil.CaculateAge(allUsers.get(allResumes.get(position).getId()+"").getBirth()));
				String userName=allUsers.get(allResumes.get(position).getId()+"").getName();
				// The full name shows only when the bought value for this resume id is "true";
				// otherwise only the first character is kept, e.g. "Abc" becomes "Axx", and an
				// empty or null name becomes "xxx".
				if(boughtStatus.get(allResumes.get(position).getId()+"")!=null){
					if("true".equals(boughtStatus.get(allResumes.get(position).getId()+"").toString())){
						friendViewHolder.name.setText(userName);
					}else{
						if(userName!=null&&userName.length()>0){
							friendViewHolder.name.setText(userName.substring(0, 1)+"xx");
						}else{
							friendViewHolder.name.setText("xxx");
						}
					}
				}else{
					// No bought entry at all gives the same masked form as a not-bought one.
					friendViewHolder.name.setText(userName!=null&&userName.length()>0 ? userName.substring(0, 1)+"xx" : "xxx");
				}
				friendViewHolder.tv_resume_edu.setText(allUsers.get(allResumes.get(position).getId()+"").getEducation());
				friendViewHolder.tv_hopeJob.setText(allResumes.get(position).getHopeJob());
				friendViewHolder.tv_resume_experice.setText(allResumes.get(position).getWorkExperience());
			}else{
				// Recycled rows still hold the previous row's values, so a row without a user gets
				// the bundled default picture, man styling and empty text.
				imageLoader.displayImage("drawable://2130837515", friendViewHolder.iv_friend_pic, options);
				friendViewHolder.layout_friend_sex.setBackgroundResource(R.drawable.friend_sex_man_bg);
				friendViewHolder.iv_friend_sex.setImageResource(R.drawable.icon_man);
				friendViewHolder.tv_friend_age.setText("");
				friendViewHolder.tv_hopeJob.setText("");
				friendViewHolder.tv_resume_experice.setText("");
				friendViewHolder.name.setText("");
			}
			return convertView;
		}
		}

	/**
	 * Caches one search-result row's views for FriendAdapter.
	 */
	public class FriendViewHolder{
		public LinearLayout layout_friend_sex;
		public RoundedImageView iv_friend_pic;
		public TextView name ;
		public ImageView iv_friend_sex;
		public TextView tv_friend_age, tv_hopeJob, tv_resume_edu, tv_resume_experice;
	}
}
