/*
 * Shows a paged list of activities fetched from a server, with pull-to-refresh, pull-to-load-more,
 * a label search popup and a like button on each row. Each load runs QueryDengNiLaiAsyncTask. It
 * posts the user id, region fields, page number and search label, then appends the returned
 * activities to allActivities and advances the page counter. DengNiLaiAdapter renders that same
 * list. Refresh and search first clear the list and reset the page to 1, while load more keeps
 * both so the next page is appended. The like button runs PraiseDengNiLaiAsyncTask, which posts
 * the toggle and writes the returned count back into the row at the clicked position.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.FindSearchView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on the search icon and the XListView callbacks for refresh and load more.
 */
public class FindFragment extends Fragment implements OnClickListener, XListView.IXListViewListener{

	private View dengnilaiView;	
	private XListView list_dengnilai;
	private ImageView iv_dengnilai_search;
	/**
	 * Static, so one popup reference is shared across instances of this fragment; onClick checks
	 * it to either close the open popup or create a new one.
	 */
	public static FindSearchView dengnilaiSearchView;		// 我要等你来搜索布局
	private DengNiLaiAdapter dengnilaiAdapter;
	private CustomLoadingDialog customLoadingDialog, customLoadingDialogDengnilai;
	private Intent intent;
	/**
	 * The one backing list for the adapter, item clicks and like updates; rows are appended page
	 * by page and cleared only by refresh or search.
	 */
	private ArrayList<ActivitiesTemp> allActivities;
	private MyApplication myApplication;
	private String newProId,newCityId,newAreaId;

	private TextView tv_header;
	// 加载图片工具类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	// 请求URL
	private String urlDengnilai = "http://203.0.113.10:8280/cloudresume_db/restful/acti/getActiInfo";
	private String urlPraise = "http://203.0.113.10:8280/cloudresume_db/restful/acti/userPraisAct";
	
	// 是否是第一次打开“我要等你来”页面
	private boolean firstLoadingDengnilai = true;
	// “我要等你来”从第几页开始
	private int DengNiLaiStartIndex = 1;
	
	// “我要等你来”页面，“搜索”结果标识
	private String dengnilaiStatus = "";
	// 存储当前用户（"0"：游客；非0：登录用户）
	private String userId = "0";

	private String city = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		dengnilaiView = inflater.inflate(R.layout.fragment_find, container,
				false);
		
		initView();
		
		return dengnilaiView;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		
		// "我要等你来" 页面信息
		tv_header = (TextView) dengnilaiView.findViewById(R.id.tv_header);
		tv_header.setText(R.string.company_activity);
		
		iv_dengnilai_search = (ImageView) dengnilaiView.findViewById(R.id.iv_dengnilai_search);
		iv_dengnilai_search.setOnClickListener(this);
		
		// Uses the same placeholder while loading, for an empty URI and on failure, and caches
		// images on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		allActivities = new ArrayList<ActivitiesTemp>();
		dengnilaiAdapter = new DengNiLaiAdapter(getActivity());
		list_dengnilai = (XListView) dengnilaiView.findViewById(R.id.list_dengnilai);
		list_dengnilai.setAdapter(dengnilaiAdapter);
		list_dengnilai.setXListViewListener(this);
		list_dengnilai.setPullLoadEnable(true);
		// Pauses image loading while the list is scrolled or flung, and resumes it when scrolling
		// stops.
		list_dengnilai.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		list_dengnilai.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				intent = new Intent(getActivity(), EventDetailActivity.class);
				// Subtracts one from the clicked position to index allActivities, so list position
				// 1 opens the first activity, which is passed to EventDetailActivity as a
				// Serializable extra.
				intent.putExtra("act",(Serializable) allActivities.get(arg2-1));
				startActivity(intent);
			}
		});

		if(NetworkUtil.CheckNetWork(getActivity())){
			// 查询 “我要等你来” 信息
			new QueryDengNiLaiAsyncTask().execute();
		}
		else{
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * 停止刷新，加载，并且更新最后一次刷新时间
	 */
	private void DengNiLaiOnLoad() {
		// Called after every response, success or failure, so the pull indicators never keep
		// spinning; it also stamps the list with the current date and time.
		list_dengnilai.stopRefresh();
		list_dengnilai.stopLoadMore();
		String time = DateUtils.formatDateTime(getActivity().getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_dengnilai.setRefreshTime(time);
	}

	/**
	 * 键盘的确定按钮响应方法
	 */
	private OnClickListener sureListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Takes the label entered in the popup, then resets the list, page and first-load flag
			// so the search starts from page 1 with the dialog shown.
			dengnilaiStatus = FindSearchView.result;
			if (NetworkUtil.CheckNetWork(getActivity())) {
				allActivities.clear();
				dengnilaiAdapter.notifyDataSetChanged();
				DengNiLaiStartIndex = 1;
				list_dengnilai.setPullLoadEnable(true);
				firstLoadingDengnilai = true;
				new QueryDengNiLaiAsyncTask().execute();
			}
			else {
				MyToast.makeText(getActivity(), "当前设备没有网络连接！");
			}
			// Closes the popup whether or not the query was started.
			dengnilaiSearchView.SearchViewExit(getActivity());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dengnilai_search:		// “我要等你来” 页面的查询
			// Works as a toggle: tapping the icon while the popup is open closes it instead of
			// stacking another one.
			if(null != dengnilaiSearchView && dengnilaiSearchView.isShowing()){
				dengnilaiSearchView.SearchViewExit(getActivity());
			} else {
				dengnilaiSearchView = new FindSearchView(getActivity(), sureListener);
				dengnilaiSearchView.showAtLocation((View) dengnilaiView.findViewById(R.id.layout_dengnilai), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;


		default:
			break;
		}
	}

	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// Clears the list before querying so the fresh page 1 replaces the rows instead of
			// being appended after them.
			allActivities.clear();
			dengnilaiAdapter.notifyDataSetChanged();
			// 设置索引从1开始
			DengNiLaiStartIndex = 1;
			list_dengnilai.setPullLoadEnable(true);
			// 查询 “我要等你来” 信息
			new QueryDengNiLaiAsyncTask().execute();
		}
		else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	public void onLoadMore() {
		// Neither clears the list nor resets the page, so the response is appended as the next
		// page.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// 查询 “我要等你来” 信息
			new QueryDengNiLaiAsyncTask().execute();
		}
		else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}
	
	/**
	 * 查询 “我要等你来” 信息
	 */
	class QueryDengNiLaiAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// The flag is cleared at once so later loads do not open another dialog.
			if (firstLoadingDengnilai){
				firstLoadingDengnilai = false;
				customLoadingDialogDengnilai = CustomLoadingDialog.createDialog(getActivity());
				customLoadingDialogDengnilai.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			myApplication = (MyApplication)getActivity().getApplication();
			
			// The id becomes a string; "0" marks a guest and is sent as an empty uid.
			userId = myApplication.getUserId() + "";
			if ("0".equals(userId)) {
				userId = "";
			}
			
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				jObj.put("province", newProId);
				jObj.put("city", newCityId);
				jObj.put("district", newAreaId);
				// All values are sent as strings; page 2, for example, is sent as "2".
				jObj.put("pageNo", DengNiLaiStartIndex + "");
				jObj.put("label", dengnilaiStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String result = HttpUtils_2.requestByPost(urlDengnilai, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the activity check so it does not stay open when the
			// fragment has been detached.
			if (null != customLoadingDialogDengnilai) {
				customLoadingDialogDengnilai.dismiss();
			}
			if (null == getActivity()) {
				return;
			}
			DengNiLaiOnLoad();
			if (null != result && !result.trim().equals("")) {
				// Turned into a string so it can be compared with codes such as "0" or "1002".
				String resultCode = JsonUtils.getObjectFromJson(result, null,"resultCode", -1)+"";
				if("0".equals(resultCode)){
					try {
						// Each element holds its data under an "activity" key, and that object is
						// mapped onto ActivitiesTemp with Gson and appended. A JSONException stops
						// parsing at that element, but rows already added stay in the list.
						JSONArray jArray = new JSONObject(result).getJSONArray("actList");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							JSONObject objtemp = (JSONObject) obj.get("activity");
							Gson gson = new Gson();
							ActivitiesTemp activity = gson.<ActivitiesTemp>fromJson(objtemp.toString(),ActivitiesTemp.class);
							allActivities.add(activity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Advances even if parsing failed partway, so the next load asks for the
					// following page.
					DengNiLaiStartIndex++;
					// 获取最后一页信息
					String lastPage = JsonUtils.getObjectFromJson(result, null,"lastPage", -1)+"";
					// A lastPage value of "Y" disables pull-to-load so no request is made past the
					// final page.
					if ("Y".equals(lastPage)) {
						list_dengnilai.setPullLoadEnable(false);
					}
					if (null == allActivities) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");
					}
					else if (allActivities.size() == 0) {
						// Because rows accumulate, the list is empty here only when the first page
						// returns no rows; load more is then disabled as well.
						MyToast.makeText(getActivity(), "没有查询到活动");
						list_dengnilai.setPullLoadEnable(false);
					}
					else {
						// 更新信息
						dengnilaiAdapter.notifyDataSetChanged();
					}
				}
				else if("1002".equals(resultCode)){
					MyToast.makeText(getActivity(), "获取活动信息失败，请稍后尝试");
				}
				else if("1005".equals(resultCode)){
					MyToast.makeText(getActivity(), "查询失败，缺少参数");
				}
				else if("1008".equals(resultCode)){
					MyToast.makeText(getActivity(), "亲，无相关记录，请持续关注");
				}
				else if("1009".equals(resultCode)){
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				}
				else{
					MyToast.makeText(getActivity(), "获取活动信息失败，未知错误");
				}
			} else {
				MyToast.makeText(getActivity(), "获取等你来信息失败，请检查网络或稍后重试");
			}
		}

	}
	
	/**
	 * “我要等你来”点赞
	 */
	class PraiseDengNiLaiAsyncTask extends AsyncTask<String, Void, String>{
		/**
		 * Row index of the liked item, parsed from the second parameter and used in onPostExecute
		 * to update that row.
		 */
		int pos = 0;
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Parameters come in the order actId, position, uid; execute("15", "3", "7") posts a
			// like by user 7 for activity 15 and later updates row 3.
			pos = Integer.parseInt(params[1]);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("actId", params[0]);
				jObj.put("uid", params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(urlPraise, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (null != result && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,"resultCode", -1) + "";
				if("0".equals(resultCode)){
					// The returned count replaces the row's praise text; a praisFlag of "Y" means
					// the like was added, and any other value means it was removed.
					String prais = JsonUtils.getObjectFromJson(result, null, "prais", -1) + "";
					String praisFlag = JsonUtils.getObjectFromJson(result, null, "praisFlag", -1) + "";
					if ("Y".equals(praisFlag)) {
						MyToast.makeText(getActivity(), "点赞成功");
					}
					else {
						MyToast.makeText(getActivity(), "取消点赞");
					}
					allActivities.get(pos).setPraise(prais);
					dengnilaiAdapter.notifyDataSetChanged();
				}
				else if("1020".equals(resultCode)){
					MyToast.makeText(getActivity(), "操作失败，个人简历不完善");
				}
				else if("1005".equals(resultCode)){
					MyToast.makeText(getActivity(), "操作失败，缺少参数");
				}
				else if("1009".equals(resultCode)){
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				}
				else{
					MyToast.makeText(getActivity(), "操作失败，请稍后重试");
				}
			} else {
				MyToast.makeText(getActivity(), "操作失败，请检查网络或稍后重试");
			}
		}
		
	}

	/**
	 * "我要等你来"信息适配器
	 */
	class DengNiLaiAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private DengNiLaiAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return allActivities.size();
		}

		public Object getItem(int position) {
			return allActivities.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the view-holder pattern: a row is inflated only when no recycled view is passed in,
		 * and the holder stored as its tag saves later view lookups.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DengNiLaiViewHolder dengnilaiViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_find_item, null);
				dengnilaiViewHolder = new DengNiLaiViewHolder();
				
				dengnilaiViewHolder.comLogo = (ImageView) convertView.findViewById(R.id.iv_com_logo);
				dengnilaiViewHolder.comName = (TextView) convertView.findViewById(R.id.tv_com_name);
				
				dengnilaiViewHolder.actName = (TextView) convertView.findViewById(R.id.tv_activity_name);
				dengnilaiViewHolder.actImg = (ImageView) convertView.findViewById(R.id.iv_activity_img);
				dengnilaiViewHolder.actTime = (TextView) convertView.findViewById(R.id.tv_activity_time);
				dengnilaiViewHolder.actLike = (Button) convertView.findViewById(R.id.btn_like);
				
				convertView.setTag(dengnilaiViewHolder);
			} else {
				dengnilaiViewHolder = (DengNiLaiViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(allActivities.get(position).getComLogo(),
					dengnilaiViewHolder.comLogo, options);
			
			// Visibility is set in both branches because a recycled row may still carry the other
			// state from a previous item.
			if (!"".equals(allActivities.get(position).getImage1())) {
				// 复用的条目可能之前被隐藏
				dengnilaiViewHolder.actImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(allActivities.get(position).getImage1(),
						dengnilaiViewHolder.actImg, options);
			}
			else {
				dengnilaiViewHolder.actImg.setVisibility(View.GONE);;
			}
			dengnilaiViewHolder.comName.setText(allActivities.get(position).getOrganizers());
			dengnilaiViewHolder.actName.setText(allActivities.get(position).getTitle());
			// Drops the first five characters of the start and end time strings before showing
			// them as a range.
			dengnilaiViewHolder.actTime.setText("活动时间：" +
					allActivities.get(position).getHoldTime().substring(5) + " 至 " +
					allActivities.get(position).getEndTime().substring(5));
			dengnilaiViewHolder.actLike.setText(allActivities.get(position).getPraise());
			// A new listener is set on each bind so it captures this row's position, not the
			// position the view was first created for.
			dengnilaiViewHolder.actLike.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					myApplication = (MyApplication)getActivity().getApplication();
					userId = myApplication.getUserId() + "";
					if(NetworkUtil.CheckNetWork(getActivity())){
						// Guests, whose user id is "0", are sent to LoginActivity instead of
						// posting a like.
						if (!"0".equals(userId)) {
							new PraiseDengNiLaiAsyncTask().execute(allActivities.get(position).getId(),
									position + "", userId);
						}
						else {
							MyToast.makeText(getActivity(), getString(R.string.please_login));
							intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						}
					}
					else{
						MyToast.makeText(getActivity(), "当前设备没有网络连接！");
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the views of one row so getView can fill a recycled row without searching its layout
	 * again.
	 */
	public class DengNiLaiViewHolder {
		public ImageView comLogo;
		public TextView comName;
		public TextView actName;
		public ImageView actImg;
		public TextView actTime;
		public Button actLike;
	}

}
