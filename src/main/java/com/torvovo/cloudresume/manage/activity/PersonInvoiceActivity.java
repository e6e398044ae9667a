/*
 * Collects an invoice request from a form and posts it to the server. Type, content and delivery
 * method come from a ChooseActivity picker, and the region comes from CityListActivity. The result
 * of each pick is routed back through onActivityResult by its request code and shown in the
 * matching TextView, while the remaining fields are typed into EditTexts. On submit, checkInputVal
 * copies every view's text into the string fields and checks them. Only then does ApplyInvoiceTask
 * read those fields on a background thread, post them, and report the server's answer.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ChooseActivity;
import com.torvovo.cloudresume.activity.CityListActivity;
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

/**
 * 申请发票
 */
public class PersonInvoiceActivity extends BaseActivity {
	private TextView titleCenterView, titleRightView;
	private TextView invoiceTypeView, invoiceContentView, invoicePostWayView,
			invoiceAddressView;
	private EditText invoiceHeadEdit, invoicePayEdit, invoiceAddressDetailEdit,
			invoicePostcodeEdit, invoiceReceiverEdit, invoiceContactEdit;
	/**
	 * Rebuilt on every row click before it is handed to the picker, so options from an earlier
	 * click never carry over.
	 */
	private ArrayList<String> list;
	// 发票申请信息
	private String invoiceType, invoiceHead, inovicePay, invoiceContent,
			invoicePostWay, invoiceAddressSelected, invoiceReceiver,
			invoiceAddress, invoicePostCode, invoiceContactPhone,
			invoiceAddDetail;

	/**
	 * These codes tell onActivityResult which picker answered, so each must stay distinct from the
	 * others.
	 */
	private final int INVOICE_REQUEST_CODE_TYPE = 1000;
	private final int INVOICE_REQUEST_CODE_CONTENT = 10001;
	private final int INVOICE_REQUEST_CODE_POST_WAY = 10002;
	private final int INVOICE_REQUEST_CODE_ADDRESS = 10003;
	private final String URL = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_apply_invoice);
		initViews();
	}

	private void initViews() {
		titleCenterView = (TextView) findViewById(R.id.tv_header);
		titleCenterView.setText(R.string.invoice);
		titleRightView = (TextView) findViewById(R.id.tv_text);
		titleRightView.setText(R.string.invoice_records);
		// The title bar's right-hand text opens the list of earlier invoice records instead of
		// acting on this form.
		titleRightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonInvoiceActivity.this,
						InvoiceRecordActivity.class);
				startActivity(intent);
			}
		});

		invoiceTypeView = (TextView) findViewById(R.id.invoice_type_view);
		invoiceContentView = (TextView) findViewById(R.id.invoice_content_view);
		invoicePostWayView = (TextView) findViewById(R.id.invoice_postway_view);
		invoiceAddressView = (TextView) findViewById(R.id.invoice_address_view);
		invoiceHeadEdit = (EditText) findViewById(R.id.edit_invoice_head);
		invoicePayEdit = (EditText) findViewById(R.id.edit_invoice_pay);
		invoiceAddressDetailEdit = (EditText) findViewById(R.id.edit_invoice_detail_address);
		invoicePostcodeEdit = (EditText) findViewById(R.id.edit_invoice_post_code);
		invoiceReceiverEdit = (EditText) findViewById(R.id.edit_invoice_receiver);
		invoiceContactEdit = (EditText) findViewById(R.id.edit_invoice_contact_phone);
	}

	/**
	 * Switches on the clicked row's id. Each picker gets its title under "type" and its options
	 * under "value", and is started with its own request code so the chosen value returns to the
	 * right view.
	 */
	public void itemClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.invoice_row_type:
			// Type and content each offer a single option, so the picker only lets the user
			// confirm it.
			list = new ArrayList<String>();
			list.add("增值税普通发票");
			intent.setClass(this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.invoice_type_title));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, INVOICE_REQUEST_CODE_TYPE);
			break;
		case R.id.invoice_row_content:
			list = new ArrayList<String>();
			list.add("网络服务费");
			intent.setClass(this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.invoice_content_title));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, INVOICE_REQUEST_CODE_CONTENT);
			break;
		case R.id.invoice_row_post_way:
			list = new ArrayList<String>();
			list.add("挂号信");
			list.add("EMS");
			list.add("顺丰");
			list.add("韵达");
			list.add("自取");
			intent.setClass(this, ChooseActivity.class);
			intent.putExtra("type",
					getString(R.string.invoice_post_way_title));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, INVOICE_REQUEST_CODE_POST_WAY);
			break;
		case R.id.invoice_row_post_address:
			// The address row gets only a title, with no option list; the region comes back as two
			// extras, "province" and "result".
			intent.setClass(this, CityListActivity.class);
			intent.putExtra("type",
					getString(R.string.invoice_post_address_title));
			startActivityForResult(intent, INVOICE_REQUEST_CODE_ADDRESS);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves whatever the view already showed.
		if (resultCode == RESULT_OK) {
			String resultDataStr = data.getStringExtra("result");
			switch (requestCode) {
			case INVOICE_REQUEST_CODE_TYPE:
				invoiceTypeView.setText(resultDataStr);
				break;
			case INVOICE_REQUEST_CODE_CONTENT:
				invoiceContentView.setText(resultDataStr);
				break;
			case INVOICE_REQUEST_CODE_POST_WAY:
				invoicePostWayView.setText(resultDataStr);
				break;
			case INVOICE_REQUEST_CODE_ADDRESS:
				String province = data.getStringExtra("province");
				String showAddress = "";
				// If province and city are equal, the value is shown once. If the province text
				// already contains the city, the province is shown alone. Otherwise they are
				// joined: province "X" and city "Y" give "XY".
				if (province.equals(resultDataStr)) {
					showAddress = resultDataStr;
				} else if (province.contains(resultDataStr)) {
					showAddress = province;
				} else {
					showAddress = province + resultDataStr;
				}
				invoiceAddressView.setText(showAddress);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 检查申请项
	 * 
	 * @return boolean
	 */
	private boolean checkInputVal() {
		// Fills the fields that ApplyInvoiceTask reads, so it must run before the task starts. It
		// returns true only when all ten values pass the check.
		boolean isTrue = false;
		// 检查项：发票类型，发票抬头，发票金额
		// 发票内容，邮寄方式，地址，详细地址，邮政编码，收件人，电话
		invoiceType = invoiceTypeView.getText().toString();
		invoiceHead = invoiceHeadEdit.getText().toString();
		inovicePay = invoicePayEdit.getText().toString();
		invoiceContent = invoiceContentView.getText().toString();
		invoicePostWay = invoicePostWayView.getText().toString();
		invoiceAddressSelected = invoiceAddressView.getText().toString();
		invoiceAddDetail = invoiceAddressDetailEdit.getText().toString();
		invoicePostCode = invoicePostcodeEdit.getText().toString();
		invoiceReceiver = invoiceReceiverEdit.getText().toString();
		invoiceContactPhone = invoiceContactEdit.getText().toString();
		if (!StringUtil.checkIsNotNull(invoiceType, invoiceHead, inovicePay,
				invoiceContent, invoicePostWay, invoiceAddressSelected,
				invoiceAddDetail, invoicePostCode, invoiceReceiver,
				invoiceContactPhone)) {
			// On failure nothing is sent and invoiceAddress keeps its previous value.
			MyToast.makeText(PersonInvoiceActivity.this, "申请信息未填写完整，请完善后再进行操作！");
		} else {
			// The server gets one address string: the picked region followed by the typed detail.
			// The two parts are never sent separately.
			invoiceAddress = invoiceAddressSelected + invoiceAddDetail;
			isTrue = true;
		}
		return isTrue;
	}

	/**
	 * A task starts only after validation passes, and every passing click starts a new one.
	 */
	public void invoiceApply(View v) {
		boolean checkInput = checkInputVal();
		if (checkInput) {
			new ApplyInvoiceTask().execute();
		}

	}

	/**
	 * Held on the activity so that onPreExecute, which creates it, and onPostExecute, which
	 * dismisses it, share the same instance.
	 */
	private CustomLoadingDialog customLoadingDialog;

	class ApplyInvoiceTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(PersonInvoiceActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}
			// A missing response from the request is reported as a network failure.
			if (!StringUtil.checkIsNotNull(result)) {
				MyToast.makeText(PersonInvoiceActivity.this, "申请失败，请检查网络或稍后重试");
			} else {
				// 0=成功 1002=业务处理错误
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1).toString();
				// Code 0 shows the server's successMsg and closes this screen. Code 1002 shows
				// errorMsg and keeps the form open for correction. Any other code shows nothing.
				if ("0".equals(resultCode)) {
					String successMsg = JsonUtils.getObjectFromJson(result,
							null, "successMsg", -1).toString();
					MyToast.makeText(PersonInvoiceActivity.this, successMsg);
					PersonInvoiceActivity.this.finish();
				} else if ("1002".equals(resultCode)) {
					String errorMsg = JsonUtils.getObjectFromJson(result, null,
							"errorMsg", -1).toString();
					MyToast.makeText(PersonInvoiceActivity.this, errorMsg);
				} else if ("1009".equals(resultCode)) {// 服务器维护时间
					MyToast.makeText(PersonInvoiceActivity.this,
							getString(R.string.repair_time));
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// comId and comType come from ManageUtil, and the rest come from the fields
			// checkInputVal filled on the UI thread.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "invoiceApply");
			map.put("comId",
					ManageUtil.newInstance(PersonInvoiceActivity.this)
							.getComId());
			map.put("comType",
					ManageUtil.newInstance(PersonInvoiceActivity.this)
							.getComType());
			map.put("type", invoiceType);
			map.put("head", invoiceHead);
			map.put("pay", inovicePay);
			map.put("content", invoiceContent);
			map.put("address", invoiceAddress);
			map.put("postCode", invoicePostCode);
			map.put("postWay", invoicePostWay);
			map.put("receiver", invoiceReceiver);
			map.put("phone", invoiceContactPhone);
			// Runs off the UI thread, and the returned string becomes onPostExecute's result.
			String result = HttpUtils_2.requestByPost(URL, map);
			return result;
		}
	}
}
