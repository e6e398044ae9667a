/*
 * Shows a full-screen popup over a dimmed background with three option rows, each wired to a
 * listener from the caller. Taps on the content view that no row consumes close the popup through
 * SearchViewExit. SearchViewExit animates the layout_dengnilai panel out and dismisses 200 ms
 * later. The rows only run the caller's listeners, so a caller that wants the popup closed after a
 * choice calls SearchViewExit itself.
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

import com.torvovo.cloudresume.activity.R;

/**
 * 登你来搜索view
 */
public class DengNiLaiSearchView extends PopupWindow {

    private View contentView;

    private LinearLayout layout_dengnilai;

    private LinearLayout layout_dengnilai_all;

    private LinearLayout layout_dengnilai_activity;

    private LinearLayout layout_dengnilai_venture;

    public DengNiLaiSearchView(final Context context, View.OnClickListener dengnilai_all_listener,
            View.OnClickListener dengnilai_activity_listener, View.OnClickListener dengnilai_venture_listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_dengnilai_search, null);
        // Rows with their own click listeners take their taps, so this listener fires only for
        // taps elsewhere on the content view.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SearchViewExit(context);
            }
        });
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
        layout_dengnilai = (LinearLayout) contentView.findViewById(R.id.layout_dengnilai);
        // The enter animation plays on the panel alone; the dim background shows immediately.
        layout_dengnilai.startAnimation(animation_enter);
        layout_dengnilai_all = (LinearLayout) contentView.findViewById(R.id.layout_dengnilai_all);
        layout_dengnilai_activity = (LinearLayout) contentView.findViewById(R.id.layout_dengnilai_activity);
        layout_dengnilai_venture = (LinearLayout) contentView.findViewById(R.id.layout_dengnilai_venture);

        layout_dengnilai_all.setOnClickListener(dengnilai_all_listener);

        layout_dengnilai_activity.setOnClickListener(dengnilai_activity_listener);

        layout_dengnilai_venture.setOnClickListener(dengnilai_venture_listener);

    }

    /**
     * 	退出搜索view
     * @param context
     */
    public void SearchViewExit(Context context) {

        // 退出动画
        Animation animationSet_exit = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
        // Keeps the final frame so the panel stays at the animation's end until the window is
        // dismissed.
        animationSet_exit.setFillAfter(true);
        layout_dengnilai.startAnimation(animationSet_exit);

        // The Handler binds to the calling thread's looper, so SearchViewExit must be called from
        // a looper thread such as the UI thread. The 200 ms delay lets the exit animation play
        // before dismiss.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                DengNiLaiSearchView.this.dismiss();
            }
        }, 200);
    }

}
