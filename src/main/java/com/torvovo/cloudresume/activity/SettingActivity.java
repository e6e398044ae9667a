/*
 * Settings screen with two on/off switches: chat sound, and event message delivery. Each setting
 * is a boolean that defaults to true and lives in its own preferences file, "activity_preferences"
 * for sound and "activity_user" for events. getData loads both values and greys out the switch of
 * any that is off. onClick flips the in-memory flag, swaps the icon and text colour, and writes
 * the new value at once.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_header;
	private TextView tv_events_message;
	private ImageView iv_events_message;
	
	private TextView tv_chat;
	
	private ImageView iv_chat;
	
	private SharedPreferences sharedPreferences;
	/**
	 * These flags mirror the stored values, so onClick can toggle without reading preferences
	 * again. They must be loaded by getData before any click.
	 */
	private boolean sound, events_message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		initView();
		
		// initView must run first, because getData styles the views that it looks up.
		getData();
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("设置");
		
		tv_events_message= (TextView) findViewById(R.id.tv_events_message);
		iv_events_message = (ImageView) findViewById(R.id.iv_events_message);
		iv_events_message.setOnClickListener(this);
		
		tv_chat = (TextView) findViewById(R.id.tv_chat);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		iv_chat.setOnClickListener(this);
	}
	
	private void getData() {
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_preferences", Context.MODE_PRIVATE);
		sound = sharedPreferences.getBoolean("sound", true);
		// Only the off state is applied here. The on appearance is whatever the layout defines.
		if(!sound){
			iv_chat.setImageResource(R.drawable.push_off);
			tv_chat.setTextColor(getResources().getColor(R.color.text_color_light_gray));
		}
		
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
		events_message = sharedPreferences.getBoolean("receive_events_message", true);
		if(!events_message){
			iv_events_message.setImageResource(R.drawable.push_off);
			tv_events_message.setTextColor(getResources().getColor(R.color.text_color_light_gray));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_events_message:
			if(events_message){
				iv_events_message.setImageResource(R.drawable.push_off);
				tv_events_message.setTextColor(getResources().getColor(R.color.text_color_light_gray));
				events_message = false;
				// 将信息保存到Sharedpreference中
				sharedPreferences = getSharedPreferences(
						"com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
				// commit() writes synchronously, so the new value is stored before the handler
				// returns.
				sharedPreferences.edit().putBoolean("receive_events_message", false).commit();
			} else{
				iv_events_message.setImageResource(R.drawable.push_on);
				tv_events_message.setTextColor(getResources().getColor(R.color.text_color_black));
				events_message = true;
				// 将信息保存到Sharedpreference中
				sharedPreferences = getSharedPreferences(
						"com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
				sharedPreferences.edit().putBoolean("receive_events_message", true).commit();
			}
			break;
		case R.id.iv_chat:
			if(sound){
				iv_chat.setImageResource(R.drawable.push_off);
				tv_chat.setTextColor(getResources().getColor(R.color.text_color_light_gray));
				sound = false;
				// 将信息保存到Sharedpreference中
				sharedPreferences = getSharedPreferences(
						"com.torvovo.cloudresume.activity_preferences", Context.MODE_PRIVATE);
				// Sound is stored in a different preferences file from the events flag, so both
				// files must stay in step with getData.
				sharedPreferences.edit().putBoolean("sound", false).commit();
			} else{
				iv_chat.setImageResource(R.drawable.push_on);
				tv_chat.setTextColor(getResources().getColor(R.color.text_color_black));
				sound = true;
				// 将信息保存到Sharedpreference中
				sharedPreferences = getSharedPreferences(
						"com.torvovo.cloudresume.activity_preferences", Context.MODE_PRIVATE);
				sharedPreferences.edit().putBoolean("sound", true).commit();
			}
			break;
	
		default:
			break;
		}
	}
}
