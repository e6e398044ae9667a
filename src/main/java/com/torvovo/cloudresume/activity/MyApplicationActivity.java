/*
 * Shows the current user's job applications as a paged list that supports pull-to-refresh and
 * load-more. onCreate checks the user id passed by the launching intent, then initView wires the
 * adapter, listeners and image options and starts the first QueryApplicationAsyncTask. Each task
 * posts the user id and current page number, parses the returned jobList into fixed-position
 * string rows appended to allApplicationJobs, advances the page counter and asks
 * ApplicationAdapter to redraw. onRefresh empties that shared list and restarts at page 1, while
 * onLoadMore requests whatever page the counter already points at.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplicationActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView tv_header;
	private TextView tv_attention ;

	private XListView list_application;

	private SharedPreferences sharedPreferences;
	/**
	 * "0" means no user: onCreate finishes the activity when it sees this value.
	 */
	private String userId = "0";

	private CustomLoadingDialog customLoadingDialog;
	private Intent intent;
	// initialize ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in initView; every logo load in getView uses the same placeholder and cache
	 * settings.
	 */
	private DisplayImageOptions options;

	/**
	 * One-based page number sent as pageNo. It advances only after a response with resultCode "0",
	 * and onRefresh resets it to 1.
	 */
	private int applicationStartIndex = 1;
	/**
	 * Holds the row most recently built by the parser; each JSON element gets a fresh list, so
	 * earlier rows are never overwritten.
	 */
	private ArrayList<String> applicationJob;
	/**
	 * Each inner list is one job with fourteen string slots in fixed order: 0 jobId (null when the
	 * job is gone), 1 category, 2 workplace, 3 workPay, 4 welfare, 5 lng, 6 lat, 7 releaseTime, 8
	 * comName, 9 comLogo, 10 authType, 11 jobName, 12 actNum, 13 workPropertyId. The adapter reads
	 * rows by index, so the parser and getView must keep this order.
	 */
	private ArrayList<ArrayList<String>> allApplicationJobs;
	private ApplicationAdapter applicationAdapter;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/getUserAppInfo";

	// indicate first gain data
	private boolean firstLoading = true;
	/**
	 * The user's location, read from preferences in initView; an empty string on either one hides
	 * the distance on every row.
	 */
	private String latitude = "";
	private String longitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		// The caller must supply a "userId" extra; with no extras, or with "0", a toast is shown
		// and the activity closes without building the list.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
			if (!"0".equals(userId)) {
				initView();
			} else {
				MyToast.makeText(MyApplicationActivity.this,
						getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(MyApplicationActivity.this,
					getString(R.string.program_exception));
			finish();
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的申请");
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_attention.setText("* 长按可删除对应申请职位");
		list_application = (XListView) findViewById(R.id.list_company);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200) // resource
																		// or
																		// drawable
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // resource
																			// or
																			// drawable
				.showImageOnFail(R.drawable.image_loading_200_200) // resource
																			// or
																			// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		// The row list is created before setAdapter, because the adapter's getCount reads it
		// directly and the list may ask for it as soon as the adapter is attached.
		applicationAdapter = new ApplicationAdapter(MyApplicationActivity.this);
		allApplicationJobs = new ArrayList<ArrayList<String>>();
		list_application.setAdapter(applicationAdapter);
		list_application.setXListViewListener(this);
		// Load-more starts enabled and is switched off when the server reports the last page or
		// the first response holds no rows.
		list_application.setPullLoadEnable(true);

		list_application.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position runs one ahead of the data index, so the first data row
				// arrives as position 1. A null jobId marks a removed job, which cannot be opened.
				if (allApplicationJobs.get(position - 1).get(0) != null) {
					intent = new Intent(MyApplicationActivity.this,
							WorkDetailNewActivity.class);
					intent.putExtra("jobid", allApplicationJobs.get(
							position - 1).get(0));
					startActivity(intent);
				} else {
					MyToast.makeText(MyApplicationActivity.this, "企业或职位已删除，无法查看");
				}

			}
		});

		// Location is read only here, so distances use these values for the whole life of the
		// activity.
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp",
				Context.MODE_PRIVATE);
		latitude = sharedPreferences.getString("latitude", "");
		longitude = sharedPreferences.getString("longitude", "");
		// Without a network no query runs and no loading dialog appears; the list stays empty
		// until a refresh succeeds.
		if (NetworkUtil.CheckNetWork(MyApplicationActivity.this)) {
			new QueryApplicationAsyncTask().execute();
		} else {
			MyToast.makeText(MyApplicationActivity.this, "当前设备没有网络连接！");
		}

	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(MyApplicationActivity.this)) {
			// Clearing and notifying before the request keeps stale rows off screen; re-enabling
			// load-more undoes an earlier last-page state.
			allApplicationJobs.clear();
			applicationAdapter.notifyDataSetChanged();
			applicationStartIndex = 1;
			list_application.setPullLoadEnable(true);
			new QueryApplicationAsyncTask().execute();
		} else {
			MyToast.makeText(MyApplicationActivity.this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(MyApplicationActivity.this)) {
			// No counter change here: applicationStartIndex already points at the next page after
			// the last success, so a failed page is simply asked for again.
			new QueryApplicationAsyncTask().execute();
		} else {
			MyToast.makeText(MyApplicationActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Runs at the start of every onPostExecute whatever the outcome, so the refresh and load-more
	 * indicators stop even on errors.
	 */
	private void onLoadApplication() {
		list_application.stopRefresh();
		list_application.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_application.setRefreshTime(time);
	}

	/**
	 * 查询申请的职位
	 * 
	 * 
	 */
	class QueryApplicationAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * The blocking dialog appears only for the very first query; later loads rely on the
		 * list's own indicators.
		 */
		@Override
		protected void onPreExecute() {

			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(MyApplicationActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... paramsIn) {
			// Request body is {"uid": userId, "pageNo": "<n>"}, with the page number sent as a
			// string.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				jObj.put("pageNo", applicationStartIndex + "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Runs off the UI thread; a null or blank result is handled as a network failure in
			// onPostExecute.
			String result = HttpUtils_2.requestByPost(url, jObj);

			return result;

		}

		@Override
		protected void onPostExecute(String resultIn) {

			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoadApplication();
			if (resultIn != null && !resultIn.trim().equals("")) {
				// The code is concatenated into a string so numeric and text codes compare the
				// same way; -1 is passed as the fallback.
				String resultCode = "" + JsonUtils.getObjectFromJson(resultIn, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					try {
						JSONObject jObj = new JSONObject(resultIn);
						JSONArray jArray = jObj.getJSONArray("jobList");
						// lng, lat, authType and actNum go through toString so numeric JSON values
						// become strings; the other fields are cast to String, and only jobId may
						// be JSON null.
						for (int i = 0; i < jArray.length(); i++) {
							applicationJob = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);
							String jobId = arr.isNull("jobId") ? null : (String) arr.get("jobId");
							applicationJob.add(jobId);
							String category = (String) arr.get("category");
							applicationJob.add(category);
							String workplace = (String) arr.get("workplace");
							applicationJob.add(workplace);
							String workPay = (String) arr.get("workPay");
							applicationJob.add(workPay);
							String welfare = (String) arr.get("welfare");
							applicationJob.add(welfare);
							String lng = arr.get("lng").toString();
							applicationJob.add(lng);
							String lat = arr.get("lat").toString();
							applicationJob.add(lat);
							String releaseTime = (String) arr.get("releaseTime");
							applicationJob.add(releaseTime);
							String comName = (String) arr.get("comName");
							applicationJob.add(comName);
							String comLogo = (String) arr.get("comLogo");
							applicationJob.add(comLogo);
							String authType = arr.get("authType").toString();
							applicationJob.add(authType);
							String jobName = (String) arr.get("jobName");
							applicationJob.add(jobName);
							String actNum = arr.get("actNum").toString();
							applicationJob.add(actNum);
							String workProperty = (String) arr.get("workPropertyId");
							applicationJob.add(workProperty);
							allApplicationJobs.add(applicationJob);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Advances even when the page held no rows, so the next load-more asks for the
					// following page.
					applicationStartIndex++;
					// 是否最后一页(Y:最后一页)
					String lastPage = "" + JsonUtils.getObjectFromJson(resultIn, null, "lastPage", -1);

					// "Y" marks the final page, after which pull-up no longer triggers onLoadMore.
					if ("Y".equals(lastPage)) {
						list_application.setPullLoadEnable(false);
					}
					if (allApplicationJobs == null) {
						MyToast.makeText(MyApplicationActivity.this, "解析数据时发生错误");
					} else if (allApplicationJobs.size() == 0) {
						MyToast.makeText(MyApplicationActivity.this, "您还没有收藏过职位");
						list_application.setPullLoadEnable(false);
					} else {
						applicationAdapter.notifyDataSetChanged();
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(MyApplicationActivity.this, "查询失败，请稍后重试");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(MyApplicationActivity.this, "查询失败，缺少参数");
				} else if ("1008".equals(resultCode)) {//错误码:1008 没有申请职位
					MyToast.makeText(MyApplicationActivity.this, "亲，无相关记录，请持续关注");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(MyApplicationActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(MyApplicationActivity.this, "查询失败，未知错误");
				}
			} else {
				MyToast
				.makeText(MyApplicationActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}

	class ApplicationAdapter extends BaseAdapter {

		private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局

		/**
		 * Inflating with the activity context keeps the row layout's theme consistent with the
		 * screen.
		 */
		private ApplicationAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the shared list directly, so every change to allApplicationJobs must be
			// followed by notifyDataSetChanged on the UI thread.
			return allApplicationJobs.size();
		}

		@Override
		public Object getItem(int position) {
			return allApplicationJobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplicationViewHolder applicationViewHolder;
			// New rows are inflated once and their child lookups cached in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_work_list_item, null);
				applicationViewHolder = new ApplicationViewHolder();
				applicationViewHolder.job_logo = (RoundedImageView) convertView.findViewById(
						R.id.job_logo);
				applicationViewHolder.company_name = (TextView) convertView.findViewById(
						R.id.company_name);
				applicationViewHolder.property = (ImageView) convertView.findViewById(
						R.id.iv_job_property);
				applicationViewHolder.job_name = (TextView) convertView.findViewById(
						R.id.job_name);
				applicationViewHolder.job_salary = (TextView) convertView.findViewById(
						R.id.job_salary);
				applicationViewHolder.address = (TextView) convertView.findViewById(
						R.id.address);
				applicationViewHolder.time = (TextView) convertView.findViewById(
						R.id.time);
				applicationViewHolder.authenticate = (TextView) convertView.findViewById(
						R.id.authenticate);
				applicationViewHolder.welfare1 = (TextView) convertView.findViewById(
						R.id.welfare1);
				applicationViewHolder.welfare2 = (TextView) convertView.findViewById(
						R.id.welfare2);
				applicationViewHolder.welfare3 = (TextView) convertView.findViewById(
						R.id.welfare3);
				applicationViewHolder.welfare4 = (TextView) convertView.findViewById(
						R.id.welfare4);
				applicationViewHolder.distance = (TextView) convertView.findViewById(
						R.id.distance);
				convertView.setTag(applicationViewHolder);
			} else {
				applicationViewHolder = (ApplicationViewHolder) convertView.getTag();
			}

			// Recycled views keep the previous row's visibility, so the badges are hidden first
			// and shown again only when this row's data calls for it.
			applicationViewHolder.authenticate.setVisibility(View.GONE);
			applicationViewHolder.welfare1.setVisibility(View.GONE);
			applicationViewHolder.welfare2.setVisibility(View.GONE);
			applicationViewHolder.welfare3.setVisibility(View.GONE);
			applicationViewHolder.welfare4.setVisibility(View.GONE);
			if (allApplicationJobs.get(position).get(0) != null) {
				// 计算并设置距离的属性
				if (!"".equals(latitude) && !"".equals(longitude)
						&& !"".equals(allApplicationJobs.get(position).get(6))
						&& !"".equals(allApplicationJobs.get(position).get(5))) {
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
					applicationViewHolder.distance.setText(df.format(StringUtil.Distance(
							Double.parseDouble(latitude),
							Double.parseDouble(longitude),
							Double.parseDouble(allApplicationJobs.get(position).get(6)),
							Double.parseDouble(allApplicationJobs.get(position).get(5)))) + "km");
				} else {
					applicationViewHolder.distance.setText("");
				}

				// 设置发布时间
				String time = allApplicationJobs.get(position).get(7);
				// The release time is cut from after the first dash to three characters before the
				// end, so a value shaped yyyy-MM-dd HH:mm:ss shows as MM-dd HH:mm.
				if ((time == null) || ("".equals(time))) {
					applicationViewHolder.time.setText("");
				} else {
					time = time
							.substring(time.indexOf("-") + 1, time.length() - 3);
					applicationViewHolder.time.setText(time);
				}
				// The title prefers jobName (slot 11); otherwise it uses the last dash-separated
				// part of the category, so "A-B-C" shows "C".
				if (!"".equals(allApplicationJobs.get(position).get(11))) {
					applicationViewHolder.job_name.setText(allApplicationJobs
							.get(position).get(11));// 设置标题职位名为大标签名
				} else {
					if (allApplicationJobs.get(position).get(1).indexOf("-") != -1) {
						String[] jobNames = allApplicationJobs.get(position).get(1)
								.split("-");
						applicationViewHolder.job_name
						.setText(jobNames[jobNames.length - 1]);
					} else {
						applicationViewHolder.job_name.setText(allApplicationJobs
								.get(position).get(1));// 设置具体职位名
					}
				}
				// workPropertyId "1", "2" and "3" pick the full-time, part-time and internship
				// icons; empty or "0" skips this block.
				if (!"".equals(allApplicationJobs.get(position).get(13))
						&& !"0" .equals(allApplicationJobs.get(position).get(13))) {
					applicationViewHolder.property.setVisibility(View.VISIBLE);
					if ("2" .equals(allApplicationJobs.get(position).get(13))) {
						applicationViewHolder.property
						.setImageResource(R.drawable.icon_job_parttime);
					} else if ("1" .equals(allApplicationJobs.get(position).get(13))) {
						applicationViewHolder.property
						.setImageResource(R.drawable.icon_job_fulltime);
					} else if ("3" .equals(allApplicationJobs.get(position).get(13))) {
						applicationViewHolder.property
						.setImageResource(R.drawable.icon_job_internship);
					}
				}
				applicationViewHolder.job_salary.setText(allApplicationJobs
						.get(position).get(3));// 设置工资
				// Commas are treated like slashes, so "a,b/c" gives three tags. The literal "无" or
				// an empty value shows none, and more than four entries show the first four with
				// an ellipsis on the fourth.
				String fuli = allApplicationJobs.get(position).get(4).replace(",", "/");
				if (!"".equals(fuli) && !"无".equals(fuli)) {
					String[] fuliArr = fuli.split("/");
					if (fuliArr.length == 1) {
						applicationViewHolder.welfare1.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare1.setText(fuliArr[0]);
					} else if (fuliArr.length == 2) {
						applicationViewHolder.welfare1.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare1.setText(fuliArr[0]);
						applicationViewHolder.welfare2.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare2.setText(fuliArr[1]);
					} else if (fuliArr.length == 3) {
						applicationViewHolder.welfare1.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare1.setText(fuliArr[0]);
						applicationViewHolder.welfare2.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare2.setText(fuliArr[1]);
						applicationViewHolder.welfare3.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare3.setText(fuliArr[2]);
					} else if (fuliArr.length == 4) {
						applicationViewHolder.welfare1.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare1.setText(fuliArr[0]);
						applicationViewHolder.welfare2.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare2.setText(fuliArr[1]);
						applicationViewHolder.welfare3.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare3.setText(fuliArr[2]);
						applicationViewHolder.welfare4.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare4.setText(fuliArr[3]);
					} else if (fuliArr.length > 4) {
						applicationViewHolder.welfare1.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare1.setText(fuliArr[0]);
						applicationViewHolder.welfare2.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare2.setText(fuliArr[1]);
						applicationViewHolder.welfare3.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare3.setText(fuliArr[2]);
						applicationViewHolder.welfare4.setVisibility(View.VISIBLE);
						applicationViewHolder.welfare4.setText(fuliArr[3] + "…");
					}
				}
				applicationViewHolder.address.setText(allApplicationJobs.get(position).get(2));// 设置工作地点
			} else {
				applicationViewHolder.time.setText("");
				applicationViewHolder.job_name.setText("该职位已删除");
				applicationViewHolder.job_salary.setText("");
				applicationViewHolder.address.setText("");
				applicationViewHolder.distance.setText("");
			}
			applicationViewHolder.company_name.setText(allApplicationJobs.get(position).get(8));// 设置公司名称
			// The options built in initView supply the same placeholder while loading, for an
			// empty URI and on failure.
			imageLoader.displayImage(allApplicationJobs.get(position).get(9), applicationViewHolder.job_logo, options);
			// authType "1" is the only value that shows the authenticate badge hidden earlier in
			// this method.
			if ("1" .equals(allApplicationJobs.get(position).get(10))) {
				applicationViewHolder.authenticate.setVisibility(View.VISIBLE);
				applicationViewHolder.authenticate.setText(getString(R.string.authenticate));
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows; it is stored as
	 * the row's tag.
	 */
	public class ApplicationViewHolder {
		public RoundedImageView job_logo;
		public TextView company_name;
		public ImageView property;
		public TextView job_name;
		public TextView job_salary;
		public TextView address;
		public TextView time;
		public TextView authenticate;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
		public TextView distance;
	}
}
