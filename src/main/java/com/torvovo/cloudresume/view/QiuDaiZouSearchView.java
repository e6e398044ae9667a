/*
 * Full-screen popup holding a panel of four option rows (all, work, friend, share), each wired to
 * a listener the caller passes in. The constructor inflates the layout, sizes the window to fill
 * its parent, starts the panel's entry animation and binds the rows. Displaying the window is left
 * to the caller. Any click that reaches the content view runs SearchViewExit, which animates the
 * panel out and dismisses the window after a short delay.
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

public class QiuDaiZouSearchView extends PopupWindow
{
	private LinearLayout layout_qiudaizou;
	private LinearLayout layout_qiudaizou_all;
	private LinearLayout layout_qiudaizou_work;
	private LinearLayout layout_qiudaizou_friend;
	private LinearLayout layout_qiudaizou_share;
	private View contentView;

	@SuppressWarnings("deprecation")
	public QiuDaiZouSearchView(final Context context, 
			OnClickListener listener_all, OnClickListener listener_work,
			OnClickListener listener_friend, OnClickListener listener_share)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// 引用窗口布局

		contentView = inflater.inflate(R.layout.view_qiudaizou_search, null);

		// Taps that no clickable row claims, including those on the backdrop, fall through to this
		// listener and close the popup. The rows keep their own listeners.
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

		// Only the panel is animated; the window and its background appear without animation.
		Animation popupAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_enter);

		layout_qiudaizou = (LinearLayout) contentView.findViewById(R.id.layout_qiudaizou);

		layout_qiudaizou.startAnimation(popupAnimation);

		layout_qiudaizou_all = (LinearLayout) contentView.findViewById(R.id.layout_qiudaizou_all);
		layout_qiudaizou_work = (LinearLayout) contentView.findViewById(R.id.layout_qiudaizou_work);
		layout_qiudaizou_friend = (LinearLayout) contentView.findViewById(R.id.layout_qiudaizou_friend);
		layout_qiudaizou_share = (LinearLayout) contentView.findViewById(R.id.layout_qiudaizou_share);

		layout_qiudaizou_all.setOnClickListener(listener_all);
		layout_qiudaizou_work.setOnClickListener(listener_work);
		layout_qiudaizou_friend.setOnClickListener(listener_friend);
		layout_qiudaizou_share.setOnClickListener(listener_share);
	}
	
	/**
	 * Plays the exit animation on the panel and schedules dismiss() 200 ms later on a Handler
	 * bound to the calling thread's looper. The context is only used to load the animation
	 * resource.
	 */
	public void SearchViewExit(final Context context)
	{
		Animation popupAnimation = AnimationUtils.loadAnimation(context,
				R.anim.popup_down_exit);
		
		// Keeping the final frame stops the panel from jumping back into view between the end of
		// the animation and the delayed dismiss.
		popupAnimation.setFillAfter(true);

		layout_qiudaizou.startAnimation(popupAnimation);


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
