/*
 * Shows the companies a user follows in a paged, pull-to-refresh list, and lets a long press
 * remove one of them. onCreate needs a userId extra other than "0"; initView then sets up the
 * XListView, the adapter and the listeners, and starts the first QueryAttentionCompany. Each query
 * posts uid and the current page number, appends the parsed rows to allComsList and moves
 * startIndex forward. A refresh clears the list and goes back to page 1. A long press stores the
 * row position and company id in fields that deleteAttention and DeleteAttentionAsyncTask read
 * later to remove the row and its push tag.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.DeleteView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView list_company;
	/**
	 * Starts as "0", which onCreate treats as a missing user and answers by finishing the
	 * activity.
	 */
	private String userId = "0";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Page number sent as pageNo. It starts at 1, goes up after each query whose resultCode is
	 * "0", and goes back to 1 in onRefresh.
	 */
	private int startIndex = 1;
	private ArrayList<String> comList;
	/**
	 * Each row holds five strings in a fixed order: comId (null for a deregistered company),
	 * comName, address, authType and comLogo. The adapter and the click handlers read them by
	 * these indexes.
	 */
	private ArrayList<ArrayList<String>> allComsList;
	/**
	 * Makes only the first query show the loading dialog; later refreshes and page loads rely on
	 * the list's own header and footer indicators.
	 */
	private boolean firstLoading = true;
	private MyAdapter myAdapter;
	private String url = "http://203.0.113.1:8280/cloudresume_db/restful/com/getUserAttCom";
	private String urlDelete = "http://203.0.113.1:8280/cloudresume_db/restful/job/attCompany";
	private DisplayImageOptions options;
	private TextView tv_attention;
	private TextView tv_header;
	private DeleteView attentionDeleteView;
	/**
	 * Set by the long-press handler and read again when the delete result arrives, so it always
	 * refers to the row that was long-pressed last.
	 */
	private int attentionDeletePosition;
	/**
	 * Company id of the last long-pressed row, or "0" when that row's comId is null;
	 * deleteAttention sends this value.
	 */
	private String cid = "0";
	private CustomLoadingDialog customLoadingDialog;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
			if (!"0".equals(userId)) {
				initView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的关注");
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_attention.setVisibility(View.VISIBLE);
		list_company = (XListView) findViewById(R.id.list_company);
		allComsList = new ArrayList<ArrayList<String>>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		myAdapter = new MyAdapter(this);
		list_company.setAdapter(myAdapter);
		list_company.setXListViewListener(this);
		// Load-more starts enabled and is turned off when the server reports lastPage "Y" or when
		// the first page comes back empty.
		list_company.setPullLoadEnable(true);
		// list positions are offset by one because of the XListView header
		list_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A null comId marks a company that no longer exists, so tapping its row shows a
				// toast instead of opening the detail screen.
				if(allComsList.get(arg2-1).get(0)!=null){
					intent = new Intent(MyAttentionActivity.this,
							CompanyDetailActivity.class);
					intent.putExtra("comId", allComsList.get(arg2 - 1).get(0));
					startActivity(intent);
				}else{
					MyToast.makeText(MyAttentionActivity.this, "该企业已注销，无法查看");
				}
			}
		});
		list_company.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A second long press while the confirm popup is showing only closes it, so two
				// popups never stack.
				if (attentionDeleteView != null && attentionDeleteView.isShowing()) {
					attentionDeleteView.popupExit(MyAttentionActivity.this);
				} else {
					attentionDeletePosition = arg2-1;
					if(allComsList.get(arg2-1).get(0)!=null){
						cid = allComsList.get(arg2 - 1).get(0);
					}else{
						cid = "0";
					}
					attentionDeleteView = new DeleteView(
							MyAttentionActivity.this,
							"您是否确认删除该条关注信息，删除后将无法恢复", "确认", deleteAttention);
					attentionDeleteView.showAtLocation(
							(View) findViewById(R.id.layout_attention),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire and open the detail screen.
				return true;
			}
		});
		
		if (NetworkUtil.CheckNetWork(this)) {
			new QueryAttentionCompany().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Holds the three child views of a row in the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		public RoundedImageView company_logo;
		public TextView company_name;
		public TextView address;
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return allComsList.size();
		}

		public Object getItem(int position) {
			return allComsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list passes one in. Name, address and logo are written every
		 * time, so a recycled row never shows the previous company's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_attention_company_item, null);
				holder = new ViewHolder();
				holder.company_logo = (RoundedImageView) convertView
						.findViewById(R.id.company_logo);
				holder.company_name = (TextView) convertView
						.findViewById(R.id.company_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(allComsList.get(position).get(0)!=null){
				holder.company_name.setText(allComsList.get(position).get(1));
				holder.address.setText(allComsList.get(position).get(2));
				// Index 4 is comLogo, the image URL; options shows the loading placeholder while
				// the image loads, when the URL is empty and when loading fails.
				imageLoader.displayImage(allComsList.get(position).get(4),
						holder.company_logo, options);
			}else{
				// Rows with a null comId show a fixed label and a bundled drawable instead of the
				// server's name, address and logo.
				holder.company_name.setText("已注销");
				holder.address.setText("");
				imageLoader.displayImage("drawable://2130837779",
						holder.company_logo, options);
			}
			
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(MyAttentionActivity.this)) {
			// The old rows are cleared and the adapter notified before the request, so the list
			// empties at once. Load-more is turned back on because an earlier last page may have
			// disabled it.
			allComsList.clear();
			myAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_company.setPullLoadEnable(true);
			new QueryAttentionCompany().execute();
		} else {
			MyToast.makeText(MyAttentionActivity.this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(MyAttentionActivity.this)) {
			// Needs no reset: startIndex already points at the next page after the last successful
			// query.
			new QueryAttentionCompany().execute();
		} else {
			MyToast.makeText(MyAttentionActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Stops both the refresh header and the load-more footer, whichever one started the query, and
	 * stamps the current date and time as the last refresh time.
	 */
	private void onLoad() {
		list_company.stopRefresh();
		list_company.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_company.setRefreshTime(time);
	}

	class QueryAttentionCompany extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(MyAttentionActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				// pageNo is sent as a string, e.g. "1" on the first load and "2" after one
				// successful page.
				jObj.put("pageNo", startIndex+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs off the UI thread; a null or blank result is handled in onPostExecute as a
			// network failure.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// After the first query this may be a dialog that is already dismissed, or one left by
			// a delete task; dismiss is called either way.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			// Indicators are stopped before the result is checked, so they also stop on error
			// codes and on empty responses.
			onLoad();

			if (result != null && !result.trim().equals("")) {
				// Prefixing "" turns whatever getObjectFromJson returns into text, so the code is
				// compared as a string against "0", "1002" and the others.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(resultCode)) {
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(result);
						JSONArray jArray = jObj.getJSONArray("comList");
						for (int i = 0; i < jArray.length(); i++) {
							comList = new ArrayList<String>();
							JSONObject arr = jArray.getJSONObject(i);
							// A JSON null comId is stored as a Java null, which the adapter and
							// the click handlers treat as a deregistered company.
							String comId = arr.isNull("comId") ? null : (String) arr.get("comId");
							comList.add(comId);
							String comName = (String) arr.get("comName");
							comList.add(comName);
							String address = (String) arr.get("address");
							comList.add(address);
							String authType = (String) arr.get("authType");
							comList.add(authType);
							String comLogo = (String) arr.get("comLogo");
							comList.add(comLogo);
							allComsList.add(comList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Advances the page on any "0" resultCode, even when parsing stopped early.
					startIndex++;

					String lastPage = ""+JsonUtils.getObjectFromJson(result, null,
							"lastPage", -1);
					if ("Y".equals(lastPage)) {
						list_company.setPullLoadEnable(false);
					}

					if (allComsList == null) {
						MyToast.makeText(MyAttentionActivity.this, "解析数据时发生错误");
					} else if (allComsList.size() == 0) {
						MyToast.makeText(MyAttentionActivity.this, "您还没有收藏过职位");
						list_company.setPullLoadEnable(false);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				}  else if ("1002".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, "查询失败，请稍后重试");
				}  else if ("1005".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, "查询失败，缺少参数");
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, "亲，无相关记录，请持续关注");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(MyAttentionActivity.this, "查询失败，未知错误");
				}
			} else {
				MyToast.makeText(MyAttentionActivity.this, "查询失败，请检查网络或稍后重试");
			}
		}
	}
	
	/**
	 * Runs when the popup's confirm button is pressed and sends the cid saved at the long press.
	 * The popup is closed whether or not a request was started.
	 */
	private View.OnClickListener deleteAttention = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(NetworkUtil.CheckNetWork(MyAttentionActivity.this)){
				new DeleteAttentionAsyncTask().execute(cid);
			}else{
				MyToast.makeText(MyAttentionActivity.this, "当前设备没有网络连接！");
			}
			attentionDeleteView.popupExit(MyAttentionActivity.this);
		}
	};

	/**
	 * Only the key-up of Back is intercepted. While the delete popup is showing, it closes the
	 * popup instead of leaving the activity; every other key event goes to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean returnFlag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (attentionDeleteView != null && attentionDeleteView.isShowing()) {
				attentionDeleteView.popupExit(this);
			} else {
				returnFlag = super.dispatchKeyEvent(event);
			}
		} else {
			returnFlag = super.dispatchKeyEvent(event);
		}
		return returnFlag;
	}

	class DeleteAttentionAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(MyAttentionActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				// params[0] is the cid passed in by deleteAttention.
				jObj.put("comId", params[0]);
				jObj.put("uid", userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(urlDelete, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = ""+JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, "删除关注成功");
					// Removes the row by the position saved at the long press, then refreshes the
					// list.
					allComsList.remove(attentionDeletePosition);
					myAdapter.notifyDataSetChanged();
					try {
						PushAgent mPushAgent = PushAgent.getInstance(MyAttentionActivity.this);
						// Drops the push tag named by the company id. Any exception is only
						// printed, so a push failure does not undo the row already removed.
						mPushAgent.getTagManager().delete(cid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, "删除失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, getString(R.string.repair_time));
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(MyAttentionActivity.this, "删除失败，缺少参数");
				} else {
					MyToast.makeText(MyAttentionActivity.this, "删除失败，未知错误");
				}
			} else {
				MyToast.makeText(MyAttentionActivity.this, "删除失败，请检查网络或稍后重试");
			}
		}
	}
}
