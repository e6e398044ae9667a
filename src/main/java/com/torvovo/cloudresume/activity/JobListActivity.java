/*
 * Loads job categories from a bundled raw JSON resource, splits them by industry ID into five
 * lists and shows each list in its own grid, then returns the user's choice to the calling
 * activity under the extra "result". onCreate must run getDate before initView, because the five
 * adapters read the bucket lists directly in getCount and getView. Tapping a grid cell opens
 * JobListDetailActivity with that category's ID and name. When that screen answers RESULT_OK, its
 * "result" is passed straight on and this screen finishes. The two fixed labels "全部" and "其他" skip
 * the detail step and return their own text at once.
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
import android.widget.TextView;

import com.torvovo.cloudresume.entity.Category;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 职位列表
 * 
 */
public class JobListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping it returns the literal "全部" as the result without going through a category;
     * other_jobs does the same with "其他".
     */
    private TextView all_jobs;

    private TextView other_jobs;

    /**
     * Each grid shows one industry bucket. Its adapter and its click listener both index into the
     * matching list below, so a grid position is also a list index.
     */
    private GridViewForScrollView gv_services;

    private GridViewForScrollView gv_sales;

    private GridViewForScrollView gv_manufacture;

    private GridViewForScrollView gv_education;

    private GridViewForScrollView gv_environmental_health;

    /**
     * Every category parsed from the raw resource; it is used only by getDate to fill the five
     * buckets.
     */
    private List<Category> allCategory;

    /**
     * Categories whose trimmed industry ID is "1"; sales, manufacture, education and
     * environmental_health hold IDs "2" to "5" in that order. Source order is kept inside each
     * bucket.
     */
    private List<Category> services;

    private List<Category> sales;

    private List<Category> manufacture;

    private List<Category> education;

    private List<Category> environmental_health;

    /**
     * Each adapter reads its bucket list at draw time rather than holding a copy, so the list must
     * be filled before the grid first asks for its count.
     */
    private ServicesAdapter servicesAdapter;

    private SalesAdapter salesAdapter;

    private ManufactureAdapter manufactureAdapter;

    private EducationAdapter educationAdapter;

    private EnvironmentalAdapter environmentalAdapter;

    private TextView tv_header;

    /**
     * Reused by every click handler and by onActivityResult. Each use builds a new Intent before
     * filling it, so extras from one use never carry into the next.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);

        // Must come before initView: the adapters set there call size() on the bucket lists, which
        // stay null until getDate fills them.
        getDate();
        initView();
    }

    /**
     * Reads the whole raw job file as one string, parses its "category" entries, and sorts them
     * into the five bucket lists by industry ID.
     */
    private void getDate() {
        String str = RawFileUtils.readFileFromRaw(this, R.raw.job);

        allCategory = (List<Category>) JsonUtils.getObjectFromJson(str, new Category(), "category", 1);

        services = new ArrayList<Category>();
        sales = new ArrayList<Category>();
        manufacture = new ArrayList<Category>();
        education = new ArrayList<Category>();
        environmental_health = new ArrayList<Category>();

        // Each category lands in at most one bucket. IDs are trimmed first, so " 2 " goes to
        // sales, while an ID outside "1" to "5", such as "6", is dropped and appears in no grid.
        for (int i = 0; i < allCategory.size(); i++) {
            if ("1".equals(allCategory.get(i).getIndustryID().trim())) {
                services.add(allCategory.get(i));
            } else if ("2".equals(allCategory.get(i).getIndustryID().trim())) {
                sales.add(allCategory.get(i));
            } else if ("3".equals(allCategory.get(i).getIndustryID().trim())) {
                manufacture.add(allCategory.get(i));
            } else if ("4".equals(allCategory.get(i).getIndustryID().trim())) {
                education.add(allCategory.get(i));
            } else if ("5".equals(allCategory.get(i).getIndustryID().trim())) {
                environmental_health.add(allCategory.get(i));
            }
        }
    }

    /**
     * Binds the header, the two fixed-choice labels and the five grids. It gives each grid its
     * adapter and wires each grid's taps to open the detail screen for the tapped category.
     */
    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("职位列表");

        // 全部
        all_jobs = (TextView) findViewById(R.id.all_jobs);
        all_jobs.setOnClickListener(this);

        // 其他
        other_jobs = (TextView) findViewById(R.id.other_jobs);
        other_jobs.setOnClickListener(this);

        gv_services = (GridViewForScrollView) findViewById(R.id.gv_services);
        gv_sales = (GridViewForScrollView) findViewById(R.id.gv_sales);
        gv_manufacture = (GridViewForScrollView) findViewById(R.id.gv_manufacture);
        gv_education = (GridViewForScrollView) findViewById(R.id.gv_education);
        gv_environmental_health = (GridViewForScrollView) findViewById(R.id.gv_environmental_health);

        servicesAdapter = new ServicesAdapter(this);
        salesAdapter = new SalesAdapter(this);
        manufactureAdapter = new ManufactureAdapter(this);
        educationAdapter = new EducationAdapter(this);
        environmentalAdapter = new EnvironmentalAdapter(this);

        gv_services.setAdapter(servicesAdapter);
        gv_sales.setAdapter(salesAdapter);
        gv_manufacture.setAdapter(manufactureAdapter);
        gv_education.setAdapter(educationAdapter);
        gv_environmental_health.setAdapter(environmentalAdapter);

        gv_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(JobListActivity.this, JobListDetailActivity.class);

                // The ID is trimmed because JobListDetailActivity compares it with equals against
                // trimmed position category IDs, and a stray space would match nothing.
                intent.putExtra("categoryID", services.get(position).getCategoryID().trim());
                // The regex strips every whitespace character, not only those at the ends, so "
                // Sales  Rep " becomes "SalesRep"; this is the same text the grid cell shows.
                intent.putExtra("name", services.get(position).getName().replaceAll("\\s*", "")); // 去掉空格

                // Request code 0 is the one onActivityResult checks, so the detail screen's answer
                // is forwarded only for launches made here.
                startActivityForResult(intent, 0);
            }
        });

        gv_sales.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(JobListActivity.this, JobListDetailActivity.class);

                intent.putExtra("categoryID", sales.get(position).getCategoryID().trim());
                intent.putExtra("name", sales.get(position).getName().replaceAll("\\s*", ""));

                startActivityForResult(intent, 0);
            }
        });

        gv_manufacture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(JobListActivity.this, JobListDetailActivity.class);

                intent.putExtra("categoryID", manufacture.get(position).getCategoryID().trim());
                intent.putExtra("name", manufacture.get(position).getName().replaceAll("\\s*", ""));

                startActivityForResult(intent, 0);
            }
        });

        gv_education.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(JobListActivity.this, JobListDetailActivity.class);

                intent.putExtra("categoryID", education.get(position).getCategoryID().trim());
                intent.putExtra("name", education.get(position).getName().replaceAll("\\s*", ""));

                startActivityForResult(intent, 0);
            }
        });

        gv_environmental_health.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(JobListActivity.this, JobListDetailActivity.class);

                intent.putExtra("categoryID", environmental_health.get(position).getCategoryID().trim());
                intent.putExtra("name", environmental_health.get(position).getName().replaceAll("\\s*", ""));

                startActivityForResult(intent, 0);
            }
        });

    }

    /**
     * Relays a pick made on the detail screen back to whoever started this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A detail screen closed without a pick gives a code other than RESULT_OK, so this screen
        // stays open and the user can choose again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            intent = new Intent();
            // Copies only the "result" extra into a fresh Intent, so the caller of this activity
            // reads the same key whether the choice came from here or from the detail screen.
            intent.putExtra("result", data.getStringExtra("result"));

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Handles only the two fixed-choice labels; any other view ID falls through the switch with no
     * effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.all_jobs:
            intent = new Intent();
            intent.putExtra("result", "全部");

            setResult(RESULT_OK, intent);
            finish();
            break;

        case R.id.other_jobs:
            intent = new Intent();
            intent.putExtra("result", "其他");

            setResult(RESULT_OK, intent);
            finish();
            break;
        }
    }

    /**
     * Feeds the services bucket to gv_services; the other four adapters differ only in which
     * bucket list they read.
     */
    class ServicesAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ServicesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is just the position, which the click listeners also use as the index
            // into the bucket list.
            return position;
        }

        /**
         * Reuses a recycled row when the grid offers one. It looks up the TextView only when a row
         * is first inflated, and caches it in a ViewHolder stored as the view's tag.
         */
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

            // Whitespace is removed the same way as in the click handler, so the shown name and
            // the name passed on match.
            String jobName = services.get(position).getName().replaceAll("\\s*", "");
            holder.name.setText(jobName);

            return convertView;
        }

    }

    /**
     * Same pattern as ServicesAdapter, backed by the sales bucket.
     */
    class SalesAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private SalesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return sales.size();
        }

        @Override
        public Object getItem(int position) {
            return sales.get(position);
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

            String jobName = sales.get(position).getName().replaceAll("\\s*", "");
            holder.name.setText(jobName);

            return convertView;
        }
    }

    /**
     * Same pattern as ServicesAdapter, backed by the manufacture bucket.
     */
    class ManufactureAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private ManufactureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return manufacture.size();
        }

        @Override
        public Object getItem(int position) {
            return manufacture.get(position);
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

            String jobName = manufacture.get(position).getName().replaceAll("\\s*", "");
            holder.name.setText(jobName);

            return convertView;
        }
    }

    /**
     * Same pattern as ServicesAdapter, backed by the education bucket.
     */
    class EducationAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private EducationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return education.size();
        }

        @Override
        public Object getItem(int position) {
            return education.get(position);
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

            String jobName = education.get(position).getName().replaceAll("\\s*", "");
            holder.name.setText(jobName);

            return convertView;
        }
    }

    /**
     * Same pattern as ServicesAdapter, backed by the environmental_health bucket.
     */
    class EnvironmentalAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private EnvironmentalAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return environmental_health.size();
        }

        @Override
        public Object getItem(int position) {
            return environmental_health.get(position);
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

            String jobName = environmental_health.get(position).getName().replaceAll("\\s*", "");
            holder.name.setText(jobName);

            return convertView;
        }
    }

    /**
     * Shared by all five adapters. It holds the single TextView of activity_job_list_item, so
     * getView can skip findViewById on recycled rows.
     */
    public class ViewHolder {
        public TextView name;
    }
}
