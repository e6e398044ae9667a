/*
 * Plain holder with one public TextView field, set and read directly by callers.
 */
package com.torvovo.cloudresume.view;

import android.widget.TextView;

public class ViewHolder{
	public TextView textView;
}
