/*
 * Shows a full-width bottom menu for the company side, sized to the screen height below the status
 * bar, with a button panel that animates in. Three image buttons each start an activity and then
 * close the menu. The first of these reads the company id from MyApplication and opens either the
 * job-publishing screen or the login screen. The fourth button only calls MyToast and leaves the
 * menu open. Taps on layout_menu also close it, and every close goes through popupExit, which
 * animates the panel out and dismisses 200 ms later.
 */
package com.torvovo.cloudresume.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.manage.activity.CompanyLoginActivity;
import com.torvovo.cloudresume.manage.activity.MoreCompanyActiviesActivity;
import com.torvovo.cloudresume.manage.activity.PublishJobActivity;
import com.torvovo.cloudresume.manage.activity.RechargeCenterActivity;
import com.torvovo.cloudresume.util.DensityUtil;

/**
 * 企业版底部弹出菜单
 */
public class CompanyMenuView extends PopupWindow {

    /**
     * Shared by all button listeners; each one overwrites it before starting its activity.
     */
    private Intent intent;

    private MyApplication myApplication;

    /**
     * Reloaded from MyApplication on every tap of menu_item0, so they follow the current login
     * rather than the state at construction.
     */
    private int comId = 0;
    private int comType = 0;

    private View contentView;

    private RelativeLayout layout_menu;

    private LinearLayout layout_button;

    private ImageView menu_item0;
    private ImageView menu_item2;
    private ImageView menu_item3;
    private ImageView menu_item4;

    public CompanyMenuView(final Activity activity) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_company_menu, null);
        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高度（屏幕高度减去状态栏高度）
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        float screenHeight = DensityUtil.getScreenHeight(activity);
		// frame.top is where the visible area starts, so subtracting it removes the status bar.
		// For example, a screen height of 1920 with frame.top 72 gives a popup 1848 pixels tall.
		int windwosHeightno_statusheight = (int) (screenHeight - frame.top);
    	this.setHeight(windwosHeightno_statusheight);   	
        // 刷新状态
        this.update();

        // 进入动画
        Animation animation_enter = AnimationUtils.loadAnimation(activity, R.anim.popup_down_enter);
        layout_button = (LinearLayout) contentView.findViewById(R.id.layout_button);
        layout_button.startAnimation(animation_enter);

        layout_menu = (RelativeLayout) contentView.findViewById(R.id.layout_menu);
        // Taps on layout_menu that no child button consumes close the menu.
        layout_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupExit(activity);
            }
        });

        menu_item0 = (ImageView) contentView.findViewById(R.id.menu_item0);
        menu_item0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	myApplication = (MyApplication) activity.getApplication();
            	comId = myApplication.getComId();
            	comType = myApplication.getComType();
            	// A comId of 0 takes the login path: the please_login string goes to MyToast and
            	// the intent targets CompanyLoginActivity.
            	if (0 != comId) {
            		intent = new Intent(activity,PublishJobActivity.class);
            		// The same id is sent under the key "comId" when comType is 0 and under "hrId"
            		// for any other type. PublishJobActivity has to read the key that matches.
            		if (0 == comType) {
            			intent.putExtra("comId", comId);
            		}else{
            			intent.putExtra("hrId", comId);
            		}
				}else {
					MyToast.makeText(activity, activity.getString(R.string.please_login));
                    intent = new Intent(activity, CompanyLoginActivity.class);
                }
                // Both branches assign intent before this point, so an activity starts either way,
                // and then the menu closes.
                activity.startActivity(intent);
                popupExit(activity);
            }
        });

        menu_item2 = (ImageView) contentView.findViewById(R.id.menu_item2);
        menu_item2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent = new Intent(activity, MoreCompanyActiviesActivity.class);
                activity.startActivity(intent);
                popupExit(activity);
            }
        });

        menu_item3 = (ImageView) contentView.findViewById(R.id.menu_item3);
        menu_item3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	intent = new Intent(activity, RechargeCenterActivity.class);
                activity.startActivity(intent);
                popupExit(activity);
            }
        });

        menu_item4 = (ImageView) contentView.findViewById(R.id.menu_item4);
        menu_item4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This button does not call popupExit, so the menu stays visible after the tap.
                MyToast.makeText(activity, "更多精彩，敬请期待");
            }
        });
    }

    /**
     * 	退出菜单
     * @param context
     */
    public void popupExit(Context context) {

        // 退出动画
        Animation animationSet_exit = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
        // setFillAfter keeps the panel at its last frame until the dismiss posted below runs 200
        // ms later.
        animationSet_exit.setFillAfter(true);
        layout_button.startAnimation(animationSet_exit);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                CompanyMenuView.this.dismiss();
            }
        }, 200);
    }

}
