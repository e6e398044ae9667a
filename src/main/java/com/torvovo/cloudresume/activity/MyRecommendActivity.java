/*
 * Shows a paged list of commission records for the invite code passed in the launching intent. On
 * start, on refresh and on load-more, an AsyncTask posts the invite code and the current page
 * number to a REST endpoint. When the result code is "0", it parses the "inviteList" array with
 * Gson into the shared list and advances the page counter. Refresh clears the list and resets the
 * page to 1 before querying. Load-more is switched off once the server reports the last page or
 * nothing has been loaded. The adapter reads the same list the task appends to, so new rows appear
 * after notifyDataSetChanged.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvovo.cloudresume.entity.CommissionBean;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 我的推荐提成明细activity
 * 
 */
public class MyRecommendActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tv_header;
	private CustomLoadingDialog customLoadingDialog; // 自定义加载等待框
	/**
	 * Only the first task creates the loading dialog; later tasks re-show the same instance.
	 */
	private boolean firstLoading = true; // 首次加载

	private XListView listview_news;
	private ArrayList<CommissionBean> lists;
	private RecommendAdapter recommendAdapter;
	private String inviteNo;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/invite/queryInviteInfo";
	/**
	 * One-based page number sent as "pageNo"; it is incremented after each response with result
	 * code "0" and reset to 1 by onRefresh.
	 */
	private int startIndex = 1;

	/**
	 * Every query needs the invite code, so without an extras bundle holding "inviteNo" a toast is
	 * shown and the activity finishes before any view or request is set up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_recommend);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			inviteNo = bundle.getString("inviteNo");
			if (inviteNo != null) {
				initView();
			} else {
				MyToast.makeText(MyRecommendActivity.this, getString(R.string.program_exception));
				finish();
			}

		} else {
			MyToast.makeText(MyRecommendActivity.this, getString(R.string.program_exception));
			finish();
		}

	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的推广注册明细");
		listview_news = (XListView) findViewById(R.id.listview_news);
		lists = new ArrayList<CommissionBean>();
		recommendAdapter = new RecommendAdapter(MyRecommendActivity.this);
		listview_news.setAdapter(recommendAdapter);
		listview_news.setXListViewListener(this);
		// Load-more starts enabled; onPostExecute turns it off on the last page or when the list
		// stays empty.
		listview_news.setPullLoadEnable(true);

		if (NetworkUtil.CheckNetWork(MyRecommendActivity.this)) {
			new QueryRecommendInfoAsyncTask().execute();

		} else {
			MyToast.makeText(MyRecommendActivity.this, "当前设备没有网络连接！");
		}

	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current date
	 * and time in abbreviated form.
	 */
	private void onLoad() {
		listview_news.stopRefresh();
		listview_news.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		listview_news.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(MyRecommendActivity.this)) {
			// The old rows are cleared and the adapter notified so they vanish at once. The page
			// is reset so the request fetches page 1, and load-more is re-enabled because an
			// earlier last-page reply may have disabled it.
			lists.clear();
			recommendAdapter.notifyDataSetChanged();
			startIndex = 1;
			listview_news.setPullLoadEnable(true);
			new QueryRecommendInfoAsyncTask().execute();
		} else {
			MyToast.makeText(MyRecommendActivity.this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(MyRecommendActivity.this)) {
			// Requests the page at startIndex, which the last successful reply left pointing at
			// the next page.
			new QueryRecommendInfoAsyncTask().execute();

		} else {
			MyToast.makeText(MyRecommendActivity.this, "当前设备没有网络连接！");
		}
	}

	class QueryRecommendInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(MyRecommendActivity.this);
			}
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// For startIndex 2 the body is {"inviteNo": <code>, "typeTemp": "1", "pageNo": "2"};
			// startIndex is read here on the background thread.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("inviteNo", inviteNo);
				jObj.put("typeTemp", "1");
				jObj.put("pageNo", startIndex + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			// The indicators are stopped before any early return, so a failed request never leaves
			// the list spinning.
			onLoad();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(MyRecommendActivity.this, "获取信息失败，请检查网络或稍后重试");
				return;
			}
			// A missing "resultCode" yields the default -1, giving "-1", which falls to the
			// unknown-error toast.
			String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
			if ("0".equals(resultCode)) {
				try {
					JSONArray jArray = new JSONObject(result).getJSONArray("inviteList");
					// Each element is turned back into text and mapped by Gson onto
					// CommissionBean, then appended after earlier rows so pages accumulate.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject arr = jArray.getJSONObject(i);
						Gson gson = new Gson();
						CommissionBean commission = gson.fromJson(arr.toString(), CommissionBean.class);
						lists.add(commission);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startIndex++;
				// Only the value "Y" ends paging; a missing key yields "-1" and leaves load-more
				// on.
				String lastPage = JsonUtils.getObjectFromJson(result, null, "lastPage", -1) + "";
				if ("Y".equals(lastPage)) {
					listview_news.setPullLoadEnable(false);
				}

				if (lists == null) {
					MyToast.makeText(MyRecommendActivity.this, "解析数据时发生错误");
				} else if (lists.size() == 0) {
					MyToast.makeText(MyRecommendActivity.this, "您暂未推荐成功");
					listview_news.setPullLoadEnable(false);
				} else {
					recommendAdapter.notifyDataSetChanged();
				}
			} else {
				MyToast.makeText(MyRecommendActivity.this, "未知错误");
			}
		}
	}

	/**
	 * Adapter over the activity's list; a row's position also serves as its id.
	 */
	class RecommendAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private RecommendAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendViewHolder recommendViewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_get_resume, null);
				recommendViewHolder = new RecommendViewHolder();
				recommendViewHolder.tv_new_register = (TextView) convertView.findViewById(R.id.tv_new_register);
				recommendViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				recommendViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				recommendViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(recommendViewHolder);
			} else {
				recommendViewHolder = (RecommendViewHolder) convertView.getTag();
			}
			// The row shows the record's name, amount and input date, each read from the list at
			// this position.
			recommendViewHolder.tv_name.setText(lists.get(position).getResumeName());
			recommendViewHolder.tv_money.setText(lists.get(position).getAmount());
			recommendViewHolder.tv_time.setText(lists.get(position).getInputDate());
			return convertView;
		}

	}

	public class RecommendViewHolder {
		public TextView tv_new_register;
		public TextView tv_name;
		public TextView tv_money;
		public TextView tv_time;
	}

}
