/*
 * Base for screens with a shared header. A subclass calls initViews after setContentView, which
 * caches the header TextView and sets context, before calling setMyTitle or using context.
 * onResume shows a toast when the user is not logged in but keeps the screen open.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.view.MyToast;

/**
 * 功能描述:共通的Activity基类
 */
public class TitleBaseActivity extends BaseActivity {
	private TextView titleCenterView;
	protected Context context;
	
	protected void initViews(){
		titleCenterView = (TextView) findViewById(R.id.tv_header);
		context = this;
	}
	protected void setMyTitle(int titleStrId){
		titleCenterView.setText(titleStrId);
	}
	protected void setMyTitle(String titleStr){
		titleCenterView.setText(titleStr);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!ManageUtil.newInstance(this).checkIsLogin()){
			MyToast.makeText(this, "还未登录！");
		}
	}
}
