/*
 * Shows a paged list of company activities from a server, with pull-to-refresh, load-more, a label
 * filter popup and a like button on each row. QueryMomentAsyncTask posts the user id, region ids,
 * page number and label, appends the parsed entries to allActivities, and advances StartIndex.
 * MomentAdapter draws rows straight from allActivities. Refresh and the filter's confirm button
 * clear the list and reset the page to 1 before querying again. PraiseMomentAsyncTask posts a like
 * toggle for one row and writes the returned count back into that row.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
 * Serves as the click listener for the search icon and as the XListView's refresh and load-more
 * listener.
 */
public class CompanyMomentActivity extends BaseActivity implements
		OnClickListener, XListView.IXListViewListener {
	private TextView tv_header;
	private ImageView iv_moment_search;
	private FindSearchView searchView;

	private XListView list_moment;
	/**
	 * Backing list for MomentAdapter; each successful query appends one page, and refresh or a new
	 * filter clears it.
	 */
	private ArrayList<ActivitiesTemp> allActivities;
	private MomentAdapter momentAdapter;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Intent intent;
	private MyApplication myApplication;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Created only when firstLoadingMoment is set, so later page loads run without a blocking
	 * dialog.
	 */
	private CustomLoadingDialog customLoadingDialogMoment;
	private String newProId;
	private String newCityId;
	/**
	 * Label filter sent with every query; empty until the filter popup's confirm button copies
	 * FindSearchView.result into it.
	 */
	private String momentStatus = "";
	private String newAreaId;

	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/acti/getActiInfo";
	private String urlPraise = "http://203.0.113.10:8280/cloudresume_db/restful/acti/userPraisAct";

	private boolean firstLoadingMoment = true;

	/**
	 * Next page number to request, starting at 1; after two successful loads it holds 3, and
	 * refresh or a new filter resets it to 1.
	 */
	private int StartIndex = 1;
	/**
	 * The code treats "0" as no logged-in user.
	 */
	private String userId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_moment);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(R.string.company_activity);

		iv_moment_search = (ImageView) findViewById(R.id.iv_moment_search);
		iv_moment_search.setOnClickListener(this);

		// Images are cached on disk but not in memory, and the same placeholder is used while
		// loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();

		allActivities = new ArrayList<ActivitiesTemp>();
		momentAdapter = new MomentAdapter(this);
		list_moment = (XListView) findViewById(R.id.list_moment);
		list_moment.setAdapter(momentAdapter);
		list_moment.setXListViewListener(this);
		list_moment.setPullLoadEnable(true);
		// Pauses image loading while the list scrolls and while it flings.
		list_moment.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		list_moment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(CompanyMomentActivity.this,
						EventDetailActivity.class);
				// The clicked list position is shifted down by one before indexing, so list
				// position 1 opens allActivities entry 0.
				intent.putExtra("act",
						(Serializable) allActivities.get(position - 1));
				startActivity(intent);
			}
		});

		// Without a network the list stays empty until the user pulls to refresh.
		if (NetworkUtil.CheckNetWork(this)) {
			new QueryMomentAsyncTask().execute();
		} else {
			MyToast.makeText(this, "\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff01");
		}
	}

	public class MomentViewHolder {
		public ImageView comLogo;
		public TextView comName;
		public TextView actName;
		public ImageView actImg;
		public TextView actTime;
		public Button actLike;
	}

	/**
	 * Reads allActivities directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	class MomentAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MomentAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allActivities.size();
		}

		@Override
		public Object getItem(int position) {
			return allActivities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MomentViewHolder momentViewHolder;
			// Inflates a row and caches its child views in a holder only when no recycled view is
			// passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_find_item,
						null);
				momentViewHolder = new MomentViewHolder();
				momentViewHolder.comLogo = (ImageView) convertView
						.findViewById(R.id.iv_com_logo);
				momentViewHolder.comName = (TextView) convertView
						.findViewById(R.id.tv_com_name);
				momentViewHolder.actName = (TextView) convertView
						.findViewById(R.id.tv_activity_name);
				momentViewHolder.actImg = (ImageView) convertView
						.findViewById(R.id.iv_activity_img);
				momentViewHolder.actTime = (TextView) convertView
						.findViewById(R.id.tv_activity_time);
				momentViewHolder.actLike = (Button) convertView
						.findViewById(R.id.btn_like);

				convertView.setTag(momentViewHolder);
			} else {
				momentViewHolder = (MomentViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(allActivities.get(position).getComLogo(),
					momentViewHolder.comLogo, options);

			// Both branches set visibility because a recycled row keeps whatever visibility its
			// previous entry left.
			if (!"".equals(allActivities.get(position).getImage1())) {
				momentViewHolder.actImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(allActivities.get(position).getImage1(), 
						momentViewHolder.actImg, options);
			} else {
				momentViewHolder.actImg.setVisibility(View.GONE);
			}

			momentViewHolder.comName.setText(allActivities.get(position)
					.getOrganizers());

			momentViewHolder.actName.setText(allActivities.get(position)
					.getTitle());

			// Drops the first five characters of both the start and end time strings before
			// joining them.
			momentViewHolder.actTime.setText("活动时间："
					+ allActivities.get(position).getHoldTime().substring(5)
					+ " 至 "
					+ allActivities.get(position).getEndTime().substring(5));

			momentViewHolder.actLike.setText(allActivities.get(position)
					.getPraise());

			// A new listener is attached on each bind, so a recycled row likes the entry at its
			// current position.
			momentViewHolder.actLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The user id is read at click time, so a login made after the list loaded
					// takes effect.
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId() + "";

					if (NetworkUtil.CheckNetWork(CompanyMomentActivity.this)) {
						if (!"0".equals(userId)) {
							// Arguments are activity id, position as text, then user id;
							// PraiseMomentAsyncTask.doInBackground reads them by these indices.
							new PraiseMomentAsyncTask()
									.execute(allActivities.get(position)
											.getId(),
											position + "", userId);
						} else {
							MyToast.makeText(CompanyMomentActivity.this,
									getString(R.string.please_login));
							intent = new Intent(CompanyMomentActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} else {
						MyToast.makeText(CompanyMomentActivity.this,
								"\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff01");
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * 结束XListView的刷新和加载，并显示更新时间
	 */
	private void DengNiLaiOnLoad() {
		// Both indicators are stopped, since either a refresh or a load-more may have started the
		// request.
		list_moment.stopRefresh(); // 停止下拉刷新的进度条
		list_moment.stopLoadMore(); // 停止加载更多的进度条
		String time = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL
						| DateUtils.FORMAT_SHOW_TIME);
		list_moment.setRefreshTime(time); // 显示更新时间
	}

	/**
	 * XListView进入页面刷新动作，下拉刷新
	 */
	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(this)) {
			// Clearing and notifying first keeps stale rows off screen while page 1 is fetched
			// again.
			allActivities.clear();
			momentAdapter.notifyDataSetChanged();
			StartIndex = 1;
			list_moment.setPullLoadEnable(true);
			new QueryMomentAsyncTask().execute();
		} else {
			MyToast.makeText(this, "\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff01");
		}
	}

	/**
	 * XListView滚动底部加载更多，上拉加载
	 */
	@Override
	public void onLoadMore() {
		// Keeps StartIndex as it is, so the next page is appended after the rows already shown.
		if (NetworkUtil.CheckNetWork(this)) {
			new QueryMomentAsyncTask().execute();
		} else {
			MyToast.makeText(this, "\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff01");
		}
	}

	class QueryMomentAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (firstLoadingMoment) {
				firstLoadingMoment = false;
				customLoadingDialogMoment = CustomLoadingDialog
						.createDialog(CompanyMomentActivity.this);
				customLoadingDialogMoment.show();
			}
		}

		@Override
		protected String doInBackground(String... strings) {
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId() + "";
			// A user id of "0" is sent as an empty uid.
			if ("0".equals(userId)) {
				userId = "";
			}
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				jObj.put("province", newProId);
				jObj.put("city", newCityId);
				jObj.put("district", newAreaId);
				jObj.put("pageNo", StartIndex + "");
				jObj.put("label", momentStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on the background thread; the result may be null or blank, which onPostExecute
			// reports as a failure.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog exists only if a first load created it.
			if (customLoadingDialogMoment != null) {
				customLoadingDialogMoment.dismiss();
			}
			// Runs before parsing, so the list's indicators stop even when the response is an
			// error.
			DengNiLaiOnLoad();
			if (result != null && !result.trim().equals("")) {
				// A missing resultCode comes back as the default -1, giving "-1", which falls
				// through to the final else branch.
				String resultCode = "" + JsonUtils.getObjectFromJson(result,
						null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					try {
						JSONArray jArray = new JSONObject(result)
								.getJSONArray("actList");
						for (int i = 0; i < jArray.length(); i++) {
							// Each array element wraps its entry under an "activity" key, which
							// Gson maps onto ActivitiesTemp.
							JSONObject objtemp = (JSONObject) jArray
									.getJSONObject(i).get("activity");
							Gson gson = new Gson();
							ActivitiesTemp activity = gson.fromJson(
									objtemp.toString(), ActivitiesTemp.class);
							allActivities.add(activity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Advances whenever resultCode is 0, even if a JSONException stopped the loop;
					// entries added before the exception stay in the list.
					StartIndex++;
					String lastPage = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"lastPage", -1);
					// A "Y" lastPage value turns off load-more, so no request is made past the
					// final page.
					if ("Y".equals(lastPage)) {
						list_moment.setPullLoadEnable(false);
					}

					if (allActivities == null) {
						MyToast.makeText(CompanyMomentActivity.this,
								"\u89e3\u6790\u6570\u636e\u65f6\u53d1\u751f\u9519\u8bef");
					} else if (allActivities.size() == 0) {
						MyToast.makeText(CompanyMomentActivity.this,
								"\u6ca1\u6709\u67e5\u8be2\u5230\u6d3b\u52a8");
						list_moment.setPullLoadEnable(false);
					} else {
						momentAdapter.notifyDataSetChanged();
					}

				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u83b7\u53d6\u6d3b\u52a8\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u67e5\u8be2\u5931\u8d25\uff0c\u7f3a\u5c11\u53c2\u6570");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u4eb2\uff0c\u65e0\u76f8\u5173\u8bb0\u5f55\uff0c\u8bf7\u6301\u7eed\u5173\u6ce8");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u83b7\u53d6\u6d3b\u52a8\u4fe1\u606f\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef");
				}
			} else {
				MyToast.makeText(CompanyMomentActivity.this,
						"\u83b7\u53d6\u7b49\u4f60\u6765\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5");
			}
		}
	}

	class PraiseMomentAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Carries the row index from doInBackground to onPostExecute, where it picks the entry to
		 * update.
		 */
		int pos = 0;

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(CompanyMomentActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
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
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result,
						null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					// The server returns the new like count in "prais" and, in "praisFlag",
					// whether the action added a like ("Y") or removed one.
					String prais = ""
							+ JsonUtils.getObjectFromJson(result, null, "prais",
									-1);
					String praisFlag = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"praisFlag", -1);
					if ("Y".equals(praisFlag)) {
						MyToast.makeText(CompanyMomentActivity.this,
								"\u70b9\u8d5e\u6210\u529f");
					} else {
						MyToast.makeText(CompanyMomentActivity.this,
								"\u53d6\u6d88\u70b9\u8d5e");
					}
					// Only the count of the in-memory entry changes; notifying redraws the row's
					// button text.
					allActivities.get(pos).setPraise(prais);
					momentAdapter.notifyDataSetChanged();
				} else if ("1020".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u64cd\u4f5c\u5931\u8d25\uff0c\u4e2a\u4eba\u7b80\u5386\u4e0d\u5b8c\u5584");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u64cd\u4f5c\u5931\u8d25\uff0c\u7f3a\u5c11\u53c2\u6570");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(CompanyMomentActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(CompanyMomentActivity.this,
							"\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				}
			} else {
				MyToast.makeText(CompanyMomentActivity.this,
						"\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u7a0d\u540e\u91cd\u8bd5");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_moment_search:
			// Tapping the icon while the popup is open closes it; otherwise a new popup is built.
			if (searchView != null && searchView.isShowing()) {
				searchView.SearchViewExit(this);
			} else {
				
				// sureListener runs when the popup's confirm control is clicked.
				searchView = new FindSearchView(this, sureListener);
				searchView.showAtLocation(
						(View) findViewById(R.id.layout_moment),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
	}

	private View.OnClickListener sureListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chosen label is read from a static field on FindSearchView.
			momentStatus = FindSearchView.result;

			if (NetworkUtil.CheckNetWork(CompanyMomentActivity.this)) {
				allActivities.clear();
				momentAdapter.notifyDataSetChanged();
				StartIndex = 1;
				list_moment.setPullLoadEnable(true);
				// Set again so the loading dialog shows for the first page of the new filter.
				firstLoadingMoment = true;
				new QueryMomentAsyncTask().execute();
			} else {
				MyToast.makeText(CompanyMomentActivity.this,
						"\u5f53\u524d\u8bbe\u5907\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff01");
			}

			// The popup is closed whether or not a query was started.
			searchView.SearchViewExit(CompanyMomentActivity.this);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes an open filter popup and consumes the key instead of leaving the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && searchView != null
				&& searchView.isShowing()) {
			searchView.SearchViewExit(this);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
