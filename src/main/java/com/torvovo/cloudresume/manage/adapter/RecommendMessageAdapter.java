/*
 * Lists pushed recommendation messages, each a map whose msgContent is a slash-separated string
 * and whose pushTime is shown as the time. The first field of msgContent picks one of two row
 * layouts through getItemViewType. getView then inflates or reuses the matching holder and fills
 * name and money from the second and third fields. The list given to the constructor is kept by
 * reference, not copied.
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
import java.util.Map;

public class RecommendMessageAdapter extends BaseAdapter {

	/**
	 * Each map needs a msgContent shaped like 1/name/20: at least three fields, with a numeric
	 * first one. Fewer fields make getView throw ArrayIndexOutOfBoundsException.
	 */
	private ArrayList<Map<String, String>> mylist;

	private LayoutInflater layoutInflater = null;

	public RecommendMessageAdapter(ArrayList<Map<String, String>> list,
			Context context) {
		this.mylist = list;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 获取数据条数
	@Override
	public int getCount() {
		return mylist.size();
	}

	// 获取单条数据
	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These are the values getItemViewType yields. The list view uses them as indexes, so they
	 * must stay within 0 to getViewTypeCount() - 1.
	 */
	public static final int RECOMMEND_MESSAGE_GOT = 0;
	public static final int RECOMMEND_MESSAGE__PURCHASED = 1;

	@Override
	public int getItemViewType(int position) {
		String msgContent = mylist.get(position).get("msgContent");
		// For 0/name/30 this returns 0, while a non-numeric first field throws
		// NumberFormatException.
		int type = Integer.parseInt(msgContent.split("/")[0]);
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two type constants, so adding a layout means raising this count too.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String msgContent = mylist.get(position).get("msgContent");
		String[] strArray = msgContent.split("/");
		String time = mylist.get(position).get("pushTime");
		// The list view only hands back a convertView that was built for the same type, which is
		// why the tag casts below match.
		int type = getItemViewType(position);
		ResumeGotViewHolder hrHolder = null;
		ResumePurchasedViewHolder simpleHolder = null;
		if (convertView == null) {
			switch (type) {
			case RECOMMEND_MESSAGE_GOT:
				hrHolder = new ResumeGotViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_get_resume,
						null);
				hrHolder.tv_new_register = (TextView) convertView
						.findViewById(R.id.tv_new_register);
				hrHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				hrHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				hrHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(hrHolder);
				break;
			case RECOMMEND_MESSAGE__PURCHASED:
				simpleHolder = new ResumePurchasedViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_resume_purchased, null);
				simpleHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				simpleHolder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				simpleHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(simpleHolder);
				break;
			}
		} else {
			switch (type) {
			case RECOMMEND_MESSAGE_GOT:
				hrHolder = (ResumeGotViewHolder) convertView.getTag();
				break;
			case RECOMMEND_MESSAGE__PURCHASED:
				simpleHolder = (ResumePurchasedViewHolder) convertView.getTag();
				break;
			}
		}

		// At this point exactly one holder is non-null, picked by the same type as above.
		switch (type) {
		case RECOMMEND_MESSAGE_GOT:
			hrHolder.tv_name.setText(strArray[1]);
			hrHolder.tv_money.setText(strArray[2]);
			hrHolder.tv_time.setText(time);
			break;
		case RECOMMEND_MESSAGE__PURCHASED:
			simpleHolder.tv_name.setText(strArray[1]);
			simpleHolder.tv_money.setText(strArray[2]);
			simpleHolder.tv_time.setText(time);
			break;
		}

		return convertView;
	}

	class ResumeGotViewHolder {
		// 有新简历注册
		private TextView tv_new_register;
		// 简历姓名
		private TextView tv_name;
		// 简历价格
		private TextView tv_money;
		// 推送时间
		private TextView tv_time;
	}

	class ResumePurchasedViewHolder {

		// 简历姓名
		private TextView tv_name;
		// 简历价格
		private TextView tv_money;
		// 推送时间
		private TextView tv_time;
	}

}
