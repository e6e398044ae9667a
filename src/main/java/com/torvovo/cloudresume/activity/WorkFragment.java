/*
 * Shows a job listing screen: a filter bar (location, job category, pay, welfare), an
 * auto-rotating ad banner as the first list row, and a paged job list fetched by POST requests.
 * getData, the three Backlist* callbacks, onActivityResult, onRefresh and onLoadMore each turn any
 * "全部" filter into the value the server expects and start QueryJobAsyncTask. That task appends
 * each page to the shared allJobs, allCompanys, allNews and allActivities collections that
 * MyAdapter renders. QueryADAsyncTask fills ads and flags the banner for a rebuild, while an
 * executor started in onStart and shut down in onStop advances curIndex and posts to a Handler
 * that changes the page. Latitude and longitude come from a shared-preferences file and a
 * "LocationOk" broadcast, and are used only to show each job's distance.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.entity.Area;
import com.torvovo.cloudresume.entity.City;
import com.torvovo.cloudresume.entity.ClientAd;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.RawFileUtils;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.ADPager;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.CustomerSpinner;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.WorkMoreView;
import com.torvovo.cloudresume.view.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 职位Fragment
 * 
 */
public class WorkFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener {

    /**
     * Private preferences file holding the chosen or located city under "location" plus "latitude"
     * and "longitude"; every reader below reopens it right before reading, so values written
     * elsewhere since the last read are picked up.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Listens for "LocationOk"; registered on the host activity in onCreateView through
     * registerBroadcast and unregistered in onDestroyView, so the two calls must stay paired.
     */
    private BroadcastReceiver broadcastReceiver;

    private View view;
    private TextView tv_location;
    private RelativeLayout layout_location;

    private EditText et_search;
    private ImageView iv_search;

    private XListView list_job;
    private MyAdapter myAdapter;
    /**
     * Holds only the most recent page parsed by QueryJobAsyncTask; its contents are merged into
     * the all* collections, which are the only data MyAdapter reads.
     */
    private List<Job> jobs;
    /**
     * Company entries are keyed by job id as a string, while news and activities are keyed by
     * company id and hold counts as strings.
     */
    private Map<String, Company> companys;
    private Map<String, String> news;
    private Map<String, String> activities;

    /**
     * Accumulated results across all loaded pages for the current filters; every new search clears
     * the four collections together so the job list and its lookup maps stay in step.
     */
    private List<Job> allJobs;
    private Map<String, Company> allCompanys;
    private Map<String, String> allNews;
    private Map<String, String> allActivities;

    /** 是否加载第一页 */
    private boolean firstLoading = true;

    /** 筛选条件控件 */
    private TextView tv_job;
    private ImageView iv_work_more;
    private CustomerSpinner tv_area_spinner, tv_pay_spinner, tv_welfare_spinner;
    /**
     * Spinner backing lists: index 0 is the spinner's label and index 1 is "全部"; items1 is later
     * rebuilt with the areas of the selected city.
     */
    private List<String> items1, items3, items4;
    private ArrayAdapter<String> adapter1, adapter3, adapter4;

    /** 筛选条件的值 */
    private String city, job, pay, welfare;

    /** 当前经纬度 */
    private String latitude = "", longitude = "";

    /** ViewPager控件 */
    private View topView;
    private ViewPagerAdapter viewPagerAdapter;
    private MyViewPager viewPager;
    private LinearLayout layout_points;
    /**
     * Replaced by QueryADAsyncTask; the banner page count, the number of indicator dots and the
     * modulo in ScrollTask all come from its size.
     */
    private List<ClientAd> ads;
    /**
     * One indicator dot per ad, built in getTopView; onPageSelected walks this array, so its
     * length has to match the page count.
     */
    private ImageView[] points;
    private ImageView point;
    /**
     * Current banner page, written both by ScrollTask on the executor thread and by onPageSelected
     * after a swipe, so automatic scrolling resumes from a manually chosen page.
     */
    private int curIndex = 0;

    /** 轮播线程池 */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Period in seconds between automatic banner advances, used by onStart.
     */
    private int time = 5;

    /**
     * Set after new ads arrive so that getTopView inflates a fresh banner with a dot for each ad;
     * getTopView clears it again once rebuilt.
     */
    private boolean flagDate = false;

    /** 声明图片的异步加载对象 */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /** 声明DisplayImageOptions */
    private DisplayImageOptions options;

    /**
     * Loading dialog shown only for the first page of a new search; kept in a field so
     * onPostExecute can dismiss it.
     */
    private CustomLoadingDialog customLoadingDialog;

    /**
     * Single endpoint shared by the ad query and the job query; the "action" parameter in each
     * request tells them apart.
     */
    private String url = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";

    /**
     * 1-based page number sent as startIndex; reset to 1 for each new search and incremented after
     * each response with result code "0", so load-more asks for the following page.
     */
    private int startIndex = 1;
    // 是否重新加载数据
    private boolean isRefresh = false;

    /**
     * More-actions popup, created anew every time it is opened from iv_work_more.
     */
    private WorkMoreView workMoreView;

    private MyApplication myApplication;

    /**
     * Zero is taken as "not logged in" by recommendListener.
     */
    private int userId = 0;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView must run before getData, because getData fills the spinners and tv_location
        // found there and relies on myAdapter and list_job; the receiver is registered last.
        view = inflater.inflate(R.layout.fragment_work, container, false);
        initView();
        getData();
        registerBroadcast();
        return view;
    }

    private void initView() {
        tv_location = (TextView) view.findViewById(R.id.tv_location);
        layout_location = (RelativeLayout) view
                .findViewById(R.id.layout_location);
        layout_location.setOnClickListener(this);

        et_search = (EditText) view.findViewById(R.id.et_search);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        tv_area_spinner = (CustomerSpinner) view.findViewById(R.id.tv_area_spinner);
        tv_pay_spinner = (CustomerSpinner) view.findViewById(R.id.tv_pay_spinner);
        tv_welfare_spinner = (CustomerSpinner) view.findViewById(R.id.tv_welfare_spinner);

        list_job = (XListView) view.findViewById(R.id.list_job);
        // Collections are created before MyAdapter is attached, since its getCount reads allJobs
        // immediately.
        ads = new ArrayList<ClientAd>();
        allJobs = new ArrayList<Job>();
        allCompanys = new HashMap<String, Company>();
        allNews = new HashMap<String, String>();
        allActivities = new HashMap<String, String>();
        // 初始化DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        myAdapter = new MyAdapter(getActivity());
        list_job.setAdapter(myAdapter);

        list_job.setXListViewListener(this);
        // Pull-to-load is turned off later by QueryJobAsyncTask on the last page or an empty
        // result, and turned on again for every new search.
        list_job.setPullLoadEnable(true);

        list_job.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {
                // Subtracts 2 to reach the allJobs index, whereas getView uses position - 1 for
                // the same job, so the clicked position counts one more leading row than the
                // adapter has; a job whose id has no company entry opens nothing.
                if (allCompanys.get(allJobs.get(position - 2).getId() + "") != null) {
                    intent = new Intent(getActivity(),
                            WorkDetailNewActivity.class);
                    intent.putExtra("jobid", allJobs.get(position - 2).getId() + "");
                    startActivity(intent);
                } else {
                    // A missing company entry is shown as a deregistered company, matching the
                    // "已注销" label drawn by getView.
                    MyToast.makeText(getActivity(), "该企业已注销，无法查看");
                }
            }
        });

        // Opens JobListActivity with request code 1; its result is handled in onActivityResult.
        tv_job = (TextView) view.findViewById(R.id.tv_job);
        tv_job.setOnClickListener(this);

        iv_work_more = (ImageView) view.findViewById(R.id.iv_work_more);
        iv_work_more.setOnClickListener(this);
    }

    /**
     * 获取数据（包括城市，城市对应的区域，所有公司、职位等）
     */
    private void getData() {
        // Each spinner receives its list through setList and an ArrayAdapter over the same list,
        // with the label first and "全部" second.
        items1 = new ArrayList<String>();
        items1.add(getString(R.string.address));
        items1.add("全部");
        tv_area_spinner.setList((ArrayList<String>) items1);
        adapter1 = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, R.id.tv_spinner, items1);
        tv_area_spinner.setAdapter(adapter1);

        items3 = new ArrayList<String>();
        items3.add(getString(R.string.pay));
        items3.add("全部");
        items3.add(getString(R.string.down1000));
        items3.add(getString(R.string.to1000_2000));
        items3.add(getString(R.string.to2000_3000));
        items3.add(getString(R.string.to3000_5000));
        items3.add(getString(R.string.up5000));
        items3.add(getString(R.string.mianyi));
        tv_pay_spinner.setList((ArrayList<String>) items3);
        adapter3 = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, R.id.tv_spinner, items3);
        tv_pay_spinner.setAdapter(adapter3);

        items4 = new ArrayList<String>();
        items4.add(getString(R.string.welfare));
        items4.add("全部");
        items4.add(getString(R.string.baochi));
        items4.add(getString(R.string.baozhu));
        items4.add(getString(R.string.shuangxiu));
        items4.add(getString(R.string.shebao));
        items4.add(getString(R.string.changbaiban));
        items4.add(getString(R.string.noexp));
        items4.add(getString(R.string.kongtiao));
        tv_welfare_spinner.setList((ArrayList<String>) items4);
        adapter4 = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, R.id.tv_spinner, items4);
        tv_welfare_spinner.setAdapter(adapter4);

        sharedPreferences = getActivity().getSharedPreferences(
                "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
        // A saved location becomes the city filter and triggers loading that city's areas into the
        // area spinner; with none saved, city stays null.
        String location = sharedPreferences.getString("location", "");
        if (!"".equals(location)) {
            tv_location.setText(location);
            city = location;
            new QueryCityAsyncTask().execute(location);
        }

        // Without a network connection neither ads nor jobs are requested, and only a toast is
        // shown.
        if (NetworkUtil.CheckNetWork(getActivity())) {
            new QueryADAsyncTask().execute();
            // 如果城市选择的是“全部”，则使用当前定位城市，定位未完成时传空值给后台
            if ("全部".equals(city)) {
                if ("".equals(tv_location.getText().toString().trim())
                        || "获取中".equals(tv_location.getText().toString()
                                .trim())) {
                    city = "";
                } else {
                    city = tv_location.getText().toString().trim();
                }
            }
            // On first load job, pay and welfare have not been set yet and are still null, so
            // these checks leave them as they are; they only matter once a filter holds "全部".
            if ("全部".equals(job)) {
                job = "";
            }
            if ("全部".equals(pay)) {
                pay = "";
            }
            if ("全部".equals(welfare)) {
                welfare = "";
            }

            // 从临时文件中读出当前的经纬度
            sharedPreferences = getActivity().getSharedPreferences(
                    "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
            // Coordinates read here are used by MyAdapter to compute distances; they are not part
            // of the job request.
            latitude = sharedPreferences.getString("latitude", "");
            longitude = sharedPreferences.getString("longitude", "");
            // Argument order city, job, pay, welfare matches params[0] to params[3] in
            // QueryJobAsyncTask.doInBackground.
            new QueryJobAsyncTask().execute(city, job, pay, welfare);
        } else {
            MyToast.makeText(getActivity(), "当前设备没有网络连接！");
        }
    }

    /** 注册广播接收者 */
    private void registerBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A coordinate of "0" is taken as a failed fix, and then neither coordinate nor
                // the label is updated.
                String lat = intent.getStringExtra("latitude");
                String lng = intent.getStringExtra("longitude");
                String location = intent.getStringExtra("city");
                // 如果经纬度有效，则更新
                if (!"0".equals(lat) && !"0".equals(lng)) {
                    latitude = lat;
                    longitude = lng;
                    // 显示当前定位城市
                    if (!"0".equals(location) && !"".equals(location)) {
                        // Only the label changes here, not the city filter; the label is what
                        // later "全部" resolution reads.
                        tv_location.setText(location);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("LocationOk");
        // Registered on the host activity, so onDestroyView must unregister through the same
        // activity.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    // 城市筛选列表点击事件的回调
    public void Backlistcity(String Lcity, Context context) {
        // Stores the picked city, turns every "全部" filter into a server value, then restarts the
        // search from page 1. For example, city "全部" with the location label showing "X" sends
        // "X", while an empty label or "获取中" sends "".
        city = Lcity;

        // 如果城市选择的是“全部”，则使用当前定位城市，定位未完成时传空值给后台
        if ("全部".equals(city)) {
            if ("".equals(tv_location.getText().toString().trim())
                    || "获取中".equals(tv_location.getText().toString().trim())) {
                city = "";
            } else {
                city = tv_location.getText().toString().trim();
            }
        }
        if ("全部".equals(job)) {
            job = "";
        }
        if ("全部".equals(pay)) {
            pay = "";
        }
        if ("全部".equals(welfare)) {
            welfare = "";
        }

        if (NetworkUtil.CheckNetWork(context)) {
            // 清空所有职位、公司以及其他相关显示信息
            allJobs.clear();
            allCompanys.clear();
            allNews.clear();
            allActivities.clear();
            // Notifying right after clearing empties the list on screen at once, so no row reads a
            // cleared allJobs while the new page is loading.
            myAdapter.notifyDataSetChanged();
            // 第一页的请求
            startIndex = 1;
            // firstLoading makes QueryJobAsyncTask show the loading dialog for this new search,
            // and pull-to-load is re-enabled because the previous search may have switched it off
            // on its last page.
            firstLoading = true;
            list_job.setPullLoadEnable(true);

            // 从临时文件中读出最新的经纬度
            sharedPreferences = getActivity().getSharedPreferences(
                    "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
            latitude = sharedPreferences.getString("latitude", "");
            longitude = sharedPreferences.getString("longitude", "");

            new QueryJobAsyncTask().execute(city, job, pay, welfare);
        } else {
            MyToast.makeText(context, "当前设备没有网络连接！");
        }
    }

    // 薪资筛选列表点击事件的回调
    public void Backlistpay(String Lpay, Context context) {
        // Same steps as Backlistcity, except that the new value replaces the pay filter.
        pay = Lpay;

        // 如果城市选择的是“全部”，则使用当前定位城市，定位未完成时传空值给后台
        if ("全部".equals(city)) {
            if ("".equals(tv_location.getText().toString().trim())
                    || "获取中".equals(tv_location.getText().toString().trim())) {
                city = "";
            } else {
                city = tv_location.getText().toString().trim();
            }
        }
        if ("全部".equals(job)) {
            job = "";
        }
        if ("全部".equals(pay)) {
            pay = "";
        }
        if ("全部".equals(welfare)) {
            welfare = "";
        }

        if (NetworkUtil.CheckNetWork(context)) {
            // 清空所有职位、公司以及其他相关显示信息
            allJobs.clear();
            allCompanys.clear();
            allNews.clear();
            allActivities.clear();
            myAdapter.notifyDataSetChanged();
            // 第一页的请求
            startIndex = 1;
            firstLoading = true;
            list_job.setPullLoadEnable(true);

            // 从临时文件中读出最新的经纬度
            sharedPreferences = getActivity().getSharedPreferences(
                    "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
            latitude = sharedPreferences.getString("latitude", "");
            longitude = sharedPreferences.getString("longitude", "");

            new QueryJobAsyncTask().execute(city, job, pay, welfare);
        } else {
            MyToast.makeText(context, "当前设备没有网络连接！");
        }
    }

    // 福利筛选列表点击事件的回调
    public void Backlistwelfare(String Lwelfare, Context context) {
        // Same steps as Backlistcity, except that the new value replaces the welfare filter.
        welfare = Lwelfare;

        // 如果城市选择的是“全部”，则使用当前定位城市，定位未完成时传空值给后台
        if ("全部".equals(city)) {
            if ("".equals(tv_location.getText().toString().trim())
                    || "获取中".equals(tv_location.getText().toString().trim())) {
                city = "";
            } else {
                city = tv_location.getText().toString().trim();
            }
        }
        if ("全部".equals(job)) {
            job = "";
        }
        if ("全部".equals(pay)) {
            pay = "";
        }
        if ("全部".equals(welfare)) {
            welfare = "";
        }

        if (NetworkUtil.CheckNetWork(context)) {
            // 清空所有职位、公司以及其他相关显示信息
            allJobs.clear();
            allCompanys.clear();
            allNews.clear();
            allActivities.clear();
            myAdapter.notifyDataSetChanged();
            // 第一页的请求
            startIndex = 1;
            firstLoading = true;
            list_job.setPullLoadEnable(true);

            // 从临时文件中读出最新的经纬度
            sharedPreferences = getActivity().getSharedPreferences(
                    "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
            latitude = sharedPreferences.getString("latitude", "");
            longitude = sharedPreferences.getString("longitude", "");

            new QueryJobAsyncTask().execute(city, job, pay, welfare);
        } else {
            MyToast.makeText(context, "当前设备没有网络连接！");
        }
    }

    /** 开启广告自动轮播 */
    @Override
    public void onStart() {
        // A new executor is needed on every onStart because onStop shuts the previous one down;
        // the first advance comes after 1 second, then one every time seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每隔time秒钟切换一张图片
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, time,
                TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops scheduling further banner advances while the fragment is not visible.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /** 执行轮播图切换任务 */
    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Skips the tick while there are no ads, which also keeps the modulo below from
            // dividing by zero.
            if (ads != null && ads.size() != 0) {
                synchronized (viewPager) {
                    // Wraps around the ad list: with 3 ads, curIndex 2 becomes 0.
                    curIndex = (curIndex + 1) % ads.size();
                    // The message carries no data; the handler reads curIndex when it runs.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    /**
     * Built when the fragment object is created, so it runs on that thread's looper, and
     * setCurrentItem is called there rather than on the executor thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Changing the page fires onPageSelected, which moves the focused dot.
            viewPager.setCurrentItem(curIndex);
        }
    };

    /** 返回ViewPager的视图对象 */
    private View getTopView(LayoutInflater inflater) {
        // Returns the cached banner unless flagDate asks for a rebuild; a rebuild creates a new
        // pager, adapter and dot row sized to the current ads.
        if (topView == null || flagDate) {
            flagDate = false;
            topView = inflater.inflate(R.layout.fragment_work_viewpager, null);
            viewPager = (MyViewPager) topView.findViewById(R.id.viewPager);
            layout_points = (LinearLayout) topView
                    .findViewById(R.id.layout_points);
            viewPagerAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(viewPagerAdapter);
            // The first dot starts focused, matching the pager's initial page 0.
            points = new ImageView[ads.size()];
            for (int i = 0; i < ads.size(); i++) {
                point = new ImageView(getActivity());
                // Each dot is 20 by 20 pixels with 5 pixels of padding on each side.
                point.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                point.setPadding(5, 0, 5, 0);
                points[i] = point;
                if (i == 0) {
                    points[i].setImageDrawable(getResources().getDrawable(
                            R.drawable.page_indicator_focused));
                } else {
                    points[i].setImageDrawable(getResources().getDrawable(
                            R.drawable.page_indicator_unfocused));
                }
                layout_points.addView(points[i]);
            }

            // 设置ViewPager的响应事件
            viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
        }
        return topView;
    }

    /**
     * 扫一扫
     */
    private View.OnClickListener saoyisaoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each of the three menu listeners starts its screen and then closes the popup.
            intent = new Intent(getActivity(), SaoYiSaoActivity.class);
            startActivity(intent);
            workMoreView.SearchViewExit(getActivity());
        }
    };


    /**
     * 摇一摇
     */
    private View.OnClickListener yaoyiyaoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            intent = new Intent(getActivity(), YaoYiYaoActivity.class);
            startActivity(intent);
            workMoreView.SearchViewExit(getActivity());
        }
    };

    /**
     * 推荐给好友
     */
    private View.OnClickListener recommendListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the logged-in user id from the application; 0 sends the user to LoginActivity
            // with a prompt instead of opening the recommend screen.
            myApplication = (MyApplication) getActivity().getApplication();
            userId = myApplication.getUserId();
            if (userId != 0) {
                intent = new Intent(getActivity(), RecommendActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }else{
                MyToast.makeText(getActivity(), getString(R.string.please_login));
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            workMoreView.SearchViewExit(getActivity());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_job:
            intent = new Intent(getActivity(), JobListActivity.class);
            startActivityForResult(intent, 1);
            break;
        case R.id.iv_work_more:
            // The static WorkMoreView.isShowing flag is set true after showing and reset by the
            // dismiss listener, so a second tap closes the popup instead of opening another.
            if (workMoreView != null && workMoreView.isShowing()) {
                workMoreView.SearchViewExit(getActivity());
            } else {
                workMoreView = new WorkMoreView(getActivity(), saoyisaoListener, yaoyiyaoListener, recommendListener);
                workMoreView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WorkMoreView.isShowing = false;
                    }
                });
                // Anchored at the bottom centre of layout_work, a view of the host activity.
                workMoreView.showAtLocation((View) getActivity().findViewById(
                        R.id.layout_work), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                WorkMoreView.isShowing = true;
            }
            break;
        case R.id.layout_location:
            intent = new Intent(getActivity(), ProvincesActivity.class);
            // Request code 0 is handled by the location branch of onActivityResult.
            startActivityForResult(intent, 0);
            break;

        case R.id.iv_search:
            // An empty trimmed query only shows a hint; otherwise the trimmed text is passed to
            // CompanySearchActivity as "companyName".
            if ("".equals(et_search.getText().toString().trim())) {
                MyToast.makeText(getActivity(), "请输入要搜索的公司名称");
            } else {
                intent = new Intent(getActivity(),
                        CompanySearchActivity.class);
                intent.putExtra("companyName", et_search.getText().toString()
                        .trim());
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; code 0 comes from ProvincesActivity and code 1
        // from JobListActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // 定位activity的回调
            case 0:
                // 从临时文件中读出当前定位城市以及当前的经纬度
                sharedPreferences = getActivity().getSharedPreferences(
                        "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
                // The new city is read from the preferences file rather than from the returned
                // intent, along with fresh coordinates.
                String location = sharedPreferences.getString("location", "");
                latitude = sharedPreferences.getString("latitude", "");
                longitude = sharedPreferences.getString("longitude", "");

                if (!"".equals(location)) {
                    // 发送广播到activity
                    intent = new Intent();
                    // The "cityChange" broadcast carries the new city to the host activity and any
                    // other receiver of that action.
                    intent.setAction("cityChange");
                    intent.putExtra("city", location);
                    getActivity().sendBroadcast(intent);

                    // 显示当前选择或者定位城市
                    tv_location.setText(location);
                    city = location;
                    // Reloads the area spinner for the new city before the job search below
                    // starts.
                    new QueryCityAsyncTask().execute(location);
                }

                // 如果地址选择的是“全部”，则使用当前定位城市，定位未完成时传空值给后台
                if ("全部".equals(city)) {
                    if ("".equals(tv_location.getText().toString().trim())
                            || "获取中".equals(tv_location.getText().toString()
                                    .trim())) {
                        city = "";
                    } else {
                        city = tv_location.getText().toString().trim();
                    }
                }
                if ("全部".equals(job)) {
                    job = "";
                }
                if ("全部".equals(pay)) {
                    pay = "";
                }
                if ("全部".equals(welfare)) {
                    welfare = "";
                }

                if (NetworkUtil.CheckNetWork(getActivity())) {
                    // 清空所有职位、公司以及其他相关显示信息
                    allJobs.clear();
                    allCompanys.clear();
                    allNews.clear();
                    allActivities.clear();
                    myAdapter.notifyDataSetChanged();
                    // 第一页的请求
                    startIndex = 1;
                    firstLoading = true;
                    list_job.setPullLoadEnable(true);

                    new QueryJobAsyncTask().execute(city, job, pay, welfare);
                } else {
                    MyToast.makeText(getActivity(), "当前设备没有网络连接！");
                }
                break;
            // JobActivity的回调
            case 1:
                // The label shows the raw selection, while the filter maps the "all jobs" string
                // to an empty value for the server.
                job = data.getStringExtra("result");
                tv_job.setText(job);

                // 判断所选职位是否为“所有职位”，如果是，则传空值给后台
                if (getActivity().getString(R.string.all_jobs).equals(job)) {
                    job = "";
                }

                if (NetworkUtil.CheckNetWork(getActivity())) {
                    // 清空所有职位、公司以及其他相关显示信息
                    allJobs.clear();
                    allCompanys.clear();
                    allNews.clear();
                    allActivities.clear();
                    myAdapter.notifyDataSetChanged();
                    // 第一页的请求
                    startIndex = 1;
                    firstLoading = true;
                    list_job.setPullLoadEnable(true);

                    // 从临时文件中读出最新的经纬度
                    sharedPreferences = getActivity().getSharedPreferences(
                            "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
                    latitude = sharedPreferences.getString("latitude", "");
                    longitude = sharedPreferences.getString("longitude", "");

                    new QueryJobAsyncTask().execute(city, job, pay, welfare);
                } else {
                    MyToast.makeText(getActivity(), "当前设备没有网络连接！");
                }
                break;
            }
        }
    }

    // Pulling down to refresh
    @Override
    public void onRefresh() {
        // Reuses the current filters and, unlike the filter callbacks, leaves firstLoading alone,
        // so no dialog appears; isRefresh makes onPostExecute clear the collections again before
        // appending.
        if (NetworkUtil.CheckNetWork(getActivity())) {
            // 清空所有职位、公司以及其他相关显示信息
            allJobs.clear();
            allCompanys.clear();
            allNews.clear();
            allActivities.clear();
            myAdapter.notifyDataSetChanged();
            // 第一页的请求
            startIndex = 1;
            list_job.setPullLoadEnable(true);
            isRefresh = true;

            // 从临时文件中读出最新的经纬度
            sharedPreferences = getActivity().getSharedPreferences(
                    "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
            latitude = sharedPreferences.getString("latitude", "");
            longitude = sharedPreferences.getString("longitude", "");

            new QueryJobAsyncTask().execute(city, job, pay, welfare);
        } else {
            MyToast.makeText(getActivity(), "当前设备没有网络连接！");
        }
    }

    // Pulling up to load more
    @Override
    public void onLoadMore() {
        // Requests the page in startIndex, which the previous successful response already
        // advanced, and clears isRefresh so the result is appended.
        if (NetworkUtil.CheckNetWork(getActivity())) {
            // 不是加载第一页
            isRefresh = false;

            // 从临时文件中读出最新的经纬度
            sharedPreferences = getActivity().getSharedPreferences(
                    "com.torvovo.cloudresume.activity_temp", Context.MODE_PRIVATE);
            latitude = sharedPreferences.getString("latitude", "");
            longitude = sharedPreferences.getString("longitude", "");

            new QueryJobAsyncTask().execute(city, job, pay, welfare);
        } else {
            MyToast.makeText(getActivity(), "当前设备没有网络连接！");
        }
    }

    private void onLoad() {
        // Stops both the refresh and load-more indicators, whichever one started the request.
        list_job.stopRefresh();
        list_job.stopLoadMore();
        // getActivity is null if the fragment was detached before the request finished, so the
        // refresh time is only set while attached.
        if (getActivity() != null) {
            String time = DateUtils.formatDateTime(getActivity()
                    .getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            list_job.setRefreshTime(time);
        }
    }

    // 关闭更多view
    public void closeWorkMoreView() {
        // workMoreView is only assigned when iv_work_more opens the popup, so this requires the
        // popup to have been opened at least once.
        workMoreView.SearchViewExit(getActivity());
    }

    @Override
    public void onDestroyView() {
        // 注销广播接收者
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    /**
     * 
     * ViewPager适配器类
     * 
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per ad; an empty list gives an empty pager.
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets an ADPager fed a two-element list in a fixed order: company id first,
            // image path second.
            ADPager adPager = new ADPager(getActivity());
            ArrayList<String> adList = new ArrayList<String>();
            adList.add(ads.get(position).getComId());
            adList.add(ads.get(position).getImagePath());
            adPager.setData(adList, getActivity());
            ((ViewPager) container).addView(adPager);

            return adPager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ADPager) object);
        }

    }

    /**
     * 
     * ViewPager的监听事件
     * 
     */
    class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps curIndex in step with manual swipes, so the timer continues from the page the user
         * chose.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onPageSelected(int position) {
            // 设置小圆点的图片
            curIndex = position;
            // Every dot is set focused and then, except at position, set unfocused, so only the
            // selected dot stays focused; with 3 dots and position 1, only points[1] is focused.
            for (int i = 0; i < points.length; i++) {
                points[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.page_indicator_focused));
                if (position != i) {
                    points[i].setImageDrawable(getResources().getDrawable(
                            R.drawable.page_indicator_unfocused));
                }
            }
        }

    }

    /**
     * 
     * 职位列表适配器
     * 
     */
    class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Holds an inflater for the host context, used for both the banner and the job rows.
         */
        private MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * One extra row for the banner at position 0, so with no jobs the list still shows the
         * banner.
         */
        @Override
        public int getCount() {
            // ListView第1项显示图片
            return allJobs.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Job rows are numbered from 0 after the banner: position 3 gives id 2.
            return position == 0 ? 0 : (position - 1);
        }

        /**
         * 第1项为广告视图，其余为职位项
         */
        @Override
        public int getItemViewType(int position) {
            // Type 1 is the banner and type 0 a job row; with two view types, job-row views are
            // recycled only into job rows.
            return position > 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The banner ignores convertView and always returns the view cached by getTopView.
            if (position == 0) {
                return getTopView(inflater);
            }

            ViewHolder holder;
            // Job rows are inflated once and keep their child views in a ViewHolder stored as the
            // tag for reuse.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.fragment_work_list_item, null);
                holder = new ViewHolder();

                holder.job_logo = (RoundedImageView) convertView
                        .findViewById(R.id.job_logo);
                holder.company_name = (TextView) convertView
                        .findViewById(R.id.company_name);
                holder.job_name = (TextView) convertView
                        .findViewById(R.id.job_name);
                holder.job_salary = (TextView) convertView
                        .findViewById(R.id.job_salary);
                holder.address = (TextView) convertView
                        .findViewById(R.id.address);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.authenticate = (TextView) convertView
                        .findViewById(R.id.authenticate);
                holder.welfare1 = (TextView) convertView
                        .findViewById(R.id.welfare1);
                holder.welfare2 = (TextView) convertView
                        .findViewById(R.id.welfare2);
                holder.welfare3 = (TextView) convertView
                        .findViewById(R.id.welfare3);
                holder.welfare4 = (TextView) convertView
                        .findViewById(R.id.welfare4);
                holder.distance = (TextView) convertView
                        .findViewById(R.id.distance);
                holder.lable = (TextView) convertView.findViewById(R.id.lable);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows keep the visibility set for a previous job, so every optional element
            // is hidden first and shown again only when this job needs it.
            holder.authenticate.setVisibility(View.GONE);
            holder.welfare1.setVisibility(View.GONE);
            holder.welfare2.setVisibility(View.GONE);
            holder.welfare3.setVisibility(View.GONE);
            holder.welfare4.setVisibility(View.GONE);
            holder.lable.setVisibility(View.GONE);

            // 计算该职位距当前位置的直线距离，用于显示
            if (!"".equals(latitude) && !"".equals(longitude)
                    && !"".equals(allJobs.get(position - 1).getLat())
                    && !"".equals(allJobs.get(position - 1).getLng())) {
                // Shown only when both the device and job coordinates are non-empty, rounded to
                // two decimals: a distance of 2.5 becomes "2.50km".
                DecimalFormat df = new DecimalFormat("0.00");
                holder.distance.setText(df.format(StringUtil.Distance(Double
                        .parseDouble(latitude), Double.parseDouble(longitude),
                        allJobs.get(position - 1).getLat(), allJobs.get(
                                position - 1).getLng()))
                        + "km");
            } else {
                holder.distance.setText("");
            }

            // An empty job name falls back to the category; a dashed category such as "A-B-C"
            // shows only the last part, "C".
            if (!"".equals(allJobs.get(position - 1).getName().toString())) {
                holder.job_name.setText(allJobs.get(position - 1).getName());
            } else if (allJobs.get(position - 1).getCategory().indexOf("-") != -1) {
                String category[] = allJobs.get(position - 1).getCategory()
                        .split("-");
                holder.job_name.setText(category[category.length - 1]);
            } else {
                holder.job_name
                        .setText(allJobs.get(position - 1).getCategory());
            }
            holder.job_salary.setText(allJobs.get(position - 1).getWorkPay());

            // 福利
            // 将逗号替换成斜杠后统一拆分
            String fuli = allJobs.get(position - 1).getWelfare().replace(",", "/");
            // Commas are turned into slashes first so both separators split the same way: "a,b/c"
            // gives three tags; an empty value or "无" shows none.
            if (!"".equals(fuli) && !"无".equals(fuli)) {
                String welfareStr[] = fuli.split("/");
                if (welfareStr.length == 1) {
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfareStr[0]);
                } else if (welfareStr.length == 2) {
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfareStr[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfareStr[1]);
                } else if (welfareStr.length == 3) {
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfareStr[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfareStr[1]);
                    holder.welfare3.setVisibility(View.VISIBLE);
                    holder.welfare3.setText(welfareStr[2]);
                } else if (welfareStr.length == 4) {
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfareStr[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfareStr[1]);
                    holder.welfare3.setVisibility(View.VISIBLE);
                    holder.welfare3.setText(welfareStr[2]);
                    holder.welfare4.setVisibility(View.VISIBLE);
                    holder.welfare4.setText(welfareStr[3]);
                } else if (welfareStr.length > 4) {
                    holder.welfare1.setVisibility(View.VISIBLE);
                    holder.welfare1.setText(welfareStr[0]);
                    holder.welfare2.setVisibility(View.VISIBLE);
                    holder.welfare2.setText(welfareStr[1]);
                    holder.welfare3.setVisibility(View.VISIBLE);
                    holder.welfare3.setText(welfareStr[2]);
                    holder.welfare4.setVisibility(View.VISIBLE);
                    holder.welfare4.setText(welfareStr[3] + "…");
                }
            }

            // The job's workplace is shown as its address.
            holder.address.setText(allJobs.get(position - 1).getWorkplace());

            // Keeps the text between the first "-" and the last 9 characters: a 19-character
            // "YYYY-MM-DD hh:mm:ss" has its first dash at index 4, so substring(5, 10) leaves
            // "MM-DD".
            String time1 = allJobs.get(position - 1).getOrderTime();
            if (time1 != null && !"".equals(time1)) {
                time1 = time1.substring(time1.indexOf("-") + 1, time1.length() - 9);
                holder.time.setText(time1);
            } else {
                holder.time.setText("");
            }

            // The company is looked up by job id, while the news and activity counts below are
            // looked up by that company's own id.
            if (allCompanys.get(allJobs.get(position - 1).getId() + "") != null) {
                holder.company_name.setText(allCompanys.get(
                        allJobs.get(position - 1).getId() + "").getName());
                imageLoader.displayImage("http://img.resume-images.example/"
                        + allCompanys.get(
                                allJobs.get(position - 1).getId() + "")
                                .getLogo(), holder.job_logo, options);

                // An auth type of 1 shows the verified badge, which was hidden by default above.
                if (allCompanys.get(allJobs.get(position - 1).getId() + "")
                        .getAuthType() == 1) {
                    holder.authenticate.setVisibility(View.VISIBLE);
                    holder.authenticate.setText(getString(R.string.authenticate));
                }

                // Counts default to "0" when absent; "3" news and "0" activities show "3条动态", and
                // both non-zero show both counts separated by a space.
                String num_news = "0";
                String num_activity = "0";
                if (allNews.get(allCompanys.get(
                        allJobs.get(position - 1).getId() + "").getId() + "") != null) {
                    num_news = allNews.get(allCompanys.get(
                            allJobs.get(position - 1).getId() + "").getId()
                            + "");
                }
                if (allActivities.get(allCompanys.get(
                        allJobs.get(position - 1).getId() + "").getId() + "") != null) {
                    num_activity = allActivities.get(allCompanys.get(
                            allJobs.get(position - 1).getId() + "").getId()
                            + "");
                }
                if ("0".equals(num_news) && "0".equals(num_activity)) {
                    holder.lable.setVisibility(View.GONE);
                } else if (!"0".equals(num_news) && "0".equals(num_activity)) {
                    holder.lable.setVisibility(View.VISIBLE);
                    holder.lable.setText(num_news + "条动态");
                } else if ("0".equals(num_news) && !"0".equals(num_activity)) {
                    holder.lable.setVisibility(View.VISIBLE);
                    holder.lable.setText(num_activity + "条活动");
                } else if (!"0".equals(num_news) && !"0".equals(num_activity)) {
                    holder.lable.setVisibility(View.VISIBLE);
                    holder.lable.setText(num_news + "条动态" + " " + num_activity
                            + "条活动");
                } else {
                    holder.lable.setVisibility(View.GONE);
                }
            } else {
                // With no company entry the row is marked deregistered and the logo falls back to
                // a bundled drawable addressed by a fixed resource id.
                holder.company_name.setText("已注销");
                imageLoader.displayImage("drawable://2130837779",
                        holder.job_logo, options);
            }
            return convertView;
        }
    }

    /**
     * 
     * 职位列表项的控件持有类
     * 
     */
    public class ViewHolder {
        /**
         * Company logo, loaded by ImageLoader with the placeholder options built in initView.
         */
        public RoundedImageView job_logo;
        // 该职位属于某个公司，该公司的名字
        public TextView company_name;
        // 该职位的名字
        public TextView job_name;
        // 该职位的薪酬
        public TextView job_salary;
        // 该职位的工作地点
        public TextView address;
        // 发布日期
        public TextView time;
        // 认证
        public TextView authenticate;
        /**
         * Four welfare tag slots filled in order by getView and hidden again every time a row is
         * bound.
         */
        public TextView welfare1;
        public TextView welfare2;
        public TextView welfare3;
        public TextView welfare4;
        // 距离当前位置的直线距离
        public TextView distance;
        // 动态和活动的标签
        public TextView lable;
    }

    /**
     * 
     * 查询城市对应的区域
     * 
     */
    class QueryCityAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Disables the area spinner and shows a single "获取中" entry until the lookup finishes.
         */
        @Override
        protected void onPreExecute() {
            tv_area_spinner.setClickable(false);
            items1.clear();
            items1.add("获取中");
            adapter1.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            // Cities and areas both come from the same bundled raw JSON; the loop does not stop at
            // a match, so the last city with the given name supplies CityID.
            String regionJson = RawFileUtils.readFileFromRaw(getActivity(),
                    R.raw.city);

            @SuppressWarnings("unchecked")
            List<City> allCities = (List<City>) JsonUtils.getObjectFromJson(
                    regionJson, new City(), "cities", 1);
            String CityID = "";
            for (int i = 0; i < allCities.size(); i++) {
                if (params[0].equals(allCities.get(i).getName())) {
                    CityID = allCities.get(i).getCityID();
                }
            }
            // If no city matches, items1 keeps only the "获取中" entry set in onPreExecute.
            if (!"".equals(CityID)) {
                @SuppressWarnings("unchecked")
                List<Area> allAreas = (List<Area>) JsonUtils.getObjectFromJson(
                        regionJson, new Area(), "areas", 1);

                items1.clear();
                // getString needs the fragment to be attached, so a literal label is used once it
                // has been removed.
                if (WorkFragment.this.isAdded()) {
                    items1.add(getString(R.string.address));
                } else {
                    items1.add("区域");
                }

                items1.add("全部");

                for (int i = 0; i < allAreas.size(); i++) {
                    // Areas are matched to the city by CityID and listed after the label and "全部".
                    if (CityID.equals(allAreas.get(i).getCityID())) {
                        items1.add(allAreas.get(i).getName());
                    }
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Re-enables the spinner after its list has been refreshed.
            adapter1.notifyDataSetChanged();
            tv_area_spinner.setClickable(true);
        }
    }

    /**
     * 
     * 查询广告
     * 
     */
    class QueryADAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Asks the shared endpoint for client ads with pageType "2"; the raw response text is
         * returned to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "condition_clientad");
            map.put("pageType", "2");

            String result = HttpUtils_2.requestByPost(url, map);
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {
            // A null or blank response means the request failed; the banner keeps its previous
            // ads.
            if (result == null || result.trim().equals("")) {
                MyToast.makeText(getActivity(), "获取图片失败，请检查网络或稍后重试");
                return;
            }
            // The result code is read as a top-level value and converted to a string: "0" is
            // success, "1009" shows the maintenance message, and any other code is ignored.
            String resultCode = JsonUtils.getObjectFromJson(result, null,
                    "resultCode", -1) + "";
            if ("0".equals(resultCode)) {
                List<ClientAd> parsedAds = (List<ClientAd>) JsonUtils.getObjectFromJson(result,
                        new ClientAd(), "clientAd", 1);

                // A failed parse keeps the old ads and only shows a toast.
                if (parsedAds == null) {
                    MyToast.makeText(getActivity(), "解析数据时发生错误");
                    return;
                }
                ads = parsedAds;
                // An empty ad list returns before flagDate is set, so the existing banner view is
                // not rebuilt.
                if (ads.size() == 0) {
                    return;
                }
                flagDate = true;

                viewPagerAdapter.notifyDataSetChanged();
                // Refreshing the job list makes it request row 0 again, and getTopView then
                // rebuilds the banner because flagDate is set.
                myAdapter.notifyDataSetChanged();
            } else if ("1009".equals(resultCode)){
                MyToast.makeText(getActivity(),
                        getString(R.string.repair_time));                   
            }
        }
    }

    /**
     * 
     * 按筛选条件分页查询职位、公司
     * 
     */
    class QueryJobAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog appears only for the first page of a new search; load-more and
            // pull-to-refresh run without it.
            if (firstLoading) {
                firstLoading = false;
                customLoadingDialog = CustomLoadingDialog
                        .createDialog(getActivity());
                customLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // startIndex is read here when the task runs, not when it was created, and the filter
            // values arrive as params in city, job, pay, welfare order.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "condition_more");
            map.put("address", params[0]);
            map.put("job", params[1]);
            map.put("pay", params[2]);
            map.put("welfare", params[3]);
            map.put("startIndex", startIndex);

            String result = HttpUtils_2.requestByPost(url, map);
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed and the list indicators stopped before the response is
            // checked, so a failure never leaves either one running.
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
            }

            onLoad();

            if (result == null || result.trim().equals("")) {
                MyToast.makeText(getActivity(), "获取职位列表失败，请检查网络或稍后重试");
                return;
            }
            String resultCode = JsonUtils.getObjectFromJson(result, null,
                    "resultCode", -1) + "";
            if ("0".equals(resultCode)) {
                jobs = (List<Job>) JsonUtils.getObjectFromJson(result,
                        new Job(), "jobs", 1);
                companys = (Map<String, Company>) JsonUtils
                        .getObjectFromJson(result, new Company(), "company", 2);
                news = (Map<String, String>) JsonUtils.getObjectFromJson(result,
                        new String(), "news", 2);
                activities = (Map<String, String>) JsonUtils
                        .getObjectFromJson(result, new String(), "activity", 2);
                String page = JsonUtils.getObjectFromJson(result, null, "page",
                        -1)
                        + "";
                // The page number advances as soon as the code is "0", before the job list is
                // checked: after page 1 the next load-more asks for page 2.
                startIndex++;
                // A page value of "1006" turns off further loading, while the jobs in this
                // response are still added.
                if ("1006".equals(page)) {
                    list_job.setPullLoadEnable(false);
                }
                // 检查数据是否解析成功
                if (jobs == null) {
                    MyToast.makeText(getActivity(), "解析数据时发生错误");
                    return;
                } else {
                    // An empty page ends pagination and leaves the current list as it is.
                    if (jobs.size() == 0) {
                        MyToast.makeText(getActivity(), "没有搜索到相应职位");
                        list_job.setPullLoadEnable(false);
                        return;
                    }

                    // A pull-to-refresh replaces the list: everything collected so far is dropped
                    // before this page is added.
                    if (isRefresh) {
                        allJobs.clear();
                        allCompanys.clear();
                        allNews.clear();
                        allActivities.clear();
                    }
                    // Merging with putAll means a company, news or activity key already present is
                    // overwritten by the newer page.
                    allJobs.addAll(jobs);
                    allCompanys.putAll(companys);
                    allNews.putAll(news);
                    allActivities.putAll(activities);

                    myAdapter.notifyDataSetChanged();
                }
            } else if ("1009".equals(resultCode)) {
                // "1009" shows the maintenance message; every other non-zero code shows a generic
                // query failure.
                MyToast.makeText(getActivity(), getString(R.string.repair_time));               
            }else {
                MyToast.makeText(getActivity(), "查询职位失败，请稍后重试");
            }
        }
    }

}
