/*
 * Handles the first registration step: it gathers user name, password, phone and an optional
 * referrer and gets an SMS code for the phone. After the fields pass the length checks,
 * GetCodeAsyncTask posts the phone to the SMS endpoint and stores the returned body in
 * MyApplication as the expected code. Only then is the OK button enabled. A 60-second TimeCount
 * also blocks another request during that time. On OK the fields are checked again and the typed
 * code is compared with the stored one. On a match the stored code is cleared and the four values
 * are handed to WriteBaseInformationActivity.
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
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面的类
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	// 标题布局
	private TextView tv_header;
	// 执行注册
	private Button btn_ok;
	// 获取验证码
	private TextView tv_get_verification_code;
	// 显示或隐藏密码
	private ImageView iv_password;
	/**
	 * Tracks which of the two input types the password field currently has; toggled only by the
	 * iv_password click.
	 */
	private boolean passwordIsVisible = false;
	// 输入用户名密码
	private EditText et_name,et_password, et_phone_number, et_verification_code, et_recommended;
	// 用户名、密码、手机号、推荐人和验证码
	private String userName, userPsw, phone, recommended,verification_code;
	// 加载dialog
	private CustomLoadingDialog customLoadingDialog;
	// 短信服务器地址
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/smsServlet";
	// 计时器
	private TimeCount timeCount;
	private Intent intent;
	private MyApplication myApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	/**
	 * 初始化控件，设置监听器
	 */
	private void initView() {
		// 标题布局
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.register));
		// 执行注册
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// 获取验证码之前，该btn不可点
		btn_ok.setClickable(false);
		// setClickable(false) alone does not change the look, so the disabled background is set to
		// match.
		btn_ok.setBackgroundResource(R.drawable.smssdk_btn_disenable);
		// 用户名、密码、手机号、推荐人和验证码
		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
		// 密码只能输入数字和字母
		et_password.addTextChangedListener(new TextWatcher() {
			// Text before the current edit, recorded in beforeTextChanged; afterTextChanged
			// compares against it to decide whether to filter.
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
				// setText below re-enters this watcher. Each nested pass records the text being
				// replaced and filters again, and the nesting stops once a pass finds the text
				// equal to what it replaced. Example: typing "ab#" ends as "ab" with the cursor
				// after "b".
				if (!str.equals(tmp)) {
					// 依次遍历输入
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length(); i++) {
						if (digits.indexOf(str.charAt(i)) >= 0) {
							sb.append(str.charAt(i));
						}
					}
					tmp = sb.toString();
					// The cursor is moved to the end because setText replaces the whole content;
					// without that it would not stay after the last kept character.
					et_password.setText(tmp);
					// 计算输入的个数，将光标移至末尾
					et_password.setSelection(tmp.length());
				}
			}
		});
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_recommended = (EditText) findViewById(R.id.et_recommended);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		// 显示或隐藏密码
		iv_password = (ImageView) findViewById(R.id.iv_password);
		iv_password.setOnClickListener(this);
		// 获取验证码
		tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);
		tv_get_verification_code.setOnClickListener(this);
		// 计时器，每隔一秒调一次方法
		timeCount = new TimeCount(60*1000, 1000);
	}

	/**
	 * 点击事件的方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_password:// 显示密码或隐藏密码
			// Changing the input type can move the cursor, so it is put back at the end after
			// either branch.
			if (passwordIsVisible == false) {
				passwordIsVisible = true;
				iv_password.setImageResource(R.drawable.icon_visible);
				et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordIsVisible = false;
				iv_password.setImageResource(R.drawable.icon_invisible);
				et_password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// 输入密码后，将光标移至末尾。
			et_password.setSelection(et_password.getText().toString()
					.length());
			break;
		case R.id.tv_get_verification_code:
			// Values are re-read on each click, so the fields always reflect the current input.
			userName = et_name.getText().toString().trim();
			userPsw = et_password.getText().toString().trim();
			phone = et_phone_number.getText().toString().trim();
			recommended = et_recommended.getText().toString().trim();
			// Checks run in order and break at the first failure, so only one message is shown at
			// a time.
			if("".equals(userName)){
				MyToast.makeText(this, "请输入用户名");
				break;
			}
			if("".equals(userPsw)){
				MyToast.makeText(this, "请输入密码");
				break;
			}
			if("".equals(phone)){
				MyToast.makeText(RegisterActivity.this, "请输入手机号");
				break;
			}
			// Limits: user name at most 18 characters, password 6 to 12, phone exactly 11,
			// referrer at most 10 and possibly empty.
			if(userName.length() > 18){
				MyToast.makeText(RegisterActivity.this, "请控制用户名长度在18个汉字以内");
				break;
			}
			if(userPsw.length() < 6 || userPsw.length() > 12){
				MyToast.makeText(RegisterActivity.this, "请控制密码长度在6~12位");
				break;
			}
			if(phone.length()!=11){
				MyToast.makeText(RegisterActivity.this, "请输入正确的手机号");
				break;
			}
			if(recommended.length() > 10){
				MyToast.makeText(RegisterActivity.this, "推荐人姓名长度不能大于10位");
				break;
			}
			// The code request is only sent when NetworkUtil reports a connection.
			if (NetworkUtil.CheckNetWork(RegisterActivity.this)){
				// 有网络即可获取验证码
				new GetCodeAsyncTask().execute();
			}else{
				MyToast.makeText(RegisterActivity.this, "当前设备没有网络连接！");
			}
			break;
		case R.id.btn_ok:
			// 提交注册信息
			userName = et_name.getText().toString().trim();
			userPsw = et_password.getText().toString().trim();
			phone = et_phone_number.getText().toString().trim();
			recommended = et_recommended.getText().toString().trim();
			verification_code = et_verification_code.getText().toString().trim();
			// 获取验证码,存在myapplication中
			myApplication = (MyApplication)getApplication();
			// The same checks as for the code request, plus a non-empty code, are repeated because
			// the fields can be edited after the code was sent.
			if("".equals(userName)){
				MyToast.makeText(this, "请输入用户名");
				break;
			}
			if("".equals(userPsw)){
				MyToast.makeText(this, "请输入密码");
				break;
			}
			if("".equals(phone)){
				MyToast.makeText(this, "请输入手机号");
				break;
			}
			if("".equals(verification_code)){
				MyToast.makeText(this, "请输入验证码");
				break;
			}
			if(userName.length() > 18){
				MyToast.makeText(this, "请控制用户名长度在18个汉字以内");
				break;
			}
			if(userPsw.length() < 6 || userPsw.length() > 12){
				MyToast.makeText(this, "请控制密码长度在6~12位");
				break;
			}
			if(phone.length()!=11){
				MyToast.makeText(this, "请输入正确的手机号");
				break;
			}
			if(recommended.length() > 10){
				MyToast.makeText(this, "推荐人姓名长度不能大于10位");
				break;
			}
			// 验证码正确则跳转到填写基本信息页面
			if(verification_code.equals(myApplication.getRegisterCode())){
				// The stored code is cleared after a match, so a second tap cannot register with
				// the same code.
				myApplication = (MyApplication)getApplication();
				myApplication.setRegisterCode("");
				intent = new Intent(this, WriteBaseInformationActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPsw", userPsw);
				intent.putExtra("recommended", recommended);
				intent.putExtra("phone", phone);
				startActivity(intent);
				// Registration continues in WriteBaseInformationActivity, so this screen is closed
				// and Back does not return to it.
				finish();
			}else{
				MyToast.makeText(this, "验证码不正确");
			}
			break;
		}
	}
	
	/**
	 * 访问服务器获取验证码的异步方法
	 */
	class GetCodeAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(RegisterActivity.this);
			customLoadingDialog.show();
			// The phone field is locked while the request runs and stays locked on success, so the
			// number cannot be changed after the code was sent; only a failed request unlocks it.
			et_phone_number.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Only the phone number is posted; the other fields are kept locally until OK.
			map.put("phone", phone);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String str) {
			customLoadingDialog.dismiss();
			if(str != null && !str.trim().equals("")){
				// 接收验证码，并存入全局变量myApplication中
				myApplication = (MyApplication)getApplication();
				// The whole response body, with nothing parsed out, becomes the expected code that
				// the OK handler compares against.
				myApplication.setRegisterCode(str);
				// 开始计时1分钟，计时期间不能再次获取验证码
				timeCount.start();
				// 注册按钮可以点击
				btn_ok.setClickable(true);
				btn_ok.setBackgroundResource(R.drawable.app_btn_bg);
			}else{
				MyToast.makeText(RegisterActivity.this, "获取验证码失败，请检查网络或稍后重试");
				// On an empty or null response the timer is not started and OK stays disabled.
				et_phone_number.setEnabled(true);
			}					
		}
	}
	
	/**
	 * 计时器的方法
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Both arguments are in milliseconds; initView uses 60000 total with 1000 between ticks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 计时完毕的方法
		 */
		@Override
		public void onFinish() {
			// 验证码可以点击
			tv_get_verification_code.setClickable(true);
			tv_get_verification_code.setText("重新获取验证码");
			tv_get_verification_code.setBackgroundResource(R.drawable.app_btn_bg);
		}

		/**
		 * 计时过程
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// 验证码不可点击
			tv_get_verification_code.setClickable(false);
			// Whole seconds left, rounded down by integer division: 59400 ms shows 59.
			tv_get_verification_code.setText(millisUntilFinished / 1000 + "秒后再次发送");
			tv_get_verification_code.setBackgroundResource(R.drawable.smssdk_btn_disenable);
		}
	}
}
