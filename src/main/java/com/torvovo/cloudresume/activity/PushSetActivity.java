/*
 * Shows push notification settings with two on/off toggles and a receive-time picker made of two
 * hour wheels. The toggles' states live in private SharedPreferences and are written back on every
 * tap. The wheels feed a live preview text, and confirming copies that preview into the
 * receive-time label. onCreate must run initView before getData, because getData styles the views
 * that initView looks up, and onClick needs the preferences that getData opens.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * 推送设置
 * 
 * @Title: PushSetActivity.java
 * @Package com.torvovo.cloudresume.activity
 * 
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;//头部

	private TableRow push_time_set;
	private LinearLayout pushLinear;
	/**
	 * Tracks whether the picker panel is shown, so the same row tap can both open and close it.
	 */
	private boolean isVisible = false;

	private ImageView iv_events_message, iv_friend_message;
	private TextView tv_events_message, tv_friend_message;
	/**
	 * Cached toggle states, kept in step with the stored preferences so each tap only flips them
	 * and writes once.
	 */
	private boolean events_message, friend_message;

	private SharedPreferences sharedPreferences;


	/**
	 * 接收时间
	 */
	private TextView receiveText;

	/**
	 *  选择接受时间
	 */
	private TextView cancelText,sureText;
	/**
	 * 时间显示
	 */
	private TextView time_text;
	private NumericWheelAdapter numericWheelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set);
		initView();
		getData();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.push_set));

		tv_events_message = (TextView) findViewById(R.id.tv_events_message);
		tv_friend_message = (TextView) findViewById(R.id.tv_friend_message);
		iv_events_message = (ImageView) findViewById(R.id.iv_events_message);
		iv_events_message.setOnClickListener(this);
		iv_friend_message = (ImageView) findViewById(R.id.iv_friend_message);
		iv_friend_message.setOnClickListener(this);

		push_time_set = (TableRow) findViewById(R.id.tr_push_reception_time);
		push_time_set.setOnClickListener(this);
		pushLinear = (LinearLayout) findViewById(R.id.pushLinear);
		pushLinear.setOnClickListener(this);

		receiveText = (TextView) findViewById(R.id.receive_time);

		cancelText = (TextView) findViewById(R.id.numCancel);
		cancelText.setOnClickListener(this);
		sureText = (TextView) findViewById(R.id.numSure);
		sureText.setOnClickListener(this);
		time_text = (TextView) findViewById(R.id.time_text);
		// Starts with a fixed text that matches the wheels' starting hours of 8 and 17, rather
		// than reading the wheels.
		receiveText.setText("每日:8:00 - 17:00");
		
		//滚轮样式
		initWheel(R.id.passw_1);
		// Both wheels start at item 17, then the first is moved to 8, so updateStatus previews
		// "8:00 - 17:00".
		initWheel(R.id.passw_2);
		getWheel(R.id.passw_1).setCurrentItem(8);
		updateStatus();
	}
	//获取数据
	private void getData() {
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_user",
				Context.MODE_PRIVATE);
		// A missing key counts as enabled, so a fresh install shows both toggles on.
		events_message = sharedPreferences.getBoolean("receive_events_message",
				true);
		friend_message = sharedPreferences.getBoolean("receive_friend_message",
				true);

		// Only the off state restyles the views; when the toggle is on, the views keep the look
		// they had when inflated.
		if (!events_message) {
			iv_events_message.setImageResource(R.drawable.push_off);
			tv_events_message.setTextColor(getResources().getColor(
					R.color.text_color_light_gray));
		}

		if (!friend_message) {
			iv_friend_message.setImageResource(R.drawable.push_off);
			tv_friend_message.setTextColor(getResources().getColor(
					R.color.text_color_light_gray));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_friend_message:
			if (friend_message) {
				iv_friend_message.setImageResource(R.drawable.push_off);
				tv_friend_message.setTextColor(getResources().getColor(
						R.color.text_color_light_gray));
				friend_message = false;
				// commit() writes to disk at once, so the choice survives even if the activity is
				// killed right after the tap.
				sharedPreferences.edit()
						.putBoolean("receive_friend_message", false).commit();
			} else {
				iv_friend_message.setImageResource(R.drawable.push_on);
				tv_friend_message.setTextColor(getResources().getColor(
						R.color.text_color_black));
				friend_message = true;
				sharedPreferences.edit()
						.putBoolean("receive_friend_message", true).commit();
			}
			break;

		case R.id.iv_events_message:
			if (events_message) {
				iv_events_message.setImageResource(R.drawable.push_off);
				tv_events_message.setTextColor(getResources().getColor(
						R.color.text_color_light_gray));
				events_message = false;
				sharedPreferences.edit()
						.putBoolean("receive_events_message", false).commit();
			} else {
				iv_events_message.setImageResource(R.drawable.push_on);
				tv_events_message.setTextColor(getResources().getColor(
						R.color.text_color_black));
				events_message = true;
				sharedPreferences.edit()
						.putBoolean("receive_events_message", true).commit();
			}
			break;
		case R.id.tr_push_reception_time:
			if (!isVisible) {
				pushLinear.setVisibility(View.VISIBLE);
				isVisible = true;
			} else {
				// INVISIBLE hides the panel but keeps its space in the layout, unlike GONE.
				pushLinear.setVisibility(View.INVISIBLE);
				isVisible = false;
			}
			break;

		// Cancel leaves receiveText unchanged, so any wheel movement is thrown away.
		case R.id.numCancel:
			if (isVisible) {
				pushLinear.setVisibility(View.INVISIBLE);
				isVisible = false;
			}
			break;
			
		// The chosen range is only shown on screen here and is not written to preferences.
		case R.id.numSure:
			pushLinear.setVisibility(View.INVISIBLE);
			String time=time_text.getText().toString();
			receiveText.setText("每日："+time);
			isVisible=false;
			break;

		default:
			break;
		}

	}
	
	private void updateStatus() {
		time_text.setText(getAllCode());
	}

	/**
	 * True while the user is dragging a wheel, so changes made mid-drag don't rebuild the preview
	 * on every step.
	 */
	private boolean wheelScrolled = false;
	/**
	 * 转轮的监听器
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			// A single refresh once the drag ends covers all the changes that were skipped during
			// it.
			updateStatus();
		}
	};

	/**
	 * 转轮滚动内容改变后的监听器
	 */
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changes that happen outside a drag still update the preview at once.
			if (!wheelScrolled) {
				updateStatus();
			}
		}
	};

	/**
	 * 转轮初始化
	 */
	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		// Items run from 0 to 23, so an item's index is the hour itself. The field is overwritten
		// on each call, so each wheel has its own adapter.
		numericWheelAdapter = new NumericWheelAdapter(0, 23);
		wheel.setAdapter(numericWheelAdapter);
		wheel.setCurrentItem(17);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);
		// Cyclic lets the hours wrap from 23 back to 0.
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * 获取转轮
	 */
	private WheelView getWheel(int id) {
		// The id passed in must belong to a WheelView in the layout, or the cast fails.
		return (WheelView) findViewById(id);
	}

	/**
	 * 测试转轮
	 */
	private boolean testWheelValue(int id, int check) {
		return getWheel(id).getCurrentItem() == check;
	}

	/**
	 * Hours are not zero-padded, and the start is not checked against the end, so wheels at 20 and
	 * 6 give "20:00 - 6:00".
	 */
	private String getAllCode() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getWheel(R.id.passw_1).getCurrentItem()
				+ new StringBuilder(":00").toString()).append(" - ");
		buffer.append(getWheel(R.id.passw_2).getCurrentItem()
				+ new StringBuilder(":00").toString());
		return buffer.toString();
	}
}
