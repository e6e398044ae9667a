/*
 * Shows a list of choices handed in as "id*name" strings and returns the tapped one to the caller.
 * onCreate splits every item into two parallel lists, titles the page with the type extra and
 * shows only the names. A tap sends back the name and id found at the same position with
 * RESULT_OK, then closes the page.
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
 * 参数选择：value 的每一项为 ListChoose.getParaList 给出的 "id*name"，
 * 列表显示 name，返回 result（name）与 resultCode（id）
 */
public class ListChooseActivity extends BaseActivity {

	private TextView tv_header;
	private ListView list_choose;
	/**
	 * ids and names are filled in the same order, so one list position indexes both.
	 */
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);
		for (String item : getIntent().getStringArrayListExtra("value")) {
			// indexOf finds the first star, so "12*A*B" gives id "12" and name "A*B". Every item
			// must contain a star, because without one substring(0, -1) throws.
			int star = item.indexOf("*");
			ids.add(item.substring(0, star));
			names.add(item.substring(star + 1));
		}
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getIntent().getStringExtra("type"));
		list_choose = (ListView) findViewById(R.id.list_choose);
		list_choose.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_choose_item, R.id.choose_item, names));
		list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("result", names.get(position));
				intent.putExtra("resultCode", ids.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
