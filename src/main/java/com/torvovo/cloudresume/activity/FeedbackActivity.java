/*
 * Lets the user send feedback text, with an optional contact detail, to a fixed server endpoint.
 * initView wires a live character counter and the submit button. onClick rejects blank content and
 * a missing network before starting FeedbackAsyncTask. The task shows a loading dialog, posts a
 * JSON body in the background, reads resultCode and maps it to a toast, and finishes the screen
 * only on success. onDestroy cancels a running task and dismisses the dialog so neither outlives
 * the activity.
 */
package com.torvovo.cloudresume.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_header, tv_content_length;
	
	private Button btn_submit;
	
	private EditText et_content, et_contact_way;
	
	private CustomLoadingDialog customLoadingDialog;
	
	/**
	 * Only the most recent task is kept, and it is the one onDestroy cancels.
	 */
	private FeedbackAsyncTask feedbackAsyncTask;
	
	/**
	 * Target of the POST; it is read only by doInBackground.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/base/comFeedBack";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		if (feedbackAsyncTask != null) {
			feedbackAsyncTask.cancel(true);
		}
		if (customLoadingDialog != null) {
			customLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("反馈");
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		et_content = (EditText) findViewById(R.id.et_content);
		tv_content_length = (TextView) findViewById(R.id.tv_content_length);
		// The 200 is only displayed as the limit in the counter; nothing in this class enforces
		// it.
		tv_content_length.setText("0/" + 200);
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field instead of s, which gives the same full text, and counts
				// characters without trimming.
				String content = et_content.getText().toString();
				tv_content_length.setText(content.length() + "/" + 200);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		et_contact_way = (EditText) findViewById(R.id.et_contact_way);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Content is trimmed, so input made only of whitespace counts as empty. The contact
			// detail may be empty and is still sent.
			String content = et_content.getText().toString().trim();
			String contact_way = et_contact_way.getText().toString().trim();
			if ("".equals(content)) {
				MyToast.makeText(FeedbackActivity.this, "请输入反馈内容");
			} else {
				if (NetworkUtil.CheckNetWork(FeedbackActivity.this)) {
					feedbackAsyncTask = new FeedbackAsyncTask();
					feedbackAsyncTask.execute(content, contact_way);
				} else {
					MyToast.makeText(FeedbackActivity.this, "当前设备没有网络连接！");
				}
			}
			break;

		default:
			break;
		}
	}

	class FeedbackAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// show the loading dialog on the main thread before the request
			customLoadingDialog = CustomLoadingDialog.createDialog(FeedbackActivity.this);
			customLoadingDialog.show();
		}

		/**
		 * Returns resultCode as a string. It is "-1" when the key is missing, because of the
		 * default passed to getObjectFromJson, and null when the response is null or blank. A
		 * JSONException while building the body is only logged, so the request still goes out.
		 */
		@Override
		protected String doInBackground(String... params) {
			String code = null;
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("contents", params[0]);
				jObj.put("contactWay", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String str = HttpUtils_2.requestByPost(url, jObj);
			if (str != null && !str.trim().equals("")) {
				code = "" + JsonUtils.getObjectFromJson(str, null, "resultCode", -1);
			}
			return code;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog first so it closes whatever the outcome. After cancel(true)
			// from onDestroy, AsyncTask does not call this method.
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// "0" means success and closes the screen. "1005" and "1009" have their own
				// messages, and any other code, including "-1", gets the generic failure text. A
				// null result means no usable response.
				if ("0".equals(result)) {
					MyToast.makeText(FeedbackActivity.this, "反馈提交成功");
					finish();
				} else if ("1005".equals(result)) {
					MyToast.makeText(FeedbackActivity.this, "反馈提交失败，缺少参数");
				}else if ("1009".equals(result)) {
					MyToast.makeText(FeedbackActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(FeedbackActivity.this, "反馈提交失败，未知错误");
				}
			} else {
				MyToast.makeText(FeedbackActivity.this, "反馈提交失败，请检查网络或稍后重试");
			}
		}
	}
}
