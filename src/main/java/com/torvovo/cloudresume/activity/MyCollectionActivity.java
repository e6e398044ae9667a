/*
 * Shows a signed-in user's saved job postings in a paged pull-to-refresh list, and lets the user
 * open or remove each one. Each page is fetched on a background task by posting the user id and
 * page number. Every JSON job becomes a fixed-order list of strings appended to allJobsList, which
 * the adapter reads by index. A long press records the row position and opens a confirmation
 * popup; confirming posts a removal, and only on success is that same position removed locally.
 * favoritesStartIndex and allJobsList are shared by the refresh, load-more and delete paths, so
 * refresh must reset both together.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.DeleteView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏 activity
 *
 */
public class MyCollectionActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Pull-to-refresh list; this activity is its listener, so onRefresh and onLoadMore arrive
	 * here.
	 */
	private XListView list_favorites;
	private FavoritesAdapter favoritesAdapter;

	/**
	 * Scratch row rebuilt for each job while parsing; once added to allJobsList it is never
	 * reused.
	 */
	private ArrayList<String> jobList;
	/**
	 * One inner list per saved job, always 14 strings in this order: jobId, category, workplace,
	 * workPay, welfare, lng, lat, releaseTime, comName, comLogo, authType, jobName, actNum,
	 * workPropertyId. A null jobId marks a job that can no longer be opened.
	 */
	private ArrayList<ArrayList<String>> allJobsList;

	private CustomLoadingDialog customLoadingDialog;
	private Intent intent;
	private TextView tv_header;
	private TextView tv_attention;

	/**
	 * Stays "0" unless the launching intent supplies an id; "0" makes onCreate close the screen.
	 */
	private String userId = "0";

	private DeleteView collectionDeleteView;
	/**
	 * Index into allJobsList saved at long-press time, read again by the confirm handler and by
	 * the delete task on success.
	 */
	private int collectionDeletePosition;

	// 图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the same placeholder drawable for loading, empty URI and failure, and caches logos in
	 * memory and on disk.
	 */
	private DisplayImageOptions options;

	/**
	 * Paged query endpoint; the body carries uid and pageNo.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/getUserCollectInfo";

	/**
	 * Endpoint that removes a saved job; the body carries uid and jobId.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/job/collectJob";

	// 收藏分页码
	private int favoritesStartIndex = 1;
	// 是否首次打开
	private boolean firstLoading = true;
	
	/**
	 * Empty means no saved location; getView then leaves the distance blank.
	 */
	private String latitude = "";
	private String longitude = "";
	
	private SharedPreferences sharedPreferences;

	/**
	 * Needs extras holding a "userId" other than "0"; with no extras or with "0" it shows the
	 * exception toast and finishes before any view is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
			if (!"0".equals(userId)) {
				initView();
			} else {
				MyToast.makeText(MyCollectionActivity.this,
						getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(MyCollectionActivity.this,
					getString(R.string.program_exception));
			finish();
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// The header, hint text and list are reused from shared layout ids, so only the text and
		// visibility change here.
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的收藏");
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_attention.setVisibility(View.VISIBLE);
		tv_attention.setText("* 长按可删除对应收藏职位");
		list_favorites = (XListView) findViewById(R.id.list_company);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		// Created before the adapter, because getCount reads its size as soon as the adapter is
		// attached.
		allJobsList = new ArrayList<ArrayList<String>>();
		favoritesAdapter = new FavoritesAdapter(MyCollectionActivity.this);
		list_favorites.setAdapter(favoritesAdapter);
		list_favorites.setXListViewListener(MyCollectionActivity.this);
		list_favorites.setPullLoadEnable(true);
		list_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position is one greater than the data index, so row 1 reads element 0.
				// A null jobId means the detail screen cannot be opened.
				if (allJobsList.get(arg2 - 1).get(0) != null) {
					intent = new Intent(MyCollectionActivity.this,
							WorkDetailNewActivity.class);
					intent.putExtra("jobid", allJobsList.get(arg2 - 1).get(0));
					startActivity(intent);
				} else {
					MyToast.makeText(MyCollectionActivity.this, "企业或职位已删除，无法查看");
				}
			}
		});
		// 长按删除收藏信息
		list_favorites.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press while the popup is open only closes it. Otherwise it records the
			// position (shifted by one as in the click handler) and shows a new popup. Returning
			// true consumes the press, so no item click fires.
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (collectionDeleteView != null
						&& collectionDeleteView.isShowing()) {
					collectionDeleteView.popupExit(MyCollectionActivity.this);
				} else {
					collectionDeletePosition = arg2 - 1;
					collectionDeleteView = new DeleteView(
							MyCollectionActivity.this, "您是否确认删除该条收藏信息，删除后将无法恢复",
							"确认", deleteCollection);
					collectionDeleteView.showAtLocation((View) findViewById(R.id.layout_attention),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});
		// 读取保存的经纬度
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
		// Location saved elsewhere under this preferences file; an empty default turns off the
		// distance calculation.
		latitude = sharedPreferences.getString("latitude", "");
		longitude = sharedPreferences.getString("longitude", "");
		// 查询收藏信息
		if (NetworkUtil.CheckNetWork(MyCollectionActivity.this)) {
			// The first page loads only when a network is found; otherwise the list stays empty
			// until a pull-to-refresh.
			new QueryCollectionAsyncTask().execute();
		} else {
			MyToast.makeText(MyCollectionActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Clears rows, resets the page counter to 1 and re-enables load-more before the fetch, so
		// the new first page is not appended to old data.
		if (NetworkUtil.CheckNetWork(MyCollectionActivity.this)) {
			allJobsList.clear();
			favoritesAdapter.notifyDataSetChanged();
			favoritesStartIndex = 1;
			list_favorites.setPullLoadEnable(true);
			new QueryCollectionAsyncTask().execute();
		} else {
			MyToast.makeText(MyCollectionActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Requests whatever page favoritesStartIndex now points to; the counter only advances
		// after a successful response.
		if (NetworkUtil.CheckNetWork(MyCollectionActivity.this)) {
			new QueryCollectionAsyncTask().execute();
		} else {
			MyToast.makeText(MyCollectionActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * 停止刷新/加载并更新刷新时间
	 */
	private void onLoadFavorites() {
		// Both indicators are stopped because one task serves both refresh and load-more and does
		// not record which started it.
		list_favorites.stopRefresh();
		list_favorites.stopLoadMore();
		// 刷新时间
		String time = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		list_favorites.setRefreshTime(time);
	}

	/**
	 * 确认删除收藏条目
	 */
	private View.OnClickListener deleteCollection = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the job id at the recorded position now, before any later change to the list.
			// The popup is closed whether or not a network was found.
			if (NetworkUtil.CheckNetWork(MyCollectionActivity.this)) {
				new DeleteCollectionAsyncTask().execute(allJobsList.get(
						collectionDeletePosition).get(0));
			} else {
				MyToast.makeText(MyCollectionActivity.this, "当前设备没有网络连接！");
			}
			collectionDeleteView.popupExit(MyCollectionActivity.this);
		}
	};

	/**
	 * 拦截“返回键”
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key released while the delete popup is showing only closes the popup and is
		// consumed (returns true). Every other key event, including the back press itself, goes to
		// the default handling.
		boolean b = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (collectionDeleteView != null && collectionDeleteView.isShowing()) {
				collectionDeleteView
				.popupExit(MyCollectionActivity.this);
			} else {
				b = super.dispatchKeyEvent(event);
			}
		} else {
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}

	// --------------------- 数据处理 --------------------//
	/**
	 * 读取字符串字段，JSON null 时返回给定默认值
	 */
	private String jsonString(JSONObject o, String key, String fallback) throws JSONException {
		// get throws JSONException when the key is absent, and the cast throws ClassCastException
		// when the value is not a string. Only an explicit JSON null returns the fallback.
		Object value = o.get(key);
		return value == JSONObject.NULL ? fallback : (String) value;
	}

	/**
	 * 查询收藏
	 *
	 */
	class QueryCollectionAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The loading dialog appears only for the very first query; later refreshes and page
			// loads rely on the list's own indicators.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(MyCollectionActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// pageNo is sent as text, e.g. "2" after one successful page.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				jObj.put("pageNo", favoritesStartIndex + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// After the first query the field still holds the dialog shown earlier (or one from a
			// delete), so dismiss is called on that dialog again.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			// 刷新时间
			onLoadFavorites();

			// A null or blank body is treated as a network failure; the page counter does not
			// advance, so a retry asks for the same page.
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(MyCollectionActivity.this,
						"查询失败，请检查网络或稍后重试");
				return;
			}
			// Concatenating with "" turns the parsed value into text, so it can be compared with
			// the string codes below.
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(result, null, "resultCode",
							-1);
			if ("0".equals(resultCode)) {
				JSONObject jObj;
				try {
					jObj = new JSONObject(result);
					JSONArray jArray = jObj.getJSONArray("jobList");
					// Each job is appended, never merged, so loading the same page twice would
					// show duplicate rows.
					for (int i = 0; i < jArray.length(); i++) {
						jobList = new ArrayList<>();
						JSONObject arr = jArray.getJSONObject(i);
						// A null fallback here, unlike the empty string used elsewhere, is what
						// marks the row as unopenable in the click handler and getView.
						String jobId = jsonString(arr, "jobId", null);
						jobList.add(jobId);
						String category = jsonString(arr, "category", "");
						jobList.add(category);
						String workplace = jsonString(arr, "workplace", "");
						jobList.add(workplace);
						String workPay = jsonString(arr, "workPay", "");
						jobList.add(workPay);
						String welfare = jsonString(arr, "welfare", "");
						jobList.add(welfare);
						// lng, lat, authType and actNum use toString instead of jsonString, so a
						// JSON null becomes the text "null" instead of a fallback.
						String lng = arr.get("lng").toString();
						jobList.add(lng);
						String lat = arr.get("lat").toString();
						jobList.add(lat);
						String releaseTime = jsonString(arr, "releaseTime", "");
						jobList.add(releaseTime);
						String comName = jsonString(arr, "comName", "");
						jobList.add(comName);
						String comLogo = jsonString(arr, "comLogo", "");
						jobList.add(comLogo);
						String authType = arr.get("authType").toString();
						jobList.add(authType);
						String jobName = jsonString(arr, "jobName", "");
						jobList.add(jobName);
						String actNum = arr.get("actNum").toString();
						jobList.add(actNum);
						String workProperty = jsonString(arr, "workPropertyId", "");
						jobList.add(workProperty);
						allJobsList.add(jobList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Advances even when parsing stopped partway through the array, so the next
				// load-more asks for the following page.
				favoritesStartIndex++;
				// 判断是否能继续加载
				String lastPage = "" + JsonUtils.getObjectFromJson(result, null, "lastPage", -1);
				// Only the exact text "Y" turns off load-more; any other value leaves it enabled.
				if ("Y".equals(lastPage)) {
					list_favorites.setPullLoadEnable(false);
				}
				if (allJobsList == null) {
					MyToast.makeText(MyCollectionActivity.this, "解析数据时发生错误");
				} else {
					// Counts all loaded rows, not just this page, so the empty notice appears only
					// when nothing at all has been loaded.
					if (allJobsList.size() == 0) {
						MyToast.makeText(MyCollectionActivity.this, "您还没有收藏过职位");
						list_favorites.setPullLoadEnable(false);
					} else {
						favoritesAdapter.notifyDataSetChanged();
					}
				}
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this, "查询失败，请稍后重试");
			} else if ("1005".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this, "查询失败，缺少参数");
			} else if ("1008".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this, "亲，无相关记录，请持续关注");
			} else if ("1009".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this,
						getString(R.string.repair_time));
			} else {
				MyToast.makeText(MyCollectionActivity.this, "查询失败，未知错误");
			}

		}
	}

	/**
	 * 删除收藏
	 *
	 */
	class DeleteCollectionAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Every delete shows a new dialog and stores it in the shared field, replacing
			// whatever the query task had left there.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(MyCollectionActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				// params[0] is the job id the confirm handler read at the recorded position.
				jObj.put("jobId", params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url1, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(MyCollectionActivity.this,
						"删除失败，请检查网络或稍后重试");
				return;
			}
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(result, null, "resultCode",
							-1);
			if ("0".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this, "删除收藏成功");
				// The position is the one recorded at long-press time. The row is removed only
				// after the server reports code "0", so a failed removal leaves the list as it
				// was.
				allJobsList.remove(collectionDeletePosition);
				favoritesAdapter.notifyDataSetChanged();
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this, "删除失败，请稍后重试");
			} else if ("1005".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this, "删除失败，缺少参数");
			} else if ("1009".equals(resultCode)) {
				MyToast.makeText(MyCollectionActivity.this,
						getString(R.string.repair_time));
			} else {
				MyToast.makeText(MyCollectionActivity.this, "删除失败，未知错误");
			}
		}
	}

	// --------------------- 列表适配器 --------------------//
	public class FavoritesViewHolder {

		// 企业logo
		public RoundedImageView job_logo;
		// 企业名称
		public TextView company_name;
		// 职位名称
		public TextView job_name;
		// 工作性质
		public ImageView property;
		// 职位薪资
		public TextView job_salary;
		// 所在地区
		public TextView address;
		// 发布时间
		public TextView time;
		// 认证标识
		public TextView authenticate;
		// 福利
		public TextView welfare1;
		public TextView welfare2;
		public TextView welfare3;
		public TextView welfare4;
		// 距离
		public TextView distance;

	}

	/**
	 * Reads allJobsList directly instead of keeping a copy, so every change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	class FavoritesAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private FavoritesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			// Ids are just positions, so they change when a row above is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FavoritesViewHolder favoritesViewHolder;
			// New rows are inflated once and their child views cached in a holder tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_work_list_item, null);
				favoritesViewHolder = new FavoritesViewHolder();

				favoritesViewHolder.job_logo = (RoundedImageView) convertView
						.findViewById(R.id.job_logo);
				favoritesViewHolder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				favoritesViewHolder.property = (ImageView) convertView
						.findViewById(R.id.iv_job_property);
				favoritesViewHolder.job_name = (TextView) convertView
						.findViewById(R.id.job_name);
				favoritesViewHolder.job_salary = (TextView) convertView
						.findViewById(R.id.job_salary);
				favoritesViewHolder.address = (TextView) convertView
						.findViewById(R.id.address);
				favoritesViewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				favoritesViewHolder.authenticate = (TextView) convertView.findViewById(R.id.authenticate);
				favoritesViewHolder.welfare1 = (TextView) convertView
						.findViewById(R.id.welfare1);
				favoritesViewHolder.welfare2 = (TextView) convertView
						.findViewById(R.id.welfare2);
				favoritesViewHolder.welfare3 = (TextView) convertView
						.findViewById(R.id.welfare3);
				favoritesViewHolder.welfare4 = (TextView) convertView
						.findViewById(R.id.welfare4);
				favoritesViewHolder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				convertView.setTag(favoritesViewHolder);
			} else {
				favoritesViewHolder = (FavoritesViewHolder) convertView
						.getTag();
			}
			// Recycled views keep the previous row's state, so optional views are hidden first and
			// shown again only when this row has data for them.
			favoritesViewHolder.authenticate.setVisibility(View.GONE);
			favoritesViewHolder.welfare1.setVisibility(View.GONE);
			favoritesViewHolder.welfare2.setVisibility(View.GONE);
			favoritesViewHolder.welfare3.setVisibility(View.GONE);
			favoritesViewHolder.welfare4.setVisibility(View.GONE);
			if (allJobsList.get(position).get(0) != null) {
				// 计算距离
				if (!"".equals(latitude) && !"".equals(longitude) && !"".equals(allJobsList.get(position).get(6)) && !"".equals(allJobsList.get(position).get(5))) {
					DecimalFormat df = new DecimalFormat("0.00");
					favoritesViewHolder.distance.setText(df.format(StringUtil.Distance(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(allJobsList.get(position).get(6)), Double.parseDouble(allJobsList.get(position).get(5)))) + "km");
				} else {
					favoritesViewHolder.distance.setText("");
				}
				String time = allJobsList.get(position).get(7);
				if (time == null || "".equals(time)) {
					favoritesViewHolder.time.setText("");
				} else {
					// Drops everything up to and including the first dash and the last three
					// characters, so "YYYY-MM-DD hh:mm:ss" shows as "MM-DD hh:mm".
					time = time.substring(time.indexOf("-") + 1, time.length() - 3);
					favoritesViewHolder.time.setText(time);
				}
				// With no jobName, the last dash-separated part of category is used, e.g. "A-B-C"
				// shows "C"; a category without a dash is shown whole.
				if (!"".equals(allJobsList.get(position).get(11))) {
					favoritesViewHolder.job_name.setText(allJobsList.get(position).get(11));
				} else {
					if (allJobsList.get(position).get(1).indexOf("-") != -1) {
						String[] str = allJobsList.get(position).get(1).split("-");
						favoritesViewHolder.job_name.setText(str[str.length - 1]);
					} else {
						favoritesViewHolder.job_name.setText(allJobsList.get(position).get(1));
					}
				}
				// 设置工作性质
				if (!"".equals(allJobsList.get(position).get(13)) && !"0".equals(allJobsList.get(position).get(13))) {
					favoritesViewHolder.property.setVisibility(View.VISIBLE);
					if ("2".equals(allJobsList
							.get(position).get(13))) {
						favoritesViewHolder.property.setImageResource(R.drawable.icon_job_parttime);
					} else if ("1".equals(allJobsList.get(position).get(13))) {
						favoritesViewHolder.property.setImageResource(R.drawable.icon_job_fulltime);
					} else if ("3".equals(allJobsList.get(position).get(13))) {
						favoritesViewHolder.property.setImageResource(R.drawable.icon_job_internship);
					}
				}
				favoritesViewHolder.job_salary.setText(allJobsList.get(position).get(3));
				// Commas become slashes, so either character separates items. Up to four tags are
				// shown; beyond four, the fourth gets an ellipsis, e.g. "a,b/c,d,e" shows a, b, c
				// and "d…". Empty text or the literal 无 shows none.
				String fuli = allJobsList.get(position).get(4).replace(",", "/");
				if (!"".equals(fuli) && !"无".equals(fuli)) {
					String[] s = fuli.split("/");
					if (s.length == 1) {
						favoritesViewHolder.welfare1.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare1.setText(s[0]);
					} else if (s.length == 2) {
						favoritesViewHolder.welfare1.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare1.setText(s[0]);
						favoritesViewHolder.welfare2.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare2.setText(s[1]);
					} else if (s.length == 3) {
						favoritesViewHolder.welfare1.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare1.setText(s[0]);
						favoritesViewHolder.welfare2.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare2.setText(s[1]);
						favoritesViewHolder.welfare3.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare3.setText(s[2]);
					} else if (s.length == 4) {
						favoritesViewHolder.welfare1.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare1.setText(s[0]);
						favoritesViewHolder.welfare2.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare2.setText(s[1]);
						favoritesViewHolder.welfare3.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare3.setText(s[2]);
						favoritesViewHolder.welfare4.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare4.setText(s[3]);
					} else if (s.length > 4) {
						favoritesViewHolder.welfare1.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare1.setText(s[0]);
						favoritesViewHolder.welfare2.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare2.setText(s[1]);
						favoritesViewHolder.welfare3.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare3.setText(s[2]);
						favoritesViewHolder.welfare4.setVisibility(View.VISIBLE);
						favoritesViewHolder.welfare4.setText(s[3] + "…");
					}
				}
				favoritesViewHolder.address.setText(allJobsList.get(position).get(2));
			} else {
				// Rows for a job that can no longer be opened clear their job fields and show a
				// fixed label; the welfare tags are already hidden above.
				favoritesViewHolder.time.setText("");
				favoritesViewHolder.job_name.setText("该职位已删除");
				favoritesViewHolder.job_salary.setText("");
				favoritesViewHolder.address.setText("");
				favoritesViewHolder.distance.setText("");
			}

			// Company name, logo and the verified badge are set for every row, including ones
			// whose job can no longer be opened.
			favoritesViewHolder.company_name.setText(allJobsList.get(position).get(8));
			imageLoader.displayImage(allJobsList.get(position).get(9),
					favoritesViewHolder.job_logo, options);
			// Only the exact text "1" in authType shows the badge; the reset above hides it for
			// all other values.
			if ("1".equals(allJobsList.get(position).get(10))) {
				favoritesViewHolder.authenticate.setVisibility(View.VISIBLE);
				favoritesViewHolder.authenticate.setText(getString(R.string.authenticate));
			}
			return convertView;
		}
	}
}
