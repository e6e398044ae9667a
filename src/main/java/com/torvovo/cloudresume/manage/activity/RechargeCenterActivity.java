/*
 * Shows the recharge center for the current company or HR account, and lets the user fetch the
 * account balance, pick a recharge package or open the recharge history. onCreate checks for a
 * company id and wires the views. A click on the reload label starts LoadInfoTask, which posts a
 * balance query off the UI thread and passes the parsed result to setShowAccountView. The package
 * tiles share one lazily created RechargePopup anchored on the window's decor view. The title's
 * right-hand text opens RechargeRecordActivity.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RechargePopup;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:充值中心
 */
public class RechargeCenterActivity extends BaseActivity implements View.OnClickListener {
	private TextView showAccoutView,reloadAccountView,titleCenterView,titleRightView;
	private ViewGroup combo_layout_a,combo_layout_b,combo_layout_c,combo_layout_d,combo_layout_e,combo_layout_more;
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";
	/**
	 * Created on the first package click and reused for every later click, so closePopu needs a
	 * package click to have happened first.
	 */
	private RechargePopup rechargePopu;
	private View contentView;
	/**
	 * Set in onCreate and used by the popup, the toast and the record-screen intent, which all run
	 * later from click listeners.
	 */
	private Activity content;
	/**
	 * Written in onPreExecute and read in onPostExecute of the same LoadInfoTask run.
	 */
	private CustomLoadingDialog customLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_center);
		
		// An id of 0 means there is no company, so the screen shows an error toast and finishes
		// without wiring any views.
		int comId = ManageUtil.newInstance(this).getComId();
		if(comId!=0){
			initViews();
			content = this;
		}else{
			MyToast.makeText(this, getString(R.string.program_exception));
			this.finish();
		}
	}
	private void initViews(){
		showAccoutView = (TextView) findViewById(R.id.all_account12);
		reloadAccountView = (TextView) findViewById(R.id.reload_account12);
		
		// This label is where the balance request starts in this class: its click reaches
		// reloadClick, which starts LoadInfoTask.
		reloadAccountView.setOnClickListener(otherClickListener);
		
		titleCenterView = (TextView) findViewById(R.id.tv_header);
		titleCenterView.setText(R.string.recharge_center);
		
		titleRightView = (TextView) findViewById(R.id.tv_text);
		titleRightView.setText(R.string.recharge_records);
		titleRightView.setClickable(true);
		
		combo_layout_a = (ViewGroup) findViewById(R.id.combo_layout_a2);
		combo_layout_b = (ViewGroup) findViewById(R.id.combo_layout_b2);
		combo_layout_c = (ViewGroup) findViewById(R.id.combo_layout_c2);
		combo_layout_d = (ViewGroup) findViewById(R.id.combo_layout_d2);
		combo_layout_e = (ViewGroup) findViewById(R.id.combo_layout_e2);
		combo_layout_more = (ViewGroup) findViewById(R.id.combo_layout_more2);
		
		combo_layout_a.setOnClickListener(comboClickListener);
		combo_layout_b.setOnClickListener(comboClickListener);
		combo_layout_c.setOnClickListener(comboClickListener);
		combo_layout_d.setOnClickListener(comboClickListener);
		combo_layout_e.setOnClickListener(comboClickListener);
		combo_layout_more.setOnClickListener(comboClickListener);
		
		titleRightView.setOnClickListener(rowClickListener);
	}
	/**
	 * 设置显示账户余额
	 */
	public void setShowAccountView(boolean isShowAccount,String showAccountStr){
		// The balance text shows only when it is requested and the string is non-empty; for
		// example, (true, "5米粒") shows the balance and hides reload, while (true, null) or (false,
		// anything) shows the reload label again.
		if(isShowAccount && StringUtil.checkIsNotNull(showAccountStr)){
			showAccoutView.setVisibility(View.VISIBLE);
			reloadAccountView.setVisibility(View.GONE);
			showAccoutView.setText(showAccountStr);
		}else{
			showAccoutView.setVisibility(View.GONE);
			reloadAccountView.setVisibility(View.VISIBLE);
		}
	}
	public void reloadClick(){
		new LoadInfoTask().execute();
	}
	public void closePopu(){
		rechargePopu.popupExit(content);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	/**
	 * Runs one balance query: the loading dialog opens on the UI thread, the POST runs in the
	 * background and the reply is parsed back on the UI thread.
	 */
	class LoadInfoTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(RechargeCenterActivity.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			// The query sends the action name with the stored company id and company type; the
			// server reply depends on both.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("action", "queryComHrInfo");//查询账户余额
			map.put("comId", ManageUtil.newInstance(RechargeCenterActivity.this).getComId());
			map.put("comType", ManageUtil.newInstance(RechargeCenterActivity.this).getComType());
			
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any parsing, so it closes whatever the outcome.
			if(customLoadingDialog!=null && customLoadingDialog.isShowing()){
				customLoadingDialog.dismiss();
			}
			// An empty or null reply, for example after a failed request, falls back to the reload
			// label.
			if(!StringUtil.checkIsNotNull(result)){
				setShowAccountView(false, null);
			}else{
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1).toString();
				if("0".equals(resultCode)){
					int comType = ManageUtil.newInstance(RechargeCenterActivity.this).getComType();
					// The stored type is an int compared with enum ordinals, so reordering
					// Company.ComType would change which branch runs.
					if(comType==Company.ComType.COMPANY.ordinal()){//如果是公司
						Company company = (Company) JsonUtils.getObjectFromJson(result, new Company(), "company", 0);
						// A missing balance is set to 0 so the text becomes "0米粒" rather than
						// "null米粒".
						if(company!=null && company.getAccountBalance()==null){
							company.setAccountBalance(0);
						}
						// Even with no company object in the reply, the balance still shows as
						// zero.
						if(company==null){
							setShowAccountView(true, "0米粒");
						}else{
							setShowAccountView(true, company.getAccountBalance()+"米粒");
						}
					}else if(comType==Company.ComType.HR.ordinal()){//HR
						HumanResource hr = (HumanResource) JsonUtils.getObjectFromJson(result, new HumanResource(), "hr", 0);
						if(hr.getPayAccount()==null){
							hr.setPayAccount(0);
						}
						setShowAccountView(true, hr.getPayAccount()+"米粒");
					}
				}else{
					// Code 1002 shows the server's errorMsg and 1009 shows the repair_time string;
					// every non-zero code then goes back to the reload label.
					if("1002".equals(resultCode)){
						String errorMsg = JsonUtils.getObjectFromJson(result, null, "errorMsg", -1).toString();
						MyToast.makeText(getApplication(), errorMsg);
					}else if("1009".equals(resultCode)){
						MyToast.makeText(getApplication(), getString(R.string.repair_time));
					}
					setShowAccountView(false, null);
				}
			}
		}
	}
	/**
	 * Each tile passes a label and two numbers to the shared popup, which is anchored on the decor
	 * view so it sits over the whole window.
	 */
	View.OnClickListener comboClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater inflater = getLayoutInflater();
			contentView = getWindow().getDecorView();
			if(rechargePopu==null){
				rechargePopu = new RechargePopup(content);
			}
			switch (v.getId()) {
			case R.id.combo_layout_a2:
				rechargePopu.show(contentView, "A", 100, 100);
				break;
			case R.id.combo_layout_b2:
				rechargePopu.show(contentView, "B", 380, 300);
				break;
			case R.id.combo_layout_c2:
				rechargePopu.show(contentView, "C", 590, 500);
				break;
			case R.id.combo_layout_d2:
				rechargePopu.show(contentView, "D", 1200, 1000);
				break;
			case R.id.combo_layout_e2:
				rechargePopu.show(contentView, "E", 3700, 3000);
				break;
			// The "more" tile has no case of its own and ends up here, showing a toast instead of
			// the popup.
			default:
				MyToast.makeText(content, "敬请期待！");
				break;
			}
		}
	};
	View.OnClickListener otherClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reload_account12:
				reloadClick();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Opens the recharge history, using the activity stored in content as the context.
	 */
	View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(content, RechargeRecordActivity.class);
			content.startActivity(intent);
		}
	};
}
