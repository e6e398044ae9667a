/*
 * Lets the user pick a scan type (work or event) and a search distance, then opens the matching
 * scan screen. Tapping a type layout records it in flag and swaps the large icon and hint. Tapping
 * the icon starts ScanWorkActivity or ScanEventActivity with the distance, or shows a toast if no
 * type was picked yet. The distance layout toggles a ChooseDistanceView popup, whose confirm
 * button stores the chosen value both in the field and in preferences. The back key closes an open
 * popup before leaving the screen.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.view.ChooseDistanceView;
import com.torvovo.cloudresume.view.MyToast;

public class SaoYiSaoActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_header, tv_saoyisao;
	private LinearLayout layout_work, layout_event;
	private FrameLayout layout_distance;
	private ChooseDistanceView chooseDistanceView;
	private ImageView iv_saoyisao ;
	private SharedPreferences sharedPreferences;
	/**
	 * Empty until a type layout is tapped; the icon tap checks it to choose which screen to start.
	 */
	private String flag = "";
	
	/**
	 * Default distance sent to the scan screens until the popup's confirm button replaces it; this
	 * class writes the saved preference but never reads it back.
	 */
	private String distance = "2";
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saoyisao);
		initView();
	}
	
	private void initView(){
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("扫一扫");
		layout_distance = (FrameLayout) findViewById(R.id.layout_distance);
		layout_distance.setOnClickListener(this);
		layout_work = (LinearLayout) findViewById(R.id.layout_work);
		layout_work.setOnClickListener(this);
		layout_event = (LinearLayout) findViewById(R.id.layout_event);
		layout_event.setOnClickListener(this);
		iv_saoyisao = (ImageView) findViewById(R.id.iv_saoyisao);
		iv_saoyisao.setOnClickListener(this);
		tv_saoyisao = (TextView) findViewById(R.id.tv_saoyisao);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_work:
			iv_saoyisao.setImageResource(R.drawable.saoyisao_work_big);
			tv_saoyisao.setText("点击上方图标开启扫工作");
			flag = "work";
			break;
		case R.id.iv_saoyisao:
			if("work".equals(flag)){
				intent = new Intent(this, ScanWorkActivity.class);
				intent.putExtra("distance", distance);
				startActivity(intent);
			}else if("event".equals(flag)){
				intent = new Intent(this, ScanEventActivity.class);
				intent.putExtra("distance", distance);
				startActivity(intent);
			}else {
				MyToast.makeText(SaoYiSaoActivity.this, "请先选择扫描类型");
			}
			break;
		case R.id.layout_event:
			iv_saoyisao.setImageResource(R.drawable.saoyisao_event_big);
			tv_saoyisao.setText("点击上方图标开启扫活动");
			flag = "event";
			break;
		case R.id.layout_distance:
			if (chooseDistanceView != null && chooseDistanceView.isShowing()) {
				// Closing the popup by tapping the layout again ignores viewExit's result, so the
				// distance only changes through the confirm button.
				chooseDistanceView.viewExit(SaoYiSaoActivity.this);
			} else {
				chooseDistanceView = new ChooseDistanceView(
						SaoYiSaoActivity.this, sureBtnListener);
				chooseDistanceView.showAtLocation(
						(View) findViewById(R.id.layout_saoyisao), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}
	
	private View.OnClickListener sureBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// viewExit closes the popup and returns the chosen distance, which is then persisted
			// under "saoyisao_distance".
			distance = chooseDistanceView.viewExit(SaoYiSaoActivity.this);
			sharedPreferences = getSharedPreferences(
					"com.torvovo.cloudresume.activity_preferences", 0);
			sharedPreferences.edit().putString("saoyisao_distance", distance)
					.commit();
		}
	};
	
	/**
	 * Only the back key's release is intercepted: with the popup open it is closed and the event
	 * is consumed by returning true, while every other event goes to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (chooseDistanceView != null && chooseDistanceView.isShowing()) {
				chooseDistanceView.viewExit(SaoYiSaoActivity.this);
			}else return super.dispatchKeyEvent(event);
		}else return super.dispatchKeyEvent(event);
		return true;
	}

}
