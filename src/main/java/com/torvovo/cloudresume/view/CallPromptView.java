/*
 * A full-screen confirmation popup that dims the screen, animates a panel in and shows a message
 * supplied by the caller. The confirm and cancel taps go straight to the caller's listeners, so
 * those listeners decide whether to call popupExit. A touch released above or below the panel
 * plays the exit animation and dismisses the window a short time later.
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

public class CallPromptView extends PopupWindow {
	private View contentView;
	private TextView tv_content;
	private ImageView iv_sure,iv_cancel;
	public static boolean isShowing = false;
	private LinearLayout layout_callprompt;

	public CallPromptView(final Context context, String content,OnClickListener sureListener,OnClickListener cancelListener) {
		super(context);

		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_callprompt, null);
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
				R.anim.up_rotation_enter);
		layout_callprompt = (LinearLayout) contentView
				.findViewById(R.id.layout_callprompt);
		// Only the inner panel is animated, so the dimmed backdrop appears at once while the panel
		// moves in.
		layout_callprompt.startAnimation(enter);

		tv_content=(TextView) contentView.findViewById(R.id.tv_content);
		tv_content.setText(content);
		
		iv_sure = (ImageView) contentView.findViewById(R.id.iv_sure);
		iv_sure.setOnClickListener(sureListener);
		
		iv_cancel = (ImageView) contentView.findViewById(R.id.iv_cancel);
		iv_cancel.setOnClickListener(cancelListener);

		contentView.setOnTouchListener(new OnTouchListener() {

			// Only the vertical position is tested. With the panel spanning 400 to 900, a release
			// at y=950 closes the popup, but one at y=600 does not, even beside the panel.
			// Returning true on the first DOWN event is what lets the later UP event reach this
			// listener.
			public boolean onTouch(View v, MotionEvent event) {

				int height = contentView.findViewById(R.id.layout_callprompt)
						.getTop();
				int height2 = contentView.findViewById(R.id.layout_callprompt)
						.getBottom();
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
	 * fillAfter holds the panel on the animation's last frame so it does not snap back. The window
	 * is then removed 200 ms later through a Handler on the calling thread's looper, so the caller
	 * must be on a looper thread such as the UI thread.
	 */
	public void popupExit(Context context) {
		Animation exit = AnimationUtils.loadAnimation(context,
				R.anim.rotation_alpha_exit);
		exit.setFillAfter(true);
		layout_callprompt.startAnimation(exit);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 200);
	}

}
