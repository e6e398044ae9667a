/*
 * Shows the signed-in company or HR account's recharge balance and lets the user pick a recharge
 * package or open the recharge history. The balance is not loaded on create; tapping the reload
 * view starts LoadInfoTask, which posts a query in the background and shows either the balance
 * text or the reload view again. Package rows share one lazily created RechargePopup. Every step
 * depends on ManageUtil holding a nonzero company id, checked once in onCreate.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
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

public class HrPayActivity extends BaseActivity implements View.OnClickListener {
		/**
		 * Every LoadInfoTask request is posted here, with an action field naming the query.
		 */
		private final String URL = "http://backend.example/cloudresume_db/personCenter";
		private CustomLoadingDialog customLoadingDialog;
		private SharedPreferences sharedPreferences;
		
		private TextView showAccoutView;
		private TextView reloadAccountView;
		private RechargePopup rechargePopu;
		/**
		 * Set only after initViews succeeds; the click listeners and the popup use it as their
		 * Activity and Context.
		 */
		private Activity content;
		private View contentView;

		private ViewGroup combo_layout_a;
		private ViewGroup combo_layout_b;
		private ViewGroup combo_layout_c;
		private ViewGroup combo_layout_d;
		private ViewGroup combo_layout_e;
		private ViewGroup combo_layout_more;
		private TextView titleCenterView;
		private TextView titleRightView;
		private MyApplication myApplication;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.person_fragment_personal_center2);
			
			// A company id of 0 closes the screen with a toast before any view or listener is
			// wired, so nothing below runs without an id.
			int comId = ManageUtil.newInstance(this).getComId();
			if(comId != 0){
				initViews();
				content = this;
			}else{
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		}
		
		private void initViews() {
			
			showAccoutView = (TextView) findViewById(R.id.all_account12);
			reloadAccountView = (TextView) findViewById(R.id.reload_account12);
			// The reload view is the only trigger for fetching the balance.
			reloadAccountView.setOnClickListener(otherClickListener);
			
			titleCenterView = (TextView) findViewById(R.id.tv_header);
			titleCenterView.setText(R.string.personal_center);
			
			titleRightView = (TextView) findViewById(R.id.tv_text);
			titleRightView.setText(R.string.recharge_records);
			titleRightView.setClickable(true);
			
			HrPayActivity.this.findViewById(R.id.layout_back).setVisibility(View.INVISIBLE);
			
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
		 * Builds the popup on the first tap and reuses it after that, anchored to the window's
		 * decor view. Each package row passes its own letter and two fixed numbers. The "more" row
		 * has no case, so it falls to the default branch and only shows a toast.
		 */
		View.OnClickListener comboClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater layoutinflater = getLayoutInflater();
		    	contentView=getWindow().getDecorView();
		    	if(rechargePopu==null){
		    		rechargePopu = new RechargePopup((Activity)content);
		    	}
		    	
				switch (v.getId()) {
				case R.id.combo_layout_a2:
					rechargePopu.show(contentView,"A",100,100);
					break;
				case R.id.combo_layout_b2:
					rechargePopu.show(contentView,"B",380,300);
					break;
				case R.id.combo_layout_c2:
					rechargePopu.show(contentView,"C",590,500);
					break;
				case R.id.combo_layout_d2:
					rechargePopu.show(contentView,"D",1200,1000);
					break;
				case R.id.combo_layout_e2:
					rechargePopu.show(contentView,"E",3700,3000);
					break;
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
				}
			}
		};
		
		/**
		 * Keeps the balance text and the reload view mutually exclusive. The balance shows only
		 * when the flag is true and the text is not empty. Otherwise the reload view comes back so
		 * the user can retry.
		 */
		public void setShowAccountView(boolean isShowAccount,String showAccountStr){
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
			// AsyncTask instances run once, so each tap creates a new task. Taps made while a load
			// is running start a second request.
			new LoadInfoTask().execute();
		}
		
		View.OnClickListener rowClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(content, RechargeRecordActivity.class);
					content.startActivity(i);
				}
		};
		
		public void closePopu(){
			// Dismissal goes through the shared popup instance, which is created by the first
			// package tap.
			rechargePopu.popupExit(content);
		}
		
		@Override
		public void onResume(){
			super.onResume();
		}
		
		/**
		 * A single fetch cycle. It shows a loading dialog on the UI thread, posts the query off
		 * it, then dismisses the dialog and updates the balance views on the UI thread.
		 */
		class LoadInfoTask extends AsyncTask<Void, Void, String>{

			@Override
			protected void onPreExecute() {
				customLoadingDialog = CustomLoadingDialog.createDialog(HrPayActivity.this);
				customLoadingDialog.show();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				Map<String,Object> paramMap = new HashMap<String,Object>();
				paramMap.put("action", "queryComHrInfo");
				// The company id and type are re-read from ManageUtil for each request rather than
				// cached on the activity.
				paramMap.put("comId", ManageUtil.newInstance(HrPayActivity.this).getComId());
				paramMap.put("comType", ManageUtil.newInstance(HrPayActivity.this).getComType());
				
				String dataStr = HttpUtils_2.requestByPost(URL, paramMap);
				
				return dataStr;
			}
			
			@Override
			protected void onPostExecute(String dataStr) {
				if(customLoadingDialog != null && customLoadingDialog.isShowing()){
					customLoadingDialog.dismiss();
				}
				
				// A null or empty response counts as a failure, so the reload view is shown again.
				if(!StringUtil.checkIsNotNull(dataStr)){
					setShowAccountView(false,null);
					return ;
				}
				
				// The result code is compared as a string, so a numeric 0 and a string "0" match
				// alike.
				String resultCode = JsonUtils.getObjectFromJson(dataStr, null,"resultCode",-1).toString();
				if("0".equals(resultCode)){
					Company company = null;
					HumanResource hr = null;
					int comType = ManageUtil.newInstance(HrPayActivity.this).getComType();
					// The account type is matched against enum ordinals, selecting the "company"
					// or "hr" JSON object. Any other type leaves the views as they were.
					if(comType == Company.ComType.COMPANY.ordinal()){
						company = (Company)JsonUtils.getObjectFromJson(dataStr, new Company(),"company",0);
						 // A missing balance counts as 0. A balance of 250 is shown as "250"
						 // followed by the unit suffix.
						 if(company != null && company.getAccountBalance() == null){
							company.setAccountBalance(0);
						}else if(company == null){
							setShowAccountView(true,""+0+"米粒");
							return;
						}
						setShowAccountView(true,""+company.getAccountBalance()+"米粒");
					}else if(comType == Company.ComType.HR.ordinal()){
						hr = (HumanResource)JsonUtils.getObjectFromJson(dataStr, new HumanResource(),"hr",0);
						// A missing hr object still shows a zero balance instead of the reload
						// view.
						if(hr == null){
							setShowAccountView(true,""+0+"米粒");
							return;
						}
						if(hr.getPayAccount() == null){
							hr.setPayAccount(0);
						}
						setShowAccountView(true,""+hr.getPayAccount()+"米粒");
					}
					
				}else{
					 // Code 1002 shows the server's errorMsg and 1009 shows the maintenance
					 // string. Every non-zero code then shows the reload view again.
					 if("1002".equals(resultCode)){
						String errorMsg = JsonUtils.getObjectFromJson(dataStr, null,"errorMsg",-1).toString();
						MyToast.makeText(getApplication(), errorMsg);
					}else if("1009".equals(resultCode)){
						MyToast.makeText(getApplication(), getString(R.string.repair_time));
					}
					setShowAccountView(false,null);
				}
			
			}
		}

		@Override
		public void onClick(View v) {
			
		}
}
