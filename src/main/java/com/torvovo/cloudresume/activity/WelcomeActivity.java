/*
 * Shows the welcome screen for two seconds, then opens the guide on first use or the login choice
 * page otherwise. It then closes itself, so going back does not return to it.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

/**
 * 欢迎页面
 * 首次使用进入引导页，之后进入登录选择页面
 */
public class WelcomeActivity extends BaseActivity {

	private SharedPreferences sharedPreferences;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_preferences", MODE_PRIVATE);
				// The flag defaults to true, so a device without the key counts as a first use.
				// This page only reads the flag.
				if (sharedPreferences.getBoolean("first_use_1.0.0", true)) {
					// 首次使用，进入引导页
					intent = new Intent(WelcomeActivity.this, GuideActivity.class);
					// The flag extra marks this launch as coming from the welcome page.
					intent.putExtra("flag", "WelcomeActivity");
				} else {
					intent = new Intent(WelcomeActivity.this, LoginChooseActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 2000);
	}
}
