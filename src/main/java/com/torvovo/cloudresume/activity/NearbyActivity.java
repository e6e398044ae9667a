/*
 * Shows jobs or events near the device's location in one pull-to-refresh list whose first row is a
 * static map image. Control starts when the application is asked for a location in onCreate and a
 * "LocationOk" broadcast arrives. A usable fix reveals the list, and getData wires both adapters
 * and starts the first job query. The `status` field ("work" or "activity") picks which adapter
 * and which AsyncTask are in use. The search popup buttons, the map picker result and
 * pull-to-refresh all reset `startIndex` and the matching list before starting a task. Each task
 * posts coordinates and a page number, appends the parsed rows to the shared list and advances the
 * page.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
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

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近
 * 
 */
public class NearbyActivity extends Activity implements IXListViewListener,
		OnClickListener {

	private LinearLayout layout_loding;
	private ImageView icon_loading;
	private TextView tv_loading;
	private XListView list_nearby;
	private ImageView iv_search;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Filled from the location broadcast and replaced by the map picker's result; every query and
	 * distance calculation reads them as decimal strings.
	 */
	private String latitude, longitude, address;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private String url1 = "http://203.0.113.1:8280/cloudresume_db/restful/job/getJobMulCon";
	private String url2 = "http://203.0.113.1:8280/cloudresume_db/restful/acti/getNearbyActiInfo";
	private String url3 = "http://203.0.113.1:8280/cloudresume_db/restful/acti/userPraisAct";
	/**
	 * One-based page number sent as "pageNo". Every reset sets it back to 1, and it grows by one
	 * after each response with resultCode 0.
	 */
	private int startIndex = 1;

	/**
	 * Each inner list is one job as positional strings, in the order built in
	 * QueryNearbyJobsAsyncTask.onPostExecute; WorkAdapter reads the fields back by those same
	 * indexes.
	 */
	private ArrayList<ArrayList<String>> allJobsList;
	private ArrayList<String> jobList;
	private ArrayList<ActivitiesTemp> allActivities;

	private WorkAdapter workAdapter;
	private DisplayImageOptions options;
	private DisplayImageOptions mapOptions;

	private NearbySearchView nearbySearchView;
	/**
	 * Either "work" or "activity". It decides which adapter, query task and click branch apply,
	 * and it is switched only by the search popup listeners.
	 */
	private String status = "work";
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * When true, the next query task shows the loading dialog and clears the flag. Reset paths set
	 * it, but refresh and load-more do not, so those run without the dialog.
	 */
	private boolean firstLoading = true;
	private MyApplication myApplication;
	/**
	 * Holds "0" when no user is logged in. It is re-read from MyApplication before each use, and
	 * the activity query may overwrite it with an empty string.
	 */
	private String userId = "0";
	private ImageView iv_map;
	private TextView tv_map;
	/**
	 * Map header row, built once by getMapView and then shared by both adapters.
	 */
	private View mapView;
	private Intent intent;
	private ActivityAdapter activityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_nearby);
		myApplication = (MyApplication) getApplication();
		myApplication.requestLocationInfo();
		initView();
	}

	private void initView() {
		layout_loding = (LinearLayout) findViewById(R.id.layout_loding);
		icon_loading = (ImageView) findViewById(R.id.icon_loading);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		list_nearby = (XListView) findViewById(R.id.list_nearby);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				latitude = intent.getStringExtra("latitude");
				longitude = intent.getStringExtra("longitude");
				address = intent.getStringExtra("address");
				// A result of "0" for both coordinates is treated as a failed fix. The loading
				// layout stays visible with an error text, and no query starts.
				if ("0".equals(latitude) && "0".equals(longitude)) {
					icon_loading.setVisibility(View.GONE);
					tv_loading.setText("获取经纬度失败");
					MyToast.makeText(NearbyActivity.this, "定位服务暂不可用，请稍后再试");
				} else {
					// Hides the loading layout and shows the list and search icon before any data
					// arrives. This runs on every good broadcast, so each one rebuilds the lists
					// and adapters in getData.
					layout_loding.setVisibility(View.GONE);
					list_nearby.setVisibility(View.VISIBLE);
					iv_search.setVisibility(View.VISIBLE);
					getData();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("LocationOk");
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Creates fresh result lists, image options and both adapters, then starts in job mode.
	 * `allJobsList` and `allActivities` stay null until this runs, so the click handlers and tasks
	 * depend on a good location broadcast having come first.
	 */
	private void getData() {

		allJobsList = new ArrayList<ArrayList<String>>();
		allActivities = new ArrayList<ActivitiesTemp>();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		// The map image is cached on disk but not in memory, unlike the row images built just
		// above.
		mapOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_720_300)
				.showImageForEmptyUri(R.drawable.image_loading_720_300)
				.showImageOnFail(R.drawable.image_loading_720_300)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();
		workAdapter = new WorkAdapter(this);
		activityAdapter = new ActivityAdapter(this);
		// Job mode is the default view, which matches the initial `status` of "work".
		list_nearby.setAdapter(workAdapter);
		list_nearby.setXListViewListener(this);
		list_nearby.setPullLoadEnable(true);
		list_nearby.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header, 1 the map, list entries start at 2
				if ("work".equals(status)) {
					if (position == 1) {
						intent = new Intent(NearbyActivity.this,
								MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("address", address);
						startActivityForResult(intent, 0);
					} else if (position >= 2) {
						// Index 0 of a job row is the job id. An empty id means the row cannot be
						// opened, so a toast is shown instead.
						if (!"".equals(allJobsList.get(position - 2).get(0))) {
							intent = new Intent(NearbyActivity.this,
									WorkDetailNewActivity.class);
							intent.putExtra("jobid", allJobsList.get(
									position - 2).get(0));
							startActivity(intent);
						} else {
							MyToast.makeText(NearbyActivity.this,
									"企业或职位已删除，无法查看");
						}

					}
				} else if ("activity".equals(status)) {
					if (position == 1) {
						intent = new Intent(NearbyActivity.this,
								MapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("address", address);
						startActivityForResult(intent, 0);
					} else if (position >= 2) {
						intent = new Intent(NearbyActivity.this,
								EventDetailActivity.class);
						// Row at list position p maps to entry p - 2. For example, position 2
						// opens allActivities.get(0).
						intent.putExtra("act", (Serializable) allActivities.get(position - 2));
						startActivity(intent);
					}
				}
			}
		});

		// Only the first page is queried here. Later pages come from onLoadMore.
		if (NetworkUtil.CheckNetWork(this)) {
			new QueryNearbyJobsAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Inflates and fills the map row only on the first call and returns the same view afterwards.
	 * The address and image therefore reflect the coordinates at that moment, and later changes
	 * must update iv_map and tv_map directly.
	 */
	private View getMapView(LayoutInflater inflater) {
		if (mapView == null) {
			mapView = inflater.inflate(R.layout.view_map, null);
			iv_map = (ImageView) mapView.findViewById(R.id.iv_map);
			tv_map = (TextView) mapView.findViewById(R.id.tv_map);
			tv_map.setText(address);
			// Requests a static map image with a marker at the current coordinates, in
			// longitude,latitude order.
			imageLoader
					.displayImage(
							"http://api.map.baidu.com/staticimage?width=300&height=200&zoom=14&scale=2&markers="
									+ longitude + "," + latitude, iv_map,
							mapOptions);
		}
		return mapView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the map row click. The picker returns "lat", "lng" and
		// "address", which replace the current location.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (NetworkUtil.CheckNetWork(this)) {
					latitude = data.getStringExtra("lat");
					longitude = data.getStringExtra("lng");
					address = data.getStringExtra("address");
					firstLoading = true;
					// The map row may not have been built yet, so the cached views are updated
					// only if they exist. Otherwise getMapView will build the row later with the
					// new values.
					if (iv_map != null) {
						imageLoader
								.displayImage(
										"http://api.map.baidu.com/staticimage?width=300&height=200&zoom=14&scale=2&markers="
												+ longitude + "," + latitude,
										iv_map, mapOptions);
					}
					if (tv_map != null) {
						tv_map.setText(address);
					}
					if ("work".equals(status)) {
						allJobsList.clear();
						workAdapter.notifyDataSetChanged();
						// Re-attaching the adapter, resetting to page 1 and re-enabling load-more
						// together restart paging from an empty list for the new location.
						list_nearby.setAdapter(workAdapter);
						startIndex = 1;
						list_nearby.setPullLoadEnable(true);
						firstLoading = true;
						new QueryNearbyJobsAsyncTask().execute();

					} else if ("activity".equals(status)) {
						allActivities.clear();
						activityAdapter.notifyDataSetChanged();
						list_nearby.setAdapter(activityAdapter);
						startIndex = 1;
						list_nearby.setPullLoadEnable(true);
						firstLoading = true;
						new QueryNearbyActivitiesAsyncTask().execute();
					}
				} else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			// The search icon works as a toggle. The static NearbySearchView.isShowing flag, set
			// after showing and cleared on dismiss, decides whether a tap closes the popup or
			// opens a new one.
			if (nearbySearchView != null && nearbySearchView.isShowing()) {
				nearbySearchView.SearchViewExit(this);
			} else {
				nearbySearchView = new NearbySearchView(this,
						activityListener, workListener);
				nearbySearchView.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						NearbySearchView.isShowing = false;
					}
				});
				nearbySearchView.showAtLocation((View) findViewById(R.id.layout_nearby),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				NearbySearchView.isShowing = true;
			}
			break;
		}
	}

	/**
	 * Search popup "work" button. It switches mode, empties the job list, restarts paging and
	 * closes the popup, whether or not a network is available.
	 */
	private OnClickListener workListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			status = "work";
			if (NetworkUtil.CheckNetWork(NearbyActivity.this)) {
				allJobsList.clear();
				workAdapter.notifyDataSetChanged();
				list_nearby.setAdapter(workAdapter);
				startIndex = 1;
				list_nearby.setPullLoadEnable(true);
				firstLoading = true;
				new QueryNearbyJobsAsyncTask().execute();
			} else {
				MyToast.makeText(NearbyActivity.this, "当前设备没有网络连接！");
			}
			// Closes the popup in both branches, so the mode change in `status` sticks even when
			// the query could not start.
			nearbySearchView.SearchViewExit(NearbyActivity.this);
		}
	};

	/**
	 * Search popup "activity" button. It mirrors workListener, but uses the activity list, adapter
	 * and query task.
	 */
	private OnClickListener activityListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			status = "activity";
			if (NetworkUtil.CheckNetWork(NearbyActivity.this)) {
				allActivities.clear();
				activityAdapter.notifyDataSetChanged();
				list_nearby.setAdapter(activityAdapter);
				startIndex = 1;
				list_nearby.setPullLoadEnable(true);
				firstLoading = true;
				new QueryNearbyActivitiesAsyncTask().execute();
			} else {
				MyToast.makeText(NearbyActivity.this, "当前设备没有网络连接！");
			}
			nearbySearchView.SearchViewExit(NearbyActivity.this);
		}
	};

	/**
	 * Pull-to-refresh. It clears the current mode's list and restarts from page 1 without
	 * resetting firstLoading, so no loading dialog appears.
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(NearbyActivity.this)) {

			if ("work".equals(status)) {
				allJobsList.clear();
				workAdapter.notifyDataSetChanged();
				startIndex = 1;
				list_nearby.setPullLoadEnable(true);
				new QueryNearbyJobsAsyncTask().execute();
			} else if ("activity".equals(status)) {
				allActivities.clear();
				activityAdapter.notifyDataSetChanged();
				list_nearby.setAdapter(activityAdapter);
				startIndex = 1;
				list_nearby.setPullLoadEnable(true);
				new QueryNearbyActivitiesAsyncTask().execute();
			}
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Load-more reuses the same task with the current `startIndex`, so the next page is appended
	 * to the existing list.
	 */
	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(NearbyActivity.this)) {
			if ("work".equals(status)) {
				new QueryNearbyJobsAsyncTask().execute();
			} else if ("activity".equals(status)) {
				new QueryNearbyActivitiesAsyncTask().execute();
			}
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current date and time as the
	 * last refresh. Both query tasks call it first in onPostExecute, whatever the outcome.
	 */
	private void onLoad() {
		list_nearby.stopRefresh();
		list_nearby.stopLoadMore();
		if (this != null) {
			String time = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			list_nearby.setRefreshTime(time);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Caches the row's child views in the convert view's tag, so recycled rows skip findViewById.
	 */
	public class WorkHolder {
		public RoundedImageView job_logo;
		public TextView company_name, job_name, job_salary, address, time,
				distance, authenticate, welfare1, welfare2, welfare3,
				welfare4, lable;
		public ImageView property;
	}

	/**
	 * Job list adapter. Adapter position 0 is the map row, and position p ≥ 1 shows
	 * allJobsList.get(p - 1).
	 */
	class WorkAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private WorkAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra item for the map row, so an empty job list still shows the map.
			return allJobsList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (position == 0) {
				return 0;
			} else {
				return position - 1;
			}
		}

		/**
		 * Type 1 is the map row and type 0 a job row. This keeps the list from handing the map
		 * view to a job row for recycling, or the reverse; getViewTypeCount must stay 2 to match.
		 */
		public int getItemViewType(int position) {
			if (position > 0) {
				return 0;
			} else {
				return 1;
			}
		}

		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return getMapView(inflater);
			} else {

				WorkHolder workHolder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.fragment_work_list_item, null);
					workHolder = new WorkHolder();
					workHolder.job_logo = (RoundedImageView) convertView
							.findViewById(R.id.job_logo);
					workHolder.company_name = (TextView) convertView
							.findViewById(R.id.company_name);
					workHolder.job_name = (TextView) convertView
							.findViewById(R.id.job_name);
					workHolder.property = (ImageView) convertView
							.findViewById(R.id.iv_job_property);
					workHolder.job_salary = (TextView) convertView
							.findViewById(R.id.job_salary);
					workHolder.address = (TextView) convertView
							.findViewById(R.id.address);
					workHolder.time = (TextView) convertView
							.findViewById(R.id.time);
					workHolder.distance = (TextView) convertView
							.findViewById(R.id.distance);
					workHolder.authenticate = (TextView) convertView
							.findViewById(R.id.authenticate);
					workHolder.welfare1 = (TextView) convertView
							.findViewById(R.id.welfare1);
					workHolder.welfare2 = (TextView) convertView
							.findViewById(R.id.welfare2);
					workHolder.welfare3 = (TextView) convertView
							.findViewById(R.id.welfare3);
					workHolder.welfare4 = (TextView) convertView
							.findViewById(R.id.welfare4);
					workHolder.lable = (TextView) convertView
							.findViewById(R.id.lable);
					convertView.setTag(workHolder);
				} else {
					workHolder = (WorkHolder) convertView.getTag();
				}
				// Recycled rows keep the visibility left by their last job, so every optional
				// widget is hidden first and shown again only when this job has data for it.
				workHolder.authenticate.setVisibility(View.GONE);
				workHolder.welfare1.setVisibility(View.GONE);
				workHolder.welfare2.setVisibility(View.GONE);
				workHolder.welfare3.setVisibility(View.GONE);
				workHolder.welfare4.setVisibility(View.GONE);
				workHolder.lable.setVisibility(View.GONE);
				workHolder.property.setVisibility(View.GONE);

				// Index 11 is jobName. If it is empty, the category at index 1 is used, keeping
				// only the text after its last dash; for example, "a-b-c" shows "c".
				if (!"".equals(allJobsList.get(position - 1).get(11))) {
					workHolder.job_name
							.setText((String) (allJobsList.get(position - 1)
									.get(11)));
				} else {
					if (((String) allJobsList.get(position - 1).get(1))
							.indexOf("-") != -1) {
						String[] str = ((String) allJobsList.get(position - 1)
								.get(1)).split("-");
						workHolder.job_name
								.setText(str[str.length - 1]);
					} else {
						workHolder.job_name.setText((String) allJobsList.get(
								position - 1).get(1));
					}
				}

				// Index 13 is workPropertyId. An empty value or "0" hides the icon, "1", "2" and
				// "3" pick the full-time, part-time and internship drawables, and any other value
				// shows the view with whatever image it held before.
				if (!"".equals(allJobsList.get(position - 1).get(13))
						&& !"0".equals(allJobsList.get(position - 1).get(13))) {
					workHolder.property.setVisibility(View.VISIBLE);
					if ("2".equals(allJobsList.get(position - 1).get(13))) {
						workHolder.property
								.setImageResource(R.drawable.icon_job_parttime);
					} else if ("1".equals(allJobsList.get(position - 1)
							.get(13))) {
						workHolder.property
								.setImageResource(R.drawable.icon_job_fulltime);
					} else if ("3".equals(allJobsList.get(position - 1)
							.get(13))) {
						workHolder.property
								.setImageResource(R.drawable.icon_job_internship);
					}
				}

				workHolder.job_salary.setText((String) allJobsList.get(
						position - 1).get(3));

				// Commas become slashes, so both separators split alike. Up to four welfare tags
				// are shown, and with more an ellipsis is added to the fourth; for example,
				// "a,b/c,d,e" shows a, b, c and "d…".
				String fuli = ((String) allJobsList.get(position - 1).get(4))
						.replace(",", "/");
				if (!"".equals(fuli) && !"无".equals(fuli)) {
					String[] s = fuli.split("/");

					if (s.length == 1) {
						workHolder.welfare1.setVisibility(View.VISIBLE);
						workHolder.welfare1.setText(s[0]);
					} else if (s.length == 2) {
						workHolder.welfare1.setVisibility(View.VISIBLE);
						workHolder.welfare1.setText(s[0]);

						workHolder.welfare2.setVisibility(View.VISIBLE);
						workHolder.welfare2.setText(s[1]);
					} else if (s.length == 3) {
						workHolder.welfare1.setVisibility(View.VISIBLE);
						workHolder.welfare1.setText(s[0]);

						workHolder.welfare2.setVisibility(View.VISIBLE);
						workHolder.welfare2.setText(s[1]);

						workHolder.welfare3.setVisibility(View.VISIBLE);
						workHolder.welfare3.setText(s[2]);
					} else if (s.length == 4) {
						workHolder.welfare1.setVisibility(View.VISIBLE);
						workHolder.welfare1.setText(s[0]);

						workHolder.welfare2.setVisibility(View.VISIBLE);
						workHolder.welfare2.setText(s[1]);

						workHolder.welfare3.setVisibility(View.VISIBLE);
						workHolder.welfare3.setText(s[2]);

						workHolder.welfare4.setVisibility(View.VISIBLE);
						workHolder.welfare4.setText(s[3]);
					} else if (s.length > 4) {
						workHolder.welfare1.setVisibility(View.VISIBLE);
						workHolder.welfare1.setText(s[0]);

						workHolder.welfare2.setVisibility(View.VISIBLE);
						workHolder.welfare2.setText(s[1]);

						workHolder.welfare3.setVisibility(View.VISIBLE);
						workHolder.welfare3.setText(s[2]);

						workHolder.welfare4.setVisibility(View.VISIBLE);
						workHolder.welfare4.setText(s[3] + "…");
					}
				}

				workHolder.address.setText((String) allJobsList.get(
						position - 1).get(2));

				// Index 7 is releaseTime. The substring drops everything up to the first dash and
				// the last nine characters, so a value shaped "YYYY-MM-DD hh:mm:ss" displays as
				// "MM-DD".
				String time = (String) allJobsList.get(position - 1).get(7);
				if (time != null && !"".equals(time)) {
					time = time.substring(time.indexOf("-") + 1,
							time.length() - 9);
					workHolder.time.setText(time);
				} else {
					workHolder.time.setText("");
				}
				// Indexes 5 and 6 hold the job's lng and lat. The call passes the device
				// coordinates and then the job's, lat before lng, and the result is shown with two
				// decimals plus "km".
				if (!"".equals(allJobsList.get(position - 1).get(5))
						&& !"".equals(allJobsList.get(position - 1).get(6))) {
					DecimalFormat df = new DecimalFormat("0.00");
					workHolder.distance.setText(df.format(StringUtil.Distance(
							Double.parseDouble(latitude),
							Double.parseDouble(longitude),
							Double.parseDouble((String) allJobsList.get(
									position - 1).get(6)),
							Double.parseDouble((String) allJobsList.get(
									position - 1).get(5))))
							+ "km");
				} else {
					workHolder.distance.setText("");
				}

				workHolder.company_name
						.setText((String) allJobsList.get(position - 1).get(8));
				imageLoader.displayImage((String) allJobsList.get(position - 1)
						.get(9), workHolder.job_logo, options);
				// Index 10 is authType. Only "1" shows the authentication badge.
				if ("1".equals(allJobsList.get(position - 1).get(10))) {
					workHolder.authenticate.setVisibility(View.VISIBLE);
					workHolder.authenticate.setText(getString(
							R.string.authenticate));
				}

				// Index 12 is actNum. Any value other than "0" shows a label with that count.
				String activityNum = (String) allJobsList.get(position - 1)
						.get(12);
				if ("0".equals(activityNum)) {
					workHolder.lable.setVisibility(View.GONE);
				} else {
					workHolder.lable.setVisibility(View.VISIBLE);
					workHolder.lable.setText(activityNum + "条活动");
				}
				return convertView;
			}
		}
	}

	/**
	 * Posts the current coordinates and page to the job endpoint, then appends the parsed jobs to
	 * allJobsList on the UI thread.
	 */
	class QueryNearbyJobsAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The flag is cleared before showing, so only the first task after a reset creates the
			// dialog. Later pages reuse or skip it.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(NearbyActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {

			JSONObject jObj = new JSONObject();
			try {
				jObj.put("lat", latitude);
				jObj.put("lng", longitude);
				jObj.put("pageNo", "" + startIndex);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String result = HttpUtils_2.requestByPost(url1, jObj);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			// A null or blank body counts as a network failure. Otherwise resultCode is read, with
			// -1 as the fallback, and turned into a string for comparison.
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";

				// On "0", rows are parsed. The other known codes only show their own messages and
				// leave the list and page number as they were.
				if ("0".equals(resultCode)) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						JSONArray jArray = jObj.getJSONArray("jobList");
						for (int i = 0; i < jArray.length(); i++) {
							// Row layout by index: 0 jobId, 1 category, 2 workplace, 3 workPay, 4
							// welfare, 5 lng, 6 lat, 7 releaseTime, 8 comName, 9 comLogo, 10
							// authType, 11 jobName, 12 actNum, 13 workPropertyId. Numeric fields
							// use toString, while the rest are cast, so a non-string value there
							// raises ClassCastException.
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
							String authType = arr.get("authType").toString();
							jobList.add(authType);
							String jobName = (String) arr.get("jobName");
							jobList.add(jobName);
							String actNum = arr.get("actNum").toString();
							jobList.add(actNum);
							String workProperty = (String) arr
									.get("workPropertyId");
							jobList.add(workProperty);
							allJobsList.add(jobList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
					// Advances even when parsing failed, so the next load-more asks for the
					// following page.
					startIndex++;
					String lastPage = JsonUtils.getObjectFromJson(result, null,
							"lastPage", -1) + "";
					// A lastPage of "Y" turns off load-more, so no request goes past the final
					// page.
					if ("Y".equals(lastPage)) {
						list_nearby.setPullLoadEnable(false);
					}

					if (allJobsList == null) {
						MyToast.makeText(NearbyActivity.this, "解析数据时发生错误");
					} else if (allJobsList.size() == 0) {
						MyToast.makeText(NearbyActivity.this, "没有搜索到相应职位");
						list_nearby.setPullLoadEnable(false);
					} else {
						workAdapter.notifyDataSetChanged();
					}

				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this,
							getString(R.string.repair_time));
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "查询职位失败，缺少参数");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "查询职位失败，无相关记录");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "查询职位失败，访问失败");
				} else {
					MyToast.makeText(NearbyActivity.this, "查询职位失败，请稍后重试");
				}

			} else {
				MyToast.makeText(NearbyActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Assumes the popup has been created at least once by the search icon.
	 */
	public void closeNearbySearchView() {
		nearbySearchView.SearchViewExit(this);
	}

	/**
	 * Activity list adapter with the same layout as WorkAdapter: position 0 is the shared map row,
	 * and position p ≥ 1 shows allActivities.get(p - 1).
	 */
	class ActivityAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private ActivityAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allActivities.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (position == 0) {
				return 0;
			} else {
				return position - 1;
			}
		}

		public int getItemViewType(int position) {
			if (position > 0) {
				return 0;
			} else {
				return 1;
			}
		}

		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return getMapView(inflater);
			} else {

				ActivityHolder activityHolder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.activity_find_item, null);
					activityHolder = new ActivityHolder();
					activityHolder.comLogo = (ImageView) convertView
							.findViewById(R.id.iv_com_logo);
					activityHolder.comName = (TextView) convertView
							.findViewById(R.id.tv_com_name);
					activityHolder.actName = (TextView) convertView
							.findViewById(R.id.tv_activity_name);
					activityHolder.actImg = (ImageView) convertView
							.findViewById(R.id.iv_activity_img);
					activityHolder.actTime = (TextView) convertView
							.findViewById(R.id.tv_activity_time);
					activityHolder.actLike = (Button) convertView
							.findViewById(R.id.btn_like);
					convertView.setTag(activityHolder);
				} else {
					activityHolder = (ActivityHolder) convertView.getTag();
				}
				imageLoader.displayImage(allActivities.get(position - 1)
						.getComLogo(), activityHolder.comLogo, options);
				// The activity image view is hidden when image1 is empty. Because it is set both
				// ways, recycled rows never keep a stale image view.
				if (!"".equals(allActivities.get(position - 1).getImage1())) {
					activityHolder.actImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(allActivities.get(position - 1)
							.getImage1(), activityHolder.actImg, options);
				} else {
					activityHolder.actImg.setVisibility(View.GONE);
				}

				activityHolder.comName.setText(allActivities.get(position - 1)
						.getOrganizers());
				activityHolder.actName
						.setText(allActivities.get(position - 1).getTitle());
				// substring(5) drops the first five characters of both times, such as a "YYYY-"
				// prefix. A time shorter than five characters would throw.
				activityHolder.actTime.setText("活动时间："
						+ allActivities.get(position - 1).getHoldTime()
								.substring(5)
						+ " 至 "
						+ allActivities.get(position - 1).getEndTime()
								.substring(5));
				activityHolder.actLike.setText(allActivities.get(position - 1)
						.getPraise());
				// A new listener is set on each bind, so it always refers to the row currently
				// shown at this position. It passes the activity id, the index into allActivities
				// and the user id to the praise task.
				activityHolder.actLike
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								myApplication = (MyApplication) getApplication();
								// A user id of "0" means no login, so the user is sent to
								// LoginActivity instead of posting.
								userId = myApplication.getUserId() + "";
								if (NetworkUtil.CheckNetWork(NearbyActivity.this)) {
									if (!"0".equals(userId)) {
										new PraiseActivityAsyncTask()
												.execute(allActivities.get(
														position - 1).getId(),
														(position - 1) + "",
														userId);
									} else {
										MyToast.makeText(
												NearbyActivity.this,
												getString(
														R.string.please_login));
										intent = new Intent(
												NearbyActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								} else {
									MyToast.makeText(NearbyActivity.this,
											"当前设备没有网络连接！");
								}
							}
						});

				return convertView;
			}
		}
	}

	/**
	 * Posts the user id, coordinates and page to the activity endpoint, then appends the parsed
	 * activities to allActivities.
	 */
	class QueryNearbyActivitiesAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(NearbyActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId() + "";
			// A logged-out user is sent as an empty "uid" rather than "0".
			if ("0".equals(userId)) {
				userId = "";
			}

			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				jObj.put("lat", latitude);
				jObj.put("lng", longitude);
				jObj.put("pageNo", startIndex + "");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String result = HttpUtils_2.requestByPost(url2, jObj);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";

				if ("0".equals(resultCode)) {
					JSONObject jObj;
					try {
						jObj = new JSONObject(result);
						JSONArray jArray = jObj.getJSONArray("actList");
						for (int i = 0; i < jArray.length(); i++) {
							// Each actList element wraps the actual record under "activity". Only
							// that inner object is mapped to ActivitiesTemp by Gson.
							JSONObject objtemp = (JSONObject) jArray
									.getJSONObject(i).get("activity");
							Gson gson = new Gson();
							ActivitiesTemp activity = gson.fromJson(
									objtemp.toString(), ActivitiesTemp.class);
							allActivities.add(activity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Paging follows the same rules as the job task: advance on "0", and stop
					// load-more on lastPage "Y" or when the list is empty.
					startIndex++;
					String lastPage = JsonUtils.getObjectFromJson(result, null,
							"lastPage", -1) + "";
					if ("Y".equals(lastPage)) {
						list_nearby.setPullLoadEnable(false);
					}

					if (allActivities == null) {
						MyToast.makeText(NearbyActivity.this, "解析数据时发生错误");
					} else if (allActivities.size() == 0) {
						MyToast.makeText(NearbyActivity.this, "没有查询到活动");
						list_nearby.setPullLoadEnable(false);
					} else {
						activityAdapter.notifyDataSetChanged();
					}

				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this,
							getString(R.string.repair_time));
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "查询失败，缺少参数");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "亲，无相关记录，请持续关注");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "获取活动信息失败，请稍后尝试");
				} else {
					MyToast.makeText(NearbyActivity.this, "获取活动信息失败，未知错误");
				}

			} else {
				MyToast.makeText(NearbyActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * View cache for one activity row, stored in the convert view's tag.
	 */
	public class ActivityHolder {
		public ImageView comLogo, actImg;
		public TextView comName;
		public TextView actName;
		public TextView actTime;
		public Button actLike;
	}

	/**
	 * Toggles a like for one activity and writes the returned count back into the row at `pos`.
	 * The dialog is always shown, unlike the query tasks.
	 */
	class PraiseActivityAsyncTask extends AsyncTask<String, Void, String> {
		int pos = 0;

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(NearbyActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// arg0: activity id, list position, user id
			pos = Integer.parseInt(arg0[1]);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("actId", arg0[0]);
				jObj.put("uid", arg0[2]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url3, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					// "prais" is the new like count. It is copied into the activity so the button
					// text updates on the next bind.
					String prais = JsonUtils.getObjectFromJson(result, null, "prais", -1)
							+ "";

					String praisFlag = JsonUtils.getObjectFromJson(result, null,
							"praisFlag", -1) + "";
					// A praisFlag of "Y" means the like was added, and anything else is reported
					// as removed.
					if ("Y".equals(praisFlag)) {
						MyToast.makeText(NearbyActivity.this, "点赞成功");
					} else {
						MyToast.makeText(NearbyActivity.this, "取消点赞");
					}

					// `pos` indexes allActivities at the time of the click. A refresh that
					// replaced the list before the response arrives would make it point at a
					// different entry.
					allActivities.get(pos).setPraise(prais);
					activityAdapter.notifyDataSetChanged();
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this, "获取活动信息失败，缺少参数");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(NearbyActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(NearbyActivity.this, "操作失败，请稍后重试");
				}
			} else {
				MyToast.makeText(NearbyActivity.this, "点赞失败，请检查网络或稍后重试");
			}
		}
	}
}
