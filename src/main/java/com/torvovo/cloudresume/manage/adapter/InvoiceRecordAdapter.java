/*
 * Shows invoice requests as a list, one row per Invoice, on a shared record-row layout with name,
 * amount and date fields. The adapter owns its list, which starts empty; callers fill it through
 * getData and then refresh the view.
 */
package com.torvovo.cloudresume.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Invoice;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票申请记录
 */
public class InvoiceRecordAdapter extends BaseAdapter {

	private Context context;
	private List<Invoice> invoices = new ArrayList<Invoice>();

	public InvoiceRecordAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return invoices.size();
	}

	@Override
	public Object getItem(int position) {
		return invoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The three TextViews are found and cached only when a new row is inflated; recycled rows
		// reuse the holder from their tag.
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
		Invoice invoice = invoices.get(position);
		// E.g. head "A", content "B" and pay "100" show as "A：B" and "100元"; a null part shows as
		// the text "null".
		viewHolder.recordName.setText(invoice.getHead() + "：" + invoice.getContent());
		viewHolder.recordNum.setText(invoice.getPay() + "元");
		viewHolder.recordDate.setText(invoice.getApplyDate());
		return convertView;
	}

	/**
	 * Returns the live list, not a copy: adding to it changes the rows, but the ListView redraws
	 * only after notifyDataSetChanged.
	 */
	public List<Invoice> getData() {
		return invoices;
	}

	static class ViewHolder {
		TextView recordName;
		TextView recordNum;
		TextView recordDate;
	}
}
