/*
 * Lets the user pick a province, then a city, then a district from the bundled JSON, and returns
 * the choice to the caller. The file is parsed once in onCreate into the province lists plus the
 * raw city and area arrays. Each click rebuilds the next level's id and name lists in place
 * through fill, and tells the adapter that wraps those same lists to redraw. The current province
 * and city are kept in fields so that back can send all three levels at once.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省、市、区选择（数据来自 R.raw.city）。点选区县即返回；只选到城市时点“确定”，区县为“全部”、areaId 为空。
 * 返回 province、city、area、provinceId、cityId、areaId
 */
public class ChangeCityActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	private TextView tv_text;
	private FrameLayout layout_text;
	private ListView lv_province, lv_city, lv_area;

	/**
	 * Kept as raw arrays and filtered on every click rather than indexed up front.
	 */
	private JSONArray cities, areas;
	/**
	 * These are parallel lists: index i of provinceIds and provinceNames describes the same
	 * province. The same holds for the city pair and the area pair.
	 */
	private ArrayList<String> provinceIds = new ArrayList<String>(), provinceNames = new ArrayList<String>();
	private ArrayList<String> cityIds = new ArrayList<String>(), cityNames = new ArrayList<String>();
	private ArrayList<String> areaIds = new ArrayList<String>(), areaNames = new ArrayList<String>();
	private ArrayAdapter<String> cityAdapter, areaAdapter;

	private String province, provinceId, city, cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changecity);
		try {
			// A parse failure is only printed and leaves the lists empty, so the screen opens with
			// no provinces.
			JSONObject json = new JSONObject(RawFileUtils.readFileFromRaw(this, R.raw.city));
			JSONArray provinces = json.getJSONArray("provinces");
			cities = json.getJSONArray("cities");
			areas = json.getJSONArray("areas");
			for (int i = 0; i < provinces.length(); i++) {
				provinceIds.add(provinces.getJSONObject(i).getString("proID"));
				provinceNames.add(provinces.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		String type = getIntent().getStringExtra("type");
		// The header falls back to a default title when the caller passes no type.
		tv_header.setText(type != null ? type : "选择城市");
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);

		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_area = (ListView) findViewById(R.id.lv_area);
		lv_province.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, provinceNames));
		cityAdapter = new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, cityNames);
		lv_city.setAdapter(cityAdapter);
		areaAdapter = new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, areaNames);
		lv_area.setAdapter(areaAdapter);

		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				province = provinceNames.get(position);
				provinceId = provinceIds.get(position);
				// Changing province clears the chosen city and empties the area list, so OK cannot
				// return a city from the previous province.
				city = null;
				cityId = null;
				fill(cities, "proID", provinceId, "cityID", cityIds, cityNames);
				cityAdapter.notifyDataSetChanged();
				areaIds.clear();
				areaNames.clear();
				areaAdapter.notifyDataSetChanged();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				city = cityNames.get(position);
				cityId = cityIds.get(position);
				// Picking a city keeps the province fields and refills only the area level.
				fill(areas, "cityID", cityId, "areaID", areaIds, areaNames);
				areaAdapter.notifyDataSetChanged();
			}
		});
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A district tap returns at once. Province and city are always set here, since the
				// area list is filled only after a city tap.
				back(areaNames.get(position), areaIds.get(position));
			}
		});
	}

	/** 取出 array 中 parentKey 等于 parentId 的项 */
	private void fill(JSONArray array, String parentKey, String parentId, String idKey,
			ArrayList<String> ids, ArrayList<String> names) {
		// ids and names are the adapters' backing lists, so they are cleared and refilled in
		// place. Assigning new lists would leave the adapters showing old data.
		ids.clear();
		names.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// optString returns "" for a missing key, so an entry without parentKey matches only
			// an empty parentId.
			if (parentId.equals(item.optString(parentKey))) {
				ids.add(item.optString(idKey));
				names.add(item.optString("name"));
			}
		}
	}

	private void back(String area, String areaId) {
		Intent intent = new Intent();
		intent.putExtra("province", province);
		intent.putExtra("provinceId", provinceId);
		intent.putExtra("city", city);
		intent.putExtra("cityId", cityId);
		intent.putExtra("area", area);
		intent.putExtra("areaId", areaId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_text:
			// cityId stays null until a city is tapped and is reset on every province tap, so OK
			// requires a city picked under the current province.
			if (cityId == null) {
				MyToast.makeText(this, "请选择城市");
			} else {
				// The area "全部" with an empty areaId marks a whole-city choice.
				back("全部", "");
			}
			break;
		default:
			break;
		}
	}
}
