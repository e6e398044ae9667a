/*
 * Shows the caller's string list ("value") under the caller's title ("type") and returns the
 * tapped string as "result" with RESULT_OK. Leaving by back returns no result data.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 单项选择：标题来自 type，选项来自 value，所选文字以 result 返回
 */
public class ChooseActivity extends BaseActivity {

	private TextView tv_header;
	private ListView list_choose;
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		// The adapter wraps this same list, and the click handler reads from it by position, so
		// the rows and the returned value always match.
		list = getIntent().getStringArrayListExtra("value");
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getIntent().getStringExtra("type"));
		list_choose = (ListView) findViewById(R.id.list_choose);
		list_choose.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, list));
		list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("result", list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
