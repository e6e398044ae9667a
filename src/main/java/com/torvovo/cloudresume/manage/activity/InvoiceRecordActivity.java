/*
 * Shows a company's invoice records in a paged list with pull-to-refresh. Every load goes through
 * QueryInvoiceTask, whose constructor sets the loading flags and currentPage on the main thread
 * before the request, so doInBackground sends the page chosen for that load. onPostExecute ends
 * the matching loading state, restores the earlier page when a refresh or load-more fails, and
 * then replaces or appends the adapter data. The isRefreshing and isMoreLoading flags stop a
 * refresh and a load-more from starting while either one is running.
 */
package com.torvovo.cloudresume.manage.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Invoice;
import com.torvovo.cloudresume.manage.adapter.InvoiceRecordAdapter;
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

public class InvoiceRecordActivity extends TitleBaseActivity implements
		XListView.IXListViewListener
{
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";
	private XListView listView;
	private InvoiceRecordAdapter invoiceRecordAdapter;
	/**
	 * This is the 1-based page sent to the server. A refresh resets it to 1 and a load-more raises
	 * it by one.
	 */
	private int currentPage = 1;
	private boolean isFirstLoad = false;
	private boolean isRefreshing = false;
	private boolean isMoreLoading = false;
	private CustomLoadingDialog customLoadingDialog;
	// 首次加载数据
	private final int TASK_FIRST = 0;
	// 下拉刷新
	private final int TASK_REFRESH = 1;
	// 加载更多
	private final int TASK_LOAD_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_activity_records_list);
		initViews();
	}

	@Override
	public void initViews()
	{
		super.initViews();
		setMyTitle(R.string.invoice_records);
		listView = (XListView) findViewById(R.id.record_listview);
		listView.setXListViewListener(this);
		// Load-more stays off until a response reports page "0".
		listView.setPullLoadEnable(false);
		invoiceRecordAdapter = new InvoiceRecordAdapter(context);
		listView.setAdapter(invoiceRecordAdapter);

		new QueryInvoiceTask(TASK_FIRST).execute();
	}

	private void onRefreshed()
	{
		isRefreshing = false;
		// The current time is shown as an abbreviated date and time in the list header before the
		// refresh animation stops.
		String refreshTime = DateUtils.formatDateTime(context,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		listView.setRefreshTime(refreshTime);
		listView.stopRefresh();
	}

	private void onMoreLoaded()
	{
		isMoreLoading = false;
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh()
	{
		// A pull is ignored while another load runs. With no network only a toast is shown, and no
		// flags or page change.
		if (!isRefreshing && !isMoreLoading)
		{
			if (NetworkUtil.CheckNetWork(context))
			{
				new QueryInvoiceTask(TASK_REFRESH).execute();
			}
			else
			{
				MyToast.makeText(context, "当前设备没有网络连接！");
			}
		}
	}

	@Override
	public void onLoadMore()
	{
		if (!isRefreshing && !isMoreLoading)
		{
			if (NetworkUtil.CheckNetWork(context))
			{
				new QueryInvoiceTask(TASK_LOAD_MORE).execute();
			}
			else
			{
				MyToast.makeText(context, "当前设备没有网络连接！");
			}
		}
	}

	class QueryInvoiceTask extends AsyncTask<Void, Void, String>
	{
		int type;
		/**
		 * Field initializers run before the constructor body, so this keeps the page from before
		 * TASK_LOAD_MORE or TASK_REFRESH changes it. For example, a load-more on page 2 gives
		 * previousPage 2 and currentPage 3.
		 */
		int previousPage = currentPage;

		protected QueryInvoiceTask(int type)
		{
			this.type = type;
			switch (type)
			{
			case TASK_FIRST:
				isFirstLoad = true;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(context);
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
				currentPage = currentPage + 1;
				break;
			default:
				break;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The first load only dismisses its dialog. Later loads stop the pull animation that
			// matches their type.
			if (isFirstLoad && customLoadingDialog != null
					&& customLoadingDialog.isShowing())
			{
				customLoadingDialog.dismiss();
				isFirstLoad = false;
			}
			else if (type == TASK_REFRESH)
			{
				onRefreshed();
			}
			else if (type == TASK_LOAD_MORE)
			{
				onMoreLoaded();
			}
			if (!StringUtil.checkIsNotNull(result))
			{
				MyToast.makeText(context, "查询失败，请检查网络或稍后重试");
				if (type == TASK_LOAD_MORE || type == TASK_REFRESH)
				{
					// A failed load-more goes back from 3 to 2, and a failed refresh returns from
					// 1 to the page it replaced.
					currentPage = previousPage;
				}
			}
			else
			{
				String code = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1).toString();
				if ("0".equals(code))
				{
					String page = JsonUtils.getObjectFromJson(result, null,
							"page", -1).toString();
					List<Invoice> list = (List<Invoice>) JsonUtils
							.getObjectFromJson(result, new Invoice(),
									"invoices", 1);
					// With an empty list the existing rows are kept, even on a refresh, and
					// load-more is turned off.
					if (list == null || list.size() == 0)
					{
						MyToast.makeText(context, "暂无数据！");
						listView.setPullLoadEnable(false);
					}
					else
					{
						switch (type)
						{
						case TASK_FIRST:
						case TASK_REFRESH:
							// A first load or refresh replaces the rows, while a load-more appends
							// to them.
							invoiceRecordAdapter.getData().clear();
							break;
						case TASK_LOAD_MORE:
							break;
						default:
							break;
						}
						invoiceRecordAdapter.getData().addAll(list);
						invoiceRecordAdapter.notifyDataSetChanged();
						// Page "0" means more pages may follow. Any other value turns load-more
						// off.
						if (page.equals("0"))
						{
							listView.setPullLoadEnable(true);
						}
						else
						{
							listView.setPullLoadEnable(false);
						}
					}
				}
				else if ("1002".equals(code))
				{
					MyToast.makeText(context, "查询失败，请稍后重试");
				}
				else if ("1009".equals(code))
				{
					MyToast.makeText(context,
							getString(R.string.repair_time));
				}
				// For a non-zero code only a load-more rolls back its page; a refresh keeps
				// currentPage at 1.
				if (!"0".equals(code) && type == TASK_LOAD_MORE)
				{
					currentPage = previousPage;
				}
			}
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "invoiceRecords");
			map.put("comId", ManageUtil.newInstance(context).getComId());
			map.put("comType", ManageUtil.newInstance(context).getComType());
			map.put("currentPage", currentPage);
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}
	}

}
