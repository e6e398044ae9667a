/*
 * Shows the areas that belong to one city and saves the name of the chosen area. onCreate reads
 * the city ID from the launching intent. getDate loads the bundled city JSON and keeps only the
 * areas whose city ID matches. initView binds that filtered list to the ListView through
 * MyAdapter. A tap stores the name in shared preferences under "location" and broadcasts
 * "SelectCityOk", which the base class turns into finish().
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.Area;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class AreasActivity extends CityListBaseActivity{

	private TextView tv_header;
	private ListView list_city;
	private List<Area> allAreas;
	/**
	 * Holds the filtered subset of allAreas in source order; MyAdapter and the click handler both
	 * index into it, so list positions map one-to-one to entries here.
	 */
	private List<Area> areas;
	private MyAdapter myAdapter;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	
	private String CityID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_new);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			CityID = bundle.getString("CityID");
			// A missing or empty ID would match no area, so the screen shows an error toast and
			// closes instead of showing an empty list.
			if (CityID != null && !"".equals(CityID)) {
				// getDate must run before initView, because the adapter set up there reads areas
				// right away.
				getDate();
				initView();				
			} else {
				MyToast.makeText(AreasActivity.this, getString(R.string.program_exception));
				finish();
			}
		}
	}
	
	private void getDate() {
		String cityJson = RawFileUtils.readFileFromRaw(this, R.raw.city);
		// The cast assumes the parser returns a list of Area objects for the "areas" key.
		allAreas = (List<Area>) JsonUtils.getObjectFromJson(cityJson, new Area(), "areas", 1);
		areas = new ArrayList<Area>();
		// A linear scan that keeps every matching entry, so duplicates in the JSON stay
		// duplicated: for city ID "5", entries with city IDs "5", "6", "5" give two rows.
		for (int i = 0; i < allAreas.size(); i++) {
			if (CityID.equals(allAreas.get(i).getCityID())) {
				areas.add(allAreas.get(i));
			}
		}
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("选择地区");
		list_city = (ListView) findViewById(R.id.list_city);
		myAdapter = new MyAdapter(this);
		list_city.setAdapter(myAdapter);
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
				// commit() writes synchronously, so the name is stored before the broadcast below
				// closes the pickers; CommentActivity later reads the same key from the same file.
				sharedPreferences.edit().putString("location", areas.get(position).getName()).commit();
				intent = new Intent();
				intent.setAction("SelectCityOk");
				// Every open CityListBaseActivity, this one included, receives this action and
				// finishes, so the whole selection chain closes at once.
				sendBroadcast(intent);
			}			
		});
	}
	
	/**
	 * Caches the row's TextView in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView name;
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return areas.size();
		}

		@Override
		public Object getItem(int position) {
			return areas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID, so rows have no identity beyond their index.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup root) {
			ViewHolder holder;
			// A null view means the ListView has no recycled row to offer, so a new row is
			// inflated and its holder attached; otherwise the holder stored earlier is reused.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.activity_city_list_new_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) contentView.findViewById(R.id.name);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			holder.name.setText(areas.get(position).getName());
			return contentView;
		}
		
	}
}
