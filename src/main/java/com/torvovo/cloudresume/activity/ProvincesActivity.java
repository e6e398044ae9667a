/*
 * Lets the user switch city in two steps. It lists the provinces read from the raw city file, then
 * starts CitiesActivity with the ProID of the tapped province. When that page returns RESULT_OK,
 * this page passes RESULT_OK back and closes. Any other result leaves the list open for another
 * choice.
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
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.Province;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;

import java.util.List;

/**
 * 切换城市：选省份后由 CitiesActivity 选城市（写入 activity_temp 的 location），成功后返回 RESULT_OK
 */
public class ProvincesActivity extends BaseActivity {

	private TextView tv_header;
	private ListView list_city;
	private List<Province> provinces;
	private MyAdapter myAdapter;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list_new);
		// getDate must run before initView, because the adapter's getCount reads provinces as soon
		// as it is attached.
		getDate();
		initView();
	}

	private void getDate() {
		String json = RawFileUtils.readFileFromRaw(this, R.raw.city);
		// JsonUtils returns an untyped object for the "provinces" root, and the cast assumes it is
		// a list of Province.
		provinces = (List<Province>) JsonUtils.getObjectFromJson(json, new Province(), "provinces", 1);
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("选择省份");
		list_city = (ListView) findViewById(R.id.list_city);
		myAdapter = new MyAdapter(this);
		list_city.setAdapter(myAdapter);
		list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(ProvincesActivity.this, CitiesActivity.class);
				intent.putExtra("ProID", provinces.get(position).getProID());
				// Request code 0 is the one onActivityResult checks for.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as backing out of the city page, is ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Keeps the row's name view, so recycled rows skip findViewById.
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
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since provinces is loaded once and never changed
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no row to recycle, so one is inflated and its
			// holder is stored as the tag. Recycled rows reuse that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_city_list_new_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(provinces.get(position).getName());
			return convertView;
		}
	}
}
