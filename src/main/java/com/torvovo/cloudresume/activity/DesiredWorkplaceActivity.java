/*
 * Lets the user set up to three desired workplaces, each picked in ChangeCityActivity, and returns
 * them to the caller. Each row starts the picker with its own request code, 0, 1 or 2;
 * onActivityResult puts the returned city name in that row and builds a dash-joined id for the
 * slot. The header button joins the non-empty names and ids that are not duplicates with "/" and
 * returns them as the "result" and "resultId" extras.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.R;

public class DesiredWorkplaceActivity extends BaseActivity implements
		View.OnClickListener {
	// 界面声明
	private FrameLayout layout_text;
	private TextView tv_header;
	private TextView tv_text;
	private TableRow tr_first_expectation_place;
	private TableRow tr_second_expectation_place;
	private TableRow tr_third_expectation_place;
	private TextView tv_first_expectation_place;
	private TextView tv_second_expectation_place;
	private TextView tv_third_expectation_place;
	private Intent intent;

	/**
	 * Slot ids take the form provinceId-cityId or provinceId-cityId-areaId; they start empty so
	 * that confirming with no choice returns empty strings.
	 */
	private String firstId = "";
	private String secondId = "";
	private String thirdId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desired_workplace);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.desired_workplace));
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);
		tr_first_expectation_place = (TableRow) findViewById(R.id.tr_first_expectation_place);
		tr_first_expectation_place.setOnClickListener(this);
		tr_second_expectation_place = (TableRow) findViewById(R.id.tr_second_expectation_place);
		tr_second_expectation_place.setOnClickListener(this);
		tr_third_expectation_place = (TableRow) findViewById(R.id.tr_third_expectation_place);
		tr_third_expectation_place.setOnClickListener(this);
		tv_first_expectation_place = (TextView) findViewById(R.id.tv_first_expectation_place);
		tv_second_expectation_place = (TextView) findViewById(R.id.tv_second_expectation_place);
		tv_third_expectation_place = (TextView) findViewById(R.id.tv_third_expectation_place);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request code identifies the slot, and onActivityResult switches on it to decide
		// which row to fill.
		case R.id.tr_first_expectation_place:
			intent = new Intent(DesiredWorkplaceActivity.this,
					ChangeCityActivity.class);
			intent.putExtra("type", getString(R.string.desired_workplace));
			startActivityForResult(intent, 0);
			break;
		case R.id.tr_second_expectation_place:
			intent = new Intent(DesiredWorkplaceActivity.this,
					ChangeCityActivity.class);
			intent.putExtra("type", getString(R.string.desired_workplace));
			startActivityForResult(intent, 1);
			break;
		case R.id.tr_third_expectation_place:
			intent = new Intent(DesiredWorkplaceActivity.this,
					ChangeCityActivity.class);
			intent.putExtra("type", getString(R.string.desired_workplace));
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_text:
			String result = "";
			String resultId = "";
			String result1 = tv_first_expectation_place.getText().toString();
			String result2 = tv_second_expectation_place.getText().toString();
			String result3 = tv_third_expectation_place.getText().toString();
			// Duplicates are judged by displayed name against earlier slots; for example "X", "X",
			// "Y" gives the result "X/Y" with ids firstId/thirdId, because slot 2 matches slot 1.
			if (!"".equals(result1)) {
				result = result1;
				resultId = firstId;
			}
			if (!"".equals(result2)&&!result1.equals(result2)) {
				result += "/" + result2;
				resultId += "/" + secondId;
			}
			if (!"".equals(result3)&&!result1.equals(result3)&&!result2.equals(result3)) {
				result += "/" + result3;
				resultId += "/" + thirdId;
			}
			intent = new Intent();
			intent.putExtra("result", result);
			intent.putExtra("resultId", resultId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the slot's earlier name and id as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String first_expectation_place = data.getExtras().getString(
						"city");
				// A non-empty areaId gives a three-part id; for example province 11, city 01 and
				// area 02 give "11-01-02", and an empty area gives "11-01".
				if(!"".equals(data.getExtras().getString("areaId"))){
					firstId = data.getExtras().getString("provinceId") + "-"
							+ data.getExtras().getString("cityId") + "-"
							+  data.getExtras().getString("areaId");
				}else{
					firstId = data.getExtras().getString("provinceId") + "-"
							+ data.getExtras().getString("cityId");
				}
				tv_first_expectation_place.setText(first_expectation_place);
				break;
			// Same as slot 1, but the result fills the second row and secondId.
			case 1:
				String second_expectation_place = data.getExtras().getString(
						"city");
				if(!"".equals(data.getExtras().getString("areaId"))){
					secondId = data.getExtras().getString("provinceId") + "-"
							+ data.getExtras().getString("cityId") + "-"
							+  data.getExtras().getString("areaId");
				}else{
					secondId = data.getExtras().getString("provinceId") + "-"
							+ data.getExtras().getString("cityId");
				}
				tv_second_expectation_place.setText(second_expectation_place);
				break;
			// Same as slot 1, but the result fills the third row and thirdId.
			case 2:
				String third_expectation_place = data.getExtras().getString(
						"city");
				if(!"".equals(data.getExtras().getString("areaId"))){
					thirdId = data.getExtras().getString("provinceId") + "-"
							+ data.getExtras().getString("cityId") + "-"
							+  data.getExtras().getString("areaId");
				}else{
					thirdId = data.getExtras().getString("provinceId") + "-"
							+ data.getExtras().getString("cityId");
				}
				tv_third_expectation_place.setText(third_expectation_place);
				break;
			}
		}
	}
}
