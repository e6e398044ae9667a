/*
 * Feeds the group column of a two-level chooser with one text row per name, and tints the row
 * whose index matches selectedPosition.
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
 * 两级类别选择的左栏（大类），选中的一行高亮
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> groupNameList;
	/**
	 * -1 matches no index, so no row is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public GroupAdapter(Context context, ArrayList<String> groupNameList) {
		this.context = context;
		this.groupNameList = groupNameList;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the highlight to move
	 * on screen.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return groupNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_layout, null);
		}
		TextView tv_group = (TextView) convertView.findViewById(R.id.tv_group);
		tv_group.setText(groupNameList.get(position));
		// The background is set on every bind, in both cases, because a recycled view may still
		// carry the pressed color from the row it showed before.
		convertView.setBackgroundResource(position == selectedPosition ? R.color.group_item_pressed_bg
				: R.color.group_item_bg);
		return convertView;
	}
}
