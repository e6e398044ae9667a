/*
 * Shows a scrolling list of one company's other job postings and pages through them from a server.
 * The company and a job id come in through the fragment arguments. onCreateView reads the
 * arguments, and initView builds the adapter, wires pull-to-refresh and load-more, and starts the
 * first QueryOtherAsyncTask. Each task posts the company id, jid and startIndex, and its
 * onPostExecute appends the parsed jobs to allJobs, which MyAdapter renders row by row. Tapping a
 * row opens the detail screen for that job and finishes the current activity.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkOtherFragmentManage extends Fragment implements XListView.IXListViewListener{

	private View view;
	/**
	 * Replaced by the "jid" argument in onCreateView and sent unchanged with every request.
	 */
	private String jid = "0";
	private XListView list_other;
	private MyAdapter myAdapter;
	
	private Company company;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet?action=query_comDetailMore";
	/**
	 * Every job shown so far, across all pages; MyAdapter reads it by position and the click
	 * handler indexes into it.
	 */
	private List<Job> allJobs;
	/**
	 * The last page parsed by the task, kept only until it is appended to allJobs.
	 */
	private List<Job> jobs;
	/**
	 * Page number sent to the server; it starts at 1, returns to 1 on refresh, and grows by one
	 * after each response whose resultCode is "0", including responses whose job list failed to
	 * parse.
	 */
	private int startIndex = 1;
	/**
	 * Set by onRefresh and cleared by onLoadMore, so the task knows whether its page starts a new
	 * list.
	 */
	private boolean isRefresh = false;
	/**
	 * The latest started task, kept so onRefresh can cancel it.
	 */
	private QueryOtherAsyncTask queryOtherAsyncTask;
	
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work_activity, container, false);
		// The arguments must carry a Serializable "company" and a "jid" string; a fragment created
		// without arguments fails here with a null bundle.
		Bundle bundle = getArguments();
		// 获取到所有的值
		company = (Company) bundle.getSerializable("company");
		jid = bundle.getString("jid");
		initView();
		return view;
	}

	/**
	 * Must run after the view is inflated, because it looks up the list inside it; the first page
	 * is fetched only when a network connection exists, otherwise the list stays empty until a
	 * refresh.
	 */
	private void initView() {
		// 查看其他页面
		list_other = (XListView) view.findViewById(R.id.list_events);
		allJobs = new ArrayList<Job>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false) // 是否内存中存储图片，默认否
				.cacheOnDisk(true) // 是否硬盘中存储图片，默认否
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		myAdapter = new MyAdapter(getActivity());
		list_other.setAdapter(myAdapter);
		list_other.setXListViewListener(this);
		list_other.setPullLoadEnable(true);
		list_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position is reduced by one before indexing allJobs, so list position 1
				// opens allJobs.get(0).
				intent = new Intent(getActivity(), WorkComDetailActivity.class);
				// 公司
				intent.putExtra("company", company);
				// 职位
				intent.putExtra("job", (Serializable)allJobs.get(arg2 - 1));
				startActivity(intent);
				// The hosting activity is finished after the detail screen starts, so going back
				// does not return to this list.
				getActivity().finish();
			}
			
		});
		if (NetworkUtil.CheckNetWork(getActivity())) {
			queryOtherAsyncTask = (QueryOtherAsyncTask) new QueryOtherAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
		
	}

	/**
	 * Resets paging before fetching: the list empties on screen at once, startIndex returns to 1,
	 * and load-more is enabled again in case an empty page or a "1006" page had turned it off.
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			allJobs.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_other.setPullLoadEnable(true);
			isRefresh = true;
			// A page still on its way would land after the reset, so it is dropped.
			if (queryOtherAsyncTask != null) {
				queryOtherAsyncTask.cancel(false);
			}
			queryOtherAsyncTask = (QueryOtherAsyncTask) new QueryOtherAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
		
	}

	/**
	 * Fetches the next page with the current startIndex; unlike onRefresh, it does not cancel a
	 * running task.
	 */
	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			isRefresh = false;
			queryOtherAsyncTask = (QueryOtherAsyncTask) new QueryOtherAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	
	/**
	 * Called first in every onPostExecute to stop both the refresh and load-more indicators; the
	 * refresh-time label is set only while the fragment is attached, since formatting the time
	 * needs a context.
	 */
	private void onLoad() {
		list_other.stopRefresh();
		list_other.stopLoadMore();
		if(getActivity() != null) {
			String time = DateUtils.formatDateTime(getActivity().getApplicationContext(),  
				    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
			list_other.setRefreshTime(time);
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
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

		/**
		 * Recycled rows keep their old labels, so every optional label is hidden first and shown
		 * again only when this job needs it; otherwise tags from an earlier job would stay
		 * visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_work_other_item, null);
				holder = new ViewHolder();
				holder.job_logo = (RoundedImageView)convertView.findViewById(R.id.job_logo);
				holder.company_name = (TextView)convertView.findViewById(R.id.company_name);
				holder.job_name = (TextView)convertView.findViewById(R.id.job_name);
				holder.job_salary = (TextView)convertView.findViewById(R.id.job_salary);
				holder.address = (TextView)convertView.findViewById(R.id.address);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.authenticate = (TextView)convertView.findViewById(R.id.authenticate);
				holder.welfare1 = (TextView)convertView.findViewById(R.id.welfare1);
				holder.welfare2 = (TextView)convertView.findViewById(R.id.welfare2);
				holder.welfare3 = (TextView)convertView.findViewById(R.id.welfare3);
				holder.welfare4 = (TextView)convertView.findViewById(R.id.welfare4);
				holder.lable = (TextView)convertView.findViewById(R.id.lable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置 福利
			holder.authenticate.setVisibility(View.GONE);
			holder.welfare1.setVisibility(View.GONE);
			holder.welfare2.setVisibility(View.GONE);
			holder.welfare3.setVisibility(View.GONE);
			holder.welfare4.setVisibility(View.GONE);
			holder.lable.setVisibility(View.GONE);
			// Only the part after the last dash of the category is shown, so "IT-Software-Java"
			// gives "Java"; a category without a dash is shown whole.
			if (allJobs.get(position).getCategory().indexOf("-") != -1) {
				String str[] = allJobs.get(position).getCategory().split("-");
				holder.job_name.setText(str[str.length - 1]);
			} else {
				holder.job_name.setText(allJobs.get(position).getCategory());
			}
			holder.job_salary.setText(allJobs.get(position).getWorkPay());
			// Commas and slashes both separate welfare tags, so "A,B/C" becomes "A/B/C" and fills
			// three labels; an empty value or "无" shows no tags.
			String fuli = allJobs.get(position).getWelfare().replace(",", "/");
			if(!"".equals(fuli) && !"无".equals(fuli)) {
				String s[] = fuli.split("/");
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
				} else if (s.length == 4) {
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
			holder.address.setText(allJobs.get(position).getWorkplace());
			// For a value shaped like "yyyy-MM-dd HH:mm:ss", the substring drops everything up to
			// the first dash and the last three characters, leaving "MM-dd HH:mm".
			String time = allJobs.get(position).getOrderTime();
			if(time != null && !"".equals(time)) {
				time = time.substring(time.indexOf("-") + 1, time.length() - 3);
				holder.time.setText(time);
			} else {
				holder.time.setText("");
			}
			// 设置 公司信息
			holder.company_name.setText(company.getName());
			imageLoader.displayImage("http://img.jobsite.example/" + company.getLogo(), holder.job_logo, options);
			// 设置是否验证
			if (company.getAuthType() == 1) {
				holder.authenticate.setVisibility(View.VISIBLE);
				holder.authenticate.setText(getString(R.string.authenticate));
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the looked-up child views of one row, so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		public RoundedImageView job_logo;
		public TextView company_name;
		public TextView job_name;
		public TextView job_salary;
		public TextView address;
		public TextView time;
		public TextView authenticate;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
		public TextView lable;
	}

	// 查找其他工作展示
	class QueryOtherAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs off the main thread and reads startIndex as it is at that moment, so it requests
		 * whichever page is current when the task starts running.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("detailType", "company_detail_job");
			map.put("comId", company.getId());
			map.put("jid", jid);
			map.put("startIndex", startIndex);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		/**
		 * A cancelled task never reaches this method, which is how onRefresh drops a stale page.
		 */
		@Override
		protected void onPostExecute(String result) {
			onLoad();
			// onLoad has already stopped the indicators; nothing else runs once the fragment is
			// detached, because the toasts and string lookups need the activity.
			if (null == getActivity()) {
				return;
			}
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(), "获取其他职位信息失败，请检查网络或稍后重试");
				return;
			}
			// The value is concatenated onto an empty string so it can be compared as text with
			// the codes below.
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			if ("0".equals(resultCode)) {
				jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(), "jobs", 1);
				String page = "" + JsonUtils.getObjectFromJson(result, null, 
																"page", -1);
				startIndex += 1;
				// A page value of "1006" turns load-more off, but this page's jobs are still added
				// below.
				if ("1006".equals(page)) {		// 设置加载更多不可用
					list_other.setPullLoadEnable(false);
				}
				// A null list means parsing failed and an empty list means no jobs; an empty page
				// also turns load-more off, so only a refresh can start paging again.
				if (jobs == null) {
					MyToast.makeText(getActivity(), "解析其他职位信息发生错误");
				} else if (jobs.size() == 0) {
					MyToast.makeText(getActivity(), "该企业尚未发布过其他职位信息");
					list_other.setPullLoadEnable(false);
				} else {
					// onRefresh already cleared allJobs before the request and dropped any page
					// still on its way, so a refresh shows only its own first page.
					if (isRefresh) {
						allJobs.clear();
					}
					allJobs.addAll(jobs);
					myAdapter.notifyDataSetChanged();
				}
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(getActivity(), "获取其他职位信息失败，请稍后尝试");
			} else if ("1009".equals(resultCode)) {
				MyToast.makeText(getActivity(), getString(R.string.repair_time));
			} else {
				MyToast.makeText(getActivity(), "获取其他职位信息失败，未知原因");
			}
		}
	}

}
