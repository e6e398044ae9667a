/*
 * A popup for choosing one of three distances, held as the strings "1", "2" or "3". The starting
 * choice comes from the saoyisao_distance preference. Each option tap clears all three highlights,
 * marks the tapped option and records it. viewExit animates the panel away and returns the current
 * choice, which the caller's confirm listener can read. Cancel, and any release above or below the
 * panel, also call viewExit and discard the result.
 */
package com.torvovo.cloudresume.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

public class ChooseDistanceView extends PopupWindow {
	private View contentView;
	private LinearLayout layout_choose_distance;
	private TextView tv_1km, tv_2km, tv_3km;
	private TextView cancel_btn, sure_btn;

	/**
	 * The current choice. Once the constructor finishes it is always "1", "2" or "3": every option
	 * tap sets one of these, and the restore step below turns anything else into "2".
	 */
	private String str = "2";
	private SharedPreferences sharedPreferences;

	public ChooseDistanceView(final Activity activity, OnClickListener sureBtnListener) {
		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_choose_distance, null);
		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable cd = new ColorDrawable(0xB0000000);
		// 设置mPopWindow的背景
		setBackgroundDrawable(cd);

		Animation enter = AnimationUtils.loadAnimation(activity,
				R.anim.popup_up_enter);
		layout_choose_distance = (LinearLayout) contentView
				.findViewById(R.id.layout_choose_distance);
		layout_choose_distance.startAnimation(enter);

		tv_1km = (TextView) contentView.findViewById(R.id.tv_1km);
		// initDistance must run before marking, so only one option stays highlighted. The two end
		// options get their own drawables, while the middle one gets a flat #e6e6e6 colour.
		tv_1km.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDistance();
				tv_1km.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
				str = "1";
			}
		});
		tv_2km = (TextView) contentView.findViewById(R.id.tv_2km);
		tv_2km.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDistance();
				tv_2km.setBackgroundColor(Color.parseColor("#e6e6e6"));
				str = "2";
			}
		});
		tv_3km = (TextView) contentView.findViewById(R.id.tv_3km);
		tv_3km.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initDistance();
				tv_3km.setBackgroundResource(R.drawable.friend_choose_view_right_bg);
				str = "3";
			}
		});

		// This is read after all three views are bound, because the restore branch styles them. A
		// missing key and any stored value other than "1" or "3" count as "2". For example, a
		// stored "5" highlights the middle option and sets str to "2".
		sharedPreferences = activity.getSharedPreferences(
				"com.torvovo.cloudresume.activity_preferences",
				Context.MODE_PRIVATE);
		str = sharedPreferences.getString("saoyisao_distance", "2");
		if ("1".equals(str)) {
			initDistance();
			tv_1km.setBackgroundResource(R.drawable.friend_choose_view_left_bg);
		} else if ("3".equals(str)) {
			initDistance();
			tv_3km.setBackgroundResource(R.drawable.friend_choose_view_right_bg);
		} else {
			initDistance();
			tv_2km.setBackgroundColor(Color.parseColor("#e6e6e6"));
			str = "2";
		}

		sure_btn = (TextView) contentView.findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(sureBtnListener);
		cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewExit(activity);
			}
		});

		contentView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release at y below the panel's top or above its bottom closes the popup. With
				// bounds 300 to 900, y=100 and y=950 both close it. Returning true on DOWN is what
				// lets the UP event arrive here.
				int height = contentView
						.findViewById(R.id.layout_choose_distance).getTop();
				int height2 = contentView
						.findViewById(R.id.layout_choose_distance).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height2 || y < height) {
						viewExit(activity);
					}
				}
				return true;
			}
		});

	}

	/**
	 * Resource id 0 removes any background, clearing both the end drawables and the grey colour on
	 * the middle option.
	 */
	private void initDistance() {
		tv_1km.setBackgroundResource(0);
		tv_2km.setBackgroundResource(0);
		tv_3km.setBackgroundResource(0);
	}

	/**
	 * str is returned at once, while the panel is still animating, so the caller gets the choice
	 * synchronously. The window is dismissed 200 ms later through a Handler on the calling
	 * thread's looper.
	 */
	public String viewExit(Activity activity) {
		Animation exit = AnimationUtils.loadAnimation(activity,
				R.anim.popup_up_exit);
		exit.setFillAfter(true);
		layout_choose_distance.startAnimation(exit);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 200);
		return str;
	}
}
