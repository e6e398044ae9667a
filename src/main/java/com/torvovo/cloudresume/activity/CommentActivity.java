/*
 * Lets a signed-in user post a comment on a conversation. onCreate requires a non-empty
 * "conversationId" extra. initView wires a live character counter and the submit button, and reads
 * the saved "location" from the shared preferences file the pickers write. Submitting checks the
 * text, the login and the network, then CommentAsyncTask posts the comment and maps the server's
 * result code to a toast. On success the comment text goes back to the caller with RESULT_OK.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends BaseActivity {

	private TextView tv_header, tv_comment_length;
	private EditText et_comment;
	private Button btn_comment;
	private Intent intent;
	private MyApplication myApplication;
	private String comment;
	private CustomLoadingDialog customLoadingDialog;
	private SharedPreferences sharedPreferences;
	private String location;
	private String conversationId;
	/**
	 * 0 means no signed-in user; the value is refreshed from MyApplication on each submit and read
	 * by the background task.
	 */
	private int userId = 0;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/commentServlet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			conversationId = bundle.getString("conversationId");
			if (conversationId != null && !"".equals(conversationId)) {
				initView();				
			} else {
				MyToast.makeText(CommentActivity.this, getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(CommentActivity.this, getString(R.string.program_exception));
			finish();
		}
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("评论");
		tv_comment_length = (TextView) findViewById(R.id.tv_comment_length);
		tv_comment_length.setText("0/" + "200");
		
		et_comment = (EditText) findViewById(R.id.et_comment);
		et_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = et_comment.getText().toString();
				// The counter shows the untrimmed length, while the submit check uses the trimmed
				// text, so 201 characters ending in a space show 201/200 yet still pass.
				tv_comment_length.setText(content.length() +"/"+"200");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored in a field because onPostExecute returns this trimmed text to the caller.
				comment = et_comment.getText().toString().trim();
				if ("".equals(comment)) {
					MyToast.makeText(CommentActivity.this, "请输入评论内容");
				} else if (comment.length() > 200) {
					MyToast.makeText(CommentActivity.this, "请控制评论内容在"+"200"+"字以内");
				} else {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					// With no user, nothing is sent: the login screen opens on top of this one, so
					// the user can submit again after coming back.
					if (userId != 0) {
						if (NetworkUtil.CheckNetWork(CommentActivity.this)) {
							new CommentAsyncTask().execute(comment);							
						} else {
							MyToast.makeText(CommentActivity.this, "当前设备没有网络连接！");
						}
					} else {
						MyToast.makeText(CommentActivity.this, getString(R.string.please_login));
						intent = new Intent(CommentActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
		// Read once during setup, so a location saved later is not used; the default is an empty
		// string, which is then sent as commentPlace.
		location = sharedPreferences.getString("location", "");
	}
	
	class CommentAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Kept in a field so onPostExecute can dismiss it.
			customLoadingDialog = CustomLoadingDialog.createDialog(CommentActivity.this);
			customLoadingDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "addComment");
			map.put("comment", params[0]);
			map.put("publisherId", userId);
			map.put("conversationId", conversationId);
			map.put("commentPlace", location);
			// Runs off the UI thread; a null or blank response becomes null, which onPostExecute
			// reports as a network failure.
			String result = HttpUtils_2.requestByPost(url, map);
			if (result != null && !result.trim().equals("")) {
				// Concatenation turns the parsed code into text for comparison, so 0 becomes "0";
				// a null parse result becomes "null" and falls to the unknown-error branch.
				return "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				if ("0".equals(result)) {
					MyToast.makeText(CommentActivity.this, "评论成功");
					intent = new Intent();
					intent.putExtra("result", comment);
					// The caller receives the trimmed comment under the "result" extra, then this
					// screen closes.
					CommentActivity.this.setResult(RESULT_OK, intent);
					CommentActivity.this.finish();
				} else if ("1002".equals(result)) {
					MyToast.makeText(CommentActivity.this, "评论失败，请稍后重试");
				} else if ("1009".equals(result)) {
					MyToast.makeText(CommentActivity.this, getString(R.string.repair_time));
				} else {
					// Any code other than the three handled ones, "null" included, gets the
					// generic failure toast.
					MyToast.makeText(CommentActivity.this, "评论失败，未知错误");
				}
			} else {
				MyToast.makeText(CommentActivity.this, "评论失败，请检查网络或稍后重试");
			}
		}
		
	}
}
