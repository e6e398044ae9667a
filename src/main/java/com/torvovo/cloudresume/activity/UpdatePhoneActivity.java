/*
 * Runs the screen for changing the signed-in user's phone number. On creation it fetches the
 * current number into a label. The user then types a new number and the current password, and the
 * password field drops every character that is not an ASCII letter or digit. Requesting a code
 * sends the new number to the SMS endpoint, keeps the returned body in MyApplication as the
 * expected code, and starts a 60-second countdown that locks the request button. Confirming checks
 * the inputs against that stored code and the old number, then posts user id, new number and
 * password; success clears the stored code and closes the screen.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	private TextView tv_old_phone;
	private TextView tv_get_verification_code;
	private EditText et_phone_number;
	private EditText et_current_password;
	private EditText et_verification_code;
	private ImageView iv_password;
	private Button btn_ok;

	private Intent intent;
	/**
	 * Records which input type the password field has now; each tap on the eye icon flips it.
	 */
	private boolean passwordIsVisible = false; // 默认是不可见的
	/**
	 * Created once in initView with 60000 ms in total and 1000 ms ticks, and started only after a
	 * code request returns a non-empty body.
	 */
	private TimeCount timeCount;// 获取验证码
	private String phone;
	private String current_password;
	private String verification_code;
	private String oldphone;
	/**
	 * The user id is appended directly to this path to query the old number.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/user/getUserPhone/";
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/user/updUserPhone";
	/**
	 * The new phone number is appended to this path to form the SMS request.
	 */
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/base/getSms2/";
	private MyApplication myApplication;

	/**
	 * Shared by the code-request and update tasks; the old-number query keeps its own dialog, so
	 * dismissing this one never touches that one.
	 */
	private CustomLoadingDialog customLoadingDialog;
	private CustomLoadingDialog customLoadingDialogGetPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.set_new_phone));
		tv_old_phone = (TextView) findViewById(R.id.tv_old_phone);
		tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);
		tv_get_verification_code.setOnClickListener(this);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_current_password = (EditText) findViewById(R.id.et_current_password);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_current_password.addTextChangedListener(new TextWatcher() {

			// Holds the text as it was before each edit; comparing against it tells a real edit
			// apart from text this watcher has just written back.
			String tmp = "";// 监听前的文本
			String digits = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 获得改变前的字符串
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// setText below re-enters this watcher. Example: typing "ab!" after "ab" is
				// filtered to "ab" and written back. The re-entry sees "ab!" before and "ab"
				// after, so it filters again to "ab". The next pass finds both equal and returns,
				// so the loop ends once the text is stable.
				if (str.equals(tmp)) { // 如果两者相等，则不需要验证非法字符
					return;
				} else {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) { // 如果包含，则保留
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					et_current_password.setText(tmp);
					// Writing the text back moves the cursor, so it is put at the end of the
					// filtered text.
					et_current_password.setSelection(tmp.length());
				}
			}
		});
		iv_password = (ImageView) findViewById(R.id.iv_password);
		iv_password.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		timeCount = new TimeCount(60000, 1000);
		new queryPhoneAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_password:
			if (!passwordIsVisible) {
				passwordIsVisible = true;
				iv_password.setImageResource(R.drawable.icon_visible);
				et_current_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordIsVisible = false;
				iv_password.setImageResource(R.drawable.icon_invisible);
				et_current_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Changing the input type can move the cursor; this puts it back at the end.
			et_current_password.setSelection(et_current_password.getText().toString().length());
			break;
		case R.id.tv_get_verification_code:
			phone = et_phone_number.getText().toString().trim();
			current_password = et_current_password.getText().toString().trim();
			if ("".equals(phone)) {
				MyToast.makeText(this, "请输入您的手机号");
				return;
			}
			if ("".equals(current_password)) {
				MyToast.makeText(this, "请输入您的当前密码");
				return;
			}
			// Only the length is checked, so any 11 characters left after trimming pass.
			if (phone.length() != 11) {
				MyToast.makeText(this, "请输入正确的手机号");
				return;
			}
			if (NetworkUtil.CheckNetWork(this)) {
				new GetCodeAsyncTask().execute();
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
			}
			break;
		case R.id.btn_ok:
			oldphone = tv_old_phone.getText().toString().trim();
			phone = et_phone_number.getText().toString().trim();
			current_password = et_current_password.getText().toString().trim();
			verification_code = et_verification_code.getText().toString().trim();
			myApplication = (MyApplication) getApplication();
			if ("".equals(phone)) {
				MyToast.makeText(this, "请输入您的手机号");
				return;
			}
			if ("".equals(current_password)) {
				MyToast.makeText(this, "请输入您的当前密码");
				return;
			}
			if ("".equals(verification_code)) {
				MyToast.makeText(this, "请输入您的验证码");
				return;
			}
			if (phone.length() != 11) {
				MyToast.makeText(this, "请输入正确的手机号");
				return;
			}
			// Compared with the body that GetCodeAsyncTask last stored in MyApplication. After a
			// successful update clears it to an empty string, no non-empty code can match.
			if (!verification_code.equals(myApplication.getUpdatePhoneCode())) {
				MyToast.makeText(this, "验证码不正确");
				return;
			}
			// An empty label means the old number never loaded, so the check is skipped. The label
			// may also hold the placeholder text set when the user has no old number.
			if (!"".equals(oldphone) && oldphone.equals(phone)) {
				MyToast.makeText(this, "新旧手机号不能相同");
				return;
			}
			myApplication = (MyApplication) getApplication();
			// A user id of 0 is treated as not signed in and sends the user to LoginActivity
			// instead.
			if (myApplication.getUserId() != 0) {
				if (NetworkUtil.CheckNetWork(this)) {
					// Arguments are, in order, the user id as a string, the new number and the
					// password; UpdatePhoneAsyncTask reads them by index.
					new UpdatePhoneAsyncTask().execute(myApplication.getUserId() + "", phone, current_password);
				} else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
			} else {
				MyToast.makeText(this, getString(R.string.please_login));
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 发送验证码
	 * 
	 */
	class GetCodeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(UpdatePhoneActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the phone field that onClick set just before starting this task.
			String result = HttpUtils_2.requestByGet(url2 + phone);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(UpdatePhoneActivity.this, "获取验证码失败，请检查网络或稍后重试");
				return;
			}
			myApplication = (MyApplication) getApplication();
			// The whole response body becomes the expected code that the btn_ok branch compares
			// against.
			myApplication.setUpdatePhoneCode(result);
			// The countdown starts only on a non-empty response, so a failed request leaves the
			// button clickable.
			timeCount.start();
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()// 计时完毕时触发
		{
			// Runs after the full 60 seconds and makes the button usable again for another
			// request.
			tv_get_verification_code.setClickable(true);
			tv_get_verification_code.setText("重新获取验证码");
			tv_get_verification_code.setBackgroundResource(R.drawable.app_btn_bg);
		}

		@Override
		public void onTick(long millisUntilFinished)// 计时过程显示
		{
			tv_get_verification_code.setClickable(false);
			// Example: 59000 ms left shows 59, because integer division drops the remainder.
			tv_get_verification_code.setText(millisUntilFinished / 1000 + "秒后再次发送");
			tv_get_verification_code.setBackgroundResource(R.drawable.smssdk_btn_disenable);
		}
	}

	/**
	 * Async Task to access the server
	 * 
	 */
	class UpdatePhoneAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(UpdatePhoneActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				// Keys are filled from the argument order fixed in onClick: index 0 is the id, 1
				// the new number, 2 the password.
				jObj.put("uid", params[0]);
				jObj.put("phoneNew", params[1]); 
				jObj.put("userPsw", params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url1, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，请检查网络或稍后重试");
				return;
			}
			// Prefixing an empty string turns the parsed value into text, or the default -1 when
			// the key is absent, so it can be matched against the code strings. -1 and any
			// unlisted code fall through to the unknown-error message.
			String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			if ("0".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改成功");
				myApplication = (MyApplication) getApplication();
				// Clearing the stored code stops the same code from passing the check in onClick
				// again.
				myApplication.setUpdatePhoneCode("");
				finish();
			} else if ("1003".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，当前密码错误");
			} else if ("1004".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，用户名不存在");
			} else if ("1005".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，缺少参数");
			} else if ("1001".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，该手机号已被注册");
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，访问失败");
			} else if ("1009".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, getString(R.string.repair_time));
			} else {
				MyToast.makeText(UpdatePhoneActivity.this, "修改失败，未知错误");
			}
		}
	}

	/**
	 * Async Task to access the server
	 * 
	 */
	class queryPhoneAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialogGetPhone = CustomLoadingDialog.createDialog(UpdatePhoneActivity.this);
			customLoadingDialogGetPhone.show();
		}

		@Override
		protected String doInBackground(String... params) {
			myApplication = (MyApplication) getApplication();
			// The user id is read at run time and appended to the query path.
			String result = HttpUtils_2.requestByGet(url + myApplication.getUserId());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialogGetPhone.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(UpdatePhoneActivity.this, "获取旧手机号失败");
				return;
			}
			String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			// A missing phone key yields the text "-1" through the default, not an empty string.
			String phone = "" + JsonUtils.getObjectFromJson(result, null, "phone", -1);
			if ("0".equals(resultCode)) {
				// An empty phone puts placeholder text in the label, and the btn_ok branch later
				// compares the new number against that text.
				if("".equals(phone)){
					tv_old_phone.setText("没有旧手机号");
				}else{
					tv_old_phone.setText(phone);
				}
			} else if ("1005".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "获取手机号失败，缺少参数");
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "获取手机号失败，访问失败");
			} else if ("1008".equals(resultCode)) {
				MyToast.makeText(UpdatePhoneActivity.this, "获取手机号失败，无相关记录");
			}
		}
	}

}
