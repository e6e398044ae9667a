/*
 * Shows the logged-in company's own news posts in a paged pull-to-refresh list, each tagged with
 * its audit status, and opens a detail screen on tap or a publish screen from the header button.
 * onCreate reads the company id and type from the application object and closes the screen at once
 * if the id is 0; otherwise initView wires up the list and starts the first
 * QueryDengNiLaiAsyncTask. Refresh and load-more start that same task, which posts action,
 * startIndex, comType and cid to the server. Its onPostExecute parses the reply, advances
 * startIndex and fills allEvents, the one list that both the adapter and the item click handler
 * read. The isRefreshDengNiLai flag, set before each task starts, tells onPostExecute whether to
 * replace the list or append to it.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.News;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.DengNiLaiSearchView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreCompanyNewsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView                      xListView;
    private DengNiLaiAdapter               dengnilaiAdapter;
    // 动态列表图片加载
    protected ImageLoader                  imageLoader        = ImageLoader.getInstance();
    private DisplayImageOptions            options;
    /**
     * Only the first task run shows the loading dialog; onPreExecute flips this to false, so later
     * refreshes and load-mores run without a dialog.
     */
    private boolean                        firstLoading       = true;
    private CustomLoadingDialog            customLoadingDialog;
    /**
     * Holds the page most recently parsed by onPostExecute; its rows are copied into allEvents,
     * and the adapter never reads this field.
     */
    private List<News>                     events;
    /**
     * Rows gathered across all loaded pages; the adapter's count, items and rows and the item
     * click handler all index into it, and every change here happens on the UI thread and is
     * followed by notifyDataSetChanged.
     */
    private List<News>                     allEvents;
    // 请求当前页面传递的参数
    private int                            startIndex         = 1;
    /**
     * Every page is requested from this same endpoint; which page comes back is chosen by the
     * startIndex form value.
     */
    private String                         url                  = "http://203.0.113.10:8280/cloudresume_db/restful/newsServlet";
    /**
     * Set to true by onRefresh and to false by onLoadMore; the first load leaves it false, which
     * is harmless because allEvents starts out empty.
     */
    private boolean                        isRefreshDengNiLai = false;
    private DengNiLaiSearchView            dengnilaiSearchView;
    private TextView                       tv_header, tv_publish_news;
    private MyApplication                  myApplication;
    /**
     * Copied from MyApplication in onCreate and sent as comType and cid with every request; a
     * comId of 0 closes the screen before any request is made.
     */
    private int                            comType, comId;
    private Intent                         intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_company_news);
        myApplication = (MyApplication) getApplication();
        comId = myApplication.getComId();
        comType = myApplication.getComType();
        // 判断登陆用户ID，如果有异常则提示异常信息并关闭页面
        if (comId != 0) {
            initView();
        } else {
            MyToast.makeText(this, getString(R.string.program_exception));
            finish();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("我的动态");
        tv_publish_news = (TextView) findViewById(R.id.tv_text);
        tv_publish_news.setText("发布动态");
        tv_publish_news.setOnClickListener(this);
        xListView = (XListView) findViewById(R.id.list_more_news);
        // Images show one placeholder while loading, for an empty URI and on failure, are cached
        // on disk but not in memory, and follow EXIF orientation.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200)
                .showImageForEmptyUri(R.drawable.image_loading_200_200).showImageOnFail(R.drawable.image_loading_200_200)
                .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
        allEvents = new ArrayList<News>();
        dengnilaiAdapter = new DengNiLaiAdapter(this);
        xListView.setAdapter(dengnilaiAdapter);
        xListView.setXListViewListener(this);
        // Load-more starts enabled; onPostExecute turns it off when the page value is "1006" or a
        // page comes back empty, and onRefresh turns it back on.
        xListView.setPullLoadEnable(true);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The list has a pull-to-refresh header at position 0, so adapter data index is
                // position minus one; the header and the load-more footer fall outside the data.
                int index = arg2 - 1;
                // For example, tapping position 1 opens allEvents index 0, while the footer at
                // position allEvents.size()+1 falls out of range and the tap is ignored.
                if (index < 0 || index >= allEvents.size()) {
                    return;
                }
                intent = new Intent(MoreCompanyNewsActivity.this, NewsDetailActivity.class);
                // The whole News entity travels in the intent, so this cast needs News to
                // implement Serializable or it throws ClassCastException.
                intent.putExtra("news", (Serializable) allEvents.get(index));
                startActivity(intent);
            }
        });

        // 网络可用状态下请求最新邓你来动态
        if (NetworkUtil.CheckNetWork(this)) {
            new QueryDengNiLaiAsyncTask().execute();
        } else {
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_text:
                intent.setClass(this, PublishNewsActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * 下拉重新加载更新邓你来动态
     */
    public void onRefresh() {
        // 网络可用状态下
        if (NetworkUtil.CheckNetWork(this)) {
            // Clearing and notifying first removes stale rows while the new first page loads, and
            // startIndex goes back to 1 so the request fetches the first page again.
            allEvents.clear();
            dengnilaiAdapter.notifyDataSetChanged();
            startIndex = 1;
            xListView.setPullLoadEnable(true);
            isRefreshDengNiLai = true;
            new QueryDengNiLaiAsyncTask().execute();
        } else {
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }

    /**
     * 上拉加载更多邓你来动态
     */
    public void onLoadMore() {
        // 网络可用状态下
        if (NetworkUtil.CheckNetWork(this)) {
            isRefreshDengNiLai = false;
            // Reuses the current startIndex, which the last successful response already advanced;
            // for example, after the first page has loaded it is 2, so this call asks for page 2.
            new QueryDengNiLaiAsyncTask().execute();
        } else {
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }

    /*
     * 邓你来停止动态加载并更新时间
     */
    private void DengNiLaiOnLoad() {
        // 停止刷新上拉加载控件状态
        xListView.stopRefresh();
        // Both stop calls run after every response, success or failure, so the indicator of
        // whichever gesture started the task is reset.
        xListView.stopLoadMore();
        // 时间格式化
        String time = android.text.format.DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME
                        | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
        // 设置更新时间
        xListView.setRefreshTime(time);
    }

    /**
     * 邓你来动态适配器
     */
    class DengNiLaiAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * The inflater is taken once from the activity context and reused for every new row.
         */
        private DengNiLaiAdapter(Context context) {
            super();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return allEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they are stable only until allEvents is cleared or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoreNewsViewHolder moreNewsViewHolder;
            // Rows are recycled: a new view is inflated and its child views are cached in a holder
            // only once, and later calls fetch that holder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_dengnilai_item, null);
                moreNewsViewHolder = new MoreNewsViewHolder();
                moreNewsViewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
                moreNewsViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                moreNewsViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                moreNewsViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                moreNewsViewHolder.layout_button = (LinearLayout) convertView.findViewById(R.id.layout_button);
                moreNewsViewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
                moreNewsViewHolder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
                moreNewsViewHolder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
                moreNewsViewHolder.layout_pic = (LinearLayout) convertView.findViewById(R.id.layout_pic);
                convertView.setTag(moreNewsViewHolder);
            } else {
                moreNewsViewHolder = (MoreNewsViewHolder) convertView.getTag();
            }
            // 判断图片地址是否为空，如果图片地址为空则不显示
            moreNewsViewHolder.iv_pic1.setVisibility(View.VISIBLE);
            moreNewsViewHolder.iv_pic2.setVisibility(View.VISIBLE);
            moreNewsViewHolder.iv_pic3.setVisibility(View.VISIBLE);
            moreNewsViewHolder.layout_pic.setVisibility(View.VISIBLE);
            // The button row is hidden on every item of this list.
            moreNewsViewHolder.layout_button.setVisibility(View.GONE);
            // Only an exactly empty string counts as no picture; any other value is appended to a
            // fixed base URL and loaded into its slot asynchronously.
            if (!"".equals(allEvents.get(position).getImage1())) {
                imageLoader.displayImage("http://img.example/" + allEvents.get(position).getImage1(), moreNewsViewHolder.iv_pic1,
                        options);
            } else {
                moreNewsViewHolder.iv_pic1.setVisibility(View.INVISIBLE);
            }
            if (!"".equals(allEvents.get(position).getImage2())) {
                imageLoader.displayImage("http://img.example/" + allEvents.get(position).getImage2(), moreNewsViewHolder.iv_pic2,
                        options);
            } else {
                moreNewsViewHolder.iv_pic2.setVisibility(View.INVISIBLE);
            }
            if (!"".equals(allEvents.get(position).getImage3())) {
                imageLoader.displayImage("http://img.example/" + allEvents.get(position).getImage3(), moreNewsViewHolder.iv_pic3,
                        options);
            } else {
                moreNewsViewHolder.iv_pic3.setVisibility(View.INVISIBLE);
            }
            // A single missing picture only goes INVISIBLE, so the other pictures keep their slot
            // positions; when all three are empty the whole picture row collapses with GONE.
            if ("".equals(allEvents.get(position).getImage1()) && "".equals(allEvents.get(position).getImage2())
                    && "".equals(allEvents.get(position).getImage3())) {
                moreNewsViewHolder.layout_pic.setVisibility(View.GONE);
            }
            // 显示Item审核状态
            Integer status = allEvents.get(position).getAuditStatus();
            // Status 0 and status 1 share the orange background, and any other value falls through
            // to the blue 未通过 label.
            if (status == 0) {
                moreNewsViewHolder.tv_label.setText("审核通过");
                moreNewsViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
            } else if (status == 1) {
                moreNewsViewHolder.tv_label.setText("待审核");
                moreNewsViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
            } else {
                moreNewsViewHolder.tv_label.setText("未通过");
                moreNewsViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_blue);
            }
            moreNewsViewHolder.tv_time.setVisibility(View.VISIBLE);
            moreNewsViewHolder.tv_title.setText(allEvents.get(position).getTitle());
            // The time view is filled from the entity's label field.
            moreNewsViewHolder.tv_time.setText(allEvents.get(position).getLabel());
            moreNewsViewHolder.tv_content.setText(allEvents.get(position).getContent1());
            return convertView;
        }
    }

    /**
     * 动态列表Item控件
     */
    public class MoreNewsViewHolder {
        public TextView   tv_label;
        public LinearLayout layout_button,layout_pic;
        public TextView   tv_title;
        public TextView   tv_time;
        public ImageView  iv_pic1;
        public ImageView  iv_pic2;
        public ImageView  iv_pic3;
        public TextView tv_content;
    }

    /**
     * Runs one page request: the dialog decision happens on the UI thread, the POST runs off it,
     * and parsing and list updates happen back on the UI thread.
     */
    class QueryDengNiLaiAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * 异步请求邓你来动态之前
         */
        @Override
        protected void onPreExecute() {
            /**
             * 第一次请求数据时显示加载对话框
             */
            if (firstLoading) {
                firstLoading = false;
                customLoadingDialog = CustomLoadingDialog.createDialog(MoreCompanyNewsActivity.this);
                customLoadingDialog.show();
            }
        }

        /**
         * 在HTTP请求线程中请求邓你来动态
         */
        protected String doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "idandcomtype");
            // startIndex is read when the task runs, and only a code-0 reply in onPostExecute
            // advances it.
            map.put("startIndex", MoreCompanyNewsActivity.this.startIndex);
            map.put("comType", comType);
            map.put("cid", comId);
            // The response text goes straight to onPostExecute, which treats a null or blank
            // result as a network failure.
            String result = HttpUtils_2.requestByPost(url, map);
            return result;
        }

        /**
         * 根据响应码处理响应结果
         */
        @Override
        protected void onPostExecute(String result) {
            // 关闭加载对话框
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
            }
            // 关闭XListView的上拉下拉数据加载
            DengNiLaiOnLoad();
            // 判断请求的动态结果是否为空，如果为空则提示请求动态信息失败，请确查网络或稍候重试
            if (result != null && !result.trim().equals("")) {
                // Concatenating with the empty string turns the returned value into text so it can
                // be compared with the string codes below; a null becomes "null" and lands in the
                // unknown-error branch.
                String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
                // 如果请求结果码为0(返回0表示获取动态列表成功)
                if ("0".equals(resultCode)) {
                    events = (List) JsonUtils.getObjectFromJson(result, new News(), "newslist", 1);
                    String page = "" + JsonUtils.getObjectFromJson(result, null, "page", -1);
                    // 获取当前页码，默认为1，下一页则+1
                    startIndex++;
                    // 如果返回的是最后一页码，则不加载更多
                    if ("1006".equals(page)) {
                        xListView.setPullLoadEnable(false);
                    }
                    // 如果解析动态信息发生错误，则提示错误信息
                    if (events == null) {
                        MyToast.makeText(MoreCompanyNewsActivity.this, "解析动态信息发生错误");
                    } else {
                        // An empty page both shows a message and disables load-more, so the footer
                        // stops offering further pages.
                        if (events.size() == 0) {
                            MyToast.makeText(MoreCompanyNewsActivity.this, "没有搜索到相关动态来信息");
                            xListView.setPullLoadEnable(false);
                        } else {
                            // On refresh the list was already cleared in onRefresh; clearing again
                            // here makes the refreshed page replace whatever the list holds when
                            // the reply arrives.
                            if (isRefreshDengNiLai) {
                                allEvents.clear();
                            }
                            allEvents.addAll(events);
                            dengnilaiAdapter.notifyDataSetChanged();
                        }
                    }
                    // 如果请求结果码为1002
                } else if ("1002".equals(resultCode)) {
                    MyToast.makeText(MoreCompanyNewsActivity.this, "获取动态信息失败，请稍后尝试");
                    // 如果请求结果码为1009(服务器维护中)
                } else if ("1009".equals(resultCode)) {
                    MyToast.makeText(MoreCompanyNewsActivity.this, getString(R.string.repair_time));
                } else {
                    MyToast.makeText(MoreCompanyNewsActivity.this, "获取动态信息失败，未知错误");
                }
                // 如果请求的结果为空则提示获取失败
            } else {
                MyToast.makeText(MoreCompanyNewsActivity.this, "获取动态信息失败，请检查网络或稍后重试");
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isExit = false;
        // 如果返回键被按下且事件抬起并且搜索框显示，关闭搜索框；不相符则返回相反结果；
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (dengnilaiSearchView != null) {
                if (dengnilaiSearchView.isShowing()) {
                    dengnilaiSearchView.SearchViewExit(MoreCompanyNewsActivity.this);
                } else {
                    isExit = super.dispatchKeyEvent(event);
                }
            } else {
                isExit = super.dispatchKeyEvent(event);
            }
        } else {
            isExit = super.dispatchKeyEvent(event);
        }
        return isExit;
    }
}
