/*
 * Shows recharge records as a list, one row per PaymentRecord, on the same record-row layout as
 * the invoice list. It owns a list that starts empty; callers fill it through getData and then ask
 * the view to refresh.
 */
package com.torvovo.cloudresume.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.PaymentRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 米粒充值记录
 */
public class RechargeRecordAdapter extends BaseAdapter {

	private Context context;
	private List<PaymentRecord> paymentRecords = new ArrayList<PaymentRecord>();

	public RechargeRecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return paymentRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return paymentRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is built only for a fresh row; recycled rows get it back from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.person_records_list_item, null);
			viewHolder.recordName = (TextView) convertView.findViewById(R.id.record_name);
			viewHolder.recordNum = (TextView) convertView.findViewById(R.id.record_num);
			viewHolder.recordDate = (TextView) convertView.findViewById(R.id.record_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PaymentRecord paymentRecord = paymentRecords.get(position);
		// E.g. type "A", totalAccount "500" and totalMoney "50" give "A套餐：充值500米粒/50元", and the
		// amount column shows "+500". The values are joined as text, so nothing is added up or
		// checked.
		viewHolder.recordName.setText(paymentRecord.getType() + "套餐：充值" + paymentRecord.getTotalAccount() + "米粒/"
				+ paymentRecord.getTotalMoney() + "元");
		viewHolder.recordNum.setText("+" + paymentRecord.getTotalAccount());
		viewHolder.recordDate.setText(paymentRecord.getPayDate());
		return convertView;
	}

	/**
	 * Returns the live backing list; after changing it, the caller must call notifyDataSetChanged.
	 */
	public List<PaymentRecord> getData() {
		return paymentRecords;
	}

	static class ViewHolder {
		TextView recordName;
		TextView recordNum;
		TextView recordDate;
	}
}
