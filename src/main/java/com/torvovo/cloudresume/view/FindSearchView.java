/*
 * Shows a full-screen filter popup over a dimmed background with an "all" checkbox and nine
 * category checkboxes. The chosen categories are kept in the static string result. Whenever a
 * category box changes, checkboxlister rebuilds result from all nine boxes as slash-joined
 * two-digit codes; checking cb_all checks every category and empties result. The confirm button
 * runs the caller's listener, which can read FindSearchView.result. The cancel button and taps
 * elsewhere on the content view close the popup through SearchViewExit.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torvovo.cloudresume.activity.R;

/**
 * 登你来搜索view
 */
public class FindSearchView extends PopupWindow implements View.OnClickListener {

    /**
     * Static, so every instance shares it. It holds "" when all nine categories are checked and
     * also when none are; otherwise it holds codes such as "01/03".
     */
    public static String result;

    private View contentView;

    private LinearLayout layout_dengnilai;

    private Button btn_sure;
    private Button btn_cancel;

    private CheckBox cb_all;
    private CheckBox cb_shangchao;
    private CheckBox cb_qinzi;
    private CheckBox cb_mendian;
    private CheckBox cb_jingdian;
    private CheckBox cb_youleyuan;
    private CheckBox cb_zhanlan;
    private CheckBox cb_yinyue;
    private CheckBox cb_shiji;
    private CheckBox cb_zhuti;

    private CompoundButton.OnCheckedChangeListener allcheckboxlister = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the checked state acts here; unchecking cb_all leaves the nine category boxes
            // as they are.
            if (cb_all.isChecked()) {
                // Each setChecked that changes a box fires checkboxlister. Its earlier calls see
                // unchecked boxes and uncheck cb_all. The call for the last box to change sees all
                // nine checked and checks cb_all again, so all ten end up checked with result
                // empty.
                cb_shangchao.setChecked(true);
                cb_qinzi.setChecked(true);
                cb_mendian.setChecked(true);
                cb_jingdian.setChecked(true);
                cb_youleyuan.setChecked(true);
                cb_zhanlan.setChecked(true);
                cb_yinyue.setChecked(true);
                cb_shiji.setChecked(true);
                cb_zhuti.setChecked(true);
                result = "";
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkboxlister = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton cBox, boolean isChecked) {
            // Every box is re-read on each change regardless of which one fired. A checked box
            // adds its fixed code, and an unchecked box unchecks cb_all.
            String shangchaocode = "";
            if (cb_shangchao.isChecked()) {
                shangchaocode = "/01";
            } else {
                shangchaocode = "";
                // Unchecking cb_all here fires allcheckboxlister, which does nothing while cb_all
                // is unchecked.
                cb_all.setChecked(false);
            }
            String qinzicode = "";
            if (cb_qinzi.isChecked()) {
                qinzicode = "/02";
            } else {
                qinzicode = "";
                cb_all.setChecked(false);
            }

            String mendiancode = "";
            if (cb_mendian.isChecked()) {
                mendiancode = "/03";
            } else {
                mendiancode = "";
                cb_all.setChecked(false);
            }

            String jingdiancode = "";
            if (cb_jingdian.isChecked()) {
                jingdiancode = "/04";
            } else {
                jingdiancode = "";
                cb_all.setChecked(false);
            }

            String youleyuancode = "";
            if (cb_youleyuan.isChecked()) {
                youleyuancode = "/05";
            } else {
                youleyuancode = "";
                cb_all.setChecked(false);
            }

            String zhanlancode = "";
            if (cb_zhanlan.isChecked()) {
                zhanlancode = "/06";
            } else {
                zhanlancode = "";
                cb_all.setChecked(false);
            }

            String yinyuecode = "";
            if (cb_yinyue.isChecked()) {
                yinyuecode = "/07";
            } else {
                yinyuecode = "";
                cb_all.setChecked(false);
            }

            String shijicode = "";
            if (cb_shiji.isChecked()) {
                shijicode = "/08";
            } else {
                shijicode = "";
                cb_all.setChecked(false);
            }

            String zhuticode = "";
            if (cb_zhuti.isChecked()) {
                zhuticode = "/09";
            } else {
                zhuticode = "";
                cb_all.setChecked(false);
            }

            // All nine checked is the same selection as cb_all, so cb_all is re-checked and result
            // emptied instead of listing nine codes.
            if (cb_shangchao.isChecked() && cb_qinzi.isChecked() && cb_mendian.isChecked() && cb_jingdian.isChecked()
                    && cb_youleyuan.isChecked() && cb_zhanlan.isChecked() && cb_yinyue.isChecked()
                    && cb_shiji.isChecked() && cb_zhuti.isChecked()) {
                cb_all.setChecked(true);
                result = "";
            } else {
                // Codes join in fixed box order, not click order. Checking cb_mendian and then
                // cb_shangchao gives "/01/03".
                result = shangchaocode + qinzicode + mendiancode + jingdiancode + youleyuancode + zhanlancode
                        + yinyuecode + shijicode + zhuticode;
                // 去掉开头的分隔符"/"
                if (result.length() > 0) {
                    // Drops the leading slash, so "/01/03" becomes "01/03". With nothing checked
                    // the string is empty and the guard skips substring.
                    result = result.substring(1);
                }
            }
        }
    };

    public FindSearchView(final Context context, View.OnClickListener sureListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_find_search, null);
        // Taps that the checkboxes and buttons don't consume land here and close the popup.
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
        // result is static, so any value left by an earlier instance is cleared before this popup
        // is used.
        result = "";
        layout_dengnilai = (LinearLayout) contentView.findViewById(R.id.layout_dengnilai);
        layout_dengnilai.startAnimation(animation_enter);

        cb_all = (CheckBox) contentView.findViewById(R.id.cb_all);
        // Listeners are attached after each view is found, so checked states loaded from the
        // layout fire no callbacks and don't reach result until a box changes.
        cb_all.setOnCheckedChangeListener(allcheckboxlister);

        cb_shangchao = (CheckBox) contentView.findViewById(R.id.cb_shangchao);
        cb_shangchao.setOnCheckedChangeListener(checkboxlister);

        cb_qinzi = (CheckBox) contentView.findViewById(R.id.cb_qinzi);
        cb_qinzi.setOnCheckedChangeListener(checkboxlister);

        cb_mendian = (CheckBox) contentView.findViewById(R.id.cb_mendian);
        cb_mendian.setOnCheckedChangeListener(checkboxlister);

        cb_jingdian = (CheckBox) contentView.findViewById(R.id.cb_jingdian);
        cb_jingdian.setOnCheckedChangeListener(checkboxlister);

        cb_youleyuan = (CheckBox) contentView.findViewById(R.id.cb_youleyuan);
        cb_youleyuan.setOnCheckedChangeListener(checkboxlister);

        cb_zhanlan = (CheckBox) contentView.findViewById(R.id.cb_zhanlan);
        cb_zhanlan.setOnCheckedChangeListener(checkboxlister);

        cb_yinyue = (CheckBox) contentView.findViewById(R.id.cb_yinyue);
        cb_yinyue.setOnCheckedChangeListener(checkboxlister);

        cb_shiji = (CheckBox) contentView.findViewById(R.id.cb_shiji);
        cb_shiji.setOnCheckedChangeListener(checkboxlister);

        cb_zhuti = (CheckBox) contentView.findViewById(R.id.cb_zhuti);
        cb_zhuti.setOnCheckedChangeListener(checkboxlister);

        btn_sure = (Button) contentView.findViewById(R.id.btn_sure);
        // The caller's listener does not close the popup; it can read result and then call
        // SearchViewExit.
        btn_sure.setOnClickListener(sureListener);

        btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

    }

    /**
     * 	退出搜索view
     * @param context
     */
    public void SearchViewExit(Context context) {

        // 退出动画
        Animation animationSet_exit = AnimationUtils.loadAnimation(context, R.anim.popup_down_exit);
        animationSet_exit.setFillAfter(true);
        layout_dengnilai.startAnimation(animationSet_exit);

        // new Handler() binds to the calling thread's looper, so SearchViewExit must run on a
        // looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                FindSearchView.this.dismiss();
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Only btn_cancel is registered with this listener. The context for the exit animation
        // comes from the clicked view.
        switch (v.getId()) {
            case R.id.btn_cancel:
                SearchViewExit(v.getContext());
                break;

            default:
                break;
        }

    }

}
