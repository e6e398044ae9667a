/*
 * Shows the positions that belong to one category, chosen on JobListActivity, in a grid, and
 * returns the picked position's name to that activity under "result". onCreate reads the category
 * ID and name from the launching Intent. getDate then filters the bundled raw job data to that
 * category before initView binds the grid. The first cell is a synthetic "全部" entry, and picking
 * it returns the category name instead.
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
import android.widget.GridView;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.Position;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位列表详细
 * 
 */
public class JobListDetailActivity extends BaseActivity {

    private TextView tv_job_list;

    private GridView gv_job_list;

    private MyAdapter myAdapter;

    private List<Position> allPosition;

    private List<Position> myPosition;

    private String categoryID;

    private String name;

    private TextView tv_header;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryID = bundle.getString("categoryID");
            name = bundle.getString("name");

            // A null or empty category ID shows an error toast and closes the screen with no
            // result set, so the caller receives a cancel. With no extras at all, neither branch
            // runs.
            if (categoryID != null && !"".equals(categoryID)) {
                getDate();
                initView();
            } else {
                MyToast.makeText(this, getString(R.string.program_exception));
                finish();
            }
        }
    }

    /**
     * Parses the "position" entries from the same raw file and keeps, in source order, those whose
     * trimmed category ID equals categoryID exactly.
     */
    private void getDate() {
        String str = RawFileUtils.readFileFromRaw(this, R.raw.job);

        allPosition = (List<Position>) JsonUtils.getObjectFromJson(str, new Position(), "position", 1);

        myPosition = new ArrayList<Position>();
        
        // This entry sits at index 0, so every real position is shifted by one. The click handler
        // relies on that when it treats position 0 specially.
        Position position = new Position();
        position.setName("全部");
        position.setCategoryID(categoryID);
        position.setPositionID("0");
        
        myPosition.add(position);

        for (int i = 0; i < allPosition.size(); i++) {
            if (categoryID.equals(allPosition.get(i).getCategoryID().trim())) {
                myPosition.add(allPosition.get(i));
            }
        }
    }

    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("职位列表");

        tv_job_list = (TextView) findViewById(R.id.tv_job_list);
        tv_job_list.setText(name);

        gv_job_list = (GridView) findViewById(R.id.gv_job_list);
        myAdapter = new MyAdapter(this);
        gv_job_list.setAdapter(myAdapter);

        gv_job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                
                // Index 0 is the "全部" entry. It returns the category name, e.g. "Sales", rather
                // than its own label, so the caller learns that the whole category was chosen.
                if (position == 0) {
                    intent.putExtra("result", name);
                } else {
                    // Other cells return the position name with all whitespace removed, matching
                    // what the cell displays.
                    intent.putExtra("result", myPosition.get(position).getName().replaceAll("\\s*", ""));
                }
                
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Shows myPosition, including the leading "全部" entry, using the same row layout and holder
     * caching as JobListActivity's adapters.
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myPosition.size();
        }

        @Override
        public Object getItem(int position) {
            return myPosition.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_job_list_item, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.tv_job);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String jobName = myPosition.get(position).getName().replaceAll("\\s*", "");
            holder.name.setText(jobName);

            return convertView;
        }

    }

    public class ViewHolder {
        public TextView name;
    }
}
