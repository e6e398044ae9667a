/*
 * Replaces the Spinner's own popup with a plain AlertDialog that lists the strings from setList.
 * Tapping an entry selects that index on the spinner.
 */
package com.torvovo.cloudresume.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * 下拉筛选框：点击时以对话框列出setList给的各项，选中一项即选中该位置
 */
public class CustomerSpinner extends Spinner {

	private ArrayList<String> list = new ArrayList<String>();

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is kept by reference, so later changes show on the next click. It must not be null,
	 * because performClick reads its size.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSelection(which);
						dialog.dismiss();
					}
				}).show();
		// Positions must line up with the spinner's adapter. Returning true marks the click
		// handled, so the default dropdown never opens.
		return true;
	}
}
