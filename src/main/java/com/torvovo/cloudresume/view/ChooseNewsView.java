/*
 * Shows a full-screen popup over a dimmed background in which the user picks one of six text
 * items, then confirms or cancels. Tapping an item resets all six backgrounds, highlights the
 * tapped one and stores its text, with whitespace removed, in selectedText. The confirm button
 * runs the caller's listener. The cancel button and any release above or below the panel run
 * viewExit, which plays the exit animation, dismisses 200 ms later and returns selectedText.
 */
package com.torvovo.cloudresume.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

/**
 * 选择新闻
 */
public class ChooseNewsView extends PopupWindow {

    // 是否弹出对话框
    public static boolean isShowing = false;

    private View contentView;

    private LinearLayout layout_choose_news;

    private TextView tv_item1;
    private TextView tv_item2;
    private TextView tv_item3;
    private TextView tv_item4;
    private TextView tv_item5;
    private TextView tv_item6;

    private TextView cancel_btn;
    private TextView sure_btn;

    /**
     * Text of the last tapped item. It stays null until an item is tapped, so viewExit returns
     * null if the user never picks one.
     */
    private String selectedText;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All six are reset before the new highlight is drawn, so tapping another item moves
            // the highlight instead of adding a second one.
            initTextView();
            if (v instanceof TextView) {
                ((TextView) v).setBackgroundResource(R.drawable.desired_position_item_bg_s);
                String text = ((TextView) v).getText().toString();
                // The pattern "\\s*" matches every run of whitespace, so replaceAll strips all
                // spaces, tabs and line breaks: " A B\n" becomes "AB".
                selectedText = text.replaceAll("\\s*", "");
            }
        }
    };

    public ChooseNewsView(final Activity activity, View.OnClickListener sureBtnListener) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_choose_news, null);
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
        Animation animation_enter = AnimationUtils.loadAnimation(activity, R.anim.popup_up_enter);
        layout_choose_news = (LinearLayout) contentView.findViewById(R.id.layout_choose_news);
        layout_choose_news.startAnimation(animation_enter);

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

        sure_btn = (TextView) contentView.findViewById(R.id.sure_btn);
        // This listener belongs to the caller and does not close the popup. To get the chosen text
        // back and close the popup, the caller must call viewExit.
        sure_btn.setOnClickListener(sureBtnListener);

        cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewExit(activity);
            }
        });

        // 设置popupView外部的区域触摸时 退出popupView
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int shidown_top = contentView.findViewById(R.id.layout_choose_news).getTop();
                final int shidown_bottom = contentView.findViewById(R.id.layout_choose_news).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only the vertical position is tested. With the panel spanning 600 to 1400, a
                    // release at y = 300 closes the popup and one at y = 900 does not.
                    if (y > shidown_bottom || y < shidown_top) {
                        viewExit(activity);
                    }
                }
                // Returning true consumes ACTION_DOWN. A view that does not consume it never
                // receives the ACTION_UP that this check waits for.
                return true;
            }
        });

    }

    /**
     * 	退出对话框
     * @param activity
     * @return 选中的文字
     */
    public String viewExit(final Activity activity) {

        // 退出动画
        Animation animationSet_exit = AnimationUtils.loadAnimation(activity, R.anim.popup_up_exit);
        // Keeping the final frame stops the panel from snapping back while the delayed dismiss is
        // pending.
        animationSet_exit.setFillAfter(true);
        layout_choose_news.startAnimation(animationSet_exit);

        // new Handler() binds to the calling thread's looper, so viewExit must run on a looper
        // thread such as the UI thread. The 200 ms delay lets the exit animation play first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ChooseNewsView.this.dismiss();
            }
        }, 200);

        // The text is returned at once, before the delayed dismiss has run.
        return selectedText;
    }

    // 初始化所有的TextView
    private void initTextView() {
        tv_item1.setBackgroundResource(R.drawable.desired_position_item_bg_n);
        tv_item2.setBackgroundResource(R.drawable.desired_position_item_bg_n);
        tv_item3.setBackgroundResource(R.drawable.desired_position_item_bg_n);
        tv_item4.setBackgroundResource(R.drawable.desired_position_item_bg_n);
        tv_item5.setBackgroundResource(R.drawable.desired_position_item_bg_n);
        tv_item6.setBackgroundResource(R.drawable.desired_position_item_bg_n);
    }
}
