/*
 * Shows the positions that belong to one category and returns the one the user taps. onCreate
 * checks the category ID passed in by PublishJobListActivity, getDate filters the position array
 * from the same raw job resource down to that category, and initView shows the result in a grid. A
 * tap finishes the screen with RESULT_OK and the string "category-position", which the list screen
 * forwards to its own caller.
 */
package com.torvovo.cloudresume.manage.activity;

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

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Position;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 发布职位的职位列表详情页面
 */
public class PublishJobListDetailActivity extends BaseActivity{
	/**
	 * Both values come from the starting intent. The list screen has already trimmed categoryID
	 * and stripped all whitespace from name.
	 */
	private String categoryID,name;
	private TextView tv_header,tv_job_list;
	private List<Position>allPosition;
	/**
	 * Holds only the positions whose trimmed category ID equals categoryID; the adapter and the
	 * click listener both index into it.
	 */
	private List<Position>myPosition;
	private GridView gv_job_list;
	private MyAdapter myAdapter;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_list_detail);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			categoryID = bundle.getString("categoryID");
			name = bundle.getString("name");
			// A null or empty ID shows an error toast and finishes, skipping getDate and initView
			// so the lists are never touched.
			if(null==categoryID||"".equals(categoryID)){
				MyToast.makeText(PublishJobListDetailActivity.this, getString(R.string.program_exception));
				finish();
			}else{
				getDate();
				initView();		
			}
		}
	}
	private void getDate() {
		String json = RawFileUtils.readFileFromRaw(this, R.raw.job);
		allPosition = (List) JsonUtils.getObjectFromJson(json, new Position(), "position", 1);
		myPosition = new ArrayList<Position>();
		for(int i=0;i<allPosition.size();i++){
			// Only the stored ID is trimmed here. The comparison matches only because the list
			// screen trimmed the ID it passed in.
			if(categoryID.equals(allPosition.get(i).getCategoryID().trim())){
				myPosition.add(allPosition.get(i));
			}
		}		
	}
	private void initView() {
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("职位列表");
		tv_job_list = (TextView)findViewById(R.id.tv_job_list);
		tv_job_list.setText(name);
		gv_job_list = (GridView)findViewById(R.id.gv_job_list);
		myAdapter = new MyAdapter(PublishJobListDetailActivity.this);
		gv_job_list.setAdapter(myAdapter);
		gv_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent();
				// For example, name "Sales" and position "Sales Rep" give "Sales-SalesRep".
				intent.putExtra("result", name+"-"+myPosition.get(position).getName().replaceAll("\\s*", ""));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	
	}
	/**
	 * Follows the same cell-recycling pattern as the list screen's adapters, backed by myPosition.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器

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
				convertView = inflater.inflate(R.layout.activity_job_list_item,null);
				holder = new ViewHolder();				
				holder.name = (TextView) convertView.findViewById(R.id.tv_job);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String jobName = myPosition.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}
	
	/**
	 * Holds the one label view per grid cell that getView reuses.
	 */
	public class ViewHolder {
		public TextView name;
	}
}
