/*
 * Presents a login screen: it checks the account and password fields, sends them with the latest
 * known location to a login service on a background task, and on success saves profile fields to
 * preferences, stores the user id in the application object, registers a push alias and closes. A
 * broadcast receiver registered in initView updates the latitude and longitude fields that the
 * login task reads, and onDestroy unregisters it. The login task chains into the alias task, and
 * only the alias task shows the success message and finishes the activity, so the screen closes
 * after the alias attempt returns.
 */
package com.torvovo.cloudresume.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.util.DoubleNumFormat;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  类名 LoginActivity
 *   用于实现登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference assigned in onCreate so other code can reach the running login screen.
	 */
	public static LoginActivity instance = null;
	private TextView tv_header; // 标题
	private EditText resume_name, resume_password; // 输入框
	private ImageView iv_password; // 切换密码框显示状态
	private boolean passwordIsVisible = false; // 用于切换显示密码
	private TextView tv_register, tv_forgot_password; // 注册按钮、忘记密码
	private Button btn_login; // 登录按钮
	private SharedPreferences sharedPreferences; // 实时储存数据类
	private CustomLoadingDialog customLoadingDialog; // 自定义加载条
	private BroadcastReceiver locationReceiver; // 位置更新广播接收器
	private MyApplication myApplication; // 全局变量
	private String lastUserName, lastUserPsw; // 用户名、密码
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/user/login"; // 登录服务的URL
	/**
	 * Both default to "0" so Double.parseDouble in the login task always has a number to parse;
	 * the receiver replaces them only when neither incoming value is "0".
	 */
	private String latitude = "0", longitude = "0"; // 经纬度
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		myApplication = (MyApplication) getApplication();
		myApplication.requestLocationInfo();
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.login));
		resume_name = (EditText) findViewById(R.id.resume_name);
		resume_password = (EditText) findViewById(R.id.resume_password);
		// 密码框只保留数字和字母
		resume_password.addTextChangedListener(new TextWatcher() {
			// Holds the text from before each edit; afterTextChanged compares against it so the
			// setText it makes itself ends the nested callbacks once the text stops changing.
			String tmp = "";
			String digits = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Example: with "ab" typed, adding "#" gives "ab#", which differs from "ab", so it
				// is filtered to "ab" and written back; the nested call sees "ab" against "ab#",
				// writes "ab" again, and the next nested call finds equal text and stops.
				if (!str.equals(tmp)) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							buffer.append(str.charAt(i));
						}
					}
					tmp = buffer.toString();
					resume_password.setText(tmp);
					// setText places the cursor at the start, so it is moved back to the end of
					// the filtered text.
					resume_password.setSelection(tmp.length());
				}
			}
		});
		iv_password = (ImageView) findViewById(R.id.iv_password);
		iv_password.setOnClickListener(this);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);
		tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
		tv_forgot_password.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		// 位置更新广播接收器
		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String lat = intent.getStringExtra("latitude");
				String lng = intent.getStringExtra("longitude");
				// A location is taken only when both values differ from "0", so a zero reading
				// never overwrites an earlier real one.
				if (!"0".equals(lat) && !"0".equals(lng)) {
					latitude = lat;
					longitude = lng;
				}
			}
		};
		IntentFilter locationFilter = new IntentFilter();
		locationFilter.addAction("LocationOk");
		registerReceiver(locationReceiver, locationFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击注册按钮
		case R.id.tv_register:
			intent = new Intent(this, RegisterActivityOne.class);
			startActivity(intent);
			break;
		// 忘记密码
		case R.id.tv_forgot_password:
			intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
			break;
		// 点击图标切换密码显示状态
		case R.id.iv_password:
			if (!passwordIsVisible) {// 如果密码框是隐藏的
				passwordIsVisible = true;
				iv_password.setImageResource(R.drawable.icon_visible); // 显示
				// Visible mode uses the visible-password variation, while the hidden branch
				// restores the text class together with the password variation.
				resume_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 显示密码
			} else {
				passwordIsVisible = false;
				iv_password.setImageResource(R.drawable.icon_invisible); // 隐藏
				resume_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 文字输入类型并隐藏密码
			}
			// 把光标移动到最后
			Editable editable = resume_password.getText();
			Selection.setSelection(editable, editable.length());
			break;
		// 点击登录按钮
		case R.id.btn_login:
			// Both values are trimmed, so input made only of spaces counts as empty, and the
			// trimmed password is what is sent and later hashed.
			lastUserName = resume_name.getText().toString().trim();
			lastUserPsw = resume_password.getText().toString().trim();
			if ("".equals(lastUserName)) {
				MyToast.makeText(this, "请输入账号");
			} else if ("".equals(lastUserPsw)) {
				MyToast.makeText(this, "请输入密码");
			} else {
				if (NetworkUtil.CheckNetWork(this)) {
					// The name and password reach doInBackground as params[0] and params[1].
					new LoginAsyncTask().execute(lastUserName, lastUserPsw);
				} else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
			}
			break;
		default:
			break;
		}
	}

	// 用户登录服务
	class LoginAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Kept so onPostExecute can hand the same name to the alias task.
		 */
		String userName;

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(LoginActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			userName = params[0];
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("userName", params[0]);
				jObj.put("userPsw", params[1]);
				// Coordinates are parsed from the stored strings and formatted before sending;
				// with no location update the defaults send zero.
				jObj.put("lat", DoubleNumFormat.doDoubleNumFormat(Double.parseDouble(latitude)));
				jObj.put("lng", DoubleNumFormat.doDoubleNumFormat(Double.parseDouble(longitude)));
			} catch (JSONException e) {
				// On a JSON error the request is still sent with whatever fields were put before
				// the failure.
				e.printStackTrace();
			}
			// A null or blank result is reported in onPostExecute as a network or later-retry
			// failure.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// The code is turned into a string and compared as text: "0" means success, and
				// the other listed codes each pick their own failure message.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					// 获取相关资料
					String userPhoto = "" + JsonUtils.getObjectFromJson(result, null, "photo", -1);
					String userId = "" + JsonUtils.getObjectFromJson(result, null, "userId", -1);
					String switchStatus = "" + JsonUtils.getObjectFromJson(result, null, "switchStatus", -1);
					String lookNum = "" + JsonUtils.getObjectFromJson(result, null, "lookNum", -1);
					// 保存用户名结果
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("userName", lastUserName);
					// Only the MD5 of the password is stored, while the name is stored as entered.
					editor.putString("userPsw", MD5.getMd5Str(lastUserPsw));
					editor.putString("userPhoto", userPhoto);
					editor.putString("switchStatus", switchStatus);
					editor.putString("lookNum", lookNum);
					editor.commit();
					// 把用户的ID保存在全局变量中
					myApplication = (MyApplication) getApplication();
					// Integer.parseInt throws if the returned userId is not an integer, which
					// would stop before the alias task starts; on success the alias task uses the
					// name sent to the server.
					myApplication.setUserId(Integer.parseInt(userId));
					// 为用户设置别名
					new AddAliasTask(userName).execute();
				} else if ("1004".equals(resultCode) || "1003".equals(resultCode)) {
					MyToast.makeText(LoginActivity.this, "登录失败，用户名或密码错误");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(LoginActivity.this, "登录失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(LoginActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(LoginActivity.this, "登录失败，未知错误");
				}
			} else {
				MyToast.makeText(LoginActivity.this, "登录失败，请检查网络或稍后重试");
			}
		}

	}

	// 为用户设置别名异步任务
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String aliasString) {
			this.alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false if addAlias throws, so a failure shows up as an unsuccessful result
			// instead of a crash.
			boolean isSucess = false;
			try {
				isSucess = PushAgent.getInstance(LoginActivity.this).addAlias(alias, "SINA_WEIBO");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSucess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Boolean.TRUE.equals also treats a null result as not successful.
			if (Boolean.TRUE.equals(result)) {
				Log.i(RegisterActivity.class.getName(), "alias was set successfully.");
			}
			// The success message and finish run whether or not the alias was set, so a failed
			// alias never blocks login.
			MyToast.makeText(LoginActivity.this, "登录成功");
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in initView.
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

}
