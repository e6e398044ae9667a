/*
 * Lists the cities of one province from the bundled city data and finishes with the one tapped.
 * The order in onCreate matters: the extras are read first, getDate then builds the filtered
 * cities list, and only after that does initView attach the adapter, whose count and rows read
 * that list directly. The list is built once and never changes, so the adapter never needs a
 * refresh.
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
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.City;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择省份 ProID 下的城市，返回 result = address（省份名）+ 城市名
 */
public class CompanyCitiesActivity extends BaseActivity {

	private TextView tv_header;
	private ListView list_city;
	private List<City> cities;
	private MyAdapter myAdapter;
	private String proID;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_new);
		// If the extra is missing, proID is null, equals(null) is false for every city, and the
		// list comes out empty.
		proID = getIntent().getStringExtra("ProID");
		// A missing address extra is null, and string joining then puts the text "null" before the
		// city name.
		address = getIntent().getStringExtra("address");
		getDate();
		initView();
	}

	private void getDate() {
		String json = RawFileUtils.readFileFromRaw(this, R.raw.city);
		List<City> allCities = (List<City>) JsonUtils.getObjectFromJson(json, new City(), "cities", 1);
		cities = new ArrayList<City>();
		for (int i = 0; i < allCities.size(); i++) {
			// Keeps file order and matches the id as exact text, e.g. proID "2" keeps only cities
			// whose ProID is "2".
			if (allCities.get(i).getProID().equals(proID)) {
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
				Intent intent = new Intent();
				// position indexes cities directly because the adapter shows that same list in the
				// same order; e.g. address "Prov" and city "Town" give "ProvTown", since no
				// separator is added.
				intent.putExtra("result", address + cities.get(position).getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its TextView cached in a ViewHolder tag only the first
			// time; a recycled row takes the holder from its tag and just gets new text.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_city_list_new_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(cities.get(position).getName());
			return convertView;
		}
	}
}
