/*
 * Shows the company's expense records as a paged, pull-to-refresh list filled by POST requests to
 * a personCenter endpoint. initViews starts a first QueryPayTask behind a loading dialog, and the
 * XListView refresh and load-more callbacks start further tasks. Each task's constructor runs on
 * the UI thread and sets the busy flags and currentPage before doInBackground sends that page
 * number. onPostExecute ends the matching spinner or dialog, then replaces or appends adapter rows
 * and decides from the reply's "page" field whether more pages may be pulled. The flags
 * isRefreshing and isMoreLoading keep a second request from starting while one is pending.
 */
package com.torvovo.cloudresume.manage.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.ExpenseRecord;
import com.torvovo.cloudresume.manage.adapter.ExpenseRecordAdapter;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpenseRecordActivity extends TitleBaseActivity implements XListView.IXListViewListener {
	/**
	 * Single endpoint for every request here; the "action" entry in the posted map selects the
	 * query.
	 */
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";

	private XListView listView;
	private ExpenseRecordAdapter adapter;
	private CustomLoadingDialog customLoadingDialog;

	/**
	 * One-based page sent as "currentPage": a refresh resets it to 1, a load-more raises it before
	 * the request (2 becomes 3) and a failed load-more lowers it back.
	 */
	private int currentPage = 1;
	/**
	 * Set by a TASK_FIRST task so onPostExecute knows to dismiss the loading dialog instead of
	 * stopping a list spinner.
	 */
	private boolean isFirstLoad = false;// 是否第一次加载数据
	private boolean isRefreshing = false;
	private boolean isMoreLoading = false;

	/**
	 * Type codes for QueryPayTask; initViews passes the literal 0, which is TASK_FIRST.
	 */
	private final int TASK_FIRST = 0;
	private final int TASK_REFRESH = 1;
	private final int TASK_LOAD_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_activity_records_list);

		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();

		setMyTitle(R.string.pay_records);

		listView = (XListView) findViewById(R.id.record_listview);
		listView.setXListViewListener(this);
		// Load-more stays off until a reply reports page "0".
		listView.setPullLoadEnable(false);
		adapter = new ExpenseRecordAdapter(context);
		listView.setAdapter(adapter);

		new QueryPayTask(0).execute();
	}

	private void onRefreshed() {
		isRefreshing = false;

		// Current date and time, abbreviated, shown under the header as the last refresh time.
		String time = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
		listView.setRefreshTime(time);
		listView.stopRefresh();
	}

	private void onMoreLoaded() {
		isMoreLoading = false;
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// A gesture arriving while either request is pending is ignored, so page numbers are never
		// changed by two tasks at once.
		if (!isRefreshing && !isMoreLoading) {
			if (NetworkUtil.CheckNetWork(context)) {
				new QueryPayTask(TASK_REFRESH).execute();
			} else {
				MyToast.makeText(context, "当前设备没有网络连接！");
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!isRefreshing && !isMoreLoading) {
			if (NetworkUtil.CheckNetWork(context)) {
				new QueryPayTask(TASK_LOAD_MORE).execute();
			} else {
				MyToast.makeText(context, "当前设备没有网络连接！");
			}
		}
	}

	class QueryPayTask extends AsyncTask<Void, Void, String> {
		int type;

		/**
		 * Runs on the calling UI thread before execute, so flags and currentPage are settled
		 * before doInBackground reads currentPage.
		 */
		protected QueryPayTask(int type) {
			this.type = type;

			switch (type) {
			case TASK_FIRST:
				isFirstLoad = true;
				customLoadingDialog = CustomLoadingDialog.createDialog(context);
				customLoadingDialog.show();
				break;
			case TASK_REFRESH:
				isRefreshing = true;
				isMoreLoading = false;
				currentPage = 1;
				break;
			case TASK_LOAD_MORE:
				isRefreshing = false;
				isMoreLoading = true;
				currentPage++;
				break;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The first-load path takes precedence; only when it does not apply are the refresh or
			// load-more spinners stopped by type.
			if (isFirstLoad && customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
				isFirstLoad = false;
			} else if (type == TASK_REFRESH) {
				onRefreshed();
			} else if (type == TASK_LOAD_MORE) {
				onMoreLoaded();
			}

			if (StringUtil.checkIsNotNull(result)) {
				// Code "0" is success, "1002" and "1009" show messages, and any other code shows
				// nothing.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1).toString();
				if ("0".equals(resultCode)) {
					String pageStr = JsonUtils.getObjectFromJson(result, null, "page", -1).toString();
					List<ExpenseRecord> expenseRecords = (List<ExpenseRecord>) JsonUtils.getObjectFromJson(result, new ExpenseRecord(), "expenseRecords", 1);
					if (expenseRecords != null && expenseRecords.size() != 0) {
						switch (type) {
						case TASK_FIRST:
						case TASK_REFRESH:
							// First load and refresh replace the rows; load-more falls through and
							// appends to the existing ones.
							adapter.getData().clear();
							break;
						}

						adapter.getData().addAll(expenseRecords);
						adapter.notifyDataSetChanged();

						// Page "0" enables pulling the next page; any other value turns load-more
						// off.
						if (pageStr.equals("0")) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						// An empty or unparsed record list keeps the current rows and disables
						// load-more.
						MyToast.makeText(context, "暂无数据！");
						listView.setPullLoadEnable(false);
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(context, "查询失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(context, getString(R.string.repair_time));
				}
			} else {
				MyToast.makeText(context, "查询失败，请检查网络或稍后重试");

				// Restores the page raised in the constructor so the next load-more asks for the
				// same page; a refresh needs nothing since it uses page 1.
				if (type == TASK_LOAD_MORE) {
					currentPage--;
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "expenseRecords");
			// Company id and type come from ManageUtil and identify whose expense records are
			// returned.
			map.put("comId", ManageUtil.newInstance(context).getComId());
			map.put("comType", ManageUtil.newInstance(context).getComType());
			map.put("currentPage", currentPage);
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}

	}
}
