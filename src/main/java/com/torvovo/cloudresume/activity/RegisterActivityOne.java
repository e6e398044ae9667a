/*
 * Registration first step: collects a phone number and an optional referrer name, checks them, and
 * hands them in a Bundle to RegisterActivityTwo. A tap on the agreement row opens
 * AgreementActivity instead. The static instance field lets a later screen close this one once
 * registration succeeds.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.view.MyToast;

public class RegisterActivityOne extends BaseActivity implements View.OnClickListener {

	private EditText et_phone;//输入手机号
	private EditText et_recommended;//输入推荐人
	private TextView tv_header;
	private Button btn_next;
	private LinearLayout layout_agree;

	private Intent intent;

	private String phone;
	private String recommended;

	/**
	 * Set in onCreate to the most recently created screen, so RegisterActivityTwo can finish it
	 * after a successful registration.
	 */
	static RegisterActivityOne instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		instance = this;
		initView();
	}

	private void initView(){
		tv_header=(TextView)findViewById(R.id.tv_header);
		tv_header.setText(R.string.register_new_user);
		et_phone=(EditText)findViewById(R.id.et_phone);
		et_recommended=(EditText)findViewById(R.id.et_recommended);
		btn_next=(Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		layout_agree=(LinearLayout)findViewById(R.id.layout_agree);
		layout_agree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			phone=et_phone.getText().toString().trim();
			recommended=et_recommended.getText().toString().trim();
			// Checks run in order and only the first failure is shown. The phone must be exactly
			// 11 characters after trimming, with no digit check. An empty referrer passes, because
			// only a length over 10 is rejected.
			if("".equals(phone)){
				MyToast.makeText(this, "请输入手机号码");
			}else if(phone.length()!=11){
				MyToast.makeText(this, "请输入正确的手机号码");
			}else if(recommended.length()>10){
				MyToast.makeText(this, "推荐人名字不能大于10位");
			}else{
				intent=new Intent(this,RegisterActivityTwo.class);
				Bundle bundle=new Bundle();
				// These keys must match the ones RegisterActivityTwo reads in onCreate.
				bundle.putString("phone", phone);
				bundle.putString("recommended", recommended);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.layout_agree:
			intent=new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
