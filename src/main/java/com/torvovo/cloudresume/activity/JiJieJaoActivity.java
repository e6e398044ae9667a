/*
 * Shows a paged, pull-to-refresh list of jobs fetched by POST from a server, with each row joined
 * to its company and its applicant count. initView reads saved coordinates, wires the adapter and
 * the list callbacks, registers a location broadcast receiver and starts the first
 * QueryJiJieHaoAsyncTask. Each task posts the current page index. Its onPostExecute parses jobs,
 * companies and applicants, advances the index and adds them to allJobs, allCompanies and
 * allApplicants, which the adapter reads directly. onRefresh resets those collections and sets the
 * index back to 1, while onLoadMore just fires the next page.
 */
package com.torvovo.cloudresume.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own XListView listener, so the list's pull gestures call onRefresh and onLoadMore
 * below.
 */
public class JiJieJaoActivity extends BaseActivity implements XListView.IXListViewListener {

	private Intent intent;
	private SharedPreferences sharedPreferences;
	/**
	 * These strings are parsed with Double.parseDouble only when a row's distance is drawn, and
	 * the receiver replaces them only with numeric values.
	 */
	private String latitude = "0", longitude = "0";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CustomLoadingDialog customLoadingDialog;
	private JiJieHaoAdapter jijiehaoAdapter;
	private XListView list_jijiehao;
	private BroadcastReceiver locationReceiver;
	/**
	 * One-based page index sent as startIndex. It goes up by one after every response whose
	 * resultCode is 0, and onRefresh resets it to 1.
	 */
	private int JiJieHaoStartIndex = 1;
	/**
	 * Set true by onRefresh and false by onLoadMore; onPostExecute uses it to choose between
	 * replacing and appending the page.
	 */
	private boolean isRefreshJiJieHao = false;
	private TextView tv_header;
	/**
	 * Holds only the latest parsed page; its entries are copied into allJobs, which is what the
	 * adapter shows.
	 */
	private List<Job> jobs;
	private List<Job> allJobs;
	/**
	 * Maps each job id, turned into a string, to its company, because the adapter looks entries up
	 * with "" + getId().
	 */
	private Map<String, Company> companies;
	private Map<String, Company> allCompanies;
	/**
	 * Applicant count text per job id string, shown in each row's sign-up line.
	 */
	private Map<String, String> applicants;
	private Map<String, String> allApplicants;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	/**
	 * The first task's onPreExecute clears this, so only the first query shows the loading dialog.
	 */
	private boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jijiehao);
		initView();
	}

	private void initView() {
		// Reads coordinates stored under this preferences file; missing keys fall back to "0".
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", MODE_PRIVATE);
		latitude = sharedPreferences.getString("latitude", "0");
		longitude = sharedPreferences.getString("longitude", "0");

		tv_header = (TextView) this.findViewById(R.id.tv_header);
		tv_header.setText("集结号");
		list_jijiehao = (XListView) findViewById(R.id.list_jijiehao);

		// 图片显示配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_loading_200_200) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_loading_200_200) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 設置識別JPEG圖像中的方向
				.build(); // 构建完成

		allJobs = new ArrayList<Job>();
		allCompanies = new HashMap<String, Company>();
		allApplicants = new HashMap<String, String>();
		jijiehaoAdapter = new JiJieHaoAdapter(this);
		list_jijiehao.setAdapter(jijiehaoAdapter);
		list_jijiehao.setXListViewListener(this);
		// Load-more starts enabled. It is turned off when the server reports page 1006 or returns
		// an empty job list, and onRefresh enables it again.
		list_jijiehao.setPullLoadEnable(true);
		list_jijiehao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is taken as one ahead of the allJobs index, so position 1
				// opens allJobs[0]. Only jobs whose company is in allCompanies open the detail
				// screen, with the job id passed as a string extra; other jobs get a toast.
				if (allCompanies.get("" + allJobs.get(position - 1).getId()) != null) {
					intent = new Intent(JiJieJaoActivity.this, JiJieHaoDetailActivity.class);
					intent.putExtra("jijiehaoid", allJobs.get(position - 1).getId() + "");
					startActivity(intent);
				} else {
					MyToast.makeText(JiJieJaoActivity.this, "该企业已注销，无法查看");
				}

			}
		});

		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String lat = intent.getStringExtra("latitude");
				String lng = intent.getStringExtra("longitude");
				// Both values must parse as doubles, so a missing or malformed extra keeps the
				// previous coordinates. The list is not redrawn here, so new coordinates appear as
				// rows are next bound.
				if (isCoordinate(lat) && isCoordinate(lng)) {
					latitude = lat;
					longitude = lng;
				}
			}
		};
		IntentFilter locationFilter = new IntentFilter();
		locationFilter.addAction("LocationOk");
		registerReceiver(locationReceiver, locationFilter);

		if (NetworkUtil.CheckNetWork(this)) {
			// 開啟一個異步請求，查詢集结号
			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Returns true only for non-null strings that Double.parseDouble accepts, such as "31.23";
	 * null or "abc" give false.
	 */
	private static boolean isCoordinate(String value) {
		if (value == null) {
			return false;
		}
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(this)) {
			// Clearing and notifying before the request empties the list at once. The reset index
			// makes the task fetch page 1, and isRefreshJiJieHao makes its result replace the old
			// data rather than add to it.
			allJobs.clear();
			allCompanies.clear();
			allApplicants.clear();
			jijiehaoAdapter.notifyDataSetChanged();
			JiJieHaoStartIndex = 1;
			list_jijiehao.setPullLoadEnable(true);
			isRefreshJiJieHao = true;

			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(this)) {
			// Keeps the current index, which the last successful response already advanced, so
			// this fetches the next page and appends it.
			isRefreshJiJieHao = false;
			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Runs at the start of every onPostExecute, on success or failure, so both the refresh and
	 * load-more indicators stop and the header shows the current date and time.
	 */
	private void JiJieHaoOnLoad() {
		list_jijiehao.stopRefresh();
		list_jijiehao.stopLoadMore();

		// 刷新后修改下面 一行的内容
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_jijiehao.setRefreshTime(time);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in initView; the receiver has to be unregistered before the
		// activity goes away.
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	/**
	 * Reads the activity's allJobs, allCompanies and allApplicants directly, so every change to
	 * them must be followed by notifyDataSetChanged.
	 */
	class JiJieHaoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private JiJieHaoAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allJobs.size();
		}

		@Override
		public Object getItem(int position) {
			return allJobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JiJieHaoViewHolder jijiehaoViewHolder;
			// Only new rows are inflated and get their views cached in a holder tag. Recycled rows
			// reuse the holder, so every field below is set on each bind to overwrite the previous
			// job's values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_jijiehao_item, null);

				jijiehaoViewHolder = new JiJieHaoViewHolder();
				jijiehaoViewHolder.job_logo = (ImageView) convertView.findViewById(R.id.job_logo);
				jijiehaoViewHolder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
				jijiehaoViewHolder.company_type = (ImageView) convertView.findViewById(R.id.company_type);
				jijiehaoViewHolder.company_tips1 = (ImageView) convertView.findViewById(R.id.company_tips1);
				jijiehaoViewHolder.company_tips2 = (ImageView) convertView.findViewById(R.id.company_tips2);
				jijiehaoViewHolder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				jijiehaoViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				jijiehaoViewHolder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				jijiehaoViewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				jijiehaoViewHolder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				jijiehaoViewHolder.tv_welfare = (TextView) convertView.findViewById(R.id.tv_welfare);
				jijiehaoViewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				jijiehaoViewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				jijiehaoViewHolder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);
				convertView.setTag(jijiehaoViewHolder);
			} else {
				jijiehaoViewHolder = (JiJieHaoViewHolder) convertView.getTag();
			}

			// hr為零，代表直聘商家，否則為代理
			if ("0".equals("" + allJobs.get(position).getHrId())) {
				jijiehaoViewHolder.company_type.setImageResource(R.drawable.icon_zhizhao);
				jijiehaoViewHolder.company_tips1.setImageResource(R.drawable.tips_zhizhao);
				jijiehaoViewHolder.company_tips2.setImageResource(R.drawable.tips_zhizhao);
				jijiehaoViewHolder.tv_pay.setTextColor(JiJieJaoActivity.this.getResources().getColor(R.color.cloud_resume_blue));
				jijiehaoViewHolder.tv_time.setTextColor(JiJieJaoActivity.this.getResources().getColor(R.color.cloud_resume_blue));
				jijiehaoViewHolder.tv_btn.setBackgroundColor(JiJieJaoActivity.this.getResources().getColor(R.color.cloud_resume_blue));
			} else {
				jijiehaoViewHolder.company_type.setImageResource(R.drawable.icon_daili);
				jijiehaoViewHolder.company_tips1.setImageResource(R.drawable.tips_daili);
				jijiehaoViewHolder.company_tips2.setImageResource(R.drawable.tips_daili);
				jijiehaoViewHolder.tv_pay.setTextColor(JiJieJaoActivity.this.getResources().getColor(R.color.cloud_resume_orange));
				jijiehaoViewHolder.tv_time.setTextColor(JiJieJaoActivity.this.getResources().getColor(R.color.cloud_resume_orange));
				jijiehaoViewHolder.tv_btn.setBackgroundColor(JiJieJaoActivity.this.getResources().getColor(R.color.cloud_resume_orange));
			}

			// A non-empty name is shown as is. Otherwise the category's last dash-separated part
			// is used, so "IT-Software-Java" shows "Java", and a category with no dash is shown
			// whole.
			if (!"".equals(allJobs.get(position).getName().toString())) {
				jijiehaoViewHolder.job_name.setText(allJobs.get(position).getName());
			} else {
				if (allJobs.get(position).getCategory().indexOf("-") != -1) {
					String str[] = allJobs.get(position).getCategory().split("-");
					jijiehaoViewHolder.job_name.setText(str[str.length - 1]);
				} else {
					jijiehaoViewHolder.job_name.setText(allJobs.get(position).getCategory());
				}
			}

			jijiehaoViewHolder.tv_pay.setText(allJobs.get(position).getWorkPay());
			jijiehaoViewHolder.tv_time.setText(allJobs.get(position).getSendendtime());
			// Welfare items are shown separated by slashes, so "meals,housing" becomes
			// "meals/housing".
			String fuli = allJobs.get(position).getWelfare().replace(",", "/");
			jijiehaoViewHolder.tv_welfare.setText(fuli);
			jijiehaoViewHolder.tv_address.setText(allJobs.get(position).getWorkplace());
			// "0" is the default stored when no location is known, so an exact "0" for either
			// coordinate hides the distance. A job with no lat or lng also shows no
			// distance.
			if (!"0".equals(latitude) && !"0".equals(longitude) && allJobs.get(position).getLat() != null && allJobs.get(position).getLng() != null) {
				// The result of StringUtil.Distance is formatted to two decimals and suffixed with
				// km, so 3.456 shows as 3.46km.
				DecimalFormat df = new DecimalFormat("0.00");
				jijiehaoViewHolder.tv_distance.setText(df.format(StringUtil.Distance(Double.parseDouble(latitude), Double.parseDouble(longitude), allJobs.get(position).getLat().doubleValue(), allJobs.get(position).getLng().doubleValue())) + "km");
			} else {
				jijiehaoViewHolder.tv_distance.setText("");
			}

			// Logo, description image and name come from the company keyed by this job's id. With
			// no entry, the row shows a built-in drawable in both image views and a
			// deregistered-company label, which matches the click handler's rule.
			if (allCompanies.get("" + allJobs.get(position).getId()) != null) {
				imageLoader.displayImage("http://img.example/" + allCompanies.get("" + allJobs.get(position).getId()).getLogo(), jijiehaoViewHolder.job_logo, options);
				imageLoader.displayImage("http://img.example/" + allCompanies.get("" + allJobs.get(position).getId()).getDescrImage1(), jijiehaoViewHolder.company_logo, options);
				jijiehaoViewHolder.company_name.setText(allCompanies.get("" + allJobs.get(position).getId()).getName());
			} else {
				imageLoader.displayImage("drawable://2130837779", jijiehaoViewHolder.job_logo, options);
				imageLoader.displayImage("drawable://2130837779", jijiehaoViewHolder.company_logo, options);
				jijiehaoViewHolder.company_name.setText("已注销企业");
			}

			// Jobs missing from allApplicants show an empty count text instead of a sign-up line.
			if (allApplicants.get("" + allJobs.get(position).getId()) != null) {
				jijiehaoViewHolder.tv_number.setText(allApplicants.get("" + allJobs.get(position).getId()) + "人已报名");
			} else {
				jijiehaoViewHolder.tv_number.setText("");
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's views so that recycled rows skip findViewById.
	 */
	public class JiJieHaoViewHolder {
		public ImageView job_logo;
		public ImageView company_logo;
		public ImageView company_type;
		public ImageView company_tips1;
		public ImageView company_tips2;
		public TextView job_name;
		public TextView tv_time;
		public TextView tv_pay;
		public TextView tv_distance;
		public TextView company_name;
		public TextView tv_welfare;
		public TextView tv_address;
		public TextView tv_number;
		public TextView tv_btn;
	}

	class QueryJiJieHaoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// 第一次加載顯示進度框
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(JiJieJaoActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts only the action and the page index, and the index is read on the background
			// thread when the task runs.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "jijiehao");
			map.put("startIndex", JiJieHaoStartIndex);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismiss runs after every response, not just the first. Later tasks reuse the same
			// dialog reference without showing it again.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}

			JiJieHaoOnLoad();

			// A null or blank body is reported as a network failure. Otherwise resultCode is read
			// as a string: 0 takes the success path, and 1002, 1009 and any other code each show
			// their own toast.
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);

				if ("0".equals(resultCode)) {
					// The code casts the list-type result to a list of Job and the two map-type
					// results to maps keyed by job id string; page is read the same way as
					// resultCode.
					jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(), "job", 1);
					companies = (Map<String, Company>) JsonUtils.getObjectFromJson(result, new Company(), "company", 2);
					applicants = (Map<String, String>) JsonUtils.getObjectFromJson(result, new String(), "apply", 2);
					String page = "" + JsonUtils.getObjectFromJson(result, null, "page", -1);

					// The index advances on every code-0 response, even when jobs is null or
					// empty.
					JiJieHaoStartIndex++;

					// 1006代表是分页结束，不能加载更多
					if ("1006".equals(page)) {
						list_jijiehao.setPullLoadEnable(false);
					}

					// A null list means parsing failed, and nothing is added. An empty list
					// disables load-more. Otherwise a refresh clears the collected data first,
					// then the page is appended and the list is redrawn.
					if (jobs == null) {
						MyToast.makeText(JiJieJaoActivity.this, "解析集结号信息发生错误");
					} else if (jobs.size() == 0) {
						MyToast.makeText(JiJieJaoActivity.this, "没有搜索到集结号相关信息");
						list_jijiehao.setPullLoadEnable(false);
					} else {
						if (isRefreshJiJieHao) {
							allJobs.clear();
							allCompanies.clear();
							allApplicants.clear();
						}

						allJobs.addAll(jobs);
						allCompanies.putAll(companies);
						allApplicants.putAll(applicants);
						jijiehaoAdapter.notifyDataSetChanged();
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(JiJieJaoActivity.this, "获取集结号信息失败，请稍后尝试");
				} else if ("1009".equals(resultCode)) {
					// Code 1009 shows the text of the repair_time string resource.
					MyToast.makeText(JiJieJaoActivity.this, JiJieJaoActivity.this.getString(R.string.repair_time));
				} else {
					MyToast.makeText(JiJieJaoActivity.this, "获取集结号信息失败，未知原因");
				}
			} else {
				MyToast.makeText(JiJieJaoActivity.this, "获取集结号信息失败，请检查网络或稍后重试");
			}
		}

	}

}
