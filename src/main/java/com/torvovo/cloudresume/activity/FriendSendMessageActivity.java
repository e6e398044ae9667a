/*
 * Lets the user send a short text message to one other user. The launching intent must carry a
 * nonzero `userId` and a non-empty `sendName`, or the screen closes at once. While the user types,
 * a counter shows the length against a limit of 100. Pressing send checks the trimmed text and the
 * network, then posts it from `VentureProposalAsyncTask`. The server's `resultCode` decides which
 * toast appears and whether the screen closes.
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

import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.HashMap;
import java.util.Map;

public class FriendSendMessageActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_header, tv_message_length;
	private EditText et_message;
	private Button btn_send;
	private int userId;
	private CustomLoadingDialog customLoadingDialog;
	
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/friendServlet";
	private String sendName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_send_message);
		Bundle userBundle = getIntent().getExtras();
		if (userBundle != null) {
			userId = userBundle.getInt("userId");
			sendName = userBundle.getString("sendName");
			// `getInt` returns 0 when the key is absent, so a `userId` of 0 is treated the same as
			// a missing extra.
			if (userId == 0 || "".equals(sendName)) {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			} else {
				initView();
			}
		} else {
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.send_message));
		et_message = (EditText) findViewById(R.id.et_message);
		tv_message_length = (TextView) findViewById(R.id.tv_message_length);
		// Starts at 0 to match the empty field, before any change fires the watcher below.
		tv_message_length.setText("0/100");
		et_message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the untrimmed text, while the send check uses the trimmed text. For
				// example, "  hi  " shows 6/100 but is checked as length 2.
				String content = et_message.getText().toString();
				tv_message_length.setText(String.valueOf(content.length()) + "/" + "100");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Trimming first means a message of only spaces is rejected as empty.
			String message = et_message.getText().toString().trim();
			if ("".equals(message)) {
				MyToast.makeText(this, "您还什么都没有和Ta说哦");
			} else if (message.length() > 100) {
				MyToast.makeText(this, "消息长度超出范围");
			} else if (NetworkUtil.CheckNetWork(this)) {
				// The message travels to the task as `params[0]`.
				new VentureProposalAsyncTask().execute(message);
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
			}
			break;
		}
	}
	
	class VentureProposalAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Kept in an activity field so `onPostExecute` can dismiss the same dialog instance.
			customLoadingDialog = CustomLoadingDialog.createDialog(FriendSendMessageActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "pushmsg");
			map.put("uid", userId);
			map.put("uname", sendName);
			map.put("msgContent", params[0]);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// A missing `resultCode` defaults to -1, and the value is turned into text by
				// concatenation. So success is a string match on "0", and an absent code ("-1")
				// falls through to the generic failure toast.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					MyToast.makeText(FriendSendMessageActivity.this, "消息发送成功");
					FriendSendMessageActivity.this.finish();
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(FriendSendMessageActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(FriendSendMessageActivity.this, "消息发送失败");
				}
			} else {
				// A null or blank response is treated as a connection problem, unlike a reply
				// whose code is not 0.
				MyToast.makeText(FriendSendMessageActivity.this, "消息发送失败，请检查网络或稍后重试");
			}
		}
	}
}
