/*
 * Confirmation popup with a title, a caller-labelled positive button wired to the caller's
 * listener, and a cancel button. Cancel, or a release above the panel, runs popupExit, which
 * animates the panel out and dismisses 200 ms later; the positive button does not close the popup
 * by itself.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

@SuppressWarnings("deprecation")
public class PromptView extends PopupWindow {

	private View contentView;
	private LinearLayout layout_prompt;
	private TextView tv_title, tv_positive, tv_cancel;
	
	/**
	 * title and positive are shown as given; listener receives only positive-button clicks.
	 */
	public PromptView(final Context context, String title, String positive, View.OnClickListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		contentView = inflater.inflate(R.layout.view_prompt, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		update();
		// ARGB with alpha 0xb0, a mostly opaque black behind the prompt panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000); 
		setBackgroundDrawable(dw);
		
		//给浮动窗口设置动画
		Animation anim_enter = AnimationUtils.loadAnimation(context, R.anim.popup_down_enter);
		layout_prompt = (LinearLayout) contentView.findViewById(R.id.layout_prompt);
		layout_prompt.startAnimation(anim_enter);
		
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_positive = (TextView) contentView.findViewById(R.id.tv_positive);
		tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		
		tv_title.setText(title);
		tv_positive.setText(positive);
		tv_positive.setOnClickListener(listener);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupExit(context);
			}
		});

        // Only releases above the panel's top close the popup; a release below it does not, unlike
        // the top-and-bottom check in the filter popup. Example: with the panel top at 900, a
        // release at y 300 exits and one at y 1000 is ignored.
        contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.layout_prompt).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupExit(context);
					}
				}
				// Returning true claims the ACTION_DOWN so that the later ACTION_UP of the same
				// gesture is delivered here.
				return true;
			}
		});
	}
	
	/**
	 * setFillAfter keeps the panel at the end of the exit animation until the delayed dismiss
	 * runs; the Handler binds to the calling thread's Looper.
	 */
	public void popupExit(Context context) {
		Animation anim_exit = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
		anim_exit.setFillAfter(true);
		layout_prompt.startAnimation(anim_exit);
		//必须延时，否则看不到动画效果
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 200);
	}
}
