/*
 * Shows, in a pull-to-refresh list, the job postings of the company passed in the fragment's
 * "company" argument, fetched page by page from a server. initView builds the adapter over allJobs
 * and starts the first QueryJiJieHaoAsyncTask. onRefresh resets and fetches again from page 1, and
 * onLoadMore fetches the next page. Each task posts comId and startIndex. onPostExecute parses the
 * jobs and a map of applicant counts, appends them to allJobs and allApplicants, advances
 * startIndex and redraws. Tapping a row opens JiJieHaoDetailManageActivity with the company and
 * job, then finishes the host activity.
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
import android.widget.ImageView;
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
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 工作集结号 */
public class WorkJiJieHaoFragmentManage extends Fragment implements XListView.IXListViewListener {

	private XListView list_jijiehao;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Every job loaded so far across pages. The adapter and the item click both index into it, and
	 * it changes only in initView, onRefresh and onPostExecute.
	 */
	private List<Job> allJobs;

	/**
	 * applicants and jobs hold only the latest parsed page. allApplicants accumulates counts keyed
	 * by job id as text, and getView looks these up for each row.
	 */
	private Map<String, String> applicants;
	private Map<String, String> allApplicants;
	private List<Job> jobs;

	private MyAdapter myAdapter;
	private Intent intent;
	private Company company;
	/**
	 * Every page request posts to this endpoint. The action travels in the query string, while the
	 * other parameters go in the POST map.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet?action=query_comDetailMore";

	/**
	 * Page number sent with the next request. It starts at 1, is reset to 1 by onRefresh and is
	 * incremented after each response whose resultCode is "0".
	 */
	private int startIndex = 1;
	private View view;

	/**
	 * Set by onRefresh and cleared by onLoadMore. When true, onPostExecute clears the accumulated
	 * data before adding the page, so a refresh replaces the list instead of extending it.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work_activity, container, false);
		// Precondition: the arguments must hold a Serializable "company". getView and the task
		// dereference it without a null check.
		company = (Company) getArguments().getSerializable("company");
		initView();
		return view;
	}

	private void initView() {

		list_jijiehao = (XListView) view.findViewById(R.id.list_events);

		allJobs = new ArrayList<Job>();
		allApplicants = new HashMap<String, String>();

		// The same placeholder is shown while loading, for an empty URI and on failure; images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build(); // 设置图片下载期间显示的图片

		myAdapter = new MyAdapter(getActivity());

		list_jijiehao.setAdapter(myAdapter);
		list_jijiehao.setXListViewListener(this);
		// Load-more starts enabled. onPostExecute turns it off on an empty page or a page value of
		// "1006", and onRefresh turns it back on.
		list_jijiehao.setPullLoadEnable(true);

		list_jijiehao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				intent = new Intent(getActivity(), JiJieHaoDetailManageActivity.class);
				intent.putExtra("company", company);
				// The code treats the list's first row as not being a job, so row arg2 maps to
				// allJobs index arg2 - 1.
				intent.putExtra("job", (Serializable) allJobs.get(arg2 - 1));
				startActivity(intent);
				// The host activity is finished, so going back from the detail screen does not
				// return here.
				getActivity().finish();
			}
		});

		// 判断网络情况
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// 查询集结号信息
			new QueryJiJieHaoAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes straight from allJobs, so notifyDataSetChanged after changing that
			// list is enough to redraw.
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
			ViewHolder holder = null;
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated. Every field below is set again for the new position, because
			// a reused row still shows the previous job's values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_work_jijiehao_item, null);
				holder = new ViewHolder();
				holder.job_logo = (ImageView) convertView.findViewById(R.id.job_logo);
				holder.company_logo = (ImageView) convertView.findViewById(R.id.company_logo);
				holder.company_type = (ImageView) convertView.findViewById(R.id.company_type);
				holder.company_tips1 = (ImageView) convertView.findViewById(R.id.company_tips1);
				holder.company_tips2 = (ImageView) convertView.findViewById(R.id.company_tips2);
				holder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_pay = (TextView) convertView.findViewById(R.id.tv_pay);
				holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
				holder.tv_welfare = (TextView) convertView.findViewById(R.id.tv_welfare);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_btn = (TextView) convertView.findViewById(R.id.tv_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置图标
			if ("0".equals("" + allJobs.get(position).getHrId())) {
				holder.company_type.setImageResource(R.drawable.icon_zhizhao);
				holder.company_tips1.setImageResource(R.drawable.tips_zhizhao);
				holder.company_tips2.setImageResource(R.drawable.tips_zhizhao);
				holder.tv_pay.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				holder.tv_time.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				holder.tv_btn.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			} else {
				holder.company_type.setImageResource(R.drawable.icon_daili);
				holder.company_tips1.setImageResource(R.drawable.tips_daili);
				holder.company_tips2.setImageResource(R.drawable.tips_daili);
				holder.tv_pay.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
				holder.tv_time.setTextColor(getResources().getColor(R.color.cloud_resume_orange));
				holder.tv_btn.setBackgroundColor(getResources().getColor(R.color.cloud_resume_orange));
			}

			// Example: the category "A-B-C" shows as "C"; a category without a hyphen is shown
			// whole.
			if (allJobs.get(position).getCategory().indexOf("-") != -1) {
				String[] str = allJobs.get(position).getCategory().split("-");
				holder.job_name.setText(str[str.length - 1]);
			} else {
				holder.job_name.setText(allJobs.get(position).getCategory());
			}
			holder.tv_pay.setText(allJobs.get(position).getWorkPay());
			holder.tv_time.setText(allJobs.get(position).getSendendtime());
			// Commas become slashes, so "a,b" shows as "a/b".
			String fuli = allJobs.get(position).getWelfare().replace(",", "/");
			holder.tv_welfare.setText(fuli);
			holder.tv_address.setText(allJobs.get(position).getWorkplace());

			// Both images come from the company rather than the job, so every row shows the same
			// logo and description image.
			imageLoader.displayImage("http://img.example/" + company.getLogo(), holder.job_logo, options);
			imageLoader.displayImage("http://img.example/" + company.getDescrImage1(), holder.company_logo, options);

			holder.company_name.setText(company.getName());
			// A job with no entry gets an empty label, which also clears any count left over on a
			// recycled row.
			if (allApplicants.get("" + allJobs.get(position).getId()) != null) {
				holder.tv_number.setText(allApplicants.get("" + allJobs.get(position).getId()) + "人已报名");
			} else {
				holder.tv_number.setText("");
			}
			return convertView;
		}

	}

	public class ViewHolder {
		public ImageView job_logo;
		public ImageView company_logo;
		public ImageView company_type;
		public ImageView company_tips1;
		public ImageView company_tips2;
		public TextView job_name;
		public TextView tv_time;
		public TextView tv_pay;
		public TextView company_name;
		public TextView tv_welfare;
		public TextView tv_address;
		public TextView tv_number;
		public TextView tv_btn;
	}

	/** 查询集结号 */
	class QueryJiJieHaoAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Request body: a fixed detailType, the company id and the page to fetch.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("detailType", "company_detail_jijiehao");
			map.put("comId", company.getId());
			map.put("startIndex", startIndex);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			// onLoad runs first so the refresh and load-more indicators stop even after the
			// fragment is detached. After that, a null activity means nothing else is touched.
			if (null == getActivity()) {
				return;
			}
			// 判断是否访问网络成功
			if (result != null && !result.trim().equals("")) {
				// The "" prefix turns any returned value into text, so a missing code is compared
				// as a string rather than as null.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// 判断接受到查询结果
				if ("0".equals(resultCode)) {
					jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(), "jobs", 1);
					applicants = (Map<String, String>) JsonUtils.getObjectFromJson(result, new String(), "applys", 2);
					String page = "" + JsonUtils.getObjectFromJson(result, null, "page", -1);
					// startIndex advances on every "0" response, even when the page is empty or
					// cannot be parsed.
					startIndex++;
					if ("1006".equals(page)) {
						list_jijiehao.setPullLoadEnable(false);
					}
					// 判断是否解析成功
					if (jobs == null) {
						MyToast.makeText(getActivity(), "解析集结号信息发生错误");
					} else {
						if (jobs.size() == 0) {
							MyToast.makeText(getActivity(), "该企业尚未发布过集结号");
							list_jijiehao.setPullLoadEnable(false);
						} else {
							// Clearing again when isRefresh is set makes the refreshed page
							// replace whatever the lists hold at the moment this response arrives.
							if (isRefresh) {
								allJobs.clear();
								allApplicants.clear();
							}
							allJobs.addAll(jobs);
							allApplicants.putAll(applicants);
							myAdapter.notifyDataSetChanged();
						}
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(getActivity(), "获取集结号信息失败，请稍后尝试");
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
	public void onRefresh() {
		// 判断网络情况
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// The list is emptied at once, so old rows disappear while the first page reloads.
			allJobs.clear();
			allApplicants.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_jijiehao.setPullLoadEnable(true);
			isRefresh = true;
			// 查询集结号信息
			new QueryJiJieHaoAsyncTask().execute();

		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		// 判断网络情况
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// With isRefresh false, the next response is appended to the loaded jobs.
			isRefresh = false;
			// 查询集结号信息
			new QueryJiJieHaoAsyncTask().execute();

		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * Stops both indicators, whichever one started the task, and stamps the list with the current
	 * date and time in the device's format with abbreviated names.
	 */
	private void onLoad() {
		list_jijiehao.stopRefresh();
		list_jijiehao.stopLoadMore();
		if (getActivity() != null) {
			String time = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
			list_jijiehao.setRefreshTime(time);
		}
	}
}
