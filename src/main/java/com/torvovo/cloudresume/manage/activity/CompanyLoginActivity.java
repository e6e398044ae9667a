/*
 * Lets a company or HR account log in. The login button trims both fields, requires them non-empty
 * and a network, then runs an AsyncTask that posts them as JSON. onPostExecute branches on the
 * returned resultCode: on 0 it stores company id and type in the application object and account
 * data in private preferences, then finishes; 1024 opens a basic-info form; other codes or an
 * empty reply only show a toast. A loading dialog spans the request.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业或HR登录页面
 */
public class CompanyLoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to the newest instance in onCreate and never cleared in this class.
	 */
	public static CompanyLoginActivity instance = null;
	/**
	 * Endpoint that doInBackground posts the login JSON to.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/user/comLogin";
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private TextView tv_header;
	private EditText et_name,et_password;//用户名密码
	private Button btn_login;//登录
	private LinearLayout layout_register;//注册
	private String name,password;//用户名和密码
	private MyApplication myApplication;
	private CustomLoadingDialog customLoadingDialog;
	private String flag;//标志，intent表示登录成功后跳转到管理页面并发送登录成功广播

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_login);
		instance = this;
		
		getData();
		initView();
	}
	
	/**
	 * Reads the optional "flag" extra; with no extras, flag stays null and no redirect happens
	 * after a successful login.
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
		}
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("企业登录");
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
		
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		layout_register = (LinearLayout) findViewById(R.id.layout_register);
		layout_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//登录
		case R.id.btn_login:
			// Values are trimmed, so input of only spaces counts as empty below.
			name = et_name.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if ("".equals(name)) {
				MyToast.makeText(this, "用户名不能为空！");
			} else if ("".equals(password)) {
				MyToast.makeText(this, "密码不能为空！");
				//后台登录
			} else if (NetworkUtil.CheckNetWork(this)) {
				// The order matters: doInBackground reads the name as params[0] and the password
				// as params[1].
				new CompanyLoginAsyncTask().execute(name, password);
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
			}
			break;
		
		//注册
		case R.id.layout_register:
			intent = new Intent(this, CompanyRegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	
	/**
	 * A non-static inner class, so its callbacks reach the activity's fields and the dialog field
	 * shared with onPreExecute.
	 */
	class CompanyLoginAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(CompanyLoginActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A JSONException here is only printed, and the request is still sent with whatever
			// was put.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("loginAccount", params[0]);
				jObj.put("loginPassword", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on the background thread; the returned string, which may be null or empty, goes
			// to onPostExecute.
			String result = HttpUtils_2.requestByPost(url, jObj);
			System.out.println("****输出登录返回结果****" + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog that onPreExecute created, before any branch, so it closes on
			// every outcome.
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// The value is joined with "" to make a string, so a numeric 0 and a string "0"
				// both match the checks below.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				//登录成功
				if ("0".equals(resultCode)) {
					String comId = "" + JsonUtils.getObjectFromJson(result, null, "comId", -1);
					String comType = "" + JsonUtils.getObjectFromJson(result, null, "comType", -1);
					String accountType = "" + JsonUtils.getObjectFromJson(result, null, "accountType", -1);

					//保存用户ID和用户类型至application
					myApplication = (MyApplication)getApplication();
					// Integer.parseInt throws NumberFormatException if comType or comId is not
					// integer text.
					myApplication.setComType(Integer.parseInt(comType));
					myApplication.setComId(Integer.parseInt(comId));
					
					//保存用户名和密码的MD5值至本地
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_company",
																Context.MODE_PRIVATE);
					// Only an MD5 digest of the password is saved, never the plain text; commit
					// writes synchronously before the page can finish.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("comType", comType); //保存用户类型
					editor.putString("accountType", accountType); //保存登录类型
					editor.putString("comName", name); //保存登录用户名
					editor.putString("comPsw", MD5.getMd5Str(password)); //保存登录密码的MD5值
					editor.commit(); //提交修改
					
					// Only when opened with flag "intent" does a successful login open the manage
					// page and broadcast the "LoginOk" action; otherwise it just finishes and
					// returns to the caller.
					if ("intent".equals(flag)) {
						intent = new Intent(CompanyLoginActivity.this, CompanyManageActivity.class);
						startActivity(intent);
						intent = new Intent();
					    intent.setAction("LoginOk");
					    sendBroadcast(intent);
					}
					//关闭此页面
					finish();
					//企业信息尚未完善，跳转至填写基本信息页面
				}else if("1024".equals(resultCode)){
					MyToast.makeText(CompanyLoginActivity.this, "企业信息尚未完善");
					String comId = "" + JsonUtils.getObjectFromJson(result, null, "comId", -1);
					String accountType = "" + JsonUtils.getObjectFromJson(result, null, "accountType", -1);
					
					// This branch does not finish, so going back from the form returns to this
					// page; the plain user name and password travel as extras.
					intent = new Intent(CompanyLoginActivity.this, CompanyWriteBasicInfoActivity.class);
					intent.putExtra("comId", comId);
					intent.putExtra("userName", name);
					intent.putExtra("userPsw", password);
					intent.putExtra("accountType", accountType);
					startActivity(intent);
				}else if("1004".equals(resultCode)){
					MyToast.makeText(CompanyLoginActivity.this, "登录失败，用户名不存在");
				}else if("1003".equals(resultCode)){
					MyToast.makeText(CompanyLoginActivity.this, "登录失败，密码错误");
				}else if("1002".equals(resultCode)){
					MyToast.makeText(CompanyLoginActivity.this, "登录失败，请稍后重试");
				}else if("1005".equals(resultCode)){
					MyToast.makeText(CompanyLoginActivity.this, "登录失败，缺少参数");
				}else {
					MyToast.makeText(CompanyLoginActivity.this, "登录失败，未知错误");
				}
			} else {
				// A null or blank reply is treated as a network or server failure.
				MyToast.makeText(CompanyLoginActivity.this, "登录失败，请检查网络或稍后重试");
			}
		}
	}
}
