/*
 * A popup with two options whose labels and listeners the caller supplies, plus a cancel entry.
 * Building it dims the screen and animates the panel in. The two option taps go to the caller's
 * listeners unchanged. Cancel, and any release above the panel, call popupExit, which animates the
 * panel out and dismisses the window 200 ms later.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

public class CameraView extends PopupWindow {
	private View contentView;
	private TextView tv_photograph, tv_album, tv_cancel;
	public static boolean isShowing = false;
	private LinearLayout layout_camera;

	public CameraView(final Context context, String photograph, String album,
			OnClickListener photographListener, OnClickListener albumListener) {
		super(context);

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_camera, null);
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
		layout_camera = (LinearLayout) contentView
				.findViewById(R.id.layout_camera);
		layout_camera.startAnimation(enter);

		tv_photograph = (TextView) contentView
				.findViewById(R.id.tv_photograph);
		tv_album = (TextView) contentView.findViewById(R.id.tv_album);
		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

		tv_photograph.setText(photograph);
		tv_photograph.setOnClickListener(photographListener);
		// A View keeps only one click listener, so the assignment further down replaces this one.
		// Both run popupExit, so cancel behaves the same either way.
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupExit(context);
			}
		});
		tv_album.setText(album);
		tv_album.setOnClickListener(albumListener);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupExit(context);
			}
		});

		// Only the top edge is checked. With the panel top at 700, a release at y=300 closes the
		// popup and one at y=1500 does not. Returning true on DOWN keeps the following UP event
		// coming to this listener.
		contentView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.layout_camera)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupExit(context);
					}
				}
				return true;
			}
		});

	}

	/**
	 * fillAfter keeps the panel on the exit animation's final frame until dismiss runs. That
	 * happens 200 ms later, through a Handler bound to the calling thread's looper, so this must
	 * be called from a thread with a looper.
	 */
	public void popupExit(Context context) {
		Animation exit = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_exit);
		exit.setFillAfter(true);
		layout_camera.startAnimation(exit);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 200);
	}

}
