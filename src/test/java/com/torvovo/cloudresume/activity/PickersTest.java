/*
 * Runs the location and text pickers and reads the result intents they set, because their callers
 * only see those extras. ChangeCityActivity answers once with a city alone and once with a
 * district. Those two result intents are then replayed into DesiredWorkplaceActivity to check how
 * it joins two picked places.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.manage.activity.CompanyCitiesActivity;

/** The pickers answer with the extras their callers read. */
public class PickersTest extends AppTest {

	@Test
	public void changeCityAnswersWithAndWithoutADistrict() {
		ChangeCityActivity city = open(ChangeCityActivity.class, new Intent());
		// Confirming before any city is picked only shows a toast.
		click(city, R.id.layout_text);
		assertEquals("请选择城市", toast());
		pick(city.findViewById(R.id.lv_province), "广东省");
		pick(city.findViewById(R.id.lv_city), "深圳市");
		click(city, R.id.layout_text);
		Intent whole = shadowOf(city).getResultIntent();
		assertEquals("广东省深圳市", whole.getStringExtra("province") + whole.getStringExtra("city"));
		// With no district picked, the ids are 19 and 1902, area falls back to 全部 and areaId stays
		// empty.
		assertEquals("19/1902", whole.getStringExtra("provinceId") + "/" + whole.getStringExtra("cityId"));
		assertEquals("全部", whole.getStringExtra("area"));
		assertEquals("", whole.getStringExtra("areaId"));

		// The type extra becomes the header. Picking a district then sets the result straight
		// away, with no confirm click.
		ChangeCityActivity district = open(ChangeCityActivity.class, new Intent().putExtra("type", "期望工作地点"));
		assertEquals("期望工作地点", text(district, R.id.tv_header));
		pick(district.findViewById(R.id.lv_province), "北京市");
		pick(district.findViewById(R.id.lv_city), "北京市");
		pick(district.findViewById(R.id.lv_area), "东城区");
		assertEquals("东城区", shadowOf(district).getResultIntent().getStringExtra("area"));
		assertEquals("10101", shadowOf(district).getResultIntent().getStringExtra("areaId"));

		// the desired workplace screen joins the picked places' names and ids
		DesiredWorkplaceActivity workplace = open(DesiredWorkplaceActivity.class, new Intent());
		// Each place row is clicked first so that the result returned next lands on it. The
		// district answer goes to the first place and the city-only answer to the second.
		click(workplace, R.id.tr_first_expectation_place);
		returnResult(district, workplace);
		click(workplace, R.id.tr_second_expectation_place);
		returnResult(city, workplace);
		click(workplace, R.id.layout_text);
		// Names are joined with / in pick order. Each place's ids are joined as
		// province-city-area, so the district gives 1-101-10101, while the city-only place, whose
		// areaId is empty, gives just 19-1902.
		assertEquals("北京市/深圳市", shadowOf(workplace).getResultIntent().getStringExtra("result"));
		assertEquals("1-101-10101/19-1902", shadowOf(workplace).getResultIntent().getStringExtra("resultId"));
	}

	@Test
	public void provincesThenCitiesStoreTheLocation() {
		ProvincesActivity provinces = open(ProvincesActivity.class, new Intent());
		pick(provinces.findViewById(R.id.list_city), "广东省");
		CitiesActivity cities = openStarted(CitiesActivity.class, provinces);
		pick(cities.findViewById(R.id.list_city), "深圳市");
		// CitiesActivity saves the picked city name as location in the activity_temp preferences.
		assertEquals("深圳市", app().getSharedPreferences("com.torvovo.cloudresume.activity_temp", 0)
				.getString("location", null));
		// Once CitiesActivity hands its result back, ProvincesActivity finishes too, with
		// RESULT_OK.
		returnResult(cities, provinces);
		assertTrue(provinces.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
	}

	@Test
	public void companyCitiesAnswerTheProvinceAndCity() {
		CompanyCitiesActivity companyCities = open(CompanyCitiesActivity.class,
				new Intent().putExtra("ProID", "19").putExtra("address", "广东省"));
		// The province comes in as ProID and address. The result is that address followed by the
		// picked city.
		pick(companyCities.findViewById(R.id.list_city), "深圳市");
		assertEquals("广东省深圳市", shadowOf(companyCities).getResultIntent().getStringExtra("result"));
	}
}
