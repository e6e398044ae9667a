/*
 * Lets the user choose personal or company login, or open the agreement. The personal choice goes
 * to MainActivity and the company choice to CompanyLoginActivity, and both close this chooser. A
 * "LoginOk" broadcast also closes it, and the receiver is registered in onCreate and released in
 * onDestroy.
 */
package com.torvovo.cloudresume.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvovo.cloudresume.manage.activity.CompanyLoginActivity;

/*
 * 登录选择页面类 LoginChooseActivity
 * 用于用户选择登录
 */
public class LoginChooseActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_personal; // 个人登录按钮
	private Button btn_company; // 企业登录按钮
	private LinearLayout layout_agree; // 同意协议
	private Intent intent;
	
	// 登录成功并finish该界面
	protected BroadcastReceiver LoginOkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_choose);
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LoginOk");
		registerReceiver(LoginOkReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(LoginOkReceiver);
	}

	private void initView() {
		btn_personal = (Button) findViewById(R.id.btn_personal);
		btn_personal.setOnClickListener(this);
		btn_company = (Button) findViewById(R.id.btn_company);
		btn_company.setOnClickListener(this);
		layout_agree = (LinearLayout) findViewById(R.id.layout_agree);
		layout_agree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The agreement opens on top without finish(), so pressing back returns to this chooser.
		case R.id.layout_agree:
			intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_personal:
			intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_company:
			intent = new Intent(this,CompanyLoginActivity.class);
			// CompanyLoginActivity receives the extra "flag" set to "intent".
			intent.putExtra("flag", "intent");
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
