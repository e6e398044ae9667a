/*
 * Lets the user pick a province from a list read out of a bundled raw JSON resource, then opens
 * CompanyCitiesActivity to pick a city. The city screen answers through onActivityResult under
 * request code 0, and this activity relays its "result" extra to its own caller and closes.
 * onCreate loads the provinces before building the list, because the adapter reads that field for
 * its count and rows.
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
import com.torvovo.cloudresume.entity.Province;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;

import java.util.List;

public class CompanyProvincesActivity extends BaseActivity {

    private TextView tv_header;

    private ListView list_city;

    private List<Province> provinces;

    private MyAdapter myAdapter;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_city_list_new);
        // Order matters: MyAdapter.getCount reads provinces, so the data must be loaded before
        // initView attaches the adapter.
        getDate();
        initView();
    }

    private void getDate() {
        // Reads the raw city resource as text and takes its "provinces" array; the cast assumes
        // JsonUtils returns a list of Province for this call.
        String json = RawFileUtils.readFileFromRaw(this, R.raw.city);
        provinces = (List<Province>) JsonUtils.getObjectFromJson(json,
                new Province(), "provinces", 1);
    }

    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("选择省份");

        list_city = (ListView) findViewById(R.id.list_city);
        myAdapter = new MyAdapter(this);
        list_city.setAdapter(myAdapter);
        list_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                intent = new Intent(CompanyProvincesActivity.this,
                        CompanyCitiesActivity.class);
                // arg2 is the clicked row position, which is also the index into provinces,
                // because getItem and getView use the same index.
                intent.putExtra("ProID", provinces.get(arg2).getProID());
                intent.putExtra("address", provinces.get(arg2).getName());
                // Request code 0 ties the reply to the check in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored, leaving the user on the province list.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            intent = new Intent();
            // Only the city screen's "result" string is relayed; the ProID and address sent to it
            // are not passed back.
            intent.putExtra("result", data.getStringExtra("result"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private MyAdapter(Context cx) {
            inflater = LayoutInflater.from(cx);
        }

        /**
         * Count and rows come straight from provinces, so the list shows exactly what getDate
         * loaded.
         */
        public int getCount() {
            return provinces.size();
        }

        public Object getItem(int position) {
            return provinces.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows: a row is inflated and its TextView cached in a ViewHolder tag
            // only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.activity_city_list_new_item, null);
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

    public class ViewHolder {
        public TextView name;
    }
}
