/*
 * Shows short toasts with a custom layout near the bottom of the screen through one Toast and
 * TextView shared by all callers.
 */
package com.torvovo.cloudresume.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovo.cloudresume.activity.R;

public class MyToast extends Toast {
    private static Toast result;
    private static TextView tv;

    public MyToast(Context context) {
        super(context);
    }

    /**
     * The toast and its text view are built once, on the first call, with that call's context;
     * later calls reuse them and only change the text before showing again.
     */
    public static void makeText(Context context, CharSequence text) {
        if (result == null) {
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_mytoast, null);
            tv = (TextView) view.findViewById(R.id.toast_msg);
            result = new Toast(context);
            result.setView(view);
        }
        tv.setText(text);
        result.setDuration(LENGTH_SHORT);
        // 80 is a y offset in pixels upward from the bottom edge.
        result.setGravity(Gravity.BOTTOM, 0, 80);
        result.show();
    }

}
