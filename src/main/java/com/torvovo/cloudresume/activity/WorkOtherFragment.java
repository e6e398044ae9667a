/*
 * Shows one company's job postings in a pull-to-refresh, load-more list and opens a job's detail
 * screen when a row is tapped. Each request is made by QueryOtherAsyncTask, which posts the
 * company id and the current page number, parses the returned jobList into fixed-order string rows
 * appended to allJobsList, and then moves on to the next page. MyAdapter draws those rows, so
 * allJobsList is the state the task and the adapter share. onRefresh clears the rows and restarts
 * at page 1, while onLoadMore fetches whatever page startIndex points at.
 */
package com.torvovo.cloudresume.activity;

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
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOtherFragment extends Fragment implements XListView.IXListViewListener{
	private View view;
	private XListView list_other;
	private Intent intent;
	/**
	 * One entry per job, each a list of 14 strings in the order built in onPostExecute: 0 jobId, 1
	 * category, 2 workplace, 3 workPay, 4 welfare, 5 lng, 6 lat, 7 releaseTime, 8 comName, 9
	 * comLogo, 10 authType, 11 jobName, 12 actNum, 13 workPropertyId.
	 */
	private ArrayList<ArrayList<String>> allJobsList;
	private List<Job> allJobs;
	private MyAdapter myAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/getComJob";
	/**
	 * Pages start at 1. The counter goes up only after a response with resultCode "0", so a failed
	 * load-more asks for the same page again.
	 */
	private int startIndex = 1;//当前请求的页码
	private ArrayList<String>jobList;
	private String companyId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work_activity, container, false);
		// The arguments must carry "companyId". It is sent as "comId" in every page request.
		companyId = getArguments().getString("companyId");
		initView();
		return view;
	}
	
	private void initView(){
		list_other = (XListView) view.findViewById(R.id.list_events);
		allJobsList = new ArrayList<ArrayList<String>>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)
		.showImageForEmptyUri(R.drawable.image_loading_200_200)
		.showImageOnFail(R.drawable.image_loading_200_200)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		myAdapter = new MyAdapter(getActivity());
		list_other.setAdapter(myAdapter);
		list_other.setXListViewListener(this);
		list_other.setPullLoadEnable(true);
		list_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(getActivity(), WorkDetailNewActivity.class);
				// The click position is taken as one past the list index, so a tap at position 3
				// reads row 2 and passes its jobId (element 0).
				intent.putExtra("jobid", allJobsList.get(position - 1).get(0));
				startActivity(intent);
				getActivity().finish();
			}
			
		});
		if (NetworkUtil.CheckNetWork(getActivity())) {
			new QueryOtherAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// The old rows are cleared and the adapter notified before the reload starts, so the
			// list never shows stale entries next to page 1's results.
			allJobsList.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;

			// A previous last-page or empty response turned load-more off; a refresh turns it back
			// on.
			list_other.setPullLoadEnable(true);
			new QueryOtherAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			new QueryOtherAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	
	// 停止刷新，更新刷新时间
	private void onLoad() {
		list_other.stopRefresh();
		list_other.stopLoadMore();
		// The fragment may already be detached by the time the response arrives, so the date text
		// is built only while an activity is still present.
		if (getActivity() != null) {
			String time = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
			list_other.setRefreshTime(time);
		}
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allJobsList.size();
		}

		@Override
		public Object getItem(int position) {
			return allJobsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_work_other_item,
						null);
				holder = new ViewHolder();
				holder.job_logo = (RoundedImageView) convertView
						.findViewById(R.id.job_logo);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.job_name = (TextView) convertView
						.findViewById(R.id.job_name);
				holder.job_property = (ImageView) convertView
						.findViewById(R.id.iv_job_property);
				holder.job_salary = (TextView) convertView
						.findViewById(R.id.job_salary);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.authenticate = (TextView) convertView
						.findViewById(R.id.authenticate);
				holder.welfare1 = (TextView) convertView
						.findViewById(R.id.welfare1);
				holder.welfare2 = (TextView) convertView
						.findViewById(R.id.welfare2);
				holder.welfare3 = (TextView) convertView
						.findViewById(R.id.welfare3);
				holder.welfare4 = (TextView) convertView
						.findViewById(R.id.welfare4);
				holder.lable = (TextView) convertView.findViewById(R.id.lable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled row views keep the visibility they had for their previous job, so every
			// optional view is hidden first and shown again only if this row needs it.
			holder.authenticate.setVisibility(View.GONE);
			holder.welfare1.setVisibility(View.GONE);
			holder.welfare2.setVisibility(View.GONE);
			holder.welfare3.setVisibility(View.GONE);
			holder.welfare4.setVisibility(View.GONE);
			holder.lable.setVisibility(View.GONE);
			holder.job_property.setVisibility(View.GONE);
			// The job name (element 11) is preferred. When it is empty the category is used
			// instead, and only its last hyphen-separated part is shown, so "A-B-C" displays "C".
			if (!"".equals(allJobsList.get(position).get(11))) {
				holder.job_name.setText(allJobsList.get(position).get(11));
			} else {
				if(allJobsList.get(position).get(1).indexOf("-") != -1){
					String[] str = allJobsList.get(position).get(1).split("-");
					holder.job_name.setText(str[str.length-1]);
				} else {
					holder.job_name.setText(allJobsList.get(position).get(1));
				}
			}
			
			//职位性质"工作性质，1-全职，2-兼职"
			if(!"".equals(allJobsList.get(position).get(13)) && !"0".equals(allJobsList.get(position).get(13))){
				holder.job_property.setVisibility(View.VISIBLE);
			}
			// Only "1", "2" and "3" choose an icon: full-time, part-time and internship. The icon
			// was made visible above for any value that is neither empty nor "0".
			if("2".equals(allJobsList.get(position).get(13))){
				holder.job_property.setImageResource(R.drawable.icon_job_parttime);
			} else if("1".equals(allJobsList.get(position).get(13))){
				holder.job_property.setImageResource(R.drawable.icon_job_fulltime);
			} else if("3".equals(allJobsList.get(position).get(13))){
				holder.job_property.setImageResource(R.drawable.icon_job_internship);
			}
			
			holder.job_salary.setText(allJobsList.get(position).get(3));
			// Commas are turned into slashes so both can separate benefits. Up to four tags are
			// shown; for "a,b/c,d,e" the split gives 5 parts, so the fourth tag reads "d…" and "e"
			// is dropped.
			String fuli = allJobsList.get(position).get(4).replace(",", "/");
			if(!"".equals(fuli) && !"无".equals(fuli)){
				String[] s = fuli.split("/");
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
			holder.address.setText(allJobsList.get(position).get(2));
			
			String time = allJobsList.get(position).get(7);
			if(time != null && !"".equals(time)){
				// Cuts everything up to and including the first hyphen, and the last nine
				// characters. A "yyyy-MM-dd HH:mm:ss" value therefore shows as "MM-dd". The string
				// must be at least nine characters longer than that cut point.
				time = time.substring(time.indexOf("-") + 1, time.length() - 9);
				holder.time.setText(time);
			} else {
				holder.time.setText("");
			}
			
			holder.company_name.setText(allJobsList.get(position).get(8));
			// The logo URL is element 9. Images are cached on disk but not in memory, and the
			// loading drawable is shown while loading, on an empty URI and on failure.
			imageLoader.displayImage(allJobsList.get(position).get(9), holder.job_logo, options);
			// authType is stored through toString(), so the number 1 from the JSON matches "1"
			// here.
			if ("1".equals(allJobsList.get(position).get(10))) {
				holder.authenticate.setVisibility(View.VISIBLE);
				holder.authenticate.setText(getString(R.string.authenticate));
			}
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so getView runs findViewById only when it
	 * inflates a new row.
	 */
	public class ViewHolder {
		public RoundedImageView job_logo;
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
		public TextView company_name;
		public TextView job_name;
		public ImageView job_property;
		public TextView job_salary;
		public TextView address;
		public TextView time;
		public TextView authenticate;
		public TextView lable;
	}
	
	class QueryOtherAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The page number is sent as a string, not a number.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("comId", companyId);
				jObj.put("pageNo", startIndex + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This blocking POST runs on the AsyncTask background thread. Its result, which may be
			// null, is passed to onPostExecute on the UI thread.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			onLoad();
			if (result != null && !result.trim().equals("")) {
				// The value is concatenated with an empty string, so whatever type JsonUtils
				// returns can be compared as text against the codes below.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					try {
						JSONObject jObj = new JSONObject(result);
						// 得到其他所有职位集合
						JSONArray jArray = jObj.getJSONArray("jobList");
						// 利用for循环将数组中的每个对象取出并解析
						for (int i = 0; i < jArray.length(); i++) {
							// A new list is created for each job so every row is a separate
							// object. The add calls below must keep the index order that MyAdapter
							// reads.
							jobList = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);
							// 获得jobId
							String jobId = (String) arr.get("jobId");
							jobList.add(jobId);
							// 获得职位行业
							String category = (String) arr.get("category");
							jobList.add(category);
							// 获得工作地点
							String workplace = (String) arr.get("workplace");
							jobList.add(workplace);
							// 获得薪资
							String workPay = (String) arr.get("workPay");
							jobList.add(workPay);
							// 获得工作福利
							String welfare = (String) arr.get("welfare");
							jobList.add(welfare);
							// 获取经度
							String lng = (arr.get("lng")).toString();
							jobList.add(lng);
							// 获取纬度
							String lat = (arr.get("lat")).toString();
							jobList.add(lat);
							// 获取发布时间
							String releaseTime = (String) arr.get("releaseTime");
							jobList.add(releaseTime);
							String comName = (String) arr.get("comName");
							jobList.add(comName);
							String comLogo = (String) arr.get("comLogo");
							jobList.add(comLogo);
							String authType = (arr.get("authType")).toString();
							jobList.add(authType);
							String jobName = (String) arr.get("jobName");
							jobList.add(jobName);
							String actNum = (arr.get("actNum").toString());
							jobList.add(actNum);
							String workProperty =(String) arr.get("workPropertyId");
							jobList.add(workProperty);
							// A row is added only after all 14 fields are read. If a field is
							// missing or has the wrong type, the exception stops the loop, and the
							// rows parsed before it stay in the list.
							allJobsList.add(jobList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}

					startIndex ++;
					// When "lastPage" is "Y" the footer is disabled, so onLoadMore is not
					// triggered past the final page.
					String lastPage = ""+ JsonUtils.getObjectFromJson(result, null, "lastPage", -1); 
					if("Y".equals(lastPage)){
						list_other.setPullLoadEnable(false);
					}
					
					if (allJobsList == null) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					} else if (allJobsList.size() == 0) {
						MyToast.makeText(getActivity(), "没有搜索到相应职位");
						list_other.setPullLoadEnable(false);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				}else if ("1005".equals(resultCode)){
					MyToast.makeText(WorkOtherFragment.this.getActivity(), "查询职位失败，缺少参数");
				}else if ("1008".equals(resultCode)){
					MyToast.makeText(WorkOtherFragment.this.getActivity(), "亲，无相关记录，请持续关注");
				}else if ("1002".equals(resultCode)){
					MyToast.makeText(WorkOtherFragment.this.getActivity(), "获取其他职位信息失败，请稍后尝试");
				}else if ("1009".equals(resultCode)){
					MyToast.makeText(WorkOtherFragment.this.getActivity(),  getString(R.string.repair_time));
				}else {
					MyToast.makeText(WorkOtherFragment.this.getActivity(), "获取其他职位信息失败，未知原因");
				}
			} else {
				MyToast.makeText(WorkOtherFragment.this.getActivity(), "获取其他职位信息失败，请检查网络或稍后重试");
			}
		}
	}
}
