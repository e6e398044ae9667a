/*
 * Shows a confirmation popup over a dimmed full-screen background, with a title, positive-button
 * text and positive-button listener supplied by the caller. The cancel button closes it through
 * popupExit, which plays the exit animation on the prompt panel and dismisses after 200 ms. The
 * positive listener is used exactly as given, so closing the popup after a confirm is left to the
 * caller, for instance by calling popupExit.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

/**
  * 弹出删除对话框
 * 
 */
public class DeleteView extends PopupWindow {

    private View contentView;

    private LinearLayout layout_prompt;
    
    private TextView tv_title;

    private TextView tv_cancel;

    private TextView tv_positive;
    
    public DeleteView(final Context context, String title, String positiveText, View.OnClickListener clickListener) {
    	super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_prompt, null);
        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高度
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 进入动画
        Animation animation_enter = AnimationUtils.loadAnimation(context, R.anim.popup_down_enter);
        layout_prompt = (LinearLayout) contentView.findViewById(R.id.layout_prompt);
        // Only the prompt panel animates; the dimmed background appears at once.
        layout_prompt.startAnimation(animation_enter);

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_positive = (TextView) contentView.findViewById(R.id.tv_positive);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);

        tv_title.setText(title);
        tv_positive.setText(positiveText);
        // Nothing here dismisses on a positive tap, so the popup stays open unless clickListener
        // closes it.
        tv_positive.setOnClickListener(clickListener);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupExit(context);
            }
        });
    }
    
    /**
     * 	退出对话框
     * @param context
     */
    public void popupExit(Context context) {

        // 退出动画
        Animation animationSet_exit = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
        // setFillAfter holds the panel at the animation's last frame, so it does not reappear
        // before dismiss runs.
        animationSet_exit.setFillAfter(true);
        layout_prompt.startAnimation(animationSet_exit);

        // new Handler() binds to the calling thread's looper, so popupExit has to be called on a
        // looper thread such as the UI thread. The 200 ms delay lets the exit animation play
        // first.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                DeleteView.this.dismiss();
            }
        }, 200);
    }

}
