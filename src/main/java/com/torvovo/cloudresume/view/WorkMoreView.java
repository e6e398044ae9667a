/*
 * Full-screen popup with a panel of three rows (saoyisao, yaoyiyao, recommend), each bound to a
 * listener the caller supplies. The constructor inflates and sizes the window, starts the panel's
 * entry animation and wires the rows. A click on the backdrop runs SearchViewExit, which animates
 * the panel out and then dismisses the window.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torvovo.cloudresume.activity.R;

public class WorkMoreView extends PopupWindow
{
	private View contentView;
	private LinearLayout layout_work;
	private LinearLayout layout_work_saoyisao;
	private LinearLayout layout_work_yaoyiyao;
	private LinearLayout layout_work_recommend;
	
	public static boolean isShowing = false;

	@SuppressWarnings("deprecation")
	public WorkMoreView(final Context context, OnClickListener listener_saoyisao,
			OnClickListener listener_yaoyiyao, OnClickListener listener_recommend)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// 引用窗口布局

		contentView = inflater.inflate(R.layout.view_work_more, null);

		// Taps that no clickable row claims, including those on the backdrop, reach this listener
		// and close the popup.
		contentView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				SearchViewExit(context);
			}
		});

		this.setContentView(contentView);
		// 窗口的宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 窗口高度
		this.setHeight(LayoutParams.FILL_PARENT);
		this.update();
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(cd);

		Animation popupAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_enter);

		layout_work = (LinearLayout) contentView.findViewById(R.id.layout_work);

		layout_work.startAnimation(popupAnimation);

		layout_work_saoyisao = (LinearLayout) contentView.findViewById(R.id.layout_work_saoyisao);
		layout_work_yaoyiyao = (LinearLayout) contentView.findViewById(R.id.layout_work_yaoyiyao);
		layout_work_recommend = (LinearLayout) contentView.findViewById(R.id.layout_work_recommend);

		layout_work_saoyisao.setOnClickListener(listener_saoyisao);
		layout_work_yaoyiyao.setOnClickListener(listener_yaoyiyao);
		layout_work_recommend.setOnClickListener(listener_recommend);
	}
	
	/**
	 * Loads the exit animation, keeps its last frame so the panel stays hidden, and posts
	 * dismiss() 200 ms later on a Handler bound to the calling thread. The context is only needed
	 * to load the animation resource.
	 */
	public void SearchViewExit(final Context context)
	{
		Animation popupAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_exit);

		popupAnimation.setFillAfter(true);
		
		// The animation runs on the panel alone, so the backdrop stays in place until dismiss()
		// removes the window.
		layout_work.startAnimation(popupAnimation);


		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				dismiss();
			}
		}, 200);
	}
}
