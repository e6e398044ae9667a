/*
 * A full-screen popup with a panel holding two actions, whose labels and listeners the caller
 * supplies, and a close icon. Building it dims the screen and animates the panel in. The two
 * action taps go to the caller's listeners unchanged. The close icon, and any release above or
 * below the panel, call popupExit, which animates the panel away and dismisses the window 200 ms
 * later.
 */
package com.torvovo.cloudresume.view;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

public class CenterPromptView extends PopupWindow {
	private View contentView;
	private TextView tv_continue, tv_do;
	private ImageView iv_cancel;
	private LinearLayout layout_centerprompt;

	public CenterPromptView(final Context context, String sure,
			String dosomething, OnClickListener sureListener,
			OnClickListener dosomethingListener) {
		super(context);

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_centerprompt, null);
		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable cd = new ColorDrawable(0xB0000000);
		// 设置mPopWindow的背景
		setBackgroundDrawable(cd);

		Animation enter = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_enter);
		layout_centerprompt = (LinearLayout) contentView
				.findViewById(R.id.layout_centerprompt);
		layout_centerprompt.startAnimation(enter);

		tv_continue = (TextView) contentView.findViewById(R.id.tv_continue);
		tv_continue.setText(sure);
		// Neither action closes the popup on its own; a listener must call popupExit or dismiss if
		// the popup should go away.
		tv_continue.setOnClickListener(sureListener);

		tv_do = (TextView) contentView.findViewById(R.id.tv_dosomething);
		tv_do.setText(dosomething);
		tv_do.setOnClickListener(dosomethingListener);

		iv_cancel = (ImageView) contentView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupExit(context);
			}
		});

		// y is compared only with the panel's top and bottom. With bounds 500 to 1000, releases at
		// 200 or 1100 close the popup, and one at 700 keeps it open. Returning true on the first
		// DOWN event lets the later UP event arrive here.
		contentView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.layout_centerprompt)
						.getTop();
				int height2 = contentView
						.findViewById(R.id.layout_centerprompt).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > height2) {
						popupExit(context);
					}
				}
				return true;
			}
		});

	}

	/**
	 * fillAfter keeps the panel on the exit animation's end frame during the 200 ms before dismiss
	 * runs. The Handler uses the calling thread's looper, so this must run on a thread that has
	 * one.
	 */
	public void popupExit(Context context) {
		Animation exit = AnimationUtils.loadAnimation(context,
				R.anim.popup_up_exit);
		exit.setFillAfter(true);
		layout_centerprompt.startAnimation(exit);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 200);
	}

}
