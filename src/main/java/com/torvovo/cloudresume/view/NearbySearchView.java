/*
 * Full-window popup offering two rows, each wired to a listener the caller passes in, over a
 * translucent backdrop. The panel animates in during construction. A click on the root that no row
 * handles calls SearchViewExit, which animates the panel out and dismisses 200 ms later.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torvovo.cloudresume.activity.R;

//附近查找
public class NearbySearchView extends PopupWindow {

    private View contentView;
    private LinearLayout layout_nearby, layout_nearby_activity, layout_nearby_work;
    public static boolean isShowing = false;

    public NearbySearchView(final Context context, View.OnClickListener listener1, View.OnClickListener listener2) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.view_nearby_search, null);
        // Clicks that no child handles fall through to the root, so tapping the backdrop closes
        // the popup; the two rows have their own listeners and do not reach this one.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchViewExit(context);
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        update();
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        //给浮动窗口设置动画
        Animation anim_enter = AnimationUtils.loadAnimation(context, R.anim.popup_down_enter);
        layout_nearby = (LinearLayout) contentView.findViewById(R.id.layout_nearby);
        layout_nearby.startAnimation(anim_enter);

        layout_nearby_activity = (LinearLayout) contentView.findViewById(R.id.layout_nearby_activity);
        layout_nearby_work = (LinearLayout) contentView.findViewById(R.id.layout_nearby_work);
        // Row clicks go only to the caller's listeners; this class does not close the popup for
        // them, so the caller must call SearchViewExit or dismiss if it should close.
        layout_nearby_activity.setOnClickListener(listener1);
        layout_nearby_work.setOnClickListener(listener2);
    }

    /**
     * setFillAfter holds the panel at the exit animation's last frame until the delayed dismiss
     * runs; the Handler uses the calling thread's Looper, so call this from the UI thread.
     */
    public void SearchViewExit(Context context) {
        Animation anim_exit = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
        anim_exit.setFillAfter(true);
        layout_nearby.startAnimation(anim_exit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }
}
