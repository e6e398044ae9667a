/*
 * Shows a paged list of recharge records in an XListView with pull-to-refresh and load-more. Each
 * QueryRechargeTask sets the busy flags and the page number in its constructor, on the UI thread,
 * before the background POST reads currentPage. onPostExecute ends whichever loading state that
 * task started, then replaces or appends rows and turns load-more on or off from the reply's page
 * field. isRefreshing and isMoreLoading stop a refresh and a load-more from running at the same
 * time.
 */
package com.torvovo.cloudresume.manage.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.PaymentRecord;
import com.torvovo.cloudresume.manage.adapter.RechargeRecordAdapter;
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

/**
 * 功能描述:充值记录
 */
public class RechargeRecordActivity extends TitleBaseActivity implements
		XListView.IXListViewListener {
	private RechargeRecordAdapter adapter;
	private CustomLoadingDialog customLoadingDialog;
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";
	/**
	 * Refresh sets this back to 1, load-more adds 1, and a load-more that gets an empty reply
	 * takes the 1 back off.
	 */
	private int currentPage = 1;
	private boolean isFirstLoad = false;
	private boolean isRefreshing = false,isMoreLoading = false;
	private XListView listView;
	/**
	 * Task types: the first load shows a dialog, refresh resets to page 1 and load-more moves to
	 * the next page.
	 */
	private final int TASK_FIRST = 0,TASK_REFRESH = 1,TASK_LOAD_MORE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_activity_records_list);
		initViews();
	}
	@Override
	public void initViews() {
		// The base initViews sets context and the title view, which setMyTitle and the adapter
		// below need.
		super.initViews();
		setMyTitle(R.string.recharge_records);
		listView = (XListView) findViewById(R.id.record_listview);
		listView.setXListViewListener(this);
		// Load-more stays off until a reply's page value turns it on.
		listView.setPullLoadEnable(false);
		adapter = new RechargeRecordAdapter(context);
		listView.setAdapter(adapter);
		new QueryRechargeTask(TASK_FIRST).execute();
	}
	/**
	 * 刷新完成
	 * return void
	 */
	private void onRefreshed() {
		isRefreshing = false;
		String time = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
		listView.setRefreshTime(time);
		listView.stopRefresh();
	}
	/**
	 * 加载更多完成
	 * return void
	 */
	private void onMoreLoaded() {
		isMoreLoading = false;
		listView.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// A request is already running, so this gesture is ignored.
		if(!isRefreshing && !isMoreLoading){
			if(NetworkUtil.CheckNetWork(context)){
				new QueryRechargeTask(TASK_REFRESH).execute();
			}else{
				MyToast.makeText(context, "当前设备没有网络连接！");
			}
		}
	}
	@Override
	public void onLoadMore() {
		if(!isRefreshing && !isMoreLoading){
			if(NetworkUtil.CheckNetWork(context)){
				new QueryRechargeTask(TASK_LOAD_MORE).execute();
			}else{
				MyToast.makeText(context, "当前设备没有网络连接！");
			}
		}
	}
	class QueryRechargeTask extends AsyncTask<Void, Void, String>{
		int type;
		/**
		 * Because the constructor runs before execute, doInBackground sees the updated page; for
		 * example, a load-more from page 2 requests page 3.
		 */
		protected QueryRechargeTask(int type) {
			this.type = type;
			switch (type) {
			case TASK_FIRST:
				isFirstLoad = true;
				customLoadingDialog = CustomLoadingDialog.createDialog(context);
				customLoadingDialog.show();
				break;
			case TASK_REFRESH://刷新
				isRefreshing = true;
				isMoreLoading = false;
				currentPage = 1;
				break;
			case TASK_LOAD_MORE://加载更多
				isRefreshing = false;
				isMoreLoading = true;
				currentPage ++;
				break;
			default:
				break;
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// The first load closes its dialog, and refresh or load-more stops its list animation;
			// this runs before parsing, so every outcome clears it.
			if(isFirstLoad && customLoadingDialog!=null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
				isFirstLoad = false;
			}else if(type==TASK_REFRESH){
				onRefreshed();
			}else if(type==TASK_LOAD_MORE){
				onMoreLoaded();
			}
			if(!StringUtil.checkIsNotNull(result)){
				MyToast.makeText(context, "查询失败，请检查网络或稍后重试");
				// An empty reply undoes the page step; for example, a failed load-more moves from
				// 3 back to 2, so the next load-more asks for 3 again.
				if(type==TASK_LOAD_MORE){
					--currentPage;
				}
			}else{
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1).toString();
				if("0".equals(resultCode)){
					String pageStr = JsonUtils.getObjectFromJson(result, null, "page", -1).toString();
					List<PaymentRecord> paymentRecords = (List<PaymentRecord>) JsonUtils.getObjectFromJson(result, new PaymentRecord(), "paymentRecords", 1);
					// An empty list leaves the existing rows as they are and turns load-more off.
					if(paymentRecords==null || paymentRecords.size()==0){
						MyToast.makeText(context, "暂无数据！");
						listView.setPullLoadEnable(false);
					}else{
						// The first load and refresh replace the rows; load-more appends to them.
						switch (type) {
						case TASK_FIRST:
						case TASK_REFRESH:
							adapter.getData().clear();
							break;
						}
						adapter.getData().addAll(paymentRecords);
						adapter.notifyDataSetChanged();
						// A page value of "0" keeps pull-to-load on; any other value turns it off.
						if(pageStr.equals("0")){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
					}
				}else{
					if("1002".equals(resultCode)){
						MyToast.makeText(context, "查询失败，请稍后重试");
					}else if("1009".equals(resultCode)){
						MyToast.makeText(context, getString(R.string.repair_time));
					}
				}
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			// Sends the company id, the company type and the page set by the constructor.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("action", "paymentRecords");
			map.put("comId", ManageUtil.newInstance(context).getComId());
			map.put("comType", ManageUtil.newInstance(context).getComType());
			map.put("currentPage", currentPage);
			
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}
	}
}
