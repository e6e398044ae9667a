/*
 * Builds a loading dialog in the CustomLoadingDialog style, whose image runs a frame animation
 * from the dialog_custom_loading layout.
 */
package com.torvovo.cloudresume.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torvovo.cloudresume.activity.R;

/**
 * 自定义加载 动画 Dialog
 */
public class CustomLoadingDialog extends Dialog {

    /**
     * Holds only the dialog most recently built by createDialog; each call replaces it.
     */
    private static CustomLoadingDialog customLoadingDialog = null;

    public CustomLoadingDialog(Context context) {
        super(context);
    }

    public CustomLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 	创建自定义进度条
     * @param context
     * @return CustomLoadingDialog
     */
    public static CustomLoadingDialog createDialog(Context context) {

        View dialog_custom_loading = LayoutInflater.from(context).inflate(R.layout.dialog_custom_loading, null);
        ImageView imageView = (ImageView) dialog_custom_loading.findViewById(R.id.dialog_process_image);
        // 拿到ImageView显示的AnimationDrawable
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        // 创建自定义样式dialog
        customLoadingDialog = new CustomLoadingDialog(context, R.style.CustomLoadingDialog);
        customLoadingDialog.setContentView(dialog_custom_loading);
        // A touch outside does not close the dialog. The dialog is returned unshown, so the caller
        // must call show() and later dismiss().
        customLoadingDialog.setCanceledOnTouchOutside(false);
        return customLoadingDialog;
    }

}
