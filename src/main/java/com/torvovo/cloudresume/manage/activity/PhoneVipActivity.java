/*
 * Lets a logged-in user buy phone-invite VIP time by choosing 1 to 24 months in a ChooseActivity
 * picker. When the pick returns, onActivityResult stores the month text and computes the total at
 * 300 per month. phonePayClick then checks login and that a month string is present before
 * ApplyPhoneVipTask posts only that total. Dialogs and toasts use context from TitleBaseActivity.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.ChooseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 电话邀请VIP会员
 */
public class PhoneVipActivity extends TitleBaseActivity {
	/**
	 * editInvoicePay shows the chosen month count, and showTotalView shows the computed total.
	 */
	private TextView editInvoicePay, showVipUnit, showTotalView;
	private final int REQUEST_CODE_VIP_MONTH = 1000;
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";
	private String monthStr;
	/**
	 * Set only when a month pick returns OK; totalPay is the only value sent to the server.
	 */
	private int month, totalPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_phone_way_vip);
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setMyTitle(R.string.tel_invite);
		editInvoicePay = (TextView) findViewById(R.id.edit_invoice_pay);
		showVipUnit = (TextView) findViewById(R.id.phone_vip_label_text_val_num);
		showTotalView = (TextView) findViewById(R.id.phone_vip_total_num);

		showVipUnit.setText("300");
	}

	public void selectedMonthClick(View v) {
		ArrayList<String> list = new ArrayList<String>();
		Intent intent = new Intent();
		// Offers the strings "1" to "24", so the value returned is always parseable by
		// Integer.parseInt.
		for (int i = 1; i <= 24; i++) {
			list.add(i + "");
		}
		intent.setClass(this, ChooseActivity.class);
		intent.putExtra("type", getString(R.string.select_month));
		intent.putStringArrayListExtra("value", list);
		startActivityForResult(intent, REQUEST_CODE_VIP_MONTH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String resultDataStr = data.getStringExtra("result");
			if (requestCode == REQUEST_CODE_VIP_MONTH) {
				monthStr = resultDataStr;
				editInvoicePay.setText(resultDataStr);
				month = Integer.parseInt(resultDataStr);
				// For example, 12 months gives 300 × 12 = 3600.
				totalPay = 300 * month;
				showTotalView.setText(totalPay + "");
			}
		} else {
			// On cancel, monthStr is reread from the displayed month, so an earlier choice still
			// counts.
			monthStr = editInvoicePay.getText().toString();
		}
	}

	public void phonePayClick(View v) {
		if (!ManageUtil.newInstance(this).checkIsLogin()) {
			MyToast.makeText(this, "还未登录！");
			return;
		}
		// NumberUtils.isNumber returns false for null, so paying before any month is known only
		// shows a prompt.
		if (!NumberUtils.isNumber(monthStr)) {
			MyToast.makeText(this, "请选择要开通或续费的时长！");
		} else {
			new ApplyPhoneVipTask().execute();
		}
	}

	class ApplyPhoneVipTask extends AsyncTask<Void, Void, String> {
		/**
		 * Each task owns its own dialog, so the dialogs of overlapping tasks never interfere.
		 */
		CustomLoadingDialog customLoadingDialog;

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(context);
			customLoadingDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}
			if (!StringUtil.checkIsNotNull(result)) {
				MyToast.makeText(context, "支付失败，请检查网络或稍后重试");
			} else {
				// 0=成功 1002=业务处理错误
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1).toString();
				// Unlike the invoice screen, success leaves this activity open.
				if ("0".equals(resultCode)) {
					String successMsg = JsonUtils.getObjectFromJson(result,
							null, "successMsg", -1).toString();
					MyToast.makeText(context, successMsg);
				} else if ("1002".equals(resultCode)) {
					String errorMsg = JsonUtils.getObjectFromJson(result, null,
							"errorMsg", -1).toString();
					MyToast.makeText(context, errorMsg);
				} else if ("1009".equals(resultCode)) {// 服务器维护时间
					MyToast.makeText(context, getString(R.string.repair_time));
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "phoneVip");
			map.put("comId", ManageUtil.newInstance(context).getComId());
			map.put("comType", ManageUtil.newInstance(context).getComType());
			// Only the computed total is posted; the month count itself is not sent.
			map.put("totalPay", totalPay);
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}
	}
}
