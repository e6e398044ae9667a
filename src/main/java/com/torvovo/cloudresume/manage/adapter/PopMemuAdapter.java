/*
 * Feeds a ListView one text row per string of the list given at construction. The list is kept by
 * reference, so changes the caller makes to it show up after a refresh.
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
 * 弹出筛选菜单：每行一项文字
 */
public class PopMemuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> itemList;

	public PopMemuAdapter(Context context, ArrayList<String> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no row is passed in; a reused row just gets new text, and its
		// TextView is looked up again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_find_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_pop_item)).setText(itemList.get(position));
		return convertView;
	}
}
