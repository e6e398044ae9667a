/*
 * Lets the user pick a job category for a job posting and hands the choice back to whichever
 * screen started it. onCreate reads the isAll flag, getDate parses the bundled job data into five
 * industry lists, and initView binds each list to its own grid through a matching adapter. Tapping
 * a category opens PublishJobListDetailActivity for a result, and onActivityResult passes that
 * result straight back to this activity's caller. The "all" and "other" text views skip the detail
 * step and return a fixed string.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Category;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 发布职位的职位列表
 */
public class PublishJobListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Taken from the starting intent. The caller must supply it, because initView calls equals on
	 * it; only the exact value "yes" shows the all-jobs row, and any other value hides it.
	 */
	private String isAll;
	private TextView tv_header;
	private GridViewForScrollView gv_services,gv_sales,gv_manufacture,gv_education,gv_environmental_health;
	/**
	 * Every category parsed from the raw job resource, before it is split by industry.
	 */
	private List<Category>allCategory;
	/**
	 * Each of the five lists backs exactly one grid. Both its adapter and its click listener index
	 * into the same list, so a grid position always maps to the category shown at that position.
	 */
	private List<Category>services;
	private List<Category>sales;//销售市场 
	private List<Category>manufacture;//生产制造 
	private List<Category>education;//教育文体 
	private List<Category>environmental_health;//环保卫生 
	private TextView all_jobs,other_jobs;
	private LinearLayout layout_all_jobs;
	/**
	 * Starts out holding the launching intent, then is overwritten by every click or result
	 * handler that builds a new one.
	 */
	private Intent intent;
	private ServicesAdapter servicesAdapter;
	private SalesAdapter salesAdapter;
	private ManufactureAdapter manufactureAdapter;
	private EducationAdapter educationAdapter;
	private EnvironmentalAdapter environmentalAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_list);
		intent = getIntent();
		isAll = intent.getExtras().getString("isAll");
		// Must run before initView, because the adapters and click listeners read the lists that
		// getDate fills.
		getDate();
		initView();
	}
	/**
	 * Reads the raw job resource, parses its "category" array and sorts each entry into a list by
	 * its trimmed industry ID.
	 */
	private void getDate() {
		String json = RawFileUtils.readFileFromRaw(this, R.raw.job);
		allCategory = (List) JsonUtils.getObjectFromJson(json, new Category(), "category", 1);
		services = new ArrayList<Category>();
		sales = new ArrayList<Category>();
		manufacture = new ArrayList<Category>();
		education = new ArrayList<Category>();
		environmental_health = new ArrayList<Category>();
		// Only IDs "1" to "5" are kept. An entry whose ID is " 3 " trims to "3" and lands in
		// manufacture, while an entry with ID "6" goes into no list and never appears on screen.
		for(int i=0;i<allCategory.size();i++){
			if("1".equals(allCategory.get(i).getIndustryID().trim())){
				services.add(allCategory.get(i));
			}else if("2".equals(allCategory.get(i).getIndustryID().trim())){
				sales.add(allCategory.get(i));
			}else if("3".equals(allCategory.get(i).getIndustryID().trim())){
				manufacture.add(allCategory.get(i));
			}else if("4".equals(allCategory.get(i).getIndustryID().trim())){
				education.add(allCategory.get(i));
			}else if("5".equals(allCategory.get(i).getIndustryID().trim())){
				environmental_health.add(allCategory.get(i));
			}
		}
	}
	/**
	 * Wires up the header, the two shortcut links, the five grids with their adapters and click
	 * listeners, and then shows or hides the all-jobs row.
	 */
	private void initView() {
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("职位列表");
		all_jobs = (TextView)findViewById(R.id.all_jobs);
		all_jobs.setOnClickListener(this);
		other_jobs = (TextView)findViewById(R.id.other_jobs);
		other_jobs.setOnClickListener(this);
		gv_services = (GridViewForScrollView)findViewById(R.id.gv_services);
		gv_sales = (GridViewForScrollView)findViewById(R.id.gv_sales);
		gv_manufacture = (GridViewForScrollView)findViewById(R.id.gv_manufacture);
		gv_education = (GridViewForScrollView)findViewById(R.id.gv_education);
		gv_environmental_health = (GridViewForScrollView)findViewById(R.id.gv_environmental_health);
		
		servicesAdapter = new ServicesAdapter(PublishJobListActivity.this);
		salesAdapter = new SalesAdapter(PublishJobListActivity.this);
		manufactureAdapter = new ManufactureAdapter(PublishJobListActivity.this);
		educationAdapter = new EducationAdapter(PublishJobListActivity.this);
		environmentalAdapter = new EnvironmentalAdapter(PublishJobListActivity.this);
		
		gv_services.setAdapter(servicesAdapter);
		gv_sales.setAdapter(salesAdapter);
		gv_manufacture.setAdapter(manufactureAdapter);
		gv_education.setAdapter(educationAdapter);
		gv_environmental_health.setAdapter(environmentalAdapter);
		
		// All five listeners follow the same pattern and differ only in which list they read. Each
		// one sends the trimmed category ID and the whitespace-free name to the detail screen
		// under request code 0.
		gv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(PublishJobListActivity.this,PublishJobListDetailActivity.class);
				intent.putExtra("categoryID", services.get(position).getCategoryID().trim());
				// The regex removes every whitespace character, not just the ends. For example, "
				// Sales Rep " becomes "SalesRep". The detail screen shows this name as its title
				// and uses it as the prefix of its result.
				intent.putExtra("name", services.get(position).getName().replaceAll("\\s*", ""));
				// Request code 0 is the only code that onActivityResult handles.
				startActivityForResult(intent, 0);
			}
		});
		gv_sales.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(PublishJobListActivity.this,PublishJobListDetailActivity.class);
				intent.putExtra("categoryID", sales.get(position).getCategoryID().trim());
				intent.putExtra("name", sales.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);				
			}
		});
		gv_manufacture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(PublishJobListActivity.this,PublishJobListDetailActivity.class);
				intent.putExtra("categoryID", manufacture.get(position).getCategoryID().trim());
				intent.putExtra("name", manufacture.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);
			}
		});
		gv_education.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(PublishJobListActivity.this,PublishJobListDetailActivity.class);
				intent.putExtra("categoryID", education.get(position).getCategoryID().trim());
				intent.putExtra("name", education.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);				
			}
		});
		gv_environmental_health.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent(PublishJobListActivity.this,PublishJobListDetailActivity.class);
				intent.putExtra("categoryID", environmental_health.get(position).getCategoryID().trim());
				intent.putExtra("name", environmental_health.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);
			}
		});
		// The lookup happens in both branches; only the visibility differs.
		if(isAll.equals("yes")){
			layout_all_jobs = (LinearLayout)findViewById(R.id.layout_all_jobs);
			layout_all_jobs.setVisibility(View.VISIBLE);
		}else{
			layout_all_jobs = (LinearLayout)findViewById(R.id.layout_all_jobs);
			layout_all_jobs.setVisibility(View.GONE);
		}
	}
	/**
	 * The detail screen replies with "category-position" under the key "result". This copies that
	 * string into a new intent and finishes, so both screens close and the original caller
	 * receives the choice. On any other result code this screen stays open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据上面发送过去的请求码来区别
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				intent = new Intent();
				intent.putExtra("result", data.getStringExtra("result"));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_jobs:
			intent = new Intent();
			intent.putExtra("result", "全部");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.other_jobs:
			intent = new Intent();
			intent.putExtra("result", "其他");
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Presents the services list as grid cells. The four adapters after it repeat this code and
	 * read a different list each.
	 */
	class ServicesAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器

		private ServicesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item ID, and the click listeners likewise use the
			// position to index the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled cell already carries its ViewHolder as a tag, so the inflate and
			// findViewById steps run only for newly created cells.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_job_list_item,null);
				holder = new ViewHolder();				
				holder.name = (TextView) convertView.findViewById(R.id.tv_job);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Strips whitespace the same way the click listener does, so the label shown matches
			// the name sent to the detail screen.
			String jobName = services.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}
	
	/**
	 * Same as ServicesAdapter, but backed by sales.
	 */
	class SalesAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器

		private SalesAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return sales.size();
		}

		@Override
		public Object getItem(int position) {
			return sales.get(position);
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
			String jobName = sales.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}
	
	/**
	 * Same as ServicesAdapter, but backed by manufacture.
	 */
	class ManufactureAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器

		private ManufactureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return manufacture.size();
		}

		@Override
		public Object getItem(int position) {
			return manufacture.get(position);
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
			String jobName = manufacture.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}
	
	/**
	 * Same as ServicesAdapter, but backed by education.
	 */
	class EducationAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器

		private EducationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return education.size();
		}

		@Override
		public Object getItem(int position) {
			return education.get(position);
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
			String jobName = education.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}
	
	/**
	 * Same as ServicesAdapter, but backed by environmental_health.
	 */
	class EnvironmentalAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 视图容器

		private EnvironmentalAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return environmental_health.size();
		}

		@Override
		public Object getItem(int position) {
			return environmental_health.get(position);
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
			String jobName = environmental_health.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}
	
	/**
	 * Caches the cell's label TextView so a recycled cell can be relabelled without looking it up
	 * again.
	 */
	public class ViewHolder {
		public TextView name;
	}
}
