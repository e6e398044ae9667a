/*
 * Lets the user pick up to three desired positions in two steps. Categories from the raw job JSON
 * are split by industry ID into five lists, each shown in its own grid. Tapping a category opens
 * DesiredPositionDetailActivity with request code 0, and the "result" string it returns fills the
 * first empty slot of tv1–tv3. The slots stay packed from the front: removing one with iv1–iv3
 * shifts later entries forward. Tapping tv_text joins the filled slots with commas and returns
 * them as "result" with RESULT_OK.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Category;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.GridViewForScrollView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class DesiredPositionActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_header;
	private TextView tv_text;
	private GridViewForScrollView gv_services;
	private GridViewForScrollView gv_sales;
	private GridViewForScrollView gv_manufacture;
	private GridViewForScrollView gv_education;
	private GridViewForScrollView gv_environmental_health;
	private Intent intent;
	/**
	 * Every category parsed from the raw file; read only while getDate splits it into the five
	 * lists below.
	 */
	private List<Category> allCategory;
	/**
	 * The five lists below are filled once in getDate and never change afterwards. Each adapter
	 * and each click listener indexes its own list by grid position, so row n on screen is always
	 * element n of the list.
	 */
	private List<Category> services;
	private List<Category> sales;
	private List<Category> manufacture;
	private List<Category> education;
	private List<Category> environmental_health;
	private ServicesAdapter servicesAdapter;
	private SalesAdapter salesAdapter;
	private ManufactureAdapter manufactureAdapter;
	private EducationAdapter educationAdapter;
	private EnvironmentalAdapter environmentalAdapter;
	/**
	 * Chosen-position slots, where empty text means a slot is free. onActivityResult and onClick
	 * keep them packed: a slot is non-empty only if every slot before it is non-empty.
	 */
	private TextView tv1, tv2, tv3;
	private LinearLayout layout_choose;
	private RelativeLayout layout_choose1, layout_choose2, layout_choose3;
	private ImageView iv1, iv2, iv3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desired_position);
		// getDate must run first, because initView attaches adapters that read the five lists it
		// creates.
		getDate();
		initView();
	}

	private void getDate() {
		String json = RawFileUtils.readFileFromRaw(this, R.raw.job);
		// The raw List cast skips generic checks; the loop below assumes every element is a
		// Category.
		allCategory = (List) JsonUtils.getObjectFromJson(json, new Category(), "category", 1);
		services = new ArrayList<Category>();
		sales = new ArrayList<Category>();
		manufacture = new ArrayList<Category>();
		education = new ArrayList<Category>();
		environmental_health = new ArrayList<Category>();
		// Each category lands in at most one list, chosen by its trimmed industry ID. IDs other
		// than "1" to "5" are dropped and appear in no grid.
		for (int i = 0; i < allCategory.size(); i++) {
			if ("1".equals(allCategory.get(i).getIndustryID().trim())) {
				services.add(allCategory.get(i));
			} else if ("2".equals(allCategory.get(i).getIndustryID().trim())) {
				sales.add(allCategory.get(i));
			} else if ("3".equals(allCategory.get(i).getIndustryID().trim())) {
				manufacture.add(allCategory.get(i));
			} else if ("4".equals(allCategory.get(i).getIndustryID().trim())) {
				education.add(allCategory.get(i));
			} else if ("5".equals(allCategory.get(i).getIndustryID().trim())) {
				environmental_health.add(allCategory.get(i));
			}
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("职位列表");
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText("完成");
		tv_text.setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);

		gv_services = (GridViewForScrollView) findViewById(R.id.gv_services);
		gv_sales = (GridViewForScrollView) findViewById(R.id.gv_sales);
		gv_manufacture = (GridViewForScrollView) findViewById(R.id.gv_manufacture);
		gv_education = (GridViewForScrollView) findViewById(R.id.gv_education);
		gv_environmental_health = (GridViewForScrollView) findViewById(R.id.gv_environmental_health);
		servicesAdapter = new ServicesAdapter(this);
		salesAdapter = new SalesAdapter(this);
		manufactureAdapter = new ManufactureAdapter(this);
		educationAdapter = new EducationAdapter(this);
		environmentalAdapter = new EnvironmentalAdapter(this);
		gv_services.setAdapter(servicesAdapter);
		gv_sales.setAdapter(salesAdapter);
		gv_manufacture.setAdapter(manufactureAdapter);
		gv_education.setAdapter(educationAdapter);
		gv_environmental_health.setAdapter(environmentalAdapter);
		// Sends the trimmed category ID and the name with all whitespace removed, so "Food
		// Service" becomes "FoodService". Request code 0 is the only one onActivityResult handles.
		gv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(DesiredPositionActivity.this, DesiredPositionDetailActivity.class);
				intent.putExtra("categoryID", services.get(position).getCategoryID().trim());
				intent.putExtra("name", services.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);

			}
		});
		// Same as the services grid, but indexes the sales list.
		gv_sales.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(DesiredPositionActivity.this, DesiredPositionDetailActivity.class);
				intent.putExtra("categoryID", sales.get(position).getCategoryID().trim());
				intent.putExtra("name", sales.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);

			}
		});
		// Same pattern, indexing the manufacture list.
		gv_manufacture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(DesiredPositionActivity.this, DesiredPositionDetailActivity.class);
				intent.putExtra("categoryID", manufacture.get(position).getCategoryID().trim());
				intent.putExtra("name", manufacture.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);

			}
		});
		// Same pattern, indexing the education list.
		gv_education.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(DesiredPositionActivity.this, DesiredPositionDetailActivity.class);
				intent.putExtra("categoryID", education.get(position).getCategoryID().trim());
				intent.putExtra("name", education.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);

			}
		});
		// Same pattern, indexing the environmental_health list.
		gv_environmental_health.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(DesiredPositionActivity.this, DesiredPositionDetailActivity.class);
				intent.putExtra("categoryID", environmental_health.get(position).getCategoryID().trim());
				intent.putExtra("name", environmental_health.get(position).getName().replaceAll("\\s*", ""));
				startActivityForResult(intent, 0);

			}
		});

		// Container for the three slot rows. It is shown when the first result arrives and hidden
		// again only when clearing iv1 empties every slot.
		layout_choose = (LinearLayout) findViewById(R.id.layout_choose);
		layout_choose1 = (RelativeLayout) findViewById(R.id.layout_choose1);
		layout_choose2 = (RelativeLayout) findViewById(R.id.layout_choose2);
		layout_choose3 = (RelativeLayout) findViewById(R.id.layout_choose3);

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other outcome, such as leaving the detail screen with back (RESULT_CANCELED),
		// changes nothing. With RESULT_OK, data comes from the detail screen, which always sets
		// "result".
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String job = data.getStringExtra("result");
			layout_choose.setVisibility(View.VISIBLE);
			// Fills the first free slot. Because slots are packed, every earlier slot is filled,
			// so duplicates only need checking against those. For example, with tv1 "Sales-Rep"
			// and tv2 empty, a second "Sales-Rep" shows a toast instead of filling tv2. The first
			// slot needs no duplicate check.
			if ("".equals(tv1.getText().toString())) {
				tv1.setText(job);
				layout_choose1.setVisibility(View.VISIBLE);
			} else if ("".equals(tv2.getText().toString())) {
				if (!tv1.getText().toString().equals(job)) {
					tv2.setText(job);
					layout_choose2.setVisibility(View.VISIBLE);
				} else {
					MyToast.makeText(DesiredPositionActivity.this, "您已经选择过该职业");
				}

			} else if ("".equals(tv3.getText().toString())) {
				if (!tv1.getText().toString().equals(job) && !tv2.getText().toString().equals(job)) {
					tv3.setText(job);
					layout_choose3.setVisibility(View.VISIBLE);
				} else {
					MyToast.makeText(DesiredPositionActivity.this, "您已经选择过该职业");
				}

			} else {
				MyToast.makeText(DesiredPositionActivity.this, "您最多只能同时选择3个职位，不要贪心哦");
			}
		}
	}

	/**
	 * Removing a slot shifts later entries left to keep the slots packed. Only the last filled row
	 * is hidden; layout_choose1 stays visible, because tv1 keeps text unless it was the only
	 * entry.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: [a, b, c] becomes [b, c, ""] and row 3 is hidden. [a, b, ""] becomes [b, "",
		// ""] and row 2 is hidden. [a, "", ""] clears everything and hides the whole container.
		case R.id.iv1:
			if ("".equals(tv2.getText().toString())) {
				tv1.setText("");
				layout_choose1.setVisibility(View.INVISIBLE);
				layout_choose.setVisibility(View.GONE);
			} else {
				tv1.setText(tv2.getText().toString());
				if ("".equals(tv3.getText().toString())) {
					tv2.setText("");
					layout_choose2.setVisibility(View.INVISIBLE);
				} else {
					tv2.setText(tv3.getText().toString());
					tv3.setText("");
					layout_choose3.setVisibility(View.INVISIBLE);
				}
			}
			break;
		// Example: [a, b, c] becomes [a, c, ""]; [a, b, ""] becomes [a, "", ""]. tv1 is untouched,
		// so the container stays visible.
		case R.id.iv2:

			if ("".equals(tv3.getText().toString())) {
				tv2.setText("");
				layout_choose2.setVisibility(View.INVISIBLE);
			} else {
				tv2.setText(tv3.getText().toString());
				tv3.setText("");
				layout_choose3.setVisibility(View.INVISIBLE);
			}

			break;
		// The last slot has nothing after it, so clearing it needs no shift.
		case R.id.iv3:
			tv3.setText("");
			layout_choose3.setVisibility(View.INVISIBLE);
			break;

		// Because slots are packed, no leading or doubled commas can appear. [a, b, ""] gives
		// "a,b", and all-empty gives "", which is still returned with RESULT_OK.
		case R.id.tv_text:
			String result = "";
			if (!"".equals(tv1.getText().toString())) {
				result = tv1.getText().toString();
			}
			if (!"".equals(tv2.getText().toString())) {
				result = result + "," + tv2.getText().toString();
			}
			if (!"".equals(tv3.getText().toString())) {
				result = result + "," + tv3.getText().toString();
			}
			intent = new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	/**
	 * Grid adapter over the education list. Item IDs are just positions. Rows are recycled, and
	 * the cached ViewHolder saves a view lookup on reuse.
	 */
	class EducationAdapter extends BaseAdapter {
		private LayoutInflater inflater;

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
				// A new row is inflated only when there is no recycled view. Its holder is stored
				// as the tag so later reuse can skip findViewById.
				convertView = inflater.inflate(R.layout.activity_job_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_job);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Whitespace is stripped the same way as in the name sent to the detail screen, so the
			// label matches the header shown there.
			String jobName = education.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}

	/**
	 * Same as EducationAdapter, over the environmental_health list.
	 */
	class EnvironmentalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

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
				convertView = inflater.inflate(R.layout.activity_job_list_item, null);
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
	 * Same as EducationAdapter, over the manufacture list.
	 */
	class ManufactureAdapter extends BaseAdapter {
		private LayoutInflater inflater;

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
				convertView = inflater.inflate(R.layout.activity_job_list_item, null);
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
	 * Same as EducationAdapter, over the sales list.
	 */
	class SalesAdapter extends BaseAdapter {
		private LayoutInflater inflater;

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
				convertView = inflater.inflate(R.layout.activity_job_list_item, null);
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
	 * Same as EducationAdapter, over the services list.
	 */
	class ServicesAdapter extends BaseAdapter {
		private LayoutInflater inflater;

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
			String jobName = services.get(position).getName().replaceAll("\\s*", "");
			holder.name.setText(jobName);
			return convertView;
		}
	}

	/**
	 * Holds the tv_job TextView of one grid row, attached to the row with setTag and shared by all
	 * five adapters.
	 */
	public class ViewHolder {
		public TextView name;

	}
}
