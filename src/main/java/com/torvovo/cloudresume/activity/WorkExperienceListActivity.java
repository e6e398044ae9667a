/*
 * Lists a user's work experiences and lets them add or delete entries. onCreate needs a non-zero
 * userId extra, and initView binds MyAdapter and runs QueryAsyncTask, which replaces
 * workExperienceList with the parsed server list. The add button opens AddWorkExperienceActivity
 * for a result, and RESULT_OK triggers a fresh query. Each row's arrow starts DeleAsyncTask with
 * that row's id and saves the row position in p, so a successful delete removes the row locally
 * without another query. Both tasks share one loading dialog field.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.WorkExperience;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作经历列表
 */
public class WorkExperienceListActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	private Button btn_add_work_experience;
	private ListView list_work_experience;
	private MyAdapter myAdapter;
	private List<WorkExperience> workExperienceList;
	private Intent intent;
	private CustomLoadingDialog customLoadingDialog;
	private String urlget = "http://203.0.113.10:8280/cloudresume_db/restful/resume/getWorkExpList/";
	private String urldelete = "http://203.0.113.10:8280/cloudresume_db/restful/resume/delWorkExp/";
	/**
	 * Position of the row whose delete is in progress, read in DeleAsyncTask.onPostExecute. There
	 * is only one field, so the most recently tapped row is the one removed.
	 */
	private int p;
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_experience_list);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt("userId");

			// A missing userId extra also gives 0 here, because getInt defaults to 0. Either way
			// the screen shows an error and closes.
			if (userId != 0) {
				initView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.work_experience2));
		btn_add_work_experience = (Button) findViewById(R.id.btn_add_work_experience);
		btn_add_work_experience.setOnClickListener(this);
		list_work_experience = (ListView) findViewById(R.id.list_work_experience);
		workExperienceList = new ArrayList<WorkExperience>();
		myAdapter = new MyAdapter(this);
		list_work_experience.setAdapter(myAdapter);

		if (NetworkUtil.CheckNetWork(this)) {
			// userId is passed as a string and added to the end of urlget.
			new QueryAsyncTask().execute(userId + "");
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_work_experience:
			intent = new Intent(this, AddWorkExperienceActivity.class);
			intent.putExtra("userId", userId);
			// Request code 0 is the one onActivityResult checks for.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads, so a cancelled add leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (NetworkUtil.CheckNetWork(this)) {
					new QueryAsyncTask().execute(userId + "");
				} else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the workExperienceList field on every call, so it sees the new list after
	 * QueryAsyncTask swaps the reference.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return workExperienceList.size();
		}

		@Override
		public Object getItem(int position) {
			return workExperienceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_work_experience_list_item, null);
				holder = new ViewHolder();
				holder.tv_jobs_name = (TextView) convertView.findViewById(R.id.tv_jobs_name);
				holder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
				holder.tv_job_desc = (TextView) convertView.findViewById(R.id.tv_job_desc);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_jobs_name.setText(workExperienceList.get(position).getJob());
			holder.tv_company_name.setText(workExperienceList.get(position).getCompanyName());
			holder.tv_job_desc.setText(workExperienceList.get(position).getJobDesc());
			// Start and end times are joined with "-----".
			holder.tv_time.setText(workExperienceList.get(position).getStartTime() + "-----"
					+ workExperienceList.get(position).getEndTime());
			// A new listener is set on every getView call, so a recycled row always captures its
			// current position rather than an earlier one.
			holder.iv_arrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (NetworkUtil.CheckNetWork(WorkExperienceListActivity.this)) {
						// The position is saved before the task starts, because the task receives
						// only the id string and later needs to know which row to remove.
						p = position;
						new DeleAsyncTask().execute(workExperienceList.get(position).getId() + "");
					} else {
						MyToast.makeText(WorkExperienceListActivity.this, "当前设备没有网络连接！");
					}
				}
			});
			return convertView;
		}
	}

	class QueryAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Created on the main thread before the background work and stored in the shared
			// field, so onPostExecute can dismiss it.
			customLoadingDialog = CustomLoadingDialog.createDialog(WorkExperienceListActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The user id from params[0] is appended to the path of a GET request.
			String result = HttpUtils_2.requestByGet(urlget + params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String str = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(str)) {
					// Replaces the list reference rather than filling the old list. This works
					// only because the adapter reads the field every time. A zero-size result
					// shows a hint.
					workExperienceList = (List<WorkExperience>) JsonUtils.getObjectFromJson(result,
							new WorkExperience(), "workExpList", 1);
					myAdapter.notifyDataSetChanged();
					if (workExperienceList.size() == 0) {
						MyToast.makeText(WorkExperienceListActivity.this, "您还没填写工作经历");
					}
				} else if ("1002".equals(str)) {
					MyToast.makeText(WorkExperienceListActivity.this, "查询失败，请稍后重试");
				} else if ("1009".equals(str)) {
					MyToast.makeText(WorkExperienceListActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(WorkExperienceListActivity.this, "查询失败，未知错误");
				}
			} else {
				MyToast.makeText(WorkExperienceListActivity.this, "获取资料失败，请检查网络或稍后重试");
			}
		}

	}

	class DeleAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(WorkExperienceListActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reduces the response to its resultCode string, or null when the response is blank,
			// so onPostExecute handles only the code.
			String result = HttpUtils_2.requestByGet(urldelete + params[0]);
			if (result != null && !result.trim().equals("")) {
				String str = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				return str;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String str) {
			customLoadingDialog.dismiss();
			if (str != null && !str.trim().equals("")) {
				if ("0".equals(str)) {
					MyToast.makeText(WorkExperienceListActivity.this, "删除成功");
					// Removes the row by the saved position p, not by id.
					workExperienceList.remove(p);
					myAdapter.notifyDataSetChanged();
				} else if ("1002".equals(str)) {
					MyToast.makeText(WorkExperienceListActivity.this, "删除失败，请稍后重试");
				} else if ("1009".equals(str)) {
					MyToast.makeText(WorkExperienceListActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(WorkExperienceListActivity.this, "删除失败，未知错误");
				}
			} else {
				// A null code means the response was empty or missing, which is reported as a
				// network failure.
				MyToast.makeText(WorkExperienceListActivity.this, "删除失败，请检查网络或稍后重试");
			}
		}

	}

	public class ViewHolder {
		public TextView tv_jobs_name;
		public TextView tv_company_name;
		public TextView tv_job_desc;
		public TextView tv_time;
		public ImageView iv_arrow;
	}
}
