/*
 * A popup listing ten text options, from which one can be picked. The value viewExit returns is
 * the picked label with all whitespace removed. All ten options share one listener, which resets
 * every background and then marks the tapped view, so after the first tap exactly one is
 * highlighted. The confirm button runs the caller's listener, which can collect the choice by
 * calling viewExit. Cancel, and any release above or below the panel, also call viewExit and
 * discard its result.
 */
package com.torvovo.cloudresume.view;

import android.app.Activity;
import android.content.Context;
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

public class ChooseEventsView extends PopupWindow {
	private View contentView;
	private TextView tv_item1, tv_item2, tv_item3, tv_item4, tv_item5, tv_item6,
			tv_item7, tv_item8, tv_item9, tv_item10, sure_btn, cancel_btn;

	public static boolean isShowing = false;

	private LinearLayout layout_choose_events;

	/**
	 * Null until an option is tapped, so viewExit returns null if confirm is pressed first. Unlike
	 * the distance popup, there is no stored default.
	 */
	private String str;

	public ChooseEventsView(final Activity activity, OnClickListener sureBtnListener) {
		contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_choose_events, null);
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
		layout_choose_events = (LinearLayout) contentView
				.findViewById(R.id.layout_choose_events);
		layout_choose_events.startAnimation(enter);

		// Instance field initializers run before the constructor body, so itemClickListener is
		// already set when it is registered here.
		tv_item1 = (TextView) contentView.findViewById(R.id.tv_item1);
		tv_item1.setOnClickListener(itemClickListener);
		tv_item2 = (TextView) contentView.findViewById(R.id.tv_item2);
		tv_item2.setOnClickListener(itemClickListener);
		tv_item3 = (TextView) contentView.findViewById(R.id.tv_item3);
		tv_item3.setOnClickListener(itemClickListener);
		tv_item4 = (TextView) contentView.findViewById(R.id.tv_item4);
		tv_item4.setOnClickListener(itemClickListener);
		tv_item5 = (TextView) contentView.findViewById(R.id.tv_item5);
		tv_item5.setOnClickListener(itemClickListener);
		tv_item6 = (TextView) contentView.findViewById(R.id.tv_item6);
		tv_item6.setOnClickListener(itemClickListener);
		tv_item7 = (TextView) contentView.findViewById(R.id.tv_item7);
		tv_item7.setOnClickListener(itemClickListener);
		tv_item8 = (TextView) contentView.findViewById(R.id.tv_item8);
		tv_item8.setOnClickListener(itemClickListener);
		tv_item9 = (TextView) contentView.findViewById(R.id.tv_item9);
		tv_item9.setOnClickListener(itemClickListener);
		tv_item10 = (TextView) contentView.findViewById(R.id.tv_item10);
		tv_item10.setOnClickListener(itemClickListener);

		// The caller's listener runs unchanged; the popup stays open unless that listener calls
		// viewExit or dismiss.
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

				// The top and bottom are read on each event, so they match the panel's current
				// layout. With bounds 400 to 1000, releases at y=100 or y=1200 close the popup,
				// and one at y=600 does not. Returning true on DOWN keeps the UP event coming to
				// this listener.
				int height = contentView
						.findViewById(R.id.layout_choose_events).getTop();
				int height2 = contentView
						.findViewById(R.id.layout_choose_events).getBottom();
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
	 * str is returned right away, before the 200 ms dismissal, so the caller gets the choice while
	 * the panel animates out. fillAfter keeps the panel on its last frame until dismiss runs. The
	 * Handler needs the calling thread's looper.
	 */
	public String viewExit(Activity activity) {
		Animation exit = AnimationUtils.loadAnimation(activity,
				R.anim.popup_up_exit);
		exit.setFillAfter(true);
		layout_choose_events.startAnimation(exit);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 200);
		return str;
	}

	/**
	 * The instanceof check guards the cast, though every view it is registered on is a TextView.
	 * The pattern \s* strips all whitespace, so a label " 5 v 5 " is stored as "5v5". Tapping the
	 * same option again reselects it with the same value.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			initTextView();
			if (v instanceof TextView) {
				((TextView) v)
						.setBackgroundResource(R.drawable.desired_position_item_bg_s);
				String text = ((TextView) v).getText().toString();
				str = text.replaceAll("\\s*", "");
			}
		}
	};

	/**
	 * Every option goes back to the unselected drawable. This runs before the tapped view is
	 * marked, so at most one option is highlighted.
	 */
	private void initTextView() {
		tv_item1.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item2.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item3.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item4.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item5.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item6.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item7.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item8.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item9.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		tv_item10.setBackgroundResource(R.drawable.desired_position_item_bg_n);
	}
}
