/*
 * Changes the signed-in user's password on the server. Both fields are filtered while typing so
 * that only ASCII letters and digits remain, and the eye icon switches the new password between
 * masked and shown. OK checks the input, the login and the network before a background task posts
 * the old and new passwords. The reply code decides the outcome: success clears the saved login
 * and sends the user to the login page, and other codes show a matching message.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity implements OnClickListener {

	private MyApplication myApplication;
	private SharedPreferences sharedPreferences;
	/**
	 * False means the new password is masked. Each tap on iv_password flips it.
	 */
	private boolean passwordIsVisible = false;
	private EditText et_current_password, et_new_password;
	private ImageView iv_password;
	private Button btn_ok;
	private TextView tv_header;
	private Intent intent;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the update task.
	 */
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Endpoint that receives the modifypsw action posted by the task.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/personCenter";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.update_password));
		et_current_password = (EditText) findViewById(R.id.et_current_password);
		et_current_password.addTextChangedListener(new TextWatcher() {
			// tmp holds the text before each edit. Because every edit changes the text,
			// afterTextChanged rewrites it with only the allowed characters and puts the cursor at
			// the end. That setText calls this watcher again, and the loop stops once the text
			// before and after an update is the same. Example: pasting "a-b" leaves "ab".
			String tmp = "";
			String digits = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tmp = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					et_current_password.setText(tmp);
					et_current_password.setSelection(tmp.length());
				}
			}
		});
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		// Same filter as the current-password field, with its own tmp.
		et_new_password.addTextChangedListener(new TextWatcher() {
			String tmp = "";
			String digits = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tmp = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					et_new_password.setText(tmp);
					et_new_password.setSelection(tmp.length());
				}
			}
		});
		iv_password = (ImageView) findViewById(R.id.iv_password);
		iv_password.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_password:
			if (!passwordIsVisible) {
				passwordIsVisible = true;
				iv_password.setImageResource(R.drawable.icon_visible);
				et_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordIsVisible = false;
				iv_password.setImageResource(R.drawable.icon_invisible);
				et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Keeps the cursor at the end of the text after the switch.
			et_new_password.setSelection(et_new_password.getText().toString().length());
			break;
		case R.id.btn_ok:
			// trim cannot remove anything here, since the filters already drop spaces.
			String current_password = et_current_password.getText().toString().trim();
			String new_password = et_new_password.getText().toString().trim();
			if ("".equals(current_password)) {
				MyToast.makeText(this, "请输入您的当前密码");
				return;
			}
			if ("".equals(new_password)) {
				MyToast.makeText(this, "请输入您的新密码");
				return;
			}
			// Only the new password's length is checked: 6 to 12 characters inclusive, so 5 or 13
			// characters are rejected.
			if (new_password.length() < 6 || new_password.length() > 12) {
				MyToast.makeText(this, "请控制密码长度在6~12位");
				return;
			}
			// myApplication must be set here, before the task starts, because doInBackground and
			// onPostExecute both read it.
			myApplication = (MyApplication) getApplication();
			// A user id of 0 means nobody is signed in. The login page opens on top, and this page
			// stays open.
			if(myApplication.getUserId() == 0){
				MyToast.makeText(this, getString(R.string.please_login));
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				// 判断网络是否可用
				if (NetworkUtil.CheckNetWork(this)) {
					// The parameters go in the order current then new, and are read back as
					// params[0] and params[1].
					new UpdatePasswordAsyncTask().execute( current_password, new_password);
				} else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
			}
			break;
		}
	}

	// 修改密码
	class UpdatePasswordAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// 自定义加载框
			customLoadingDialog = CustomLoadingDialog.createDialog(UpdatePasswordActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 当前请求参数
			map.put("action", "modifypsw");
			map.put("userId", myApplication.getUserId());
			map.put("oldPsw", params[0]);
			map.put("newPsw", params[1]);

			// Runs on the background thread. A null or blank result is treated in onPostExecute as
			// a network failure.
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// Prefixing "" turns whatever JsonUtils returns into text, so the codes below are
				// compared as strings.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// Code "0" is success. The saved login preferences are wiped and the user id is
				// reset to 0, so the user must sign in again.
				if ("0".equals(resultCode)) {
					MyToast.makeText(UpdatePasswordActivity.this, "修改成功，请重新登录");
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", MODE_PRIVATE);
					sharedPreferences.edit().clear().commit();
					myApplication.setUserId(0);
					intent = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
					startActivity(intent);
					// Closing this page means going back from the login page does not return here.
					finish();
				} else if ("1003".equals(resultCode)) {
					MyToast.makeText(UpdatePasswordActivity.this, "修改失败，当前密码错误");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(UpdatePasswordActivity.this, "修改失败，请稍后重试");
				}else if ("1009".equals(resultCode)) {
					MyToast.makeText(UpdatePasswordActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(UpdatePasswordActivity.this, "修改失败，未知错误");
				}
			} else {
				MyToast.makeText(UpdatePasswordActivity.this, "修改失败，请检查网络或稍后重试");
			}
		}
	}

}
