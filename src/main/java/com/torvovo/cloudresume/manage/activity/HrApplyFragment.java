/*
 * Lists job applications sent to the current company, with each applicant's user, job and company
 * details held in maps. onCreateView reads comType and comId from MyApplication and starts
 * QueryJobAsyncTask with them as strings, then initView creates the collections, adapter and image
 * options. The task's onPostExecute runs on the main thread only after onCreateView returns, so
 * those collections exist by the time it replaces the per-page list and maps. It then merges them
 * into the all* collections that accumulate across pages and advances startIndex. MyAdapter sizes
 * the list from hrapplyList, the most recently parsed page, and builds each row's ViewHolder once.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.JobApplication;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refresh, load-more and click callbacks are empty, so only the query started in onCreateView
 * loads data.
 */
public class HrApplyFragment extends Fragment implements com.torvovo.cloudresume.view.XListView.IXListViewListener,View.OnClickListener{

	/**
	 * Inflated root kept so initView can look up the list after inflation.
	 */
	private View view;
	
	/** ListView控件的声明 */
	private XListView list_hrapply;
	/** MyAdapter的声明 */
	private MyAdapter myAdapter;
	/** 存储职位申请信息的泛型集合 */
	private List<JobApplication> hrapplyList;
	/** 所有职位申请信息的泛型集合 */
	private List<JobApplication> allhrapplyList;
	/** 存储用户信息的泛型集合 */
	private Map<String,User> usermap;
	/** 所有用户信息的泛型集合 */
	private Map<String,User> allusermap;
	/** 存储职位信息的泛型集合 */
	private Map<String,Job> jobmap;
	/** 所有职位信息的泛型集合 */
	private Map<String,Job> alljobmap;
	/** 存储公司信息的泛型集合 */
	private Map<String,Company> commap;
	/** 所有公司信息的泛型集合 */
	private Map<String,Company> allcommap;
	/** 图片显示的声明 */
	private DisplayImageOptions options;
	/** 记录当前的页码数 */
	private int startIndex = 1;
	/** 查询的URL */
	private String url = "";
	/**
	 * Created only by the first task run and dismissed at the end of every run.
	 */
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Company type and id from MyApplication, sent as "comType" and "cid".
	 */
	private int comType;
	private int cid;
	/** 标志是否是下拉刷新 */
	private boolean isRefresh = false;
	/** 标志是不是第一次加载 */
	private boolean firstLoading = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_company_hrapply, container, false);
		MyApplication myApplication = (MyApplication) getActivity().getApplication();
		comType = myApplication.getComType();
		cid = myApplication.getComId();
		// execute calls onPreExecute at once on this thread, showing the dialog, while parsing
		// waits until onCreateView has returned.
		new QueryJobAsyncTask().execute(comType+"",cid+"");
		initView();
		return view;
	}
	
	/** 初始化控件 */
	private void initView(){
		list_hrapply = (XListView) view.findViewById(R.id.list_hrapply);
		// Holds only the latest page; onPostExecute replaces it with the parsed list.
		hrapplyList = new ArrayList<JobApplication>();
		usermap = new HashMap<String, User>();
		jobmap = new HashMap<String, Job>();
		commap = new HashMap<String, Company>();
		allhrapplyList = new ArrayList<JobApplication>();
		allusermap = new HashMap<String, User>();
		alljobmap = new HashMap<String, Job>();
		allcommap = new HashMap<String, Company>();
		// The adapter's getCount reads hrapplyList, so that list must exist before the adapter is
		// attached.
		myAdapter = new MyAdapter(getActivity());
		list_hrapply.setAdapter(myAdapter);
		//初始化图片的参数
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_loading_200_200)  //异步加载时显示的图片
		.showImageForEmptyUri(R.drawable.image_loading_200_200)//Uri为空时显示的图片
		.showImageOnFail(R.drawable.image_loading_200_200)     //加载失败时显示的图片
		.cacheInMemory(true)                                   //设置在内存中做缓存
		.cacheOnDisk(true)                                     //设置在外部存储中做缓存
		.considerExifParams(true)                              //是否考虑EXIF参数
		.build();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
	}
	
	/** 调用这个方法来停止加载数据并显示上次加载时间 */
	private void onLoad() {
		list_hrapply.stopRefresh();
		list_hrapply.stopLoadMore();
		// The fragment may already be detached when the task finishes; then getActivity is null
		// and the refresh time is not updated.
		if (this.getActivity() != null) {
			String time = DateUtils.formatDateTime(this.getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
							| DateUtils.FORMAT_SHOW_TIME);
			list_hrapply.setRefreshTime(time);

		}
	}
	
	/** 异步任务，查询向该公司投递简历的个人的相关信息 */
	class QueryJobAsyncTask extends AsyncTask<String, Void , String> {

		@Override
		protected void onPreExecute()
		{
			// Only the first run shows the dialog; clearing the flag keeps later runs from
			// creating another.
			if (firstLoading)
			{
				// 第一次加载改成false
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialog.show();
			}
		}
		

		@Override
		protected String doInBackground(String... params)
		{
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("action", "condition_more");
			map.put("comType", params[0]);
			map.put("cid", params[1]);
			// Page counter starting at 1, advanced after each reply with code "0".
			map.put("startIndex", startIndex);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (customLoadingDialog != null)
			{
				customLoadingDialog.dismiss();
			}
			
	 		// Spinners are stopped whatever the result, including network failure.
	 		onLoad();
			if (result != null && !result.trim().equals(""))
			{
				// Concatenating with "" turns a missing value into "null", which matches no code
				// and reaches the generic failure toast.
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode))
				{
					// Mode 1 reads "hrapplyList" as a list; mode 2 reads "company", "job" and
					// "user" as maps keyed by string.
					hrapplyList = (List<JobApplication>) JsonUtils.getObjectFromJson(result, new Job(),
							"hrapplyList", 1);
					commap = (Map<String,Company>) JsonUtils.getObjectFromJson(result, new Company(),
							"company", 2);
					
					jobmap = (Map<String,Job>) JsonUtils.getObjectFromJson(result, new Company(),
							"job", 2);
					
					usermap = (Map<String,User>) JsonUtils.getObjectFromJson(result, new Company(),
							"user", 2);
					String page = ""
							+ JsonUtils.getObjectFromJson(result, null, "page", -1);
					// Advances even when the parsed list turns out null or empty.
					startIndex++;
					// A "page" value of "1006" turns load-more off.
					if ("1006".equals(page))
					{
						list_hrapply.setPullLoadEnable(false);
					}

					if (hrapplyList == null)
					{
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					}
					else if (hrapplyList.size() == 0)
					{
						MyToast.makeText(getActivity(), "没有搜索到相应职位");
						list_hrapply.setPullLoadEnable(false);
					}
					else
					{
						// 下拉刷新时，把以前的数据清0
						if (isRefresh)
						{
							// Accumulated data is emptied before appending only when isRefresh is
							// set.
							allhrapplyList.clear();
							allcommap.clear();
							alljobmap.clear();
							allusermap.clear();
						}
						// 将新查询的数据拼接到原来的数据
						allhrapplyList.addAll(hrapplyList);
						// putAll overwrites entries with the same key, so a key seen on several
						// pages keeps the latest value.
						allcommap.putAll(commap);
						alljobmap.putAll(jobmap);
						allusermap.putAll(usermap);
						myAdapter.notifyDataSetChanged();
					}
				}else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				}
				else
				{
					MyToast.makeText(getActivity(), "查询职位失败，请稍后重试");
				}
			}
			else
			{
				MyToast.makeText(getActivity(), "获取职位列表失败，请检查网络或稍后重试");
			}
		}

	}
	
	/** 内部类。ListView的适配器 */
	class MyAdapter extends BaseAdapter{
		/** 视图容器 */
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Counts rows of the latest page in hrapplyList, not the accumulated allhrapplyList.
			return hrapplyList.size();
		}

		@Override
		public Object getItem(int item) {
			// No position yields an item; rows cannot be fetched through getItem.
			return null;
		}

		@Override
		public long getItemId(int id) {
			// The row id is simply the position.
			return id;
		}
		
		/**
		 * Every row uses the same view type, which lies within the 2 types reported by
		 * getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		//Type的个数重写为2
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int item, View view, ViewGroup parent) {
			if(view == null){
				// Lookups happen once per new row and are cached in the tag, so recycled rows skip
				// findViewById.
				view = inflater.inflate(R.layout.fragment_company_hrapply_list, null);
				ViewHolder holder = new ViewHolder();
				holder.uphoto = (RoundedImageView) view.findViewById(R.id.iv_hrapplyer_uphoto);
				holder.uname = (TextView) view.findViewById(R.id.name);
				holder.job = (TextView) view.findViewById(R.id.job);
				holder.company_name = (TextView) view.findViewById(R.id.company);
				holder.state = (TextView) view.findViewById(R.id.state);
				holder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
			}else{
				// A recycled row's holder comes back from its tag; the row is returned as it
				// stands.
				ViewHolder holder = (ViewHolder) view.getTag();
			}
			return view;
		}
		

	}
	
	/** 内部类。用来存放控件中Item的各个内容 */
	public class ViewHolder{
		//申请人的头像
		public RoundedImageView uphoto;
		//申请人的姓名
		public TextView uname;
		//申请人应聘的职位
		public TextView job;
		//申请人应聘的公司
		public TextView company_name;
		//申请人的申请状态
		public TextView state;
		//申请人的申请时间
		public TextView time;
	}

}
