/*
 * Lists the positions in one category and returns the one the user taps. The category ID and name
 * arrive as extras; if the ID is null or empty, the screen toasts and finishes. Otherwise
 * positions from the same raw job JSON are filtered into myPosition, which both the grid adapter
 * and the click listener index. A tap returns "result" as the category name, a hyphen and the
 * position name without whitespace, sets RESULT_OK, and finishes.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Position;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class DesiredPositionDetailActivity extends BaseActivity {

	private TextView tv_header;
	private GridView gv_job_list;
	private TextView tv_job_list;
	private String categoryID;
	private MyAdapter myAdapter;
	private List<Position> allPosition;
	private List<Position> myPosition;
	private String name;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_list_detail);
		Bundle bundle = getIntent().getExtras();
		// With no extras at all, neither branch runs, so nothing is loaded and no view is set up.
		if (bundle != null) {
			categoryID = bundle.getString("categoryID");
			name = bundle.getString("name");
			if (categoryID == null || "".equals(categoryID)) {
				MyToast.makeText(DesiredPositionDetailActivity.this, getString(R.string.program_exception));
				finish();
			} else {
				getDate();
				initView();
			}
		}
	}

	private void getDate() {
		String json = RawFileUtils.readFileFromRaw(this, R.raw.job);
		allPosition = (List) JsonUtils.getObjectFromJson(json, new Position(), "position", 1);
		myPosition = new ArrayList<Position>();
		for (int i = 0; i < allPosition.size(); i++) {
			// The caller already trimmed categoryID, so trimming here lets IDs match despite
			// surrounding whitespace in the JSON.
			if (categoryID.equals(allPosition.get(i).getCategoryID().trim())) {
				myPosition.add(allPosition.get(i));
			}
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("职位列表");
		tv_job_list = (TextView) findViewById(R.id.tv_job_list);
		tv_job_list.setText(name);
		gv_job_list = (GridView) findViewById(R.id.gv_job_list);
		myAdapter = new MyAdapter(this);
		gv_job_list.setAdapter(myAdapter);
		gv_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent();
				// Example: name "Sales" and position "Sales Rep" give "Sales-SalesRep". The caller
				// stores this exact string in a slot and compares it for duplicates.
				intent.putExtra("result", name + "-" + myPosition.get(position).getName().replaceAll("\\s*", ""));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Grid adapter over myPosition, with rows recycled through ViewHolder; item IDs are positions.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return myPosition.size();
		}

		@Override
		public Object getItem(int position) {
			return myPosition.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_job_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_job);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The label is stripped of whitespace, matching the text later sent back in the
			// result.
			String jobName = myPosition.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView name;

	}
}
