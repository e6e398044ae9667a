/*
 * Shows one company's activities as a paged list that supports pull-to-refresh and
 * pull-to-load-more. The company and user ids come from the fragment arguments. Each load runs
 * QueryEventsAsyncTask, which posts those ids with the current page number, converts the returned
 * activities with Gson and appends them to allActivityList, the list the adapter reads. startIndex
 * is the shared paging state: a refresh clears the list and resets it to 1, and each response with
 * result code 0 advances it. Tapping a row opens EventDetailActivity with that activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.entity.ActivitiesTemp;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class WorkActivityFragment extends Fragment implements XListView.IXListViewListener {

	private XListView list_events;
	/**
	 * Backing data for MyAdapter. It is cleared on refresh and appended to by the task, so each
	 * change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<ActivitiesTemp> allActivityList;
	private MyAdapter myAdapter;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Intent intent;
	private View view;
	private String companyId;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/acti/getComIdActivity";
	/**
	 * Sent as pageNo. It is incremented after every page with result code 0, so it always names
	 * the next page to request.
	 */
	private int startIndex = 1;
	/**
	 * Overwritten from the fragment arguments in onCreateView.
	 */
	private String userId = "0";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work_activity, container,false);
		// The caller must set arguments holding companyId and userId. Without them getArguments()
		// returns null and the next line throws.
		Bundle bundle=getArguments();
		companyId=bundle.getString("companyId");
		userId=bundle.getString("userId");
		initView();
		return view;
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		list_events = (XListView) view.findViewById(R.id.list_events);
		allActivityList = new ArrayList<ActivitiesTemp>();
		// Images are cached on disk only, and the same placeholder shows while loading, for an
		// empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();

		myAdapter = new MyAdapter(getActivity());
		list_events.setAdapter(myAdapter);
		list_events.setXListViewListener(this);
		// Load-more starts enabled. It is turned off once the server reports the last page or no
		// activities were found.
		list_events.setPullLoadEnable(true);
		list_events.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent = new Intent(getActivity(),
						EventDetailActivity.class);
				// the list header occupies position 0
				intent.putExtra("act",
						(Serializable) allActivityList.get(arg2 - 1));
				startActivity(intent);
			}
		});

		// The first page is requested at once. Without a network only a toast is shown.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			new QueryEventsAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// The old rows are cleared before the request so stale data is not shown while
			// waiting. startIndex is reset to 1 to request page 1 again, and load-more is
			// re-enabled because an earlier last page may have disabled it.
			allActivityList.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_events.setPullLoadEnable(true);
			new QueryEventsAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// No reset here, so this requests the page held in startIndex, which is the one after
			// the last page loaded.
			new QueryEventsAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever is running. The time stamp is set
	 * only while attached, because formatting needs a context.
	 */
	private void onLoad() {
		list_events.stopRefresh();
		list_events.stopLoadMore();
		if(getActivity()!=null)
		{
			String time = DateUtils.formatDateTime(getActivity()
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			list_events.setRefreshTime(time);
		}
		
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allActivityList.size();
		}

		@Override
		public Object getItem(int position) {
			return allActivityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in the tag for recycled
			// rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_find_item,
						null);
				holder = new ViewHolder();
				holder.comLogo = (ImageView) convertView
						.findViewById(R.id.iv_com_logo);
				holder.comName = (TextView) convertView
						.findViewById(R.id.tv_com_name);
				holder.actName = (TextView) convertView
						.findViewById(R.id.tv_activity_name);
				holder.actImg = (ImageView) convertView
						.findViewById(R.id.iv_activity_img);
				holder.actTime = (TextView) convertView
						.findViewById(R.id.tv_activity_time);
				holder.actLike = (Button) convertView
						.findViewById(R.id.btn_like);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(allActivityList.get(position).getComLogo(),
					holder.comLogo, options);
			// Visibility is set in both branches because recycled rows keep their earlier state.
			// An activity whose image1 is the empty string hides the image view.
			if(!"".equals(allActivityList.get(position).getImage1()))
			{
				holder.actImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(allActivityList.get(position)
						.getImage1(), holder.actImg, options);
			}
			else
			{
				holder.actImg.setVisibility(View.GONE);
			}
			holder.comName.setText(allActivityList.get(position)
					.getOrganizers());
			holder.actName.setText(allActivityList.get(position).getTitle());
			// substring(5) drops the first five characters of each time string, so both times must
			// be at least five characters long.
			holder.actTime.setText("活动时间："
					+ allActivityList.get(position).getHoldTime()
							.substring(5)
					+ " 至 "
					+ allActivityList.get(position).getEndTime()
							.substring(5));
			holder.actLike.setText(allActivityList.get(position).getPraise());
			return convertView;
		}
	}

	class QueryEventsAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The request body carries comId, userId and pageNo, with the page number sent as a
			// string.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("comId", companyId);
				jObj.put("userId", userId);
				jObj.put("pageNo", startIndex + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// onLoad runs first so the indicators stop whatever the outcome. Returning when
			// detached avoids toasts and getString without an activity.
			onLoad();
			if (null == getActivity()) {
				return;
			}
			if (result != null && !result.trim().equals("")) {
				// Turned into a string with + "" so it can be matched against the codes below.
				String resultCode = JsonUtils.getObjectFromJson(result,
						null, "resultCode", -1)
						+ "";
				if ("0".equals(resultCode)) {

				    JSONArray jArray;
					try {
						jArray = new JSONObject(result).getJSONArray("actList");
					
				    for (int i = 0; i < jArray.length(); i++) {
				        // Each array element wraps its fields under "activity", and Gson converts
				        // that object through its JSON text.
				        JSONObject objtemp = (JSONObject) jArray.getJSONObject(i).get("activity");
				        Gson gson =new Gson();
				        ActivitiesTemp activity = gson.fromJson(objtemp.toString(), ActivitiesTemp.class);
				        allActivityList.add(activity);
				    }
				    } catch (JSONException e) {
						e.printStackTrace();
					}
					// The page advances even when parsing stopped partway.
					startIndex++;

					String lastPage = JsonUtils.getObjectFromJson(result, null,
							"lastPage", -1)
							+ "";
					// "Y" marks the final page, after which pull-to-load is turned off.
					if ("Y".equals(lastPage)) {
						list_events.setPullLoadEnable(false);
					}
					
					if (allActivityList == null) {
						MyToast.makeText(getActivity(), "解析数据时发生错误");

					} else if (allActivityList.size() == 0) {
						MyToast.makeText(getActivity(), "没有搜索到相应活动");
						list_events.setPullLoadEnable(false);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(getActivity(), "获取活动信息失败，请稍后尝试");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(getActivity(), "获取活动信息失败，缺少参数");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(getActivity(), "亲，无相关记录，请持续关注");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(getActivity(),
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(), "获取活动信息失败，未知错误");
				}
			} else {
				// A null or blank response is reported as a network failure.
				MyToast.makeText(getActivity(), "获取活动信息失败，请检查网络或稍后重试");
			}
		}

	}

	/**
	 * Holds one row's child views so getView can reuse them without repeated lookups.
	 */
	public class ViewHolder {
		public ImageView comLogo;
		public TextView comName;
		public TextView actName;
		public ImageView actImg;
		public TextView actTime;
		public Button actLike;
	}
	
	
}
