/*
 * Resets a forgotten password in two steps: the user enters a phone number and a new password and
 * requests a code, then enters the code and confirms. GetCodeAsyncTask sends the phone number to
 * the SMS endpoint and stores the whole non-blank reply in MyApplication as the expected code. It
 * then starts a 30-second countdown that blocks new requests, and it makes the confirm button
 * clickable. The confirm click checks every field and compares the typed code with the stored one
 * before ForgotPasswordAsyncTask posts the phone number and new password as JSON. On resultCode 0
 * the screen clears the stored code, the saved user preferences and the user id, then closes.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
	
	private CustomLoadingDialog customLoadingDialog;
	private MyApplication myApplication;
	private SharedPreferences sharedPreferences;
	
	private TextView tv_header, tv_get_verification_code;
	private EditText et_phone_number, et_newPassword, et_verification_code;
	private ImageView iv_password;
	private Button btn_ok;
	
	/**
	 * Toggled by taps on iv_password; false means the password field is masked.
	 */
	private boolean passwordIsVisible = false;
	
	private String verification_code;
	private String userName;
	private String newPassword;
	/**
	 * Set on each click and read later by GetCodeAsyncTask, so the code request uses the number
	 * present at click time.
	 */
	private String phone;
	
	
	/**
	 * Built once in initView and restarted after each successful code request.
	 */
	private TimeCount timeCount;
	
	// 重置密码
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/user/lookUserPsw";
	// 获取验证码
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/base/getSms2/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.set_new_password));
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword);
		
		// 只允许字母和数字
	    et_newPassword.addTextChangedListener(new TextWatcher() {
	        // Holds the text from before the latest change, so afterTextChanged can tell a real
	        // edit from its own setText call.
	        String tmp="";
	        String digits = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            tmp = s.toString();
	        }
	        public void afterTextChanged(Editable s) {
	            String str = s.toString();
	            // The setText below fires this watcher again; filtering repeats until the text no
	            // longer changes, which stops the recursion. For example, "ab#" becomes "ab", and
	            // the next pass sees "ab" before and after and does nothing.
	            if (!str.equals(tmp)) {
	                StringBuffer sb = new StringBuffer();
	                for (int i = 0; i < str.length(); i++) {
	                    if (digits.indexOf(str.charAt(i)) >= 0) {
	                        sb.append(str.charAt(i));
	                    }
	                }
	                tmp = sb.toString();
	                et_newPassword.setText(tmp);
	                // Puts the caret at the end, because replacing the text would otherwise move
	                // it.
	                et_newPassword.setSelection(tmp.length());
	            }
	        }
	    });
		
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		iv_password = (ImageView) findViewById(R.id.iv_password);
		iv_password.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// Stays unclickable until a code reply arrives in GetCodeAsyncTask.onPostExecute, so a
		// code must always be requested before confirming.
		btn_ok.setClickable(false);
		tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);
		tv_get_verification_code.setOnClickListener(this);
		// Counts down 30 seconds with one tick per second.
		timeCount = new TimeCount(30000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_password:
			if (passwordIsVisible == false) {
				passwordIsVisible = true;
				iv_password.setImageResource(R.drawable.icon_visible);
				et_newPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordIsVisible = false;
				iv_password.setImageResource(R.drawable.icon_invisible);
				et_newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Moves the caret back to the end after the input type change.
			et_newPassword.setSelection(et_newPassword.getText().toString().length());
			break;
			
		case R.id.tv_get_verification_code:
			
			// The new password must already be valid before a code is sent: the phone number must
			// be non-empty and 11 characters long, and the password must be 6 to 20 characters.
			newPassword = et_newPassword.getText().toString().trim();
			phone = et_phone_number.getText().toString().trim();
			
			if ("".equals(phone)) {
					MyToast.makeText(ForgotPasswordActivity.this, "请输入您的手机号");
			} else if ("".equals(newPassword)) {
					MyToast.makeText(ForgotPasswordActivity.this, "请为您的帐号设置新密码");
			} else if(phone.length() != 11){
					MyToast.makeText(ForgotPasswordActivity.this, "请输入正确的手机号");
			} else if(newPassword.length() < 6 || newPassword.length() > 20){
					MyToast.makeText(ForgotPasswordActivity.this, "请控制密码长度在6~20位");
			} else {
				if (NetworkUtil.CheckNetWork(ForgotPasswordActivity.this)) {
					new GetCodeAsyncTask().execute();
				} else {
					MyToast.makeText(ForgotPasswordActivity.this, "当前设备没有网络连接！");
				}
			}
			
			break;
		
		case R.id.btn_ok:
			
			phone = et_phone_number.getText().toString().trim();
			newPassword = et_newPassword.getText().toString().trim();
			verification_code = et_verification_code.getText().toString().trim();
			myApplication = (MyApplication) getApplication();
			if ("".equals(phone)) {
				MyToast.makeText(ForgotPasswordActivity.this, "请输入您的手机号");
			} else if ("".equals(newPassword)) {
				MyToast.makeText(ForgotPasswordActivity.this, "请为您的帐号设置新密码");
			} else if ("".equals(verification_code)) {
				MyToast.makeText(ForgotPasswordActivity.this, "请输入验证码");
			}  else if(phone.length() != 11){
				MyToast.makeText(ForgotPasswordActivity.this, "请输入正确的手机号");
			} else if(newPassword.length() < 6 || newPassword.length() > 20){
				MyToast.makeText(ForgotPasswordActivity.this, "请控制密码长度在6~20位");
			} else if(!verification_code.equals(myApplication.getForgotPasswordCode())){
				MyToast.makeText(ForgotPasswordActivity.this, "验证码不正确");
			}else {
				if (NetworkUtil.CheckNetWork(ForgotPasswordActivity.this)) {
					// The order of the arguments matters: doInBackground reads params[0] as the
					// phone number and params[1] as the password.
					new ForgotPasswordAsyncTask().execute(phone, newPassword);
				} else {
					MyToast.makeText(ForgotPasswordActivity.this, "当前设备没有网络连接！");
				}
			}
			
			break;
		} 
	}
	
	class ForgotPasswordAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Both tasks share this dialog field, and each onPostExecute dismisses the dialog it
			// showed.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(ForgotPasswordActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("phone", params[0]);
				jObj.put("userPswNew", params[1]);
			} catch (JSONException e1) {
				// A JSON error is only printed; the request is still sent with whatever keys were
				// added.
				e1.printStackTrace();
			}
			String str = HttpUtils_2.requestByPost(url1, jObj);
			return str;
		}

		@Override
		protected void onPostExecute(String s) {
			customLoadingDialog.dismiss();
			// A null or blank reply is treated as a network failure.
			if (s != null && !s.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(s, null,
						"resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					MyToast.makeText(ForgotPasswordActivity.this, "修改成功，请使用新密码重新登录");
					myApplication = (MyApplication) getApplication();
					// Clearing the stored code stops it from being reused for another reset.
					myApplication.setForgotPasswordCode("");
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user",
							Context.MODE_PRIVATE);		    
					// Removes the saved login data, so the user has to log in again with the new
					// password.
					sharedPreferences.edit().clear().commit();
					
					myApplication = (MyApplication) getApplication();
					// A user id of 0 marks the app as logged out.
					myApplication.setUserId(0);
					finish();
				} else if ("1004".equals(resultCode)) {
					MyToast.makeText(ForgotPasswordActivity.this, "修改失败，该手机号尚未注册");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(ForgotPasswordActivity.this, "修改失败，请稍后重试");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(ForgotPasswordActivity.this, "修改失败，缺少参数");
				} else {
					MyToast.makeText(ForgotPasswordActivity.this, "修改失败，未知错误");
				}
			} else {
				MyToast.makeText(ForgotPasswordActivity.this, "修改失败，请检查网络或稍后重试");
			}
		}
	}
	
	
	class GetCodeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(ForgotPasswordActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The phone number is added to the end of the path, taken from the field as set at
			// click time.
			String str = HttpUtils_2.requestByGet(url2 + phone);
			return str;
		}

		@Override
		protected void onPostExecute(String s) {
			customLoadingDialog.dismiss();
			if (s != null && !s.trim().equals("")) {
				myApplication = (MyApplication) getApplication();
				// The whole reply body becomes the expected verification code.
				myApplication.setForgotPasswordCode(s);
				// Starting the countdown disables the code request view through onTick.
				timeCount.start();
				btn_ok.setClickable(true);
				btn_ok.setBackgroundResource(R.drawable.app_btn_bg);
			} else {
				MyToast.makeText(ForgotPasswordActivity.this, "获取验证码失败，请检查网络或稍后重试");
			}
		}
	}

    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }     
        @Override
        public void onFinish() {
        	tv_get_verification_code.setClickable(true);
        	tv_get_verification_code.setText("重新获取验证码");
        	tv_get_verification_code.setBackgroundResource(R.drawable.app_btn_bg);
        } 
        @Override
        public void onTick(long millisUntilFinished) {
        	tv_get_verification_code.setClickable(false);
        	tv_get_verification_code.setText(millisUntilFinished / 1000 + "秒后再次发送");
        	tv_get_verification_code.setBackgroundResource(R.drawable.smssdk_btn_disenable);
        }
    }
}
