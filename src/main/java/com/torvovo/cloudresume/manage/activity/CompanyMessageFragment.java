/*
 * Shows a company user the job applications sent to their companies in a paged pull-to-refresh
 * list, with optional filters by company and by apply date. The fragment first runs an unfiltered
 * query with the company type and id from MyApplication. Picking a date in the DatePickerDialog or
 * a company in ChooseComActivity switches it to a filtered query that sends applyTime and comid.
 * Both AsyncTasks post the shared startIndex, then append each returned page into the accumulated
 * list and maps that MyAdapter renders. Refresh, a new filter and load-more all go through the
 * same counters: startIndex, isRefresh and firstLoading.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.JobApplication;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业查看职位申请信息
 */
public class CompanyMessageFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Latest page as parsed from one response; it is replaced on every successful request, and its
	 * contents are then copied into allhrapplyList.
	 */
	private List<JobApplication> hrapplyList;
	/**
	 * Every application loaded since the last reset; MyAdapter and the item click listener index
	 * into this list.
	 */
	private List<JobApplication> allhrapplyList;
	/**
	 * Per-page lookup maps keyed by "" plus the application id, parsed alongside hrapplyList; the
	 * all* maps accumulate them with the same keys, so a row finds its company, job and user by
	 * its application's id.
	 */
	private Map<String, Company> commap;
	private Map<String, Company> allcommap;
	private Map<String, Job> jobmap;
	private Map<String, Job> alljobmap;
	private Map<String, User> usermap;
	private Map<String, User> allusermap;

	private XListView list_hrapply;
	private MyAdapter myAdapter;
	private View view;
	private int comType;
	private int cid;
	private View choice_com;
	private View choice_time;
	private TextView choice_company;
	private TextView time;
	private TextView tv_header;
	private String url = "http://203.0.113.10:8280/app_db/restful/jobApplicationServlet";
	private Intent intent;
	/**
	 * Selected company filter; 0 together with an empty applyTime means no filter, and the
	 * unfiltered query is used.
	 */
	private int comid = 0;
	/**
	 * Selected date filter as the string built in onDateSet; empty until a date is chosen.
	 */
	private String applyTime = "";
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * When true, a successful response clears the accumulated data before appending; onRefresh
	 * sets it and onLoadMore clears it.
	 */
	private boolean isRefresh = false;// 是否刷新的标志
	/**
	 * Makes the next task's onPreExecute show the loading dialog once; the first task consumes it,
	 * and choosing a new filter sets it again.
	 */
	private boolean firstLoading = true;// 第一次载入
	/**
	 * Page number sent with every request; it starts at 1, is reset to 1 when the data is cleared,
	 * and is incremented after each response whose resultCode is 0.
	 */
	private int startIndex = 1;// 分页起始值
	/**
	 * Lets onDateSet act once per showing of the dialog; onClick clears it just before show().
	 */
	private boolean mFired = false;

	// 日期选择
	private Date nowDate = new Date();
	/**
	 * The pattern parses the string built in onDateSet; a one-digit day such as "5" still parses
	 * because SimpleDateFormat accepts it for "dd".
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private DatePickerDialog datePickerDialog;
	private Calendar calendar;
	private CustomLoadingDialog customLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_company_hrapply, container, false);
		initView();
		return view;
	}

	private void initView() {
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		comType = myApplication.getComType();
		cid = myApplication.getComId();
		// The first load is started before the lists and maps below are created, but its
		// onPostExecute runs later on the UI thread, after initView has returned.
		new QueryApplyAsyncTask().execute(comType + "", cid + "");

		choice_com = view.findViewById(R.id.choice_com);
		choice_com.setOnClickListener(this);

		choice_time = view.findViewById(R.id.choice_time);
		choice_time.setOnClickListener(this);

		time = (TextView) view.findViewById(R.id.time);
		time.setText("选择时间");
		choice_company = (TextView) view.findViewById(R.id.choice_company);
		choice_company.setText("选择企业");
		tv_header = (TextView) view.findViewById(R.id.tv_header);
		tv_header.setText("申请信息");
		list_hrapply = (XListView) view.findViewById(R.id.list_hrapply);

		hrapplyList = new ArrayList<JobApplication>();
		usermap = new HashMap<String, User>();
		jobmap = new HashMap<String, Job>();
		commap = new HashMap<String, Company>();

		allhrapplyList = new ArrayList<JobApplication>();
		allusermap = new HashMap<String, User>();
		alljobmap = new HashMap<String, Job>();
		allcommap = new HashMap<String, Company>();

		// 头像
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

		myAdapter = new MyAdapter(getActivity());
		list_hrapply.setAdapter(myAdapter);
		list_hrapply.setXListViewListener(this);
		list_hrapply.setPullLoadEnable(true);
		list_hrapply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The listener's position is reduced by one before indexing allhrapplyList; the
				// user lookup uses the application id as its key, and a missing user shows a toast
				// instead of opening ApplicantActivity.
				if (allusermap.get("" + allhrapplyList.get(arg2 - 1).getId()) != null) {
					intent = new Intent(getActivity(), ApplicantActivity.class);
					intent.putExtra(
							"user",
							(Serializable) allusermap.get(""
									+ allhrapplyList.get(arg2 - 1).getId()));
					startActivity(intent);
				} else {
					MyToast.makeText(getActivity(), "该用户已注销，无法查看");
				}
			}
		});

		// 选择日期
		calendar = Calendar.getInstance();
		// The dialog opens on the current year, month and day taken from calendar when the
		// fragment view is built.
		datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (!mFired) {
							String str = "";
							// monthOfYear is zero-based, so values 0 to 8 become months 1 to 9 and
							// get a leading zero. For example, monthOfYear 2 and dayOfMonth 5 give
							// "Y-03-5", where Y is the chosen year.
							if (monthOfYear < 9) {
								str = year + "-0" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
							} else {
								str = year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
							}
							try {
								Date chooseDate = df.parse(str);
								// nowDate is fixed when the fragment is created, and the parsed
								// date is midnight of the chosen day, so choosing the current day
								// still passes this check.
								if (chooseDate.before(nowDate)) {
									firstLoading = true;
									time.setText(str);

									// A new date filter starts from page 1 with an empty list; the
									// adapter is notified right away so the old rows disappear
									// before the request returns.
									allhrapplyList.clear();
									allcommap.clear();
									alljobmap.clear();
									allusermap.clear();
									myAdapter.notifyDataSetChanged();
									startIndex = 1;

									applyTime = str;

									System.out.println(str);
									new HrJobApplyAsyncTask().execute(applyTime,
											comid + "");
								} else {
									MyToast.makeText(getActivity(), "出生年月不能晚于当前时间");
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							mFired = true;
						}

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice_com:
			// Request code 1 here must match the case handled in onActivityResult.
			intent = new Intent(getActivity(), ChooseComActivity.class);
			intent.putExtra("type", getString(R.string.company_choose_company));
			intent.putExtra("comType", comType);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, 1);
			break;
		case R.id.choice_time:
			mFired = false;
			datePickerDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The label shows the returned name with the comid extra appended to it.
				choice_company.setText(data.getStringExtra("result")
						+ data.getStringExtra("comid"));
				firstLoading = true;
				allhrapplyList.clear();
				allcommap.clear();
				alljobmap.clear();
				allusermap.clear();
				myAdapter.notifyDataSetChanged();
				startIndex = 1;
				// The comid extra is parsed as an int; a missing or non-numeric value makes
				// Integer.parseInt throw.
				comid = Integer.parseInt(data.getStringExtra("comid"));
				new HrJobApplyAsyncTask().execute(applyTime, comid + "");
				break;
			default:

				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Only when the network check passes: the accumulated data and startIndex are reset,
		// pull-up loading is re-enabled, and the query matching the current filters is re-run from
		// page 1.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			allhrapplyList.clear();
			allcommap.clear();
			alljobmap.clear();
			allusermap.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_hrapply.setPullLoadEnable(true);
			isRefresh = true;
			if (comid == 0 && "".equals(applyTime)) {
				new QueryApplyAsyncTask().execute(comType + "", cid + "");
			} else {
				new HrJobApplyAsyncTask().execute(applyTime, comid + "");
			}
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			isRefresh = false;
			if (comid == 0 && "".equals(applyTime)) {
				new QueryApplyAsyncTask().execute(comType + "", cid + "");
			} else {
				new HrJobApplyAsyncTask().execute(applyTime, comid + "");
			}
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * Called first in both tasks' onPostExecute to stop the header and footer indicators. The time
	 * label is set only while the fragment is still attached, since getActivity() can be null by
	 * then.
	 */
	private void onLoad() {
		list_hrapply.stopRefresh();
		list_hrapply.stopLoadMore();
		if (getActivity() != null) {
			String time = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			list_hrapply.setRefreshTime(time);
		}
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows allhrapplyList, so every clear of that list must be followed
			// by notifyDataSetChanged, as the reset paths do.
			return allhrapplyList.size();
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
			ViewHolder vh;
			// Inflated rows keep their views in a ViewHolder tag so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_company_hrapply_list, null);
				vh = new ViewHolder();
				vh.uphoto = (RoundedImageView) convertView
						.findViewById(R.id.iv_hrapplyer_uphoto);
				vh.uname = (TextView) convertView.findViewById(R.id.name);
				vh.job = (TextView) convertView.findViewById(R.id.job);
				vh.company_name = (TextView) convertView.findViewById(R.id.company);
				vh.state = (TextView) convertView.findViewById(R.id.state);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 设置信息
			if (alljobmap.get(""
					+ allhrapplyList.get(position).getId()) != null) {
				vh.job.setText(alljobmap
						.get(""
								+ allhrapplyList.get(position).getId())
						.getCategory());
			}
			if (allcommap.get("" + allhrapplyList.get(position).getId()) != null) {
				vh.company_name.setText(allcommap.get(
						"" + allhrapplyList.get(position).getId()).getName());
			}

			// Every row shows the same fixed state text, whatever the application's own data.
			vh.state.setText("已通知");
			vh.time.setText(allhrapplyList.get(position).getApplyTime());
			// When a user exists, the photo path is appended to a fixed image host prefix;
			// otherwise the row shows the deregistered label and a drawable URI.
			if (allusermap.get(""
					+ allhrapplyList.get(position).getId()) != null) {
				vh.uname.setText(allusermap
						.get(""
								+ allhrapplyList.get(position).getId())
						.getName());
				imageLoader.displayImage("http://img.example/"
						+ allusermap.get(
								"" + allhrapplyList.get(position).getId())
								.getPhoto(), vh.uphoto, options);
			} else {
				vh.uname.setText("已注销");
				imageLoader.displayImage(
						"drawable://2130837779",
						vh.uphoto, options);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		public RoundedImageView uphoto;
		public TextView uname;
		public TextView job;
		public TextView company_name;
		public TextView state;
		public TextView time;
	}

	/**
	 * HR查看职位申请
	 */
	class QueryApplyAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Shows the dialog only for the first task after a reset. Refresh and load-more leave
		 * firstLoading false, so they rely on the list's own indicators instead.
		 */
		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// 请求参数
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "squeryhrapply");
			map.put("comType", params[0]);
			map.put("cid", params[1]);
			// startIndex is read on the background thread at request time, not captured when
			// execute() is called.
			map.put("startIndex",startIndex);
			String json = HttpUtils_2.requestByPost(url, map);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss(); 
			}
			onLoad();
			if (json != null && !json.trim().equals("")) {
				// 返回结果码
				String resultCode = JsonUtils.getObjectFromJson(json,null, "resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					hrapplyList = (List<JobApplication>) JsonUtils
							.getObjectFromJson(json, new JobApplication(),
									"hrapplyList", 1);
					commap = (Map<String, Company>) JsonUtils
							.getObjectFromJson(json, new Company(), "commap",2);

					jobmap = (Map<String, Job>) JsonUtils.getObjectFromJson(
							json, new Job(), "jobmap",2);
					usermap = (Map<String, User>) JsonUtils
							.getObjectFromJson(json, new User(), "usermap",2);
					String page = JsonUtils.getObjectFromJson(json, null, "page", -1)
							+ "";
					
				 	// The page counter advances on every resultCode 0 response, even when the page
				 	// turns out empty or unparsable.
				 	startIndex++;
					// A page value of "1006" disables pull-up loading; an empty page does the same
					// further down.
					if ("1006".equals(page)) {
						list_hrapply.setPullLoadEnable(false);
					}
					
					if (hrapplyList == null) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					} else if (hrapplyList.size() == 0) {
						MyToast.makeText(getActivity(), "没有搜索到相应职位");
						list_hrapply.setPullLoadEnable(false);
					} else {
						// Clearing here, at the time the data is appended, means rows already
						// loaded stay visible until the refreshed page arrives.
						if (isRefresh) {
							allhrapplyList.clear();
							allcommap.clear();
							alljobmap.clear();
							allusermap.clear();
						}
						allhrapplyList.addAll(hrapplyList);
						// putAll overwrites entries with the same application-id key, so a
						// repeated id keeps the newest company, job and user.
						allcommap.putAll(commap);
						alljobmap.putAll(jobmap);
						allusermap.putAll(usermap);
						

						myAdapter.notifyDataSetChanged();
					}

				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(),
							getString(R.string.repair_time));
				} else{
					MyToast.makeText(getActivity(), "查询职位失败，请稍后重试");
				}

			} else {
				MyToast.makeText(getActivity(), "获取职位列表失败，请检查网络或稍后重试");
			}
		}

	}

	/**
	 * HR按时间和企业查看职位申请
	 */
	class HrJobApplyAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Same loading-dialog rule as QueryApplyAsyncTask, sharing the same firstLoading flag and
		 * dialog field.
		 */
		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// 请求参数
			Map<String, Object> map = new HashMap<String, Object>();
			// The filtered query sends applyTime and comid, which may still be "" or "0" when only
			// one filter has been chosen.
			map.put("action", "hr_queryapplymore");
			map.put("applyTime", params[0]);
			map.put("comid", params[1]);
			map.put("startIndex",startIndex);
			String json = HttpUtils_2.requestByPost(url, map);
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss(); 
			}
			onLoad();
			if (json != null && !json.trim().equals("")) {
				
				// The response handling from here down mirrors QueryApplyAsyncTask: same fields,
				// same paging, same refresh clearing and same result codes. Only the text of the
				// generic failure toast differs.
				String resultCode = JsonUtils.getObjectFromJson(json,null, "resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					hrapplyList = (List<JobApplication>) JsonUtils
							.getObjectFromJson(json, new JobApplication(),
									"hrapplyList", 1);
					commap = (Map<String, Company>) JsonUtils
							.getObjectFromJson(json, new Company(), "commap",2);

					jobmap = (Map<String, Job>) JsonUtils.getObjectFromJson(
							json, new Job(), "jobmap",2);
					
					usermap = (Map<String, User>) JsonUtils
							.getObjectFromJson(json, new User(), "usermap",2);
					
					String page = JsonUtils.getObjectFromJson(json, null, "page", -1)
							+ "";
				 	// Advances the shared page counter just like the unfiltered task, so switching
				 	// filters relies on the reset paths setting it back to 1.
				 	startIndex++;
				 	
					if ("1006".equals(page)) {
						list_hrapply.setPullLoadEnable(false);
					}
					
					if (hrapplyList == null) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					} else if (hrapplyList.size() == 0) {
						MyToast.makeText(getActivity(), "没有搜索到相应职位");
						list_hrapply.setPullLoadEnable(false);
					} else {
						// isRefresh is set only by onRefresh and cleared only by onLoadMore, so
						// after a refresh it stays true for filter-change requests too.
						if (isRefresh) {
							allhrapplyList.clear();
							allcommap.clear();
							alljobmap.clear();
							allusermap.clear();
						}
						allhrapplyList.addAll(hrapplyList);
						allcommap.putAll(commap);
						alljobmap.putAll(jobmap);
						allusermap.putAll(usermap);

						myAdapter.notifyDataSetChanged();
					}
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(),
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(), "查询失败，请稍后重试");
				}
			} else {
				MyToast.makeText(getActivity(), "获取职位列表失败，请检查网络或稍后重试");
			}
		}

	}
}
