/*
 * Shows the cities of one province and saves the name of the chosen city. onCreate reads the
 * province ID from the launching intent. getDate loads the bundled city JSON and keeps only the
 * cities whose province ID matches. MyAdapter renders their names in the list. A tap stores the
 * name under "location" in shared preferences and ends this screen with RESULT_OK; unlike the area
 * screen, it sends no broadcast and closes only itself.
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

import com.torvovo.cloudresume.entity.City;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class CitiesActivity extends CityListBaseActivity{

	private TextView tv_header;
	private ListView list_city;
	private List<City> allCities;
	/**
	 * Holds the filtered subset of allCities in source order; adapter positions and click
	 * positions index straight into it.
	 */
	private List<City> cities;
	private MyAdapter myAdapter;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	
	private String ProID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_new);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ProID = bundle.getString("ProID");
			// A missing or empty ID would match nothing, so the screen shows an error toast and
			// closes.
			if (ProID != null && !"".equals(ProID)) {
				// The data must be loaded before initView, because the adapter reads cities as
				// soon as it is attached.
				getDate();
				initView();				
			} else {
				MyToast.makeText(CitiesActivity.this, getString(R.string.program_exception));
				finish();
			}
		}
	}
	
	private void getDate() {
		String cityJson = RawFileUtils.readFileFromRaw(this, R.raw.city);
		// The cast assumes the parser returns a list of City objects for the "cities" key.
		allCities = (List<City>) JsonUtils.getObjectFromJson(cityJson, new City(), "cities", 1);
		cities = new ArrayList<City>();
		// Keeps every entry whose province ID equals ProID, in file order; the comparison is exact
		// and case-sensitive.
		for (int i = 0; i < allCities.size(); i++) {
			if (ProID.equals(allCities.get(i).getProID())) {
				cities.add(allCities.get(i));
			}
		}
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("选择城市");
		list_city = (ListView) findViewById(R.id.list_city);
		myAdapter = new MyAdapter(this);
		list_city.setAdapter(myAdapter);
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
				// commit() blocks until the value is written, so whatever reads "location" after
				// this screen closes sees the new name.
				sharedPreferences.edit().putString("location", cities.get(position).getName()).commit();
				// The caller learns only that a choice was made; the choice itself is passed
				// through shared preferences, not through the result intent.
				CitiesActivity.this.setResult(RESULT_OK);
				CitiesActivity.this.finish();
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
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID, so IDs are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup root) {
			ViewHolder holder;
			// Rows are inflated only when the ListView offers no view to recycle; a reused view
			// already carries its holder in its tag.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.activity_city_list_new_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) contentView.findViewById(R.id.name);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			holder.name.setText(cities.get(position).getName());
			return contentView;
		}
		
	}
}
