/*
 * Shows one HR contact passed as the "hrcom" extra (name, address, logo) and a paged,
 * pull-to-refresh list of the jobs filed under its id, fetched through HttpUtils_2.requestByPost.
 * QueryRecentJobsAsyncTask posts the id together with the current startIndex. onPostExecute then
 * appends the returned jobs to allJobs and their companies to allCompanys, which MyAdapter reads
 * directly. onRefresh restarts at page 1 with emptied collections, and onLoadMore asks for the
 * next page. startIndex and isRefresh are the state these callbacks hand to the task. A missing
 * extra, a zero id, no network or a failing response replaces the whole layout with the
 * loading-failed page.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HrcomDetailActivity extends BaseActivity implements XListView.IXListViewListener{
	private HumanResource hrcom;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv_header,tv_name,tv_address;
	/**
	 * Every page request is posted here with the action "querybyhrid".
	 */
	private String url = "http://203.0.113.1:8280/cloudresume_db/restful/jobServlet";
	private ImageView icon_loading,iv_icon;
	private LinearLayout layout_loading,layout_view,layout_other_jobs;
	private XListView list_recent_jobs;
	/**
	 * 1-based page number; onRefresh resets it to 1, and it advances only after a response whose
	 * resultCode is "0".
	 */
	private int startIndex = 1;
	/**
	 * jobs holds only the latest page; allJobs accumulates every page and is what the adapter and
	 * click handler index.
	 */
	private List<Job> jobs,allJobs;
	/**
	 * Companies are keyed by the job's id as a string, so every lookup uses getId() + "" of the
	 * job, not of the company.
	 */
	private Map<String, Company> allCompanys, companys;
	private MyAdapter myAdapter;
	/**
	 * Tells onPostExecute whether to clear the accumulated data before appending, so a refresh
	 * response replaces the list instead of extending it.
	 */
	private boolean isRefresh = false;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			hrcom = (HumanResource) bundle.getSerializable("hrcom");
		}else{
			// With no extras hrcom stays null, so initView still sets its own layout and then
			// falls back to this failed page again.
			initLoadingFailedView();
		}
		initView();
	}
	private void initView(){
		setContentView(R.layout.activity_hrcom_detail);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.company_detail));
		icon_loading = (ImageView) findViewById(R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		list_recent_jobs = (XListView) findViewById(R.id.list_recent_jobs);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_view = (LinearLayout) findViewById(R.id.layout_view);
		layout_other_jobs = (LinearLayout) findViewById(R.id.layout_other_jobs);
		allJobs = new ArrayList<Job>();
		allCompanys = new HashMap<String, Company>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)
		.showImageForEmptyUri(R.drawable.image_loading_200_200)
		.showImageOnFail(R.drawable.image_loading_200_200)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		myAdapter = new MyAdapter(this);
		list_recent_jobs.setAdapter(myAdapter);
		list_recent_jobs.setXListViewListener(this);
		// Pull-up loading starts enabled and is turned off once a response marks the last page or
		// returns no jobs.
		list_recent_jobs.setPullLoadEnable(true);
		list_recent_jobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 is the allJobs index for the tapped row. A job with no company in
				// the map is not opened; a toast is shown instead.
				if(allCompanys.get(allJobs.get(position - 1).getId() + "") != null){
					intent = new Intent(HrcomDetailActivity.this, WorkDetailNewActivity.class);
					intent.putExtra("jobid", allJobs.get(position - 1).getId() + "");
					startActivity(intent);
				}else{
					MyToast.makeText(HrcomDetailActivity.this, "企业或职位已删除，无法查看");
				}
			}
		});
		// An id of 0 is treated the same as a missing contact.
		if(hrcom != null && hrcom.getId() != 0){
			if (NetworkUtil.CheckNetWork(this)) {
				tv_name.setText(hrcom.getName());
				tv_address.setText(hrcom.getAddress());
				imageLoader.displayImage("http://img.resumeapp.example/" + hrcom.getLogo(), iv_icon, options);
				// Name, address and logo come straight from the extra; only the job list waits for
				// the network.
				new QueryRecentJobsAsyncTask().execute(hrcom.getId() + "");
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
				initLoadingFailedView();
			}
		}else{
			initLoadingFailedView();
		}
	}
	/**
	 * Swaps the content view entirely, so tv_header must be looked up again in the new layout
	 * before its text is set.
	 */
	private void initLoadingFailedView() {
		setContentView(R.layout.activity_loading_failed_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.company_detail));
	}
	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(this)) {
			// Empties the list and notifies the adapter before the request, so stale rows vanish
			// at once rather than when the response arrives.
			allJobs.clear();
			allCompanys.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_recent_jobs.setPullLoadEnable(true);
			isRefresh = true;
			new QueryRecentJobsAsyncTask().execute(hrcom.getId() + "");
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(this)) {
			// With isRefresh false, the next response is appended after the rows already loaded,
			// using the page in startIndex.
			isRefresh = false;
			new QueryRecentJobsAsyncTask().execute(hrcom.getId() + "");
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}		
	}
	/**
	 * Runs for every response, success or failure, so the refresh and load-more indicators always
	 * stop. The timestamp shows date and time in abbreviated form.
	 */
	private void onLoad() {
		list_recent_jobs.stopRefresh();
		list_recent_jobs.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), 
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_recent_jobs.setRefreshTime(time);
	}
	/**
	 * Reads the outer allJobs and allCompanys directly. Those lists change only in onRefresh and
	 * onPostExecute, both on the main thread, each followed by notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		
		private MyAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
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
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_hrcom_detail_list_item, null);
				holder = new ViewHolder();
				holder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				holder.job_salary = (TextView) convertView.findViewById(R.id.job_salary);
				holder.job_company = (TextView) convertView.findViewById(R.id.job_company);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.job_name.setText(allJobs.get(position).getCategory());
			holder.job_salary.setText(allJobs.get(position).getWorkPay());
			holder.time.setText(allJobs.get(position).getOrderTime());
			// A job whose id has no company entry shows a fixed placeholder text instead of a
			// name.
			if(allCompanys.get(allJobs.get(position).getId() + "") != null){
				holder.job_company.setText(allCompanys.get(allJobs.get(position).getId() + "").getName());
			}else{
				holder.job_company.setText("该企业已注销");
			}
			return convertView;
		}
	}
	public class ViewHolder{
		public TextView job_name,job_salary,job_company,time;
	}
	class QueryRecentJobsAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "querybyhrid");
			// startIndex is read when the task runs in the background, so the page sent is the one
			// current at that moment.
			map.put("startIndex", startIndex);
			map.put("hrid", params[0]);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			layout_loading.setVisibility(View.GONE);
			layout_view.setVisibility(View.VISIBLE);
			onLoad();
			if (result != null && !result.trim().equals("")) {
				// Concatenating with "" turns any returned value, even null, into a string, so the
				// equals checks below cannot throw.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(), "jobs", 1);
					companys = (Map<String, Company>) JsonUtils.getObjectFromJson(result, new Company(), "company", 2);
					String page = "" + JsonUtils.getObjectFromJson(result, null, "page", -1);
					// Advanced before jobs is checked, so a page that fails to parse or comes back
					// empty still moves the counter forward.
					startIndex++;
					// A page value of "1006" switches pull-up loading off, while the jobs on this
					// page are still shown.
					if ("1006".equals(page)) {
						list_recent_jobs.setPullLoadEnable(false);
					}
					if (jobs == null) {
						MyToast.makeText(HrcomDetailActivity.this, "解析数据时发生错误");
					} else if (jobs.size() == 0) {
						MyToast.makeText(HrcomDetailActivity.this, "该企业尚未发布过职位");
						list_recent_jobs.setPullLoadEnable(false);
						layout_other_jobs.setVisibility(View.GONE);
					} else {
						// On refresh the lists are cleared again here, just before the new page is
						// added, so only this response's rows remain.
						if (isRefresh) {
							allJobs.clear();
							allCompanys.clear();
						}
						allJobs.addAll(jobs);
						// putAll overwrites entries with the same job-id key, so a repeated job
						// keeps the company from the newest page.
						allCompanys.putAll(companys);
						myAdapter.notifyDataSetChanged();
					}
				}else if("1009".equals(resultCode)){
					MyToast.makeText(HrcomDetailActivity.this, getString(R.string.repair_time));
					initLoadingFailedView();
				}else{
					initLoadingFailedView();
				}
			}else{
				initLoadingFailedView();
			}
		}
	}
}
