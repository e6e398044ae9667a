/*
 * Shows jobs or events near the user's location in one pull-to-refresh list whose first adapter
 * row is a static map of that spot. A broadcast with the action "LocationOk" supplies latitude,
 * longitude and address. A usable fix hides the loading panel and calls getData, which builds both
 * adapters and starts the first job query. The status field, "work" or "activity", decides which
 * adapter is installed and which AsyncTask a refresh, load-more, map result or search-popup choice
 * starts. Each query posts the coordinates and the page counter, then merges the returned page
 * into the all* collections that the adapters read directly.
 */
package com.torvovo.cloudresume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Activities;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.NearbySearchView;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NearbyFragment extends Fragment implements IXListViewListener, OnClickListener {
	private View view;
	private ImageView iv_search;
	private View mapView;
	private NearbySearchView nearbySearchView;
	private XListView list_nearby;
	private LinearLayout layout_loding;
	private ImageView icon_loading;
	private TextView tv_loading;
	private Intent intent;
	/**
	 * Endpoint for the job query, sent with action condition_nearjob.
	 */
	private String url1="http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	/**
	 * Endpoint shared by the event query and the praise request; only the action parameter tells
	 * them apart.
	 */
	private String url2="http://203.0.113.10:8280/cloudresume_db/restful/activitiesServlet";
	/**
	 * One dialog field is shared by all three tasks, so each onPostExecute dismisses whichever
	 * dialog was created last.
	 */
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Page number sent as startIndex. Every refresh, search-popup switch or location change resets
	 * it to 1, and each response with result code "0" increments it, even when that page is empty.
	 */
	private int startIndex=1;
	private ImageView iv_map;
	private TextView tv_map;
	/**
	 * Shown under the map row and passed to MapActivity; set by the broadcast and by the map
	 * result.
	 */
	private String address;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row image options; both option sets are built in getData, before any row is drawn.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions mapOptions;
	/**
	 * True while the next response should replace the list rather than append to it; the refresh
	 * paths set it, and only onLoadMore clears it.
	 */
	private boolean isRefresh=false;
	/**
	 * jobs, companys, news and activities hold only the page just parsed; the all* fields below
	 * accumulate every page and back the adapters.
	 */
	private List<Job> jobs;
	/**
	 * Keyed by the job id as a string, so each job row finds its company with ""+job.getId().
	 */
	private Map<String,Company> companys;
	/**
	 * news and activities are keyed by the company id as a string, and their values are counts
	 * kept as strings.
	 */
	private Map<String,String> news;
	private Map<String,String> activities;
	private List<Job> allJobs;
	private Map<String,Company> allCompanys;
	private Map<String,String> allNews;
	private Map<String,String> allActivities;
	/**
	 * Accumulated events read by ActivityAdapter; events holds only the latest parsed page.
	 */
	private List<Activities> allEvents;
	private List<Activities> events;
	private WorkAdapter workAdapter;
	private ActivityAdapter activityAdapter;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Kept as received strings; the work adapter parses them with Double.parseDouble for the
	 * distance column.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Either "work" or "activity"; every reload path branches on it to pick the adapter and the
	 * query task.
	 */
	private String status="work";
	/**
	 * When true, the next query shows the blocking loading dialog; onPreExecute clears it, so
	 * later page loads rely on the list's own indicators.
	 */
	private boolean firstLoading=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nearby, container, false);
		initView();
		return view;
	}
	/**
	 * Finds the loading views, the list and the search icon; the list gets no adapter until a
	 * usable location broadcast reaches getData.
	 */
	private void initView(){
		layout_loding=(LinearLayout) view.findViewById(R.id.layout_loding);
		icon_loading=(ImageView) view.findViewById(R.id.icon_loading);
		tv_loading=(TextView) view.findViewById(R.id.tv_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
		// The spinner keeps animating until a location broadcast hides it or the loading panel.
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		list_nearby=(XListView) view.findViewById(R.id.list_nearby);
		iv_search=(ImageView) view.findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		//初始化广播接收器
		broadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver reads all three extras before checking them, so even a failed fix
				// overwrites the stored coordinates.
				latitude=intent.getStringExtra("latitude");
				longitude=intent.getStringExtra("longitude");
				address=intent.getStringExtra("address");
				// Both coordinates equal to the string "0" mean a failed fix: the spinner is
				// removed, the failure text stays, and no query starts. Any other pair proceeds to
				// getData.
				if("0".equals(latitude)&&"0".equals(longitude)){
					icon_loading.setVisibility(View.GONE);
					tv_loading.setText("获取经纬度失败");
					MyToast.makeText(getActivity(), "定位服务暂不可用，请稍后再试");
				}else{
					layout_loding.setVisibility(View.GONE);
					list_nearby.setVisibility(View.VISIBLE);
					iv_search.setVisibility(View.VISIBLE);
					// Each broadcast that reaches this branch calls getData again, which replaces
					// every all* collection and both adapters.
					getData();
				}
			}
		};
		//注册广播接收器
		IntentFilter filter=new IntentFilter();  
        filter.addAction("LocationOk");  
        // Registered against the host activity here and unregistered in onDestroyView, so each
        // onCreateView pairs with one unregister.
        getActivity().registerReceiver(broadcastReceiver, filter);
	}
	/**
	 * Creates fresh accumulators, image options and both adapters, installs the job adapter and
	 * click handling, then starts the first job query if the device is online.
	 */
	private void getData(){
		allJobs=new ArrayList<Job>();
		allCompanys=new HashMap<String, Company>();
		allNews=new HashMap<String, String>();
		allActivities=new HashMap<String, String>();
		allEvents=new ArrayList<Activities>();
		// Row images are cached in memory and on disk, and one square placeholder covers loading,
		// an empty URI and failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)
		.showImageForEmptyUri(R.drawable.image_loading_200_200)
		.showImageOnFail(R.drawable.image_loading_200_200)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		// The map image is cached on disk only and uses a wide placeholder sized for the map row.
		mapOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_720_300)
		.showImageForEmptyUri(R.drawable.image_loading_720_300)
		.showImageOnFail(R.drawable.image_loading_720_300)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		workAdapter=new WorkAdapter(getActivity());
		activityAdapter=new ActivityAdapter(getActivity());
		// The job adapter goes in first, matching the initial status of "work".
		list_nearby.setAdapter(workAdapter);
		list_nearby.setXListViewListener(this);
		list_nearby.setPullLoadEnable(true);
		list_nearby.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if("work".equals(status)){
					// Click position 1 is the map row. It opens MapActivity with request code 0,
					// and onActivityResult handles the coordinates it returns.
					if(arg2==1){
						intent=new Intent(getActivity(),MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("address", address);
						startActivityForResult(intent, 0);
					}else if(arg2>=2){
						if(allCompanys.get(""+allJobs.get(arg2-2).getId())!=null){
							intent=new Intent(getActivity(),WorkDetailNewActivity.class);
							intent.putExtra("company", allCompanys.get(""+allJobs.get(arg2-2).getId()));
							intent.putExtra("job", allJobs.get(arg2-2));
							intent.putExtra("jobid", "" + allJobs.get(arg2-2).getId());
							startActivity(intent);
						}else{
							MyToast.makeText(getActivity(), "企业或职位已删除，无法查看");
						}
					}
				}else if("activity".equals(status)){
					if(arg2==1){
						intent=new Intent(getActivity(),MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("address", address);
						startActivityForResult(intent, 0);
					}else if(arg2>=2){
						// Event rows use the same offset: position n of 2 or more opens event n-2,
						// passing its id as a string.
						intent=new Intent(getActivity(),RecommendEventActivity.class);
						intent.putExtra("eid", allEvents.get(arg2-2).getId()+"");
						startActivity(intent);
					}
				}
			}
		});
		// Without a network, only a toast is shown, and the list stays empty apart from the map
		// row.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			new QueryNearbyJobsAsyncTask().execute();		
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	@Override
	public void onDestroyView() {
		// Unregisters before the superclass call, while getActivity() is still this fragment's
		// host.
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}
	/**
	 * Builds the map row once and returns that same view on every call, to both adapters. Address
	 * and image are set only on creation, so onActivityResult updates iv_map and tv_map itself
	 * when the location changes.
	 */
	private View getMapView(LayoutInflater inflater) {
		if (mapView == null) {
			mapView = inflater.inflate(R.layout.view_map, null);
			iv_map=(ImageView) mapView.findViewById(R.id.iv_map);
			tv_map=(TextView) mapView.findViewById(R.id.tv_map);
			tv_map.setText(address);
			// The static map request lists longitude before latitude in the markers parameter.
			imageLoader.displayImage("http://api.map.baidu.com/staticimage?width=300&height=200&zoom=14&scale=2&markers="+longitude+","+latitude, iv_map,mapOptions);
		}
		return mapView;
	}
	/**
	 * Passed to NearbySearchView to switch to jobs. It clears every job collection, reinstalls the
	 * job adapter and reloads from page 1 with the blocking dialog.
	 */
	private OnClickListener workListener=new OnClickListener() {
	  	@SuppressLint("NewApi")
		@Override
	  	public void onClick(View v) {
	  		status="work";
	  		if (NetworkUtil.CheckNetWork(getActivity())) {
				//清空原有数据
	  			allJobs.clear();
				allCompanys.clear();
				allNews.clear();
				allActivities.clear();
				workAdapter.notifyDataSetChanged();
				// The adapter is set again because the list may be showing ActivityAdapter when
				// the user switches back to jobs.
				list_nearby.setAdapter(workAdapter);
				startIndex=1;
				list_nearby.setPullLoadEnable(true);
				isRefresh=true;
				firstLoading=true;
				new QueryNearbyJobsAsyncTask().execute();	
			} else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
	  		// The popup is closed whether or not the network check passed; status has already
	  		// changed either way.
	  		nearbySearchView.SearchViewExit(getActivity());
	  	}
	};
	/**
	 * Counterpart of workListener for events. It clears only allEvents, installs ActivityAdapter
	 * and reloads from page 1 with the blocking dialog.
	 */
	private OnClickListener activityListener=new OnClickListener() {
	  	@SuppressLint("NewApi")
		@Override
	  	public void onClick(View v) {
	  		status="activity";
	  		if (NetworkUtil.CheckNetWork(getActivity())) {
				//清空原有数据
	  			allEvents.clear();
	  			activityAdapter.notifyDataSetChanged();
				list_nearby.setAdapter(activityAdapter);
				startIndex=1;
				list_nearby.setPullLoadEnable(true);
				isRefresh=true;
				firstLoading=true;
				new QueryNearbyActivitiesAsyncTask().execute();	
			} else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
	  		nearbySearchView.SearchViewExit(getActivity());
	  	}
	};
	/**
	 * Handles the location picked in MapActivity by replacing the coordinates, updating the cached
	 * map row and reloading the current list from page 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回成功
        if (resultCode == Activity.RESULT_OK) {

            // 区别不同请求
            switch (requestCode) {
            // Request code 0 comes from the map-row click. Its extras are named lat and lng,
            // unlike the broadcast's latitude and longitude.
            case 0:
            	if (NetworkUtil.CheckNetWork(getActivity())) {
            		latitude=data.getStringExtra("lat");
            		longitude=data.getStringExtra("lng");
            		address=data.getStringExtra("address");
            		// Set so the reload shows the blocking dialog again, as a first load would.
            		firstLoading=true;
            		// iv_map and tv_map stay null until getMapView has built the map row once.
            		if(iv_map!=null){
            			imageLoader.displayImage("http://api.map.baidu.com/staticimage?width=300&height=200&zoom=14&scale=2&markers="+longitude+","+latitude, iv_map,mapOptions);
            		}
            		if(tv_map!=null){
            			tv_map.setText(address);
            		}
            		// Job mode reuses the adapter already installed, while event mode installs
            		// ActivityAdapter again before reloading.
            		if("work".equals(status)){
            			//清空原有数据
            			allJobs.clear();
            			allCompanys.clear();
            			allNews.clear();
            			allActivities.clear();
            			workAdapter.notifyDataSetChanged();
            			startIndex=1;
            			list_nearby.setPullLoadEnable(true);
            			isRefresh=true;
            			new QueryNearbyJobsAsyncTask().execute();	
            		}else if("activity".equals(status)){
            			//清空原有数据
            			allEvents.clear();
            			activityAdapter.notifyDataSetChanged();
            			list_nearby.setAdapter(activityAdapter);
            			startIndex = 1;
            			list_nearby.setPullLoadEnable(true);
            			isRefresh = true;
            			new QueryNearbyActivitiesAsyncTask().execute();	
            		}
            	} else {
            		MyToast.makeText(getActivity(), "当前设备没有网络连接！");
            	}
            	break;
            }
        }
	}
	@Override
	public void onClick(View v) {
		// Only the search icon is wired to this listener; any other id falls through to the
		// default branch.
		switch (v.getId()) {
		case R.id.iv_search:
			// The icon toggles the popup: it closes the popup if it is showing, and otherwise
			// builds a new one with the event and job listeners.
			if(nearbySearchView!=null&&nearbySearchView.isShowing()){
				nearbySearchView.SearchViewExit(getActivity());
			}else{
				nearbySearchView = new NearbySearchView(getActivity(),activityListener,workListener);
				nearbySearchView.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						//赋值为false，表示当前nearbySearchView已经关闭
						NearbySearchView.isShowing=false;
					}
				});
				//赋值为true，表示当前nearbySearchView已经显示
				nearbySearchView.showAtLocation((View) getActivity().findViewById(R.id.layout_nearby),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// The static NearbySearchView.isShowing flag is set after showing and cleared by
				// the dismiss listener, so it tracks whether the latest popup is open.
				NearbySearchView.isShowing=true;
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Pull-to-refresh clears the current mode's data, resets the page to 1 and marks the response
	 * as a replacement. It does not set firstLoading, so no blocking dialog appears.
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			if("work".equals(status)){
			//清空原有数据
			allJobs.clear();
			allCompanys.clear();
			allNews.clear();
			allActivities.clear();
			workAdapter.notifyDataSetChanged();
			startIndex=1;
			list_nearby.setPullLoadEnable(true);
			isRefresh=true;
			new QueryNearbyJobsAsyncTask().execute();
			}else if("activity".equals(status)){
				//清空原有数据
				allEvents.clear();
				activityAdapter.notifyDataSetChanged();
				list_nearby.setAdapter(activityAdapter);
				startIndex = 1;
				list_nearby.setPullLoadEnable(true);
				isRefresh = true;
				new QueryNearbyActivitiesAsyncTask().execute();
			}
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	/**
	 * Keeps startIndex, which the last successful response already advanced, and clears isRefresh
	 * so the next page is appended.
	 */
	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			if("work".equals(status)){
				isRefresh=false;
				new QueryNearbyJobsAsyncTask().execute();
			}else if("activity".equals(status)){
				isRefresh=false;
				new QueryNearbyActivitiesAsyncTask().execute();
			}
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	/**
	 * Called first in every query's onPostExecute, whatever the outcome, so the list's refresh and
	 * load-more indicators never stay spinning.
	 */
	private void onLoad(){
		list_nearby.stopRefresh();
		list_nearby.stopLoadMore();
		// The fragment may already be detached when a response arrives; the timestamp is then
		// skipped, since it needs a context.
		if(getActivity()!=null){
			// Formats the current time with abbreviated date and time for the header's
			// last-refresh text.
			String time = DateUtils.formatDateTime(getActivity()
	                .getApplicationContext(),
	                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
	                        | DateUtils.FORMAT_SHOW_DATE
	                        | DateUtils.FORMAT_ABBREV_ALL);
			list_nearby.setRefreshTime(time);
		}
	}
	/**
	 * nearbySearchView is null until the search icon has been tapped once, so callers must not use
	 * this before the popup has been created.
	 */
	public void closeNearbySearchView(){
		nearbySearchView.SearchViewExit(getActivity());
	}
	/*********************************************************************************************************************
	 ***************************************************工作nearbyAdapter***************************************************
	 ***************************************************************************************************************************
	 */	
	class WorkAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		private WorkAdapter(Context context)
		{
			 this.inflater = LayoutInflater.from(context); 
		}
		/**
		 * Returns one map row at position 0 plus one row per job, so an empty allJobs still shows
		 * the map. For example, five jobs give a count of six.
		 */
		@Override
		public int getCount() {
			return allJobs.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for the map row and position-1 for job rows, the same index used into
			// allJobs.
			return position==0?0:position-1;
		}
		@Override
	    public int getViewTypeCount() {
	        return 2;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // The map row gets its own view type (1) so the list never recycles it into a job row
	        // or the reverse.
	        return position>0?0:1;
	    }
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				// Returns the cached map view, ignoring convertView, because only one map row
				// exists.
				convertView =getMapView(inflater) ;
				return convertView;
			}else{
				WorkHolder workHolder;
				// Job rows are inflated once and then recycled through the WorkHolder stored in
				// the view's tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.fragment_work_list_item, null);
					workHolder = new WorkHolder();
					workHolder.job_logo=(RoundedImageView) convertView.findViewById(R.id.job_logo);
					workHolder.company_name=(TextView) convertView.findViewById(R.id.company_name);
					workHolder.job_name=(TextView) convertView.findViewById(R.id.job_name);
					workHolder.job_salary=(TextView) convertView.findViewById(R.id.job_salary);
					workHolder.address=(TextView) convertView.findViewById(R.id.address);
					workHolder.time=(TextView) convertView.findViewById(R.id.time);
					workHolder.distance=(TextView) convertView.findViewById(R.id.distance);
					workHolder.authenticate=(TextView) convertView.findViewById(R.id.authenticate);
					workHolder.welfare1=(TextView) convertView.findViewById(R.id.welfare1);
					workHolder.welfare2=(TextView) convertView.findViewById(R.id.welfare2);
					workHolder.welfare3=(TextView) convertView.findViewById(R.id.welfare3);
					workHolder.welfare4=(TextView) convertView.findViewById(R.id.welfare4);
					workHolder.lable=(TextView) convertView.findViewById(R.id.lable);
					convertView.setTag(workHolder);
				} else {
					workHolder = (WorkHolder) convertView.getTag();
				}
				// A recycled row may carry badges and tags from another job, so every optional
				// view is hidden first and shown again only if this job needs it.
				workHolder.authenticate.setVisibility(View.GONE);
				workHolder.welfare1.setVisibility(View.GONE);
				workHolder.welfare2.setVisibility(View.GONE);
				workHolder.welfare3.setVisibility(View.GONE);
				workHolder.welfare4.setVisibility(View.GONE);
				workHolder.lable.setVisibility(View.GONE);
					// A job with an empty name shows the last "-" segment of its category instead;
					// for example, category "A-B-C" shows "C".
					if(!"".equals(allJobs.get(position-1).getName().toString())){
						workHolder.job_name.setText(allJobs.get(position-1).getName());
					}else{
						if(allJobs.get(position-1).getCategory().indexOf("-")!=-1){
							String[] str=allJobs.get(position-1).getCategory().split("-");
							workHolder.job_name.setText(str[str.length-1]);
						}else{
							workHolder.job_name.setText(allJobs.get(position-1).getCategory());
						}
					}
					workHolder.job_salary.setText(allJobs.get(position-1).getWorkPay());
					// Commas are turned into slashes so both separators split alike; for example,
					// "a,b/c" becomes "a/b/c", which fills three welfare tags. An empty value or
					// "无" shows none.
					String fuli=allJobs.get(position - 1).getWelfare().replace(",","/");
					if(!"".equals(fuli)&&!"无".equals(fuli)){
						String[] arr=fuli.split("/");
						if(arr.length==1){
							workHolder.welfare1.setVisibility(View.VISIBLE);
							workHolder.welfare1.setText(arr[0]);
						}else if(arr.length==2){
							workHolder.welfare1.setVisibility(View.VISIBLE);
							workHolder.welfare1.setText(arr[0]);
							workHolder.welfare2.setVisibility(View.VISIBLE);
							workHolder.welfare2.setText(arr[1]);
						}else if(arr.length==3){
							workHolder.welfare1.setVisibility(View.VISIBLE);
							workHolder.welfare1.setText(arr[0]);
							workHolder.welfare2.setVisibility(View.VISIBLE);
							workHolder.welfare2.setText(arr[1]);
							workHolder.welfare3.setVisibility(View.VISIBLE);
							workHolder.welfare3.setText(arr[2]);
						}else if(arr.length==4){
							workHolder.welfare1.setVisibility(View.VISIBLE);
							workHolder.welfare1.setText(arr[0]);
							workHolder.welfare2.setVisibility(View.VISIBLE);
							workHolder.welfare2.setText(arr[1]);
							workHolder.welfare3.setVisibility(View.VISIBLE);
							workHolder.welfare3.setText(arr[2]);
							workHolder.welfare4.setVisibility(View.VISIBLE);
							workHolder.welfare4.setText(arr[3]);
						}else if(arr.length>4){
							workHolder.welfare1.setVisibility(View.VISIBLE);
							workHolder.welfare1.setText(arr[0]);
							workHolder.welfare2.setVisibility(View.VISIBLE);
							workHolder.welfare2.setText(arr[1]);
							workHolder.welfare3.setVisibility(View.VISIBLE);
							workHolder.welfare3.setText(arr[2]);
							workHolder.welfare4.setVisibility(View.VISIBLE);
							workHolder.welfare4.setText(arr[3]+"…");
						}
					}
					workHolder.address.setText(allJobs.get(position-1).getWorkplace());
					String orderTime=allJobs.get(position-1).getOrderTime();
					if(orderTime!=null&&!"".equals(orderTime)){
						// Drops everything up to the first "-" and the last nine characters. For a
						// value shaped "YYYY-MM-DD hh:mm:ss", indexOf gives 4, so the cut runs
						// from 5 to 10 and leaves "MM-DD".
						workHolder.time.setText(orderTime.substring(orderTime.indexOf("-")+1, orderTime.length()-9));
					}else{
						workHolder.time.setText("");
					}
					if(allJobs.get(position-1).getLng()!=null&&allJobs.get(position-1).getLat()!=null){
						DecimalFormat df = new DecimalFormat("0.00");
						// Shows the distance from the user's coordinates to the job with two
						// decimals and a km suffix; for example, 3.14159 becomes "3.14km".
						workHolder.distance.setText(df.format(StringUtil.Distance(Double.parseDouble(latitude), Double.parseDouble(longitude), allJobs.get(position-1).getLat(), allJobs.get(position-1).getLng()))+"km");
					}else{
						workHolder.distance.setText("");
					}
					// A job with no company entry shows a fixed placeholder name and the bundled
					// default logo, with no badge or counts.
					if(allCompanys.get(""+allJobs.get(position-1).getId())!=null){
						workHolder.company_name.setText(allCompanys.get(""+allJobs.get(position-1).getId()).getName());
						imageLoader.displayImage("http://img.photos.example/"+allCompanys.get(""+allJobs.get(position-1).getId()).getLogo(), workHolder.job_logo ,options);
						// An authType of 1 shows the authentication badge.
						if(allCompanys.get(""+allJobs.get(position-1).getId()).getAuthType()==1){
							workHolder.authenticate.setVisibility(View.VISIBLE);
							workHolder.authenticate.setText(getString(R.string.authenticate));
						}
						// Both counts default to "0" when the company id has no entry in the news
						// or activities map.
						String newNum="0";
						String activityNum="0";
						if(allNews.get(""+allCompanys.get(""+allJobs.get(position-1).getId()).getId())!=null){
							newNum=allNews.get(""+allCompanys.get(""+allJobs.get(position-1).getId()).getId());
						}
						if(allActivities.get(""+allCompanys.get(""+allJobs.get(position-1).getId()).getId())!=null){
							activityNum=allActivities.get(""+allCompanys.get(""+allJobs.get(position-1).getId()).getId());
						}
						// The label combines whichever counts are nonzero. For example, newNum "2"
						// with activityNum "0" gives "2条动态", and "2" with "3" gives both parts
						// separated by a space.
						if("0".equals(newNum)&&"0".equals(activityNum)){
							workHolder.lable.setVisibility(View.GONE);
						}else if(!"0".equals(newNum)&&"0".equals(activityNum)){
							workHolder.lable.setVisibility(View.VISIBLE);
							workHolder.lable.setText(newNum+"条动态");
						}else if("0".equals(newNum)&&!"0".equals(activityNum)){
							workHolder.lable.setVisibility(View.VISIBLE);
							workHolder.lable.setText(activityNum+"条活动");
						}else if(!"0".equals(newNum)&&!"0".equals(activityNum)){
							workHolder.lable.setVisibility(View.VISIBLE);
							workHolder.lable.setText(newNum+"条动态"+" "+activityNum+"条活动");
						}else{
							workHolder.lable.setVisibility(View.GONE);
						}
					}else{
						workHolder.company_name.setText("已注销企业");
						imageLoader.displayImage("drawable://"+R.drawable.default_company_logo, workHolder.job_logo ,options);
					}
				}
			return convertView;
		}
	}
	/**
	 * Caches a job row's views so recycling skips repeated findViewById calls.
	 */
	public class WorkHolder {
		public RoundedImageView job_logo;
		public TextView company_name;
		public TextView job_name;
		public TextView job_salary;
		public TextView address;
		public TextView time;
		public TextView lable;
		public TextView distance;
		public TextView authenticate;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
	}
	/*********************************************************************************************************************
	 ***************************************************活动nearbyAdapter***************************************************
	 ***************************************************************************************************************************
	 */	
	class ActivityAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		private ActivityAdapter(Context context)
		{
			 this.inflater = LayoutInflater.from(context); 
		}
		/**
		 * Returns one map row plus one row per event, with the same position-1 indexing as
		 * WorkAdapter.
		 */
		@Override
		public int getCount() {
			return allEvents.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position==0?0:position-1;
		}
		@Override
	    public int getViewTypeCount() {
	        return 2;
	    }
	    @Override
	    public int getItemViewType(int position) {
	        // The map row again gets its own view type, keeping it apart from recycled event rows.
	        return position>0?0:1;
	    }
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				convertView =getMapView(inflater) ;
				return convertView;
			}else{
				ActivityHolder activityHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.activity_dengnilai_item, null);
					activityHolder = new ActivityHolder();
					activityHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
					activityHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					activityHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					activityHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					activityHolder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
					activityHolder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
					activityHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
					activityHolder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
					activityHolder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
					activityHolder.layout_pic = (LinearLayout) convertView.findViewById(R.id.layout_pic);
					convertView.setTag(activityHolder);
				} else {
					activityHolder = (ActivityHolder) convertView.getTag();
				}
				// All picture views are made visible first, because a recycled row may have hidden
				// some of them for a previous event.
				activityHolder.iv_pic1.setVisibility(View.VISIBLE);
				activityHolder.iv_pic2.setVisibility(View.VISIBLE);
				activityHolder.iv_pic3.setVisibility(View.VISIBLE);
				activityHolder.layout_pic.setVisibility(View.VISIBLE);
				activityHolder.tv_label.setVisibility(View.GONE);
				activityHolder.btn_comment.setVisibility(View.GONE);
				// An empty image name makes that slot INVISIBLE rather than GONE, so the remaining
				// pictures keep their positions.
				if(!"".equals(allEvents.get(position - 1).getImage1())){
					imageLoader.displayImage("http://img.photos.example/"+allEvents.get(position - 1).getImage1(),activityHolder.iv_pic1, options);	
				}else{
					activityHolder.iv_pic1.setVisibility(View.INVISIBLE);
				}
				if(!"".equals(allEvents.get(position - 1).getImage2())){
					imageLoader.displayImage("http://img.photos.example/"+allEvents.get(position - 1).getImage2(),activityHolder.iv_pic2, options);	
				}else{
					activityHolder.iv_pic2.setVisibility(View.INVISIBLE);
				}
				if(!"".equals(allEvents.get(position - 1).getImage3())){
					imageLoader.displayImage("http://img.photos.example/"+allEvents.get(position - 1).getImage3(),activityHolder.iv_pic3, options);	
				}else{
					activityHolder.iv_pic3.setVisibility(View.INVISIBLE);
				}
				// When all three image names are empty, the whole picture strip is removed.
				if("".equals(allEvents.get(position - 1).getImage1())&&"".equals(allEvents.get(position - 1).getImage2())&&"".equals(allEvents.get(position - 1).getImage3())){
					activityHolder.layout_pic.setVisibility(View.GONE);
				}
				activityHolder.tv_title.setText(allEvents.get(position - 1).getTitle());
				activityHolder.tv_time.setText("活动时间："+allEvents.get(position - 1).getHoldTime()+" 至 "+allEvents.get(position - 1).getEndTime());
				activityHolder.tv_content.setText(allEvents.get(position - 1).getContent1());
				// The like button's text is the praise count, so a successful praise shows up
				// after notifyDataSetChanged.
				activityHolder.btn_like.setText(""+allEvents.get(position - 1).getPraise());
				// A new listener is bound on every getView call. It captures this row's position
				// and sends the event id and list index to PraiseActivityAsyncTask.
				activityHolder.btn_like.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						 if (NetworkUtil.CheckNetWork(getActivity())) {
							new PraiseActivityAsyncTask().execute(new String[]{""+allEvents.get(position-1).getId(),position-1+""});	
						} else {
							MyToast.makeText(getActivity(), "当前设备没有网络连接！");
						}
					}
				});
				}
			return convertView;
		}
	}
	/**
	 * Caches an event row's views so recycling skips repeated findViewById calls.
	 */
	public class ActivityHolder {
		public TextView tv_label;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public Button btn_like;
		public Button btn_comment;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public ImageView iv_pic3;
		public LinearLayout layout_pic;
	}
	/*********************************************************************************************************************
	 ***************************************************查询附近职位的异步任务***************************************************
	 ***************************************************************************************************************************
	 */	
	class QueryNearbyJobsAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Shows the blocking dialog only for the first load after getData, a search-popup switch
		 * or a map result, and clears the flag so later loads don't.
		 */
		@Override
		protected void onPreExecute() {
			if(firstLoading){
				firstLoading=false;
				customLoadingDialog = CustomLoadingDialog
				.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts the action, the user's coordinates and the page number; the network call runs
			// off the main thread.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "condition_nearjob");
			map.put("ulat",latitude);	
			map.put("ulng", longitude);
			map.put("startIndex",startIndex);	
			String result = HttpUtils_2.requestByPost(url1, map);
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// The dialog may never have been created if no first load has shown it yet, hence the
			// null check.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			if (result != null && !result.trim().equals("")) {
				// The last argument picks the shape JsonUtils returns; here -1 is read as a
				// scalar, and the casts below treat 1 as a list and 2 as a map.
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// 处理查询信息结果
				if("0".equals(resultCode)){
					jobs = (List<Job>) JsonUtils.getObjectFromJson(result,new Job(),"jobs",1);
					companys = (Map<String,Company>) JsonUtils.getObjectFromJson(result,new Company(),"company",2);
					news = (Map<String,String>) JsonUtils.getObjectFromJson(result,new String(),"news",2);
					activities = (Map<String,String>) JsonUtils.getObjectFromJson(result,new String(),"activity",2);
					String page=""+JsonUtils.getObjectFromJson(result,null,"page",-1);
					// Advances the page on every successful response, so the next onLoadMore asks
					// for the following page.
					startIndex++;
					// A page value of "1006" disables pull-up loading, while the rows of this
					// response are still merged below.
					if("1006".equals(page)){
						list_nearby.setPullLoadEnable(false);
					}
					if (jobs == null) {
						MyToast.makeText(getActivity(),"解析数据时发生错误");
					} else if(jobs.size() == 0) {
						MyToast.makeText(getActivity(),"没有搜索到附近职位");
						list_nearby.setPullLoadEnable(false);
					} else {
						// Clears again before merging, so a refresh response replaces the list
						// even if results were appended after the refresh path cleared it.
						if(isRefresh){
							allJobs.clear();
							allCompanys.clear();
							allNews.clear();
							allActivities.clear();
						}
						allJobs.addAll(jobs);
						// putAll overwrites entries that have the same id, so a company or count
						// repeated across pages keeps its latest value.
						allCompanys.putAll(companys);
						allNews.putAll(news);
						allActivities.putAll(activities);
						workAdapter.notifyDataSetChanged();
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(getActivity(),"查询失败，请稍后重试");
				}else if("1009".equals(resultCode)){
	  	  			MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(),"查询失败，未知错误");
				}
			} else {
				MyToast.makeText(getActivity(),"查询失败，请检查网络或稍后重试");
			}
		}
	}
	/*********************************************************************************************************************
	 ***************************************************查询附近活动的异步任务***************************************************
	 ***************************************************************************************************************************
	 */	
	class QueryNearbyActivitiesAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			if(firstLoading){
				firstLoading=false;
				customLoadingDialog = CustomLoadingDialog
				.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "near_activity");
			map.put("ulat",latitude);	
			map.put("ulng", longitude);
			map.put("startIndex",startIndex);	
			String result = HttpUtils_2.requestByPost(url2, map);
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			if (result != null && !result.trim().equals("")) {
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// 处理查询信息结果
				if("0".equals(resultCode)){
					// Events are read from the "Activities" key, as a list, in the same way as
					// jobs.
					events = (List<Activities>) JsonUtils.getObjectFromJson(result,new Activities(),"Activities",1);
					String page=""+JsonUtils.getObjectFromJson(result,null,"page",-1);
					startIndex++;
					// Same rule as for jobs: a page value of "1006" stops further pull-up loading.
					if("1006".equals(page)){
						list_nearby.setPullLoadEnable(false);
					}
					if (events == null) {
						MyToast.makeText(getActivity(),"解析数据时发生错误");
					} else if(events.size() == 0) {
						MyToast.makeText(getActivity(),"没有搜索到附近活动");
						list_nearby.setPullLoadEnable(false);
					} else {
						// A refresh response replaces allEvents; a load-more response appends to
						// it.
						if(isRefresh){
							allEvents.clear();
						}
						allEvents.addAll(events);
						activityAdapter.notifyDataSetChanged();
					}
				}else if("1002".equals(resultCode)){
					MyToast.makeText(getActivity(),"查询失败，请稍后重试");
				}else if("1009".equals(resultCode)){
	  	  			MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(),"查询失败，未知错误");
				}
			} else {
				MyToast.makeText(getActivity(),"查询失败，请检查网络或稍后重试");
			}
		}
	}
	/*********************************************************************************************************************
	 ***************************************************点赞活动的异步任务***************************************************
	 ***************************************************************************************************************************
	 */	
	class PraiseActivityAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Index in allEvents of the praised event, parsed in doInBackground and read in
		 * onPostExecute.
		 */
		int pos=0;
		@Override
		protected void onPreExecute() {
			// Unlike the query tasks, praise always shows the blocking dialog.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the event id sent to the server, and params[1] is the row index used to
			// update the local copy.
			pos=Integer.parseInt(params[1]);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action","Praise");
			map.put("aid",params[0]);
			String result = HttpUtils_2.requestByPost(url2, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode=""+JsonUtils.getObjectFromJson(result,null,"resultCode",-1);
					if("0".equals(resultCode)){
						MyToast.makeText(getActivity(), "点赞成功");
						// On success, the stored praise count goes up by one locally, so the
						// button shows the new count without reloading the list.
						Activities act = allEvents.get(pos);
						act.setPraise(act.getPraise()+1);
						activityAdapter.notifyDataSetChanged();
					}else if("1009".equals(resultCode)){
		  	  			MyToast.makeText(getActivity(), getString(R.string.repair_time));
					}else{
						MyToast.makeText(getActivity(), "点赞失败，请稍后重试");
					}
			}else{
				MyToast.makeText(getActivity(), "点赞失败，请检查网络或稍后重试");
			}
		} 
	}
}
