/*
 * Shows the jobs posted under one company name, taken from the launching Intent, in a
 * pull-to-refresh list that can load more pages. QueryJobsAsyncTask POSTs companyName and
 * startIndex to the server and parses the reply. On success it merges that page's jobs, company
 * map and news and activity count maps into the all* collections, which MyAdapter reads to draw
 * each row. onRefresh clears those collections and resets paging before fetching again, while
 * onLoadMore fetches the next page. Tapping a row opens the job detail screen only when the job's
 * company is present in the merged map.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公司工作列表页面，展示当前公司所有的工作列表等，类似工作搜索页面
 */
public class CompanySearchActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Company name received from the Intent; it is sent as the search filter on every request.
     */
    private String companyName;
    
    private String url = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
    /**
     * Page number sent to the server; it starts at 1, is reset to 1 by onRefresh and is
     * incremented after each response whose resultCode is "0".
     */
    private int startIndex = 1;
    /**
     * Holds only the page parsed by the most recent response, before it is merged into allJobs.
     */
    private List<Job> jobs;
    private Map<String, Company> companys;
    private Map<String, String> news;
    private Map<String, String> activities;
    
    /**
     * Accumulated list the adapter draws from; index i here is list position i+1 in the click
     * handler.
     */
    private List<Job> allJobs;
    private Map<String, Company> allCompanys;//Map<companyId, company>集合
    /**
     * Keyed by company id with the count kept as a string; the adapter treats a missing key as
     * "0".
     */
    private Map<String, String> allNews;
    private Map<String, String> allActivities;
    
    private MyAdapter myAdapter;
    private CustomLoadingDialog customLoadingDialog;
    
    private TextView tv_header;
    private XListView list_job;
    private Intent intent;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Tells onPostExecute whether to clear the accumulated data before merging; set true by
     * onRefresh and false by onLoadMore.
     */
    private boolean isRefresh = false;
    /**
     * Lets only the first QueryJobsAsyncTask show the loading dialog; later refreshes rely on the
     * list's own indicators.
     */
    private boolean firstLoading = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_search);
        
        Bundle data = this.getIntent().getExtras();
        if(data != null){
            companyName = data.getString("companyName");
            // A null companyName still passes this check, because "".equals(null) is false; only
            // an empty string ends the screen. If the Intent has no extras at all, neither branch
            // runs and the screen stays uninitialised.
            if(!"".equals(companyName)){
                //初始化UI等界面数据
                initView();
            }else{
                MyToast.makeText(this, getString(R.string.program_exception));
                this.finish();
            }
        }
    }
    
    /**
     * 初始化相关UI等数据
     */
    private void initView(){
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.job_list));
        list_job = (XListView) findViewById(R.id.list_job);
        allJobs = new ArrayList<Job>();
        allCompanys = new HashMap<String, Company>();
        allNews = new HashMap<String, String>();
        allActivities = new HashMap<String, String>();
        
        // The same placeholder is used while loading, for an empty URI and on failure, and images
        // are cached in memory and on disk so scrolled-back rows do not refetch logos.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.image_loading_200_200)
        .showImageForEmptyUri(R.drawable.image_loading_200_200)
        .showImageOnFail(R.drawable.image_loading_200_200)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();
        
        myAdapter = new MyAdapter(this);
        list_job.setAdapter(myAdapter);
        list_job.setXListViewListener(this);
        list_job.setPullLoadEnable(true);
        list_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Subtracts one to map the list position to an allJobs index, so list rows are
                // counted from 1. A job whose company is absent from allCompanys cannot be opened,
                // and a toast is shown instead.
                if(allCompanys.get(""+allJobs.get(position-1).getComId()) != null){
                    intent = new Intent(CompanySearchActivity.this, WorkDetailNewActivity.class);
                    intent.putExtra("jobid", allJobs.get(position-1).getId()+"");
                    startActivity(intent);
                }else{
                    MyToast.makeText(CompanySearchActivity.this, "企业或职位已删除，无法查看");
                }
            }
        });
        // Without a network connection no request is made, so the list stays empty until a later
        // refresh.
        if(NetworkUtil.CheckNetWork(this)){
            new QueryJobsAsyncTask().execute();
        }else{
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }
    
    @Override
    public void onRefresh() {
        if(NetworkUtil.CheckNetWork(this)){
            // The data is cleared and the adapter notified before the request, so the old rows
            // disappear at once rather than after the reply arrives.
            allJobs.clear();
            allCompanys.clear();
            allNews.clear();
            allActivities.clear();
            myAdapter.notifyDataSetChanged();
            startIndex = 1;
            // Re-enables paging that an earlier last page or an empty result may have switched
            // off.
            list_job.setPullLoadEnable(true);
            isRefresh = true;
            new QueryJobsAsyncTask().execute();
        }else{
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }

    @Override
    public void onLoadMore() {
        if(NetworkUtil.CheckNetWork(this)){
            // Leaves startIndex as advanced by the previous successful response, so this request
            // asks for the next page.
            isRefresh = false;
            new QueryJobsAsyncTask().execute();
        }else{
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }
    
    /**
     * 刷新、加载更多结束后的动作
     */
    private void onLoad() {
        // Both indicators are stopped whichever one started the request, and the refresh time
        // shown in the header is updated on every completion, including failed ones.
        list_job.stopRefresh();
        list_job.stopLoadMore();
        String time = DateUtils.formatDateTime(getApplicationContext(), System
                .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        list_job.setRefreshTime(time);
    }
    
    /**
     * 自定义适配及类
     *
     */
    class MyAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        /**
         * Inflates rows from the activity's context; row data is read from the activity's all*
         * collections rather than from a copy.
         */
        private MyAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return allJobs.size();
        }

        @Override
        public Object getItem(int position) {
            return allJobs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is cleared and
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.fragment_work_list_item, null);
                holder = new ViewHolder();
                holder.job_logo = (RoundedImageView) convertView.findViewById(R.id.job_logo);
                holder.company_name = (TextView) convertView.findViewById(R.id.company_name);
                holder.job_name = (TextView) convertView.findViewById(R.id.job_name);
                holder.job_salary = (TextView) convertView.findViewById(R.id.job_salary);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.authenticate = (TextView) convertView.findViewById(R.id.authenticate);
                holder.welfare1 = (TextView) convertView.findViewById(R.id.welfare1);
                holder.welfare2 = (TextView) convertView.findViewById(R.id.welfare2);
                holder.welfare3 = (TextView) convertView.findViewById(R.id.welfare3);
                holder.welfare4 = (TextView) convertView.findViewById(R.id.welfare4);
                holder.lable = (TextView) convertView.findViewById(R.id.lable);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Every optional view is hidden first because convertView may be a recycled row still
            // showing the previous job's badge, tags or label.
            holder.authenticate.setVisibility(View.GONE);
            holder.welfare1.setVisibility(View.GONE);
            holder.welfare2.setVisibility(View.GONE);
            holder.welfare3.setVisibility(View.GONE);
            holder.welfare4.setVisibility(View.GONE);
            holder.lable.setVisibility(View.GONE);
            // Falls back to the last dash-separated part of the category when the name is empty,
            // e.g. "A-B-C" shows "C"; a category with no dash is shown whole.
            if(!"".equals(allJobs.get(position).getName())){
                holder.job_name.setText(allJobs.get(position).getName());
            }else if(allJobs.get(position).getCategory().indexOf("-") != -1){
                String[] category = allJobs.get(position).getCategory().split("-");
                holder.job_name.setText(category[category.length-1]);
            }else{
                holder.job_name.setText(allJobs.get(position).getCategory());
            }
            
            holder.job_salary.setText(allJobs.get(position).getWorkPay());
            
            // Commas and slashes are both treated as separators: "A,B/C" becomes "A/B/C" and
            // splits into three tags. An empty value or "无" shows no tags.
            String fuli = allJobs.get(position).getWelfare().replace(",", "/");
            if(!"".equals(fuli) && !"无".equals(fuli)){
                String[] welfares = fuli.split("/");
                if(welfares.length == 1){
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfares[0]);
                }else if(welfares.length == 2){
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfares[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfares[1]);
                }else if(welfares.length == 3){
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfares[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfares[1]);
                    holder.welfare3.setVisibility(View.VISIBLE);
                    holder.welfare3.setText(welfares[2]);
                }else if(welfares.length == 4){
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfares[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfares[1]);
                    holder.welfare3.setVisibility(View.VISIBLE);
                    holder.welfare3.setText(welfares[2]);
                    holder.welfare4.setVisibility(View.VISIBLE);
                    holder.welfare4.setText(welfares[3]);
                }else if(welfares.length > 4){
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfares[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfares[1]);
                    holder.welfare3.setVisibility(View.VISIBLE);
                    holder.welfare3.setText(welfares[2]);
                    holder.welfare4.setVisibility(View.VISIBLE);
                    holder.welfare4.setText(welfares[3]+"…");
                }
            }
            
            holder.address.setText(allJobs.get(position).getWorkplace());
            
            String time = allJobs.get(position).getOrderTime();
            if(time != null && !"".equals(time)){
                // Keeps the text between the first dash and the last nine characters. For the
                // pattern "yyyy-MM-dd HH:mm:ss", start is index 5 and end is 19-9=10, giving
                // "MM-dd". A shorter string would make the substring bounds invalid.
                time = time.substring(time.indexOf("-")+1, time.length()-9);
                holder.time.setText(time);
            }else{
                holder.time.setText("");
            }
            
            // Companies are looked up by the job's comId turned into a string key, because the
            // parsed map uses string keys.
            if(allCompanys.get(""+allJobs.get(position).getComId()) != null){
                holder.company_name.setText(allCompanys.get(""+allJobs.get(position).getComId()).getName());
                // The company's logo path is appended to a fixed image host prefix and loaded with
                // the shared options.
                imageLoader.displayImage("http://img.host.example/"+allCompanys.get(""+allJobs.get(position).getComId()).getLogo(), holder.job_logo, options);
                if(allCompanys.get(""+allJobs.get(position).getComId()).getAuthType() == 1){
                    holder.authenticate.setVisibility(View.VISIBLE);
                    holder.authenticate.setText(getString(R.string.authenticate));
                }
                String newsNum = "0", activityNum = "0";
                // News and activity counts are keyed by the company's own id rather than the job's
                // comId.
                if(allNews.get(""+allCompanys.get(""+allJobs.get(position).getComId()).getId()) != null){
                    newsNum = allNews.get(""+allCompanys.get(""+allJobs.get(position).getComId()).getId());
                }
                if(allActivities.get(""+allCompanys.get(""+allJobs.get(position).getComId()).getId()) != null){
                    activityNum = allActivities.get(""+allCompanys.get(""+allJobs.get(position).getComId()).getId());
                }
    
                // Counts are compared as strings, so the label shows news, activities, both or
                // neither according to which counts differ from "0".
                if("0".equals(newsNum) && "0".equals(activityNum)){
                    holder.lable.setVisibility(View.GONE);
                }else if(!"0".equals(newsNum) && "0".equals(activityNum)){
                    holder.lable.setVisibility(View.VISIBLE);
                    holder.lable.setText(newsNum+"条动态");
                }else if("0".equals(newsNum) && !"0".equals(activityNum)){
                    holder.lable.setVisibility(View.VISIBLE);
                    holder.lable.setText(activityNum+"条活动");
                }else if(!"0".equals(newsNum) && !"0".equals(activityNum)){
                    holder.lable.setVisibility(View.VISIBLE);
                    holder.lable.setText(newsNum+"条动态"+" "+activityNum+"条活动");
                }else{
                    holder.lable.setVisibility(View.GONE);
                }
            }else{
                // A job with no matching company gets a fixed label and a bundled drawable, and no
                // auth badge or counts.
                holder.company_name.setText("已注销企业");
                imageLoader.displayImage("drawable://2130837779", holder.job_logo, options);
            }
            return convertView;
        }
    }
    
    /**
     * Caches a row's child views in the row's tag so getView does not repeat findViewById on
     * recycled rows.
     */
    public class ViewHolder {
        public RoundedImageView job_logo;
        public TextView company_name;
        public TextView job_name;
        public TextView job_salary;
        public TextView address;
        public TextView time;
        public TextView authenticate;
        public TextView welfare1;
        public TextView welfare2;
        public TextView welfare3;
        public TextView welfare4;
        public TextView lable;
    }
    
    
    /**
     * 查询工作信息（含异步任务）
     *
     */
    class QueryJobsAsyncTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected void onPreExecute(){
            // The flag is cleared as the dialog is shown, so only the first task ever creates it;
            // onPostExecute's null check covers later tasks.
            if(firstLoading){
                firstLoading = false;
                customLoadingDialog = CustomLoadingDialog.createDialog(CompanySearchActivity.this);
                customLoadingDialog.show();
            }
        }
        
        @Override
        protected String doInBackground(String... params){
            // Request body: a fixed action name, the company name and the current page; params
            // passed to execute() are ignored.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "condition_comname");
            map.put("comName", companyName);
            map.put("startIndex", startIndex);
            String result = HttpUtils_2.requestByPost(url, map);
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Dismissed on every completion; after the first one this dismisses an already
            // dismissed dialog.
            if(customLoadingDialog != null){
                customLoadingDialog.dismiss();
            }
            onLoad();
            
            if(result != null && !result.trim().equals("")){
                // The fourth argument selects how JsonUtils reads the key; the casts below show
                // that 1 yields a list and 2 yields a map. With -1 the value is turned into a
                // string for comparison.
                String resultCode = ""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
                
                if("0".equals(resultCode)){
                    jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(), "joblist", 1);
                    companys = (Map<String, Company>) JsonUtils.getObjectFromJson(result, new Company(), "company", 2);
                    news = (Map<String, String>) JsonUtils.getObjectFromJson(result, new String(), "news", 2);
                    activities = (Map<String, String>) JsonUtils.getObjectFromJson(result, new String(), "activity", 2);
                    
                    String page = ""+JsonUtils.getObjectFromJson(result, null, "page", -1);
                    // Incremented for every "0" reply, before jobs is checked, so an unparsable or
                    // empty page still advances the page number.
                    startIndex++;
                    // Paging stops when the reply carries page code "1006", but the jobs from this
                    // reply are still merged below.
                    if("1006".equals(page)){
                        //最后一页
                        list_job.setPullLoadEnable(false);
                    }
                    if(jobs == null){
                        MyToast.makeText(CompanySearchActivity.this, "解析数据时发生错误");
                    }else if(jobs.size() == 0){
                        MyToast.makeText(CompanySearchActivity.this, "没有搜索到相关职位");
                        list_job.setPullLoadEnable(false);
                    }else{
                        // A refresh has already cleared the collections in onRefresh; clearing
                        // again here means the merged data matches only this reply.
                        if(isRefresh){
                            allJobs.clear();
                            allCompanys.clear();
                            allNews.clear();
                            allActivities.clear();
                        }
                        allJobs.addAll(jobs);
                        // Later pages overwrite map entries for companies already present, so each
                        // company keeps its most recently returned details and counts.
                        allCompanys.putAll(companys);
                        allNews.putAll(news);
                        allActivities.putAll(activities);
                        myAdapter.notifyDataSetChanged();
                    }
                }else if("1009".equals(resultCode)){
                    MyToast.makeText(CompanySearchActivity.this,getString(R.string.repair_time));
                }else if("1008".equals(resultCode)){
                    MyToast.makeText(CompanySearchActivity.this, "没有搜索到相关职位");
                    list_job.setPullLoadEnable(false);
                }else if("1002".equals(resultCode)){
                    MyToast.makeText(CompanySearchActivity.this, "查询失败，请稍后重试");
                }else{
                    MyToast.makeText(CompanySearchActivity.this, "查询失败，未知错误");
                }
            }else{
                MyToast.makeText(CompanySearchActivity.this, "查询失败，请检查网络或稍后重试");
            }
        }
    }
}
