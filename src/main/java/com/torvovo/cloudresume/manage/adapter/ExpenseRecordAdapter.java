/*
 * Fills a list view with one row per expense record, showing the goods name with the deducted
 * amount, the amount as a negative number, and the pay date. The caller hands over the list with
 * setData and reads it back with getData. setData does not redraw anything, so the caller must
 * refresh the list view afterwards.
 */
package com.torvovo.cloudresume.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.ExpenseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 米粒消费记录
 *
 */
public class ExpenseRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount returns 0 before setData is called. setData keeps the caller's
	 * list itself, and a null list would make getCount throw NullPointerException.
	 */
	private List<ExpenseRecord> expenseRecords = new ArrayList<ExpenseRecord>();

	public ExpenseRecordAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<ExpenseRecord> expenseRecords) {
		this.expenseRecords = expenseRecords;
	}

	@Override
	public int getCount() {
		return expenseRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return expenseRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.person_records_list_item, null);
			viewHolder.recordName = (TextView) convertView.findViewById(R.id.record_name);
			viewHolder.recordNum = (TextView) convertView.findViewById(R.id.record_num);
			viewHolder.recordDate = (TextView) convertView.findViewById(R.id.record_date);
			// The holder is stored as the row's tag, so a recycled row skips the three
			// findViewById lookups.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ExpenseRecord expenseRecord = expenseRecords.get(position);
		// For goods name A and pay number 5, this shows A：扣除5米粒 and the amount column shows -5.
		viewHolder.recordName.setText(expenseRecord.getGoodsName() + "：扣除" + expenseRecord.getPayNum() + "米粒");
		viewHolder.recordNum.setText("-"+expenseRecord.getPayNum());
		viewHolder.recordDate.setText(expenseRecord.getPayDate());
		return convertView;
	}
	
	public List<ExpenseRecord> getData(){
		return expenseRecords;
	}

	static class ViewHolder {
		TextView recordName;
		TextView recordNum;
		TextView recordDate;
	}

}
