/*
 * Runs the shake-to-find-a-job screen. A detected shake plays a split-screen animation with
 * vibration and optional sound, then after two seconds posts the chosen city to the server in a
 * background task and shows the returned job in a popup. The shake listener is stopped while a
 * shake is handled and otherwise follows the resume/pause cycle through isResumed, while isVisible
 * keeps the popup from opening once the screen is stopped. The sound toggle, the city row and the
 * back key change state that the shake path reads: sound, tv_location and the popup.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.JobSao;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.YaoYiYaoView;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoYiYaoActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_header;
	private RelativeLayout layout_shake_up;
	private RelativeLayout layout_shake_down;

	private FrameLayout layout_sound;
	private ImageView iv_sound;
	private LinearLayout layout_location;
	private TextView tv_location;
	private ImageView icon_loading;
	private LinearLayout layout_loading;

	private Intent intent;

	private MediaPlayer player;// 声音播放
	private Vibrator vibrator;// 震动

	private ShakeListener shakeListener;// 摇晃检测
	private YaoYiYaoView yaoyiyaoView;

	/**
	 * Toggled by the sound row; it gates both the shake sound and the match sound, but never the
	 * vibration.
	 */
	private boolean sound = true;
	private String workplace;
	/**
	 * Endpoint that the background task posts the workplace JSON to.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/job/shakeJob";

	private JobSao job;
	/**
	 * True from onResume until onStop; a result arriving after the screen is stopped skips the
	 * popup.
	 */
	private boolean isVisible = false;
	/** True between onResume and onPause. */
	private boolean isResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaoyiyao);
		initView();
	}

	private void initView(){

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.yaoyiyao));

		layout_shake_up = (RelativeLayout) findViewById(R.id.layout_shake_up);
		layout_shake_down = (RelativeLayout) findViewById(R.id.layout_shake_down);

		vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		shakeListener = new ShakeListener(YaoYiYaoActivity.this);
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				if (NetworkUtil.CheckNetWork(YaoYiYaoActivity.this)) {

					// The placeholder label means no city was chosen, so an empty workplace is
					// sent.
					workplace = tv_location.getText().toString().trim();
					if ("职位地点".equals(workplace)) {
						workplace = "";
					}
					
					// Stopped so further shakes during the 2-second animation do not queue more
					// requests. It is restarted in the delayed runnable just before the request
					// starts, or in onResume if the screen was left meanwhile.
					shakeListener.stop();
					// Any result popup still open is closed before the new search animation
					// starts.
					if (yaoyiyaoView != null && yaoyiyaoView.isShowing()) {
						yaoyiyaoView.popupExit(YaoYiYaoActivity.this);
					}
					
					startAnim();// 开始动画
					startVibrato();// 开始 震动

					// 摇一摇2秒后处理
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The two-second delay matches the two one-second halves of startAnim.
							vibrator.cancel();
							if (isResumed) {
								shakeListener.start();
							}
							
							new YaoYiYaoAsyncTask().execute();
							
						}
					}, 2000);
				} else {
					// Without a network connection nothing is animated and the listener keeps
					// running.
					MyToast.makeText(YaoYiYaoActivity.this, "当前设备没有网络连接！");
				}

			}
		});

		layout_sound = (FrameLayout) findViewById(R.id.layout_sound);
		layout_sound.setOnClickListener(this);
		iv_sound = (ImageView) findViewById(R.id.iv_sound);

		layout_location = (LinearLayout) findViewById(R.id.layout_location);
		layout_location.setOnClickListener(this);
		tv_location = (TextView) findViewById(R.id.tv_location);

		icon_loading = (ImageView) findViewById(R.id.icon_loading);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);

		// The spinner animates from the start, so whether it is seen depends only on
		// layout_loading's visibility.
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				this, R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
	}

	/**
	 * Function:摇一摇两边动画
	 * **/
	public void startAnim() { // 定义摇一摇动画动画
		// Each half moves by half its own height during the first second and, through the
		// one-second start offset, back by the same amount during the next, ending where it began;
		// the upper half goes up first and the lower half down.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, +0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		layout_shake_up.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, +0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		layout_shake_down.startAnimation(animdn);
	}

	/**
	 * Function:震动
	 * **/
	public void startVibrato() {
		if (sound) {
			// The previous player is released before a new one is created, so at most one player
			// is held.
			if (player != null) {
				player.release();
			}
			player = MediaPlayer.create(YaoYiYaoActivity.this,R.raw.shake_sound_male);
			player.setLooping(false);
			player.start();
		}
		// The pattern alternates off and on times in milliseconds: wait 500 and vibrate 200,
		// twice; -1 means no repeat.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 震动两次

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sound:
			// The icon is swapped along with the flag so that it shows the current state.
			if (sound) {
				sound = false;
				iv_sound.setImageResource(R.drawable.header_sound_s);
			} else {
				sound = true;
				iv_sound.setImageResource(R.drawable.header_sound_n);
			}
			break;
		case R.id.layout_location:
			// The city returned under request code 0 becomes the workplace for the next shake.
			intent = new Intent(YaoYiYaoActivity.this, ChangeCityActivity.class);
			startActivityForResult(intent, 0);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				tv_location.setText(data.getStringExtra("city"));
				break;

			}
		}
	}

	/**
	 * 异步获取数据
	 * */
	class YaoYiYaoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("workplace", workplace);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs off the main thread; onPostExecute treats a null or blank body as a network
			// failure.
			return HttpUtils_2.requestByPost(url, jObj);
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner is hidden before any result handling, whether the search succeeded or
			// not.
			layout_loading.setVisibility(View.GONE);

			if (result != null && !result.trim().equals("")) {
				// resultCode is turned into a string so that it can be compared as text: "0" is
				// success, "1002" means no matching job, "1005" a missing parameter, and anything
				// else an unknown error.
				String resultCode = ""+JsonUtils.getObjectFromJson(
						result, null, "resultCode", -1);

				if ("0".equals(resultCode)) {
					job = (JobSao) JsonUtils.getObjectFromJson(result,
							new JobSao(), "job", 0);
					if (sound) {
						if (player != null) {
							player.release();
						}
						player = MediaPlayer.create(YaoYiYaoActivity.this,R.raw.shake_match);
						player.setLooping(false);
						player.start();
					}
					
					// The popup opens only while the screen is visible; if one is still showing,
					// this call only closes it and the new job is not displayed.
					if (job != null && isVisible) {
						if (yaoyiyaoView != null && yaoyiyaoView.isShowing()) {
							yaoyiyaoView.popupExit(YaoYiYaoActivity.this);
						}else {
							yaoyiyaoView = new YaoYiYaoView(YaoYiYaoActivity.this,
									job);
							yaoyiyaoView.showAtLocation(
									(View) YaoYiYaoActivity.this
											.findViewById(R.id.layout_yaoyiyao_activity),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
					
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(YaoYiYaoActivity.this, "未搜索到相关职位");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(YaoYiYaoActivity.this, "搜索失败，缺少参数");
				} else {
					MyToast.makeText(YaoYiYaoActivity.this, "搜索失败，未知错误");
				}
			} else {
				MyToast.makeText(YaoYiYaoActivity.this, "搜索失败，请检查网络或稍后重试");
			}
		}
	}

	@Override
	protected void onPause() {
		// The listener stops whenever the screen leaves the foreground, and the delayed runnable
		// checks isResumed so that it does not restart the listener in the meantime.
		isResumed = false;
		if (shakeListener != null) {
			shakeListener.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		isVisible = false;
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		isVisible = true;
		isResumed = true;
		// Restarting here also covers a shake whose delayed runnable ran while the screen was
		// paused.
		if (shakeListener != null) {
			shakeListener.start();
		}
		
		super.onResume();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { // 处理返回键
		boolean res = true;
		// While a popup is showing, releasing back closes it instead of leaving the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& yaoyiyaoView != null && yaoyiyaoView.isShowing()) {
			yaoyiyaoView.popupExit(this);
		} else {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}
	
	
	
}
