/*
 * Shows a paged, pull-to-refresh list of jobs fetched by POST from a job servlet, with a button on
 * each row that opens NotificationDetailActivity for that job. onCreate reads the user extras and
 * calls initview, which wires up the adapter and listener and starts the first QueryMoreAsyncTask;
 * onRefresh and onLoadMore start further tasks. Each task posts startIndex and the company values
 * from ManageUtil, then onPostExecute parses jobs, company or mapCom, and applyStatus, appends to
 * allJobs and advances startIndex. The adapter reads allJobs, company or mapCom, and applyStatus,
 * so these must come from a successful response before rows are drawn.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private TextView tv_header;
	private XListView xListView;
	/**
	 * Every row loaded so far; this is the only list the adapter reads, and it grows one page per
	 * successful response.
	 */
	private List<Job> allJobs;
	/**
	 * Only the most recent page as parsed from the response, before it is appended to allJobs.
	 */
	private List<Job> jobs;
	private Company company;
	/**
	 * Filled when ManageUtil's comType is not 0, keyed by the job id as a string, and used to find
	 * each row's company.
	 */
	private Map<String, Company> mapCom;
	/**
	 * Keyed by the job id as a string; the value "true" makes a row show 已通知 with no click action.
	 */
	private Map<String,String> applyStatus;
	private MyAdapter myAdapter;
	private MyApplication myApplication;
	private int comId = 1;
	/**
	 * Forced to 0 in initview and used only to pick the header text; requests and rows use
	 * ManageUtil's comType instead.
	 */
	private int comType = 0;
	private int uId;
	private String uName;
	private Intent intent;
	private CustomLoadingDialog customLoadingDialog;
	// 是否需要刷新
	private boolean isRefresh = false;
	/**
	 * Makes the loading dialog appear only for the first task, so refresh and load-more rely on
	 * the list's own indicators.
	 */
	private boolean firstLoading = true;
	// 设备标识
	private int deviceType;
	// 记录取到第几页了
	private int startIndex = 1;

	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_list);

		// Without extras, only a toast is shown and initview never runs, so the list is never set
		// up or queried.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			uName = bundle.getString("userName");
			deviceType = bundle.getInt("deviceType");
			uId = bundle.getInt("userId");
			initview();
		} else {
			MyToast.makeText(this, "查询失败，请检查网络或稍后重试");
		}

	}

	private void initview() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		comType = 0;
		xListView = (XListView) findViewById(R.id.company_or_job_list);

		if (comType == 0) {
			tv_header.setText(R.string.job_list);
		} else {
			tv_header.setText(R.string.company_list);
		}

		allJobs = new ArrayList<Job>();
		myAdapter = new MyAdapter(this);
		xListView.setAdapter(myAdapter);
		xListView.setXListViewListener(this);
		// Load-more starts enabled and is turned off later by an end-of-data response code or an
		// empty page.
		xListView.setPullLoadEnable(true);

		if (NetworkUtil.CheckNetWork(this)) {
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Both indicators are stopped because either a refresh or a load-more may have started the
	 * task.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		xListView.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(this)) {
			// Clears the rows and resets to page 1. It also re-enables load-more, which an earlier
			// end-of-data response may have turned off.
			allJobs.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			xListView.setPullLoadEnable(true);
			// Tells onPostExecute to clear allJobs again before appending, so rows added while
			// this request ran are dropped.
			isRefresh = true;
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}

	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(this)) {
			// startIndex is left as is, so this request asks for the page after the last one
			// received.
			isRefresh = false;
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent paramIntent) {
		super.onActivityResult(requestCode, resultCode, paramIntent);
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			}
		}

	}

	/**
	 * Each execute sends one request for page startIndex and merges the reply into the activity's
	 * shared fields on the UI thread.
	 */
	class QueryMoreAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(NotificationListActivity.this);
				customLoadingDialog.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryJobByComId");
			map.put("comId", ManageUtil.newInstance(NotificationListActivity.this).getComId());
			map.put("userId", uId);
			map.put("comType", ManageUtil.newInstance(NotificationListActivity.this).getComType());
			// After two successful pages this is 3, because onPostExecute increments it once per
			// "0" response.
			map.put("startIndex", startIndex);
			// A null or blank response is treated in onPostExecute as a network failure.
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 相关UI放在这里
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			if (result != null && !result.trim().equals("")) {
				// Concatenating with an empty string turns the value into text, so the checks
				// below compare strings such as "0" and "1008".
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null,
								"resultCode", -1);
				// Called before the code checks are evaluated, so the indicators stop on every
				// non-empty response, errors included.
				onLoad();
				if ("0".equals(resultCode)) {
					jobs = (List<Job>) JsonUtils.getObjectFromJson(result,
							new Job(), "jobs", 1);

					// With company type 0, one company serves every row. Otherwise each job's
					// company is looked up in mapCom.
					if(ManageUtil.newInstance(NotificationListActivity.this).getComType() == 0){
						
						company = (Company) JsonUtils.getObjectFromJson(result,
								new Company(), "company", 0);
					}else{
						
						mapCom = (Map<String, Company>) JsonUtils.getObjectFromJson(result,
								new Company(), "mapCom", 2);
						
					}
					
					applyStatus = (Map<String, String>) JsonUtils.getObjectFromJson(result,
							null, "applyStatus", 2);
					
					String page = ""
							+ JsonUtils.getObjectFromJson(result, null, "page",
									-1);
					// The page from this response is still appended; only further load-more
					// requests are disabled.
					if ("1006".equals(page)) {
						xListView.setPullLoadEnable(false);
					}
					// Incremented even when jobs is null or empty, as long as the result code was
					// "0".
					startIndex++;
					if (jobs == null) {
						MyToast.makeText(NotificationListActivity.this, "解析数据时发生错误");
					} else if (jobs.size() == 0) {
						MyToast.makeText(NotificationListActivity.this,
								"没有搜索到相关简历信息");
						xListView.setPullLoadEnable(false);
					} else {
						// Example: a refresh sets startIndex to 1 and isRefresh to true, so
						// allJobs is replaced by the page-1 jobs rather than added to.
						if (isRefresh) {
							allJobs.clear();
						}
						allJobs.addAll(jobs);
						myAdapter.notifyDataSetChanged();
					}
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(NotificationListActivity.this, "没有搜索到相关职位信息");
					// Like an empty page, this disables load-more and leaves the rows already
					// shown in place.
					xListView.setPullLoadEnable(false);
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(NotificationListActivity.this, "查询失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(NotificationListActivity.this,  getString(R.string.repair_time));
				}else {
					MyToast.makeText(NotificationListActivity.this, "查询失败，未知错误");
				}
			} else {
				onLoad();
				MyToast.makeText(NotificationListActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Builds each row from allJobs by position, using the company and applyStatus parsed by the
	 * latest response.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private MyAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allJobs.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row only when there is no recycled view, and caches its TextViews in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_com_or_job_item, null);

				viewHolder = new ViewHolder();
				viewHolder.com_name = (TextView) convertView
						.findViewById(R.id.company_name);
				viewHolder.interBtn = (TextView) convertView
						.findViewById(R.id.interview_btn);
				viewHolder.job_name = (TextView) convertView
						.findViewById(R.id.job_name);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.job_name.setText(allJobs.get(position).getCategory());
			viewHolder.address.setText(allJobs.get(position).getWorkplace());
			viewHolder.interBtn.setText(R.string.cloud_resume_inform_interview);
			// Recycled views may still hold another row's text and listener, so both are reset
			// before the status checks.
			viewHolder.interBtn.setOnClickListener(null);

			if (ManageUtil.newInstance(NotificationListActivity.this).getComType() == 0) {
				viewHolder.com_name.setText(company.getName());
				// A job with no applyStatus entry keeps the default text but gets no listener, so
				// tapping it does nothing.
				if(applyStatus.get(""+allJobs.get(position).getId()) != null){
					if("true".equals(applyStatus.get(""+allJobs.get(position).getId()).toString())){
						viewHolder.interBtn.setText("已通知");
					}else{
						viewHolder.interBtn.setText(R.string.cloud_resume_inform_interview);
						viewHolder.interBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View paramView) {
								// Sends the company, job and user details that the detail screen
								// receives, using request code 1.
								intent = new Intent(NotificationListActivity.this,
										NotificationDetailActivity.class);
								intent.putExtra("comName",company.getName());
								intent.putExtra("comId",company.getId());
								intent.putExtra("jobId", allJobs.get(position).getId());
								intent.putExtra("jobName", allJobs.get(position).getCategory());
								intent.putExtra("userName", uName);
								intent.putExtra("userId", uId);
								intent.putExtra("deviceType", deviceType);
								NotificationListActivity.this.startActivityForResult(intent, 1);
							}
						});
					}
				}
			} else {
				// Expects mapCom to hold an entry for this job's id.
				viewHolder.com_name.setText(mapCom.get(""+allJobs.get(position).getId()).getName());
				if(applyStatus.get(""+allJobs.get(position).getId()) != null){
					if("true".equals(applyStatus.get(""+allJobs.get(position).getId()).toString())){
						viewHolder.interBtn.setText("已通知");
					}else{
						viewHolder.interBtn.setText(R.string.cloud_resume_inform_interview);
						viewHolder.interBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View paramView) {
								intent = new Intent(NotificationListActivity.this,
										NotificationDetailActivity.class);
								intent.putExtra("comName",mapCom.get(""+allJobs.get(position).getId()).getName());
								intent.putExtra("comId",mapCom.get(""+allJobs.get(position).getId()).getId());
								intent.putExtra("jobId", allJobs.get(position).getId());
								intent.putExtra("jobName", allJobs.get(position).getCategory());
								intent.putExtra("userName", uName);
								intent.putExtra("userId", uId);
								intent.putExtra("deviceType", deviceType);
								NotificationListActivity.this.startActivityForResult(intent, 1);
							}
						});
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the four TextViews of one row so a recycled view can be refilled without calling
	 * findViewById again.
	 */
	private class ViewHolder {
		private TextView com_name;
		private TextView interBtn;
		private TextView job_name;
		private TextView address;
	}

	
}
