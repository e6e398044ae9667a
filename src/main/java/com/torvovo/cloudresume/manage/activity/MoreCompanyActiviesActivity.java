/*
 * Shows the current company's activities in a paged pull-to-refresh list that is fetched from a
 * REST servlet. onCreate reads the company id and type from the application object, and it
 * finishes at once when the id is 0. Otherwise initView wires up the list and starts the first
 * QueryDengNiLaiAsyncTask. Refresh and load-more both run that same task, which posts the action,
 * the page index, the company type and the id. Its onPostExecute parses the JSON, advances
 * startIndex and appends rows to allEvents, which the adapter reads directly. Tapping a row hands
 * the matching Activities object to the detail screen.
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
import com.torvovo.cloudresume.entity.Activities;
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

public class MoreCompanyActiviesActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private TextView tv_header, tv_publish_news;
	private XListView xListView;
	private DengNiLaiAdapter dengnilaiAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Lets only the first query show the loading dialog, because onPreExecute clears it as soon as
	 * the dialog is created.
	 */
	private boolean firstLoading = true;
	/**
	 * Page number sent to the server. It starts at 1, onRefresh resets it to 1, and each response
	 * with resultCode "0" raises it by one.
	 */
	private int startIndex = 1;
	/**
	 * Holds the page that onPostExecute parsed last, while allEvents holds every row loaded so far
	 * and backs the adapter.
	 */
	private List<Activities> activities;
	private List<Activities> allEvents;
	private CustomLoadingDialog customLoadingDialog;
	private Intent intent;
	private int comId;
	private int comType;
	private MyApplication myApplication;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/activitiesServlet";
	private DengNiLaiSearchView dengnilaiSearchView;
	/**
	 * onRefresh sets this to true and onLoadMore sets it to false, so onPostExecute knows whether
	 * to clear allEvents before appending the new page.
	 */
	private boolean isRefreshDengNiLai = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_company_news);

		myApplication = (MyApplication) getApplication();
		comId = myApplication.getComId();
		comType = myApplication.getComType();

		// A company id of 0 counts as no company, so the screen shows an error toast and closes
		// without building any views.
		if (comId != 0) {
			initView();
		} else {
			MyToast.makeText(this,
					getString(R.string.program_exception));
			finish();
		}
	}

	// 控件初始化
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("我的活动");

		tv_publish_news = (TextView) findViewById(R.id.tv_text);
		tv_publish_news.setText("发布活动");
		tv_publish_news.setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.list_more_news);

		// Uses the same placeholder for loading, an empty URI and a failed load, and caches images
		// on disk only, not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();
		allEvents = new ArrayList<Activities>();
		dengnilaiAdapter = new DengNiLaiAdapter(this);
		xListView.setAdapter(dengnilaiAdapter);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are shifted by one against allEvents, so position 1 opens
				// allEvents[0]. With 3 events, positions 0 and 4 return without opening anything.
				if (arg2 < 1 || arg2 > allEvents.size()) {
					return;
				}
				intent = new Intent(MoreCompanyActiviesActivity.this,
						ActivityDetailActivity.class);
				// The row is cast to Serializable to go into the extra, and the detail screen
				// reads it under the key "activities".
				intent.putExtra("activities",
						(Serializable) allEvents.get(arg2 - 1));
				startActivity(intent);
			}
		});
		// 判断是否有网络连接
		if (NetworkUtil.CheckNetWork(this)) {
			new QueryDengNiLaiAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}

	}

	@Override
	public void onClick(View v) {
		// Only tv_text is given this listener, in initView, and it opens the publish screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_text:
			intent.setClass(this, PublishEventsActivity.class);

			break;

		default:
			break;
		}
		startActivity(intent);
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Refresh clears the visible list at once, resets paging to page 1 and re-enables
		// load-more before it sends the request. With no network, nothing is changed.
		if (NetworkUtil.CheckNetWork(this)) {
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

	// 加载更多
	@Override
	public void onLoadMore() {
		// 判断是否有网络连接
		if (NetworkUtil.CheckNetWork(this)) {
			// Load-more leaves startIndex as it is, so the task asks for the next page, and the
			// cleared flag makes the result append to the list.
			isRefreshDengNiLai = false;
			new QueryDengNiLaiAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators whichever one was active, then stamps the
	 * current date and time in abbreviated form. onPostExecute calls it on every result, failures
	 * included.
	 */
	private void DengNiLaiOnLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		String time = DateUtils.formatDateTime(
				getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		xListView.setRefreshTime(time);
	}

	// ListView适配器
	class DengNiLaiAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private DengNiLaiAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter reads allEvents live, so every change to that list must be followed by
			// notifyDataSetChanged.
			return allEvents.size();
		}

		@Override
		public Object getItem(int position) {
			return allEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreNewsViewHolder moreNewsViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_dengnilai_item,
						null);
				moreNewsViewHolder = new MoreNewsViewHolder();
				moreNewsViewHolder.tv_label = (TextView) convertView
						.findViewById(R.id.tv_label);
				moreNewsViewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				moreNewsViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				moreNewsViewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				moreNewsViewHolder.layout_button = (LinearLayout) convertView
						.findViewById(R.id.layout_button);
				moreNewsViewHolder.iv_pic1 = (ImageView) convertView
						.findViewById(R.id.iv_pic1);
				moreNewsViewHolder.iv_pic2 = (ImageView) convertView
						.findViewById(R.id.iv_pic2);
				moreNewsViewHolder.iv_pic3 = (ImageView) convertView
						.findViewById(R.id.iv_pic3);
				moreNewsViewHolder.layout_pic = (LinearLayout) convertView
						.findViewById(R.id.layout_pic);
				convertView.setTag(moreNewsViewHolder);
			} else {
				moreNewsViewHolder = (MoreNewsViewHolder) convertView.getTag();
			}
			// Row views are recycled, so all pictures are made visible again here. Without this, a
			// picture hidden for an earlier row would stay hidden.
			moreNewsViewHolder.iv_pic1.setVisibility(View.VISIBLE);
			moreNewsViewHolder.iv_pic2.setVisibility(View.VISIBLE);
			moreNewsViewHolder.iv_pic3.setVisibility(View.VISIBLE);
			moreNewsViewHolder.layout_pic.setVisibility(View.VISIBLE);
			moreNewsViewHolder.layout_button.setVisibility(View.GONE);
			// An empty image name hides its view with INVISIBLE, which keeps its space so the
			// other pictures stay in their slots. A non-empty name is added to the image base URL.
			if (!"".equals(allEvents.get(position).getImage1())) {
				imageLoader.displayImage("http://images.example/"
						+ allEvents.get(position).getImage1(),
						moreNewsViewHolder.iv_pic1, options);
			} else {
				moreNewsViewHolder.iv_pic1.setVisibility(View.INVISIBLE);
			}

			if (!"".equals(allEvents.get(position).getImage2())) {
				imageLoader.displayImage("http://images.example/"
						+ allEvents.get(position).getImage2(),
						moreNewsViewHolder.iv_pic2, options);
			} else {
				moreNewsViewHolder.iv_pic2.setVisibility(View.INVISIBLE);
			}

			if (!"".equals(allEvents.get(position).getImage3())) {
				imageLoader.displayImage("http://images.example/"
						+ allEvents.get(position).getImage3(),
						moreNewsViewHolder.iv_pic3, options);
			} else {
				moreNewsViewHolder.iv_pic3.setVisibility(View.INVISIBLE);
			}
			// The whole picture row is removed with GONE only when all three image names are
			// empty.
			if ("".equals(allEvents.get(position).getImage1()) && "".equals(allEvents.get(position).getImage2()) && "".equals(allEvents.get(position).getImage3()))
			{
				moreNewsViewHolder.layout_pic.setVisibility(View.GONE);
			}
			// Status 0 and status 1 both get the orange label with different text, and any other
			// value gets the blue label.
			Integer status = allEvents.get(position).getAuditStatus();
			if (status==0) {
				moreNewsViewHolder.tv_label.setText("审核通过");
				moreNewsViewHolder.tv_label
						.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
			} else if(status==1){
				moreNewsViewHolder.tv_label.setText("待审核");
				moreNewsViewHolder.tv_label
						.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
			} else{
				moreNewsViewHolder.tv_label.setText("未通过");
				moreNewsViewHolder.tv_label
						.setBackgroundResource(R.drawable.fragment_home_item_lable_blue);
			}

			moreNewsViewHolder.tv_time.setVisibility(View.VISIBLE);
			moreNewsViewHolder.tv_title.setText(allEvents.get(position)
					.getTitle());
			moreNewsViewHolder.tv_time.setText("活动时间："+allEvents.get(position)
					.getHoldTime()+" 至 "+allEvents.get(position).getEndTime());
			moreNewsViewHolder.tv_content.setText(allEvents.get(position)
					.getContent1());

			return convertView;
		}
	}

	/**
	 * Caches one row's child views and is stored as the tag of the recycled convertView, so
	 * findViewById runs only when a row is inflated.
	 */
	public class MoreNewsViewHolder {
		public TextView tv_label;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public ImageView iv_pic3;
		public LinearLayout layout_button;
		public LinearLayout layout_pic;
	}

	// 查询活动信息的异步任务
	class QueryDengNiLaiAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Only the first query creates and shows the dialog. Later queries rely on the list's
			// own refresh and load-more indicators.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(MoreCompanyActiviesActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "company_all_activities");
			// startIndex为要拉取的页码，下拉刷新时重置为1，每次成功加载后自增1
			map.put("startIndex", startIndex);
			map.put("comType", comType);
			map.put("cid", comId);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog field stays null until the first query creates it, hence the check before
			// dismissing.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			DengNiLaiOnLoad();
			// 返回json不为空，解析
				if (result != null && !result.trim().equals("")) {
					// Adding the value to "" turns whatever type the JSON holds into text, so it
					// can be compared with "0" and the other codes.
					String resultCode = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"resultCode", -1);
					if ("0".equals(resultCode)) {
						activities = (List<Activities>) JsonUtils
								.getObjectFromJson(result,
										new Activities(), "activitieslist", 1);
						String page = ""
								+ JsonUtils.getObjectFromJson(result, null,
										"page", -1);
						// The index moves forward for every "0" response before the list is
						// checked, so an empty or unparsable page still advances it.
						startIndex++;
						if ("1006".equals(page)) {
							xListView.setPullLoadEnable(false); // 没有下一页数据，禁止加载更多
						}
						// A null list means parsing failed. It is reported with a toast, and
						// allEvents is left as it was.
						if (activities == null) {
							MyToast.makeText(MoreCompanyActiviesActivity.this, "解析活动信息发生错误");
						} else if (activities.size() == 0) {
							MyToast.makeText(MoreCompanyActiviesActivity.this,
									"没有搜索到相关活动来信息");
							xListView.setPullLoadEnable(false); // 没有下一页数据，禁止加载更多
						} else {
							// On a refresh the list is cleared again here, so only the new first
							// page remains even if rows were added after onRefresh cleared it.
							if (isRefreshDengNiLai) {
								allEvents.clear();
							}
							allEvents.addAll(activities);
							dengnilaiAdapter.notifyDataSetChanged();
						}
					} else if ("1002".equals(resultCode)) {
						MyToast.makeText(MoreCompanyActiviesActivity.this,
								"获取活动信息失败，请稍后尝试");
					}  else if ("1009".equals(resultCode)) {
						MyToast.makeText(MoreCompanyActiviesActivity.this,
								getString(R.string.repair_time));
					}  else {
						MyToast.makeText(MoreCompanyActiviesActivity.this, "获取活动信息失败，未知错误");
					}
				} else {
					MyToast.makeText(MoreCompanyActiviesActivity.this, "获取活动信息失败，请检查网络或稍后重试");
				}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b = false;
		// 回退键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// When the back key is released while the search view is open, the search view is
			// closed and the event is consumed. In every other case the event goes to the default
			// handling.
			if (dengnilaiSearchView != null && dengnilaiSearchView.isShowing()) {
				dengnilaiSearchView.SearchViewExit(this);
				b = true;
			} else {
				b = super.dispatchKeyEvent(event);
			}
		} else {
			b = super.dispatchKeyEvent(event);
		}
		return b;
	}
}
