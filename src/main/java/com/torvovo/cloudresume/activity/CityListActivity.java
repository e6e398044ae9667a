/*
 * A two-level picker over the bundled city JSON. Tapping a province fills the city list with that
 * province's cities, and tapping a city returns the city name as "result" and the province name as
 * "province". Parsing runs once in onCreate. The city list is filtered from the raw array on every
 * province tap, and the adapter is refreshed because it wraps cityNames directly.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.util.RawFileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 先选省份再选城市（数据来自 R.raw.city），返回 result（城市名）与 province（省份名）
 */
public class CityListActivity extends BaseActivity {

	private TextView tv_header;
	private ListView lv_province, lv_city;

	/**
	 * Kept raw and scanned in full on each province tap, matching entries on "proID".
	 */
	private JSONArray cities;
	private ArrayList<String> provinceIds = new ArrayList<String>(), provinceNames = new ArrayList<String>();
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayAdapter<String> cityAdapter;
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		try {
			JSONObject json = new JSONObject(RawFileUtils.readFileFromRaw(this, R.raw.city));
			JSONArray provinces = json.getJSONArray("provinces");
			cities = json.getJSONArray("cities");
			for (int i = 0; i < provinces.length(); i++) {
				provinceIds.add(provinces.getJSONObject(i).getString("proID"));
				provinceNames.add(provinces.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			// On a parse failure the province list stays empty and nothing can be picked.
			e.printStackTrace();
		}

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getIntent().getStringExtra("type"));
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_province.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, provinceNames));
		cityAdapter = new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, cityNames);
		lv_city.setAdapter(cityAdapter);

		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The province is remembered here because the city click sees only city positions.
				// It is always set before any city row exists.
				province = provinceNames.get(position);
				cityNames.clear();
				for (int i = 0; i < cities.length(); i++) {
					JSONObject item = cities.optJSONObject(i);
					// provinceIds and provinceNames share indices, so the tapped position's id
					// selects that province's cities.
					if (provinceIds.get(position).equals(item.optString("proID"))) {
						cityNames.add(item.optString("name"));
					}
				}
				cityAdapter.notifyDataSetChanged();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Only names are returned here, with no ids, unlike ChangeCityActivity.
				intent.putExtra("result", cityNames.get(position));
				intent.putExtra("province", province);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
