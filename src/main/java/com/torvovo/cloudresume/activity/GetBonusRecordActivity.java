/*
 * Shows a wallet balance handed in by the launching screen and a paged list of withdrawal records
 * fetched from a server, with buttons that lead to the claim and identity-verification screens.
 * Each query runs in QueryGetBonusRecordAsyncTask, which posts uid, inviteNo and the current page
 * number, fills recordLists and advances startIndex, while RecordAdapter renders recordLists.
 * initView, onResume, onRefresh and onLoadMore all start that task, and initialQuerySent keeps the
 * first onResume from repeating the query initView already sent. Rows with the rejected status
 * offer a call prompt, whose confirm button dials the number the tapped row stored in ZHIMIPhone.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvovo.cloudresume.entity.CommissionFetchBean;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CallPromptView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBonusRecordActivity extends BaseActivity implements OnClickListener, IXListViewListener {

	private TextView tv_header;
	private TextView tv_balance;
	private TextView tv_getbonus;
	private TextView tv_goverification;
	private XListView listview_record;
	private Intent intent;
	/**
	 * onCreate treats "0" as a missing user id and closes the screen, as it does when no extras
	 * arrive at all.
	 */
	private String uid="0";
	private String url="http://203.0.113.10:8280/cloudresume_db/restful/invite/queryFetchInfo";
	private ArrayList<CommissionFetchBean> recordLists;
	private RecordAdapter recordAdapter;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Lets onPreExecute build the loading dialog only once; later queries show the same dialog
	 * again.
	 */
	private boolean firstLoading=true;
	private String inviteNo;
	private String haveAmount;
	private String phoneNum;
	private String name;
	private String identityFlag;
	/**
	 * Page number sent as pageNo; starts at 1, goes up by one after each successful response and
	 * is reset to 1 by onRefresh and onResume.
	 */
	private int startIndex=1;
	private boolean initialQuerySent=false;
	public CallPromptView callPromptView;
	/**
	 * Number stored by the last tapped call link and read by the sure listener when the prompt is
	 * confirmed.
	 */
	private String ZHIMIPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getbonus_record);
	
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			uid=bundle.getString("userId");
			inviteNo=bundle.getString("inviteNo");
			haveAmount=bundle.getString("haveAmount");
			phoneNum=bundle.getString("phoneNum");
			name=bundle.getString("name");
			identityFlag=bundle.getString("identityFlag");
			// Every value except name must be present and userId must not be "0"; otherwise the
			// screen shows an error toast and finishes without building its views.
			if("0".equals(uid)||inviteNo==null||haveAmount==null||phoneNum==null||identityFlag==null){
				MyToast.makeText(this, getString(R.string.program_exception));
				this.finish();
			}else{
				initView();
			}
		}else{
			MyToast.makeText(this, getString(R.string.program_exception));
			this.finish();
		}
	}

	private void initView(){
		tv_header=(TextView)findViewById(R.id.tv_header);
		tv_header.setText("职米钱包");
		tv_balance=(TextView)findViewById(R.id.tv_balance);
		tv_balance.setText(haveAmount);
		tv_getbonus=(TextView)findViewById(R.id.tv_getbonus);
		tv_getbonus.setOnClickListener(this);
		tv_goverification=(TextView)findViewById(R.id.tv_goverification);
		tv_goverification.setOnClickListener(this);
		listview_record=(XListView)findViewById(R.id.listview_record);
		recordLists=new ArrayList<CommissionFetchBean>();
		recordAdapter=new RecordAdapter(this);
		listview_record.setAdapter(recordAdapter);
		listview_record.setXListViewListener(this);
		// Load-more stays enabled until a response marks the last page or page 1 comes back empty.
		listview_record.setPullLoadEnable(true);
		// The first query runs here only when a network is available; otherwise onResume sends
		// it, without this check.
		if(NetworkUtil.CheckNetWork(this)){
			initialQuerySent=true;
			new QueryGetBonusRecordAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Claiming requires identityFlag "0"; any other value sends the user to verification first
		// with flag "passiveness", while the verification button sends "initiative". The request
		// codes 1 and 2 select the branch in onActivityResult.
		switch (v.getId()) {
		//领取奖金
		case R.id.tv_getbonus:
			if("0".equals(identityFlag)){
			intent=new Intent(this,RecommendBonusActivity.class);
			intent.putExtra("userId", uid);
			intent.putExtra("inviteNo", inviteNo);
			intent.putExtra("haveAmount", haveAmount);
			intent.putExtra("phoneNum", phoneNum);
			intent.putExtra("name", name);
			startActivityForResult(intent, 2);
			}else{
				MyToast.makeText(this, "请先进行身份验证");
				intent = new Intent(this, IdentityVerificationActivity.class);
				intent.putExtra("flag", "passiveness");
				intent.putExtra("userId", uid);
				startActivityForResult(intent, 1);
			}
			break;
		//去认证	
		case R.id.tv_goverification:
			intent = new Intent(this, IdentityVerificationActivity.class);
			intent.putExtra("flag", "initiative");
			intent.putExtra("userId", uid);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the flag and balance unchanged. Code 1 stores the
		// verification screen's new flag so a later claim tap can pass the check in onClick, and
		// code 2 shows the balance left after a claim.
		if(resultCode==RESULT_OK){
		switch (requestCode) {
		//接受认证返回回来的标识
		case 1:
			identityFlag=data.getStringExtra("identityFlag");
			break;
		//接收领取奖金后返回查询页面的更新的id账户金额	
		case 2:
			haveAmount=data.getStringExtra("haveAmount");
			tv_balance.setText(haveAmount);
			break;
		}
		}
			
	}
	
	/**
	 * Each instance performs one page query, and callers create a new one per request because an
	 * AsyncTask can be executed only once.
	 */
	class QueryGetBonusRecordAsyncTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			 if (firstLoading) {
		            firstLoading = false;
		            customLoadingDialog = CustomLoadingDialog.createDialog(GetBonusRecordActivity.this);
		        }
			 customLoadingDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Builds the request body; pageNo goes out as a string, so startIndex 2 is sent as
			// "2".
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", uid);
				jObj.put("inviteNo", inviteNo);
				jObj.put("pageNo", startIndex+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs off the main thread; a null or blank result is reported as a failure in
			// onPostExecute.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog!=null) {
				customLoadingDialog.dismiss();
			}
			// Pull-to-refresh and load-more indicators are stopped before the result is examined,
			// so they end for failures as well as successes.
			onLoad();
			if(result==null||result.trim().equals("")){
				MyToast.makeText(GetBonusRecordActivity.this, "获取信息失败，请检查网络或稍后重试");
			}else{
				// Concatenating with "" turns whatever JsonUtils returns into a string for the
				// comparison with "0"; any other value goes to the unknown-error toast.
				String resultCode=""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if("0".equals(resultCode)){
					// A response for page 1 replaces the list contents; later pages are appended.
					if(startIndex==1){
						recordLists.clear();
					}
					try {
						// Each element of inviteList is mapped by Gson onto CommissionFetchBean; a
						// JSONException stops parsing at that element and keeps the records
						// already added.
						JSONArray jArray=new JSONObject(result).getJSONArray("inviteList");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject arr = jArray.getJSONObject(i);
							Gson gson = new Gson();
							CommissionFetchBean commission=gson.fromJson(arr.toString(), CommissionFetchBean.class);
							recordLists.add(commission);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The counter advances even if parsing stopped early, so the next load-more
					// asks for the following page: after page 1 succeeds, startIndex is 2.
					startIndex++;
					String lastPage=""+JsonUtils.getObjectFromJson(result, null, "lastPage", -1);
					// Only the string "Y" ends paging; any other value leaves load-more enabled.
					if("Y".equals(lastPage)){
						listview_record.setPullLoadEnable(false);
					}
					if (recordLists==null) {
						MyToast.makeText(GetBonusRecordActivity.this, "解析数据时发生错误");
						}else if (recordLists.size()==0) {
							MyToast.makeText(GetBonusRecordActivity.this, "您暂未有提现记录");
							listview_record.setPullLoadEnable(false);
						}else{
							recordAdapter.notifyDataSetChanged();
						}
				}else{
					MyToast.makeText(GetBonusRecordActivity.this, "未知错误");
				}
			}
		}
		private void onLoad() {
			listview_record.stopRefresh();
			listview_record.stopLoadMore();
			// Labels the list with the time of this response, showing date, abbreviated month and
			// time.
			String str=DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
			listview_record.setRefreshTime(str);
		}
	}
	
	class RecordAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		private RecordAdapter(Context context) {

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads recordLists directly, so the task must call notifyDataSetChanged after
			// changing it.
			return recordLists.size();
		}
		@Override
		public Object getItem(int position) {
			return recordLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the holder is created with a new row and read back from its tag
			// afterwards, so every field below is rewritten on each bind.
			RecordViewHolder recordViewHolder=null;
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.item_get_bonus_record, null);
				recordViewHolder=new RecordViewHolder();
				recordViewHolder.tv_amount=(TextView)convertView.findViewById(R.id.tv_amount);
				recordViewHolder.tv_no=(TextView)convertView.findViewById(R.id.tv_no);
				recordViewHolder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
				recordViewHolder.tv_phonenum=(TextView)convertView.findViewById(R.id.tv_phonenum);
				recordViewHolder.tv_get_date=(TextView)convertView.findViewById(R.id.tv_get_date);
				convertView.setTag(recordViewHolder);
			}else{
				recordViewHolder=(RecordViewHolder)convertView.getTag();
			}
			recordViewHolder.tv_no.setText("订单号"+recordLists.get(position).getOrderNo());
			recordViewHolder.tv_amount.setText(recordLists.get(position).getAmount());
			recordViewHolder.tv_get_date.setText(recordLists.get(position).getFetchDate());
			// Trimmed before the comparison, so surrounding whitespace from the server still
			// matches the rejected status.
			String status=recordLists.get(position).getStatus().trim();
			recordViewHolder.tv_status.setText(status);
			// Only the rejected-application status shows a call link, filled with that record's
			// comPhone.
			if("申请驳回".equals(status)){
				// The tapped row's number goes into the field the call button dials.
				final String comPhone = recordLists.get(position).getComPhone();
				recordViewHolder.tv_phonenum.setVisibility(View.VISIBLE);
				recordViewHolder.tv_phonenum.setText("电询："+comPhone);
				recordViewHolder.tv_phonenum.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ZHIMIPhone = comPhone;
						// Tapping the link while the prompt is open closes it; otherwise a new
						// prompt with the sure and cancel listeners is shown at the bottom centre
						// of layout_records. The static CallPromptView.isShowing flag is set to
						// match each change.
						if (callPromptView != null && callPromptView.isShowing()) {
							callPromptView.popupExit(GetBonusRecordActivity.this);
							CallPromptView.isShowing = false;
						} else {
							callPromptView = new CallPromptView(GetBonusRecordActivity.this,
									getString(R.string.call_tips_content), sure, cancel);
							callPromptView.showAtLocation((View) findViewById(R.id.layout_records),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							CallPromptView.isShowing = true;
						}
					}
				});
			}else{
				// A recycled row may have shown a link for an earlier record, so the link is
				// hidden explicitly.
				recordViewHolder.tv_phonenum.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	public class RecordViewHolder {
		public TextView tv_amount;
		public TextView tv_no;
		public TextView tv_status;
		public TextView tv_phonenum;
		public TextView tv_get_date;
	}
	
	private OnClickListener sure = new OnClickListener() {
		public void onClick(View v) {
			// Hyphens are removed before building the tel: URI, so "12-34" dials "1234";
			// ACTION_CALL places the call directly instead of opening the dialer.
			String phone = ZHIMIPhone.replaceAll("-", "");
			intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone));
			startActivity(intent);
			callPromptView.popupExit(GetBonusRecordActivity.this);
		}
	};
	
	private OnClickListener cancel = new OnClickListener() {
		public void onClick(View v) {
			callPromptViewExit();
		}
	};
	
	/**
	 * Closes the prompt only when it exists and is showing, so cancel does nothing if it was
	 * already dismissed.
	 */
	private void callPromptViewExit() {
		if (callPromptView != null && callPromptView.isShowing()) {
			callPromptView.popupExit(GetBonusRecordActivity.this);
			CallPromptView.isShowing = false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key release: with the call prompt open it closes only the prompt and
		// consumes the event by returning true; otherwise normal handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (callPromptView != null && callPromptView.isShowing()) {
				callPromptView.popupExit(GetBonusRecordActivity.this);
				CallPromptView.isShowing = false;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after initView sent its query does not query again.
		if(initialQuerySent){
			initialQuerySent=false;
			return;
		}
		// Every later resume reloads from page 1, including the return from the claim and
		// verification screens.
		startIndex=1;
		new QueryGetBonusRecordAsyncTask().execute();
	}
	
	@Override
	public void onRefresh() {
		// Empties both the list and the view at once, restarts from page 1 and re-enables
		// load-more, which an earlier last page or empty result may have turned off.
		if(NetworkUtil.CheckNetWork(this)){
			recordLists.clear();
			recordAdapter.notifyDataSetChanged();
			startIndex=1;
			listview_record.setPullLoadEnable(true);
			new QueryGetBonusRecordAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if(NetworkUtil.CheckNetWork(this)){
				// Uses the current startIndex, which the previous successful response already
				// advanced to the next page.
				new QueryGetBonusRecordAsyncTask().execute();
		}else{
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

}
