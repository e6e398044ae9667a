/*
 * Second sign-up step: takes the phone number and referral value passed from the previous screen,
 * requests an SMS code, checks the typed code and password, then posts the registration. The code
 * request stores the server's reply in the application object and unlocks the confirm button; the
 * confirm click compares the typed code with that stored value and clears it before posting. On
 * success the register task saves profile fields to private preferences, sets the application's
 * user id and starts the push-alias task. The next screen opens only after that task ends, and it
 * also closes this screen and both earlier ones.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityTwo extends BaseActivity implements View.OnClickListener{

	private EditText et_verification_code;//输入验证码
	private EditText et_password;//密码
	private Button btn_ok;
	private ImageView iv_password_show;//是否明文显示
	private TextView et_verification_code_hint;//验证码提示
	private TextView tv_verification_code_get;//立即获取验证码
	private TextView tv_header;

	private Intent intent;
	private SharedPreferences sharedPreferences;

	private String phone;
	private String recommended;
	private String username;
	private String password;
	private String verification_code;

	/**
	 * Flipped by each tap on iv_password_show; false keeps the field masked.
	 */
	private boolean passwordIsVisible=false;//密码是否明文可见(默认密文)

	/**
	 * The phone number is appended straight to this path, and the reply body is taken as the code
	 * itself.
	 */
	private String urlSMS="http://203.0.113.10:8280/cloudresume_db/restful/base/getSms2/";
	private String urlRegister="http://203.0.113.10:8280/cloudresume_db/restful/user/regist";

	/**
	 * Built in initView and started only after a code arrives, so the resend link is locked for
	 * one minute per successful request.
	 */
	private TimeCount timeCount;
	private MyApplication myApplication;
	/**
	 * Filled from the register reply and read with Integer.parseInt twice: once for the
	 * application object and once for the next screen's extra.
	 */
	private String userId="";
	private String registerAmount;
	private CustomLoadingDialog customLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		// Missing extras or an empty phone end the screen before initView, so no listener is ever
		// attached.
		Bundle bundle=getIntent().getExtras();//接受注册上一个页面传送的值
		if(bundle!=null){
			phone=bundle.getString("phone");
			recommended=bundle.getString("recommended");
			if(phone!=null&&(!"".equals(phone))){
				initView();
			}else{
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		}else{
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}

	private void initView(){
		tv_header=(TextView)findViewById(R.id.tv_header);
		tv_header.setText(R.string.register_new_user);
		et_verification_code_hint=(TextView)findViewById(R.id.et_verification_code_hint);
		tv_verification_code_get=(TextView)findViewById(R.id.tv_verification_code_get);
		tv_verification_code_get.setOnClickListener(this);
		et_verification_code=(EditText)findViewById(R.id.et_verification_code);
		et_password=(EditText)findViewById(R.id.et_password);
		iv_password_show=(ImageView)findViewById(R.id.iv_password_show);
		iv_password_show.setOnClickListener(this);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// Stays unclickable until GetCodeAsyncTask gets a non-blank reply.
		btn_ok.setClickable(false);
		et_password.addTextChangedListener(new TextWatcher() {
			// Holds the text as it was before each change; afterTextChanged compares against it.
			String tmp="";
			String digits="1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				tmp=arg0.toString();
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String str=arg0.toString();
				// Any edit differs from tmp, so the text is filtered and set back, which fires the
				// watcher again; nesting ends when the stored and current text match. Example:
				// typing '#' after 'ab' gives 'ab#', filtered to 'ab'; the nested pass sees 'ab#'
				// before and 'ab' after and filters again; the third pass sees 'ab' both times and
				// stops.
				if(!str.equals(tmp)){
					StringBuffer sb = new StringBuffer();
			        for (int i = 0; i < str.length(); i++) {
			            if (digits.indexOf(str.charAt(i)) >= 0) {
			                sb.append(str.charAt(i));
			            }
			        }
			                
			        tmp= sb.toString();
			        et_password.setText(tmp);
			        // setText leaves the cursor at the start, so it is moved to the end.
			        et_password.setSelection(tmp.length());
			        return;
				}
			}
		});
		// 60000 ms in total with a tick every 1000 ms.
		timeCount=new TimeCount(60000,1000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			username=phone;
			password=et_password.getText().toString().trim();
			verification_code=et_verification_code.getText().toString().trim();
			
			myApplication=(MyApplication)getApplication();
			
			// Order of checks: code empty, code unlike the stored one, password empty, length
			// outside 6 to 20. The watcher already limits the password to letters and digits.
			if("".equals(verification_code)){
				MyToast.makeText(this, "请输入验证码");
			}else if(!verification_code.equals(myApplication.getRegisterCode())){
				MyToast.makeText(this, "验证码不正确");
			}else if("".equals(password)){
				MyToast.makeText(this, "请输入密码");
			}else if(password.length()<6||password.length()>20){
				MyToast.makeText(this, "密码长度控制在6~20位");
			}else{
				myApplication=(MyApplication)getApplication();
				// Cleared before the network check, so a tap with no network still uses up the
				// code and a new one must be fetched.
				myApplication.setRegisterCode("");//清空已使用的验证码
				if(NetworkUtil.CheckNetWork(this)){
					// Argument order must match paras[0] to paras[3] in RegisterAsyncTask;
					// username is the phone number.
					new RegisterAsyncTask().execute(phone,recommended,username,password);
				}else{
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
			}
			break;
		case R.id.tv_verification_code_get://验证码
			if(NetworkUtil.CheckNetWork(this)){
				et_verification_code.setText("");//每次获取验证码前都清空文本框
				new GetCodeAsyncTask().execute();
			}else{
				MyToast.makeText(this, "当前设备没有网络连接！");
			}
			break;
		case R.id.iv_password_show:
			if(!passwordIsVisible){
				passwordIsVisible=true;
				iv_password_show.setImageResource(R.drawable.icon_visible);
				et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				passwordIsVisible=false;
				iv_password_show.setImageResource(R.drawable.icon_invisible);
				et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Changing the input type moves the cursor, so it is put back at the end.
			et_password.setSelection(et_password.getText().toString().length());//将光标移至文字末尾
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	class GetCodeAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			customLoadingDialog=CustomLoadingDialog.createDialog(RegisterActivityTwo.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... paras) {
			// The phone field is read directly; no parameters are passed to execute.
			String result=HttpUtils_2.requestByGet(urlSMS+phone);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			// Any non-blank reply counts as success and becomes the code to match.
			if(result!=null&&!result.trim().equals("")){
				
				myApplication = (MyApplication) RegisterActivityTwo.this.getApplication();
				myApplication.setRegisterCode(result);
				
				timeCount.start();
				et_verification_code_hint.setVisibility(View.VISIBLE);
				et_verification_code_hint.setText("验证码已发送到手机"+phone);
				btn_ok.setClickable(true);
				btn_ok.setBackgroundResource(R.drawable.app_btn_bg);
			}else{
				MyToast.makeText(RegisterActivityTwo.this, "获取验证码失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * onTick locks the resend link and shows the seconds left; onFinish unlocks it with the resend
	 * label.
	 */
	class TimeCount extends CountDownTimer{  
		public TimeCount(long millisInFuture, long countDownInterval) {  
			super(millisInFuture, countDownInterval);
		}  

		@Override  
		public void onFinish() {
			tv_verification_code_get.setClickable(true);
			tv_verification_code_get.setText("重新获取验证码");
			tv_verification_code_get.setBackgroundResource(R.drawable.app_btn_bg);
		}
		@Override  
		public void onTick(long millisUntilFinished){
			tv_verification_code_get.setClickable(false);
			// Integer division, so 59400 ms shows as 59.
			tv_verification_code_get.setText(millisUntilFinished/1000+"秒后再次发送");
			tv_verification_code_get.setBackgroundResource(R.drawable.smssdk_btn_disenable);
		}  
	} 

	/**
	 * 注册
	 */
	class RegisterAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			customLoadingDialog=CustomLoadingDialog.createDialog(RegisterActivityTwo.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... paras) {
			// A JSONException is only printed; the request is sent with whatever fields were put.
			JSONObject map=new JSONObject();
			try {
				map.put("phone", paras[0]);
				map.put("recommended", paras[1]);
				map.put("userName", paras[2]);
				map.put("userPsw", paras[3]);
				map.put("deviceType", "0");//设备类型0-android手机
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result=HttpUtils_2.requestByPost(urlRegister, map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if(result!=null&&!result.trim().equals("")){

				// Prefixed with an empty string so the value can be compared as text; only "0" is
				// success, and the listed codes map to their own messages.
				String resultCode=""+JsonUtils.getObjectFromJson(result,null,"resultCode",-1);

				if("0".equals(resultCode)){
					MyToast.makeText(RegisterActivityTwo.this, "注册成功，继续完善简历信息有助于企业选中您！");
					registerAmount=""+JsonUtils.getObjectFromJson(result,null,"amount",-1);
					userId=""+JsonUtils.getObjectFromJson(result,null,"userId",-1);
					String headIcon=""+JsonUtils.getObjectFromJson(result,null,"photo",-1);
					String pushButton=""+JsonUtils.getObjectFromJson(result,null,"switchStatus",-1);
					String browses=""+JsonUtils.getObjectFromJson(result,null,"lookNum",-1);
					// The password is saved as the MD5.getMd5Str result, not as typed.
					sharedPreferences=getSharedPreferences("com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
					Editor editor=sharedPreferences.edit();
					editor.putString("userName", username);
					editor.putString("userPsw", MD5.getMd5Str(password));
					editor.putString("userPhoto", headIcon);
					editor.putString("switchStatus", pushButton);
					editor.putString("lookNum", browses);
					editor.commit();
					myApplication=(MyApplication)getApplication();
					// A reply without a numeric userId makes parseInt throw here.
					myApplication.setUserId(Integer.parseInt(userId));

					// The move to the next screen happens in this task's onPostExecute, not here.
					new AddAliasTask(username).execute();
				}else if("1001".equals(resultCode)){
					MyToast.makeText(RegisterActivityTwo.this, "注册失败，该手机号已被注册");
				}else if("1000".equals(resultCode)){
					MyToast.makeText(RegisterActivityTwo.this, "注册失败，该用户名已被占用");
				}else if("1002".equals(resultCode)){
					MyToast.makeText(RegisterActivityTwo.this, "注册失败，请稍后重试");
				}else if("1005".equals(resultCode)){
					MyToast.makeText(RegisterActivityTwo.this, "注册失败，缺少参数");
				}else if("1009".equals(resultCode)){
					MyToast.makeText(RegisterActivityTwo.this, getString(R.string.repair_time));
				}else{
					MyToast.makeText(RegisterActivityTwo.this, "注册失败，未知错误");
				}
			}else{
				MyToast.makeText(RegisterActivityTwo.this, "注册失败，请检查网络或稍后重试");
			}
		}
	}
	
	/**
	 * Registers the user name as a push alias in the background; any exception leaves the result
	 * false.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String aliasString) {
			alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean addAliasResult = false;
			try {
				addAliasResult = PushAgent.getInstance(RegisterActivityTwo.this)
						.addAlias(alias, "SINA_WEIBO");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return addAliasResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Both branches are empty, so the flow below runs whether or not the alias was added.
			if (Boolean.TRUE.equals(result)) {
				
			} else {
				
			}
			intent = new Intent(RegisterActivityTwo.this, UpdateResumeRegisterActivity.class);
			intent.putExtra("userId", Integer.parseInt(userId));
			intent.putExtra("phone", phone);
			intent.putExtra("registerAmount", registerAmount);
			startActivity(intent);
			// Ends the earlier screens through their static instance fields, so both must have
			// been set before this runs.
			RegisterActivityOne.instance.finish();
			RegisterActivityTwo.this.finish();
			LoginActivity.instance.finish();
		}

	}
}
