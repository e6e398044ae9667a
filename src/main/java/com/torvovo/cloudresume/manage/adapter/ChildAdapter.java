/*
 * Feeds a ListView one text row per string in childData, reusing a row view whenever the list
 * passes one back.
 */
package com.torvovo.cloudresume.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;

import java.util.ArrayList;

/**
 * 两级类别选择的右栏：所选大类下的小类
 */
public class ChildAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> childData = new ArrayList<String>();

	public ChildAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the whole list by reference and does not call notifyDataSetChanged, so the caller
	 * must call it afterwards. Later changes to the passed list also show up here, and passing
	 * null makes getCount throw.
	 */
	public void setChildData(ArrayList<String> childData) {
		this.childData = childData;
	}

	@Override
	public int getCount() {
		return childData.size();
	}

	@Override
	public Object getItem(int position) {
		return childData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.child_item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.tv_child)).setText(childData.get(position));
		return convertView;
	}
}
