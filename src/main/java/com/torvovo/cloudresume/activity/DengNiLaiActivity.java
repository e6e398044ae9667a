/*
 * Shows a paged list of activity and venture posts fetched by POST from one servlet, with
 * pull-to-refresh, load-more, a popup filter by status and a like button on each row. initView
 * starts the first QueryDengNiLaiAsyncTask; onRefresh and the three filter listeners clear
 * allEvents, reset the page index to 1, mark the request as a refresh and start a new task, while
 * onLoadMore starts one with the current index. Each query task takes a generation number when it
 * is built, and onPostExecute ignores any reply whose generation is no longer current. A
 * successful reply advances the page index and adds rows to allEvents, which DengNiLaiAdapter
 * reads directly. The query and like tasks share the customLoadingDialog field.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Activities;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.DengNiLaiSearchView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DengNiLaiActivity extends BaseActivity implements OnClickListener, IXListViewListener {

	private TextView tv_header;
	private Intent intent;
	private XListView list_dengnilai;
	private DengNiLaiAdapter dengnilaiAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CustomLoadingDialog customLoadingDialog;
	private boolean firstLoading = true;
	private ImageView iv_dengnilai_search;
	private DengNiLaiSearchView dengnilaiSearchView;

	/**
	 * Holds only the page parsed from the latest successful reply; it is copied into allEvents and
	 * is not read by the adapter.
	 */
	private List<Activities> events;//存储请求返回的数据
	/**
	 * Backs the adapter and the item-click lookup; every row position the list reports, less one,
	 * indexes into it.
	 */
	private List<Activities> allEvents;//存储所有的数据
	/**
	 * Sent as startIndex on each query and incremented after every reply whose resultCode is 0, so
	 * a second load-more after a fresh start asks for page 2.
	 */
	private int DengNiLaiStartIndex = 1;//等你来请求数据的开始下标
	private String dengnilaiStatus = "";//搜索等你来的状态：""表示全部，"activity"表示活动，"venture"表示创业
	
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/activitiesServlet";
	/**
	 * Read by the task's field initializer and again in onPostExecute, so a reply follows whatever
	 * the most recently started request set.
	 */
	private boolean isRefreshDengNiLai = false;//是否刷新等你来数据
	/**
	 * Only raised when a task is built while isRefreshDengNiLai is true, so a load-more task
	 * shares the generation of the refresh or search before it.
	 */
	private int queryGeneration = 0;//每次刷新或搜索时递增

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dengnilai);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("等你来");
		list_dengnilai = (XListView) findViewById(R.id.list_dengnilai);
		
		iv_dengnilai_search = (ImageView) findViewById(R.id.iv_dengnilai_search);
		iv_dengnilai_search.setOnClickListener(this);

		// One placeholder serves for loading, empty URI and failure; images are kept on disk but
		// not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200).showImageOnFail(R.drawable.image_loading_200_200).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();
		allEvents = new ArrayList<Activities>();
		dengnilaiAdapter = new DengNiLaiAdapter(this);
		list_dengnilai.setAdapter(dengnilaiAdapter);
		list_dengnilai.setXListViewListener(this);
		// Load-more stays enabled until a reply reports the last page or an empty page.
		list_dengnilai.setPullLoadEnable(true);
		list_dengnilai.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				intent = new Intent(DengNiLaiActivity.this, RecommendEventActivity.class);
				// The list position is shifted down by one before indexing allEvents, so a tap at
				// position 1 opens allEvents.get(0); the id goes to RecommendEventActivity as a
				// string extra.
				intent.putExtra("eid", allEvents.get(arg2 - 1).getId() + "");
				startActivity(intent);
			}
		});

		// Without a network only a toast is shown, and the list stays empty until a refresh or
		// filter starts a query.
		if (NetworkUtil.CheckNetWork(this)) {
			new QueryDengNiLaiAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(this)) {
			// The list is emptied before the request, so the old rows disappear while the new page
			// is loading.
			allEvents.clear();
			dengnilaiAdapter.notifyDataSetChanged();
			DengNiLaiStartIndex = 1;
			list_dengnilai.setPullLoadEnable(true);
			// Marks the task built on the next line as a refresh, which gives it a new generation
			// so any older reply still in flight is dropped.
			isRefreshDengNiLai = true;
			new QueryDengNiLaiAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(this)) {
			// Leaves DengNiLaiStartIndex as the last reply set it, so this request fetches the
			// next page under the same generation.
			isRefreshDengNiLai = false;
			new QueryDengNiLaiAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Called on every current reply, success or failure; it stops both list indicators and stamps
	 * the header with the current date and time in abbreviated form.
	 */
	private void DengNiLaiOnLoad() {
		list_dengnilai.stopRefresh();
		list_dengnilai.stopLoadMore();
		String time = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_dengnilai.setRefreshTime(time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dengnilai_search:
			// Tapping the search icon toggles the popup: it closes it if shown, otherwise builds a
			// new one wired to the three filter listeners and anchors it at the bottom centre of
			// the layout.
			if (dengnilaiSearchView != null && dengnilaiSearchView.isShowing()) {
				dengnilaiSearchView.SearchViewExit(DengNiLaiActivity.this);
			} else {
				dengnilaiSearchView = new DengNiLaiSearchView(DengNiLaiActivity.this, allListener, activityListener, ventureListener);
				dengnilaiSearchView.showAtLocation((View) findViewById(R.id.layout_dengnilai), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the release of the back key is taken while the popup is shown; it closes the popup
		// and returns true so the activity is not finished.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& dengnilaiSearchView != null && dengnilaiSearchView.isShowing()) {
			dengnilaiSearchView.SearchViewExit(this);
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Reads allEvents directly instead of holding its own copy, so notifyDataSetChanged must
	 * follow any change to that list.
	 */
	class DengNiLaiAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private DengNiLaiAdapter(Context c) {
			inflater = LayoutInflater.from(c);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DengNiLaiViewHolder dengnilaiViewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_dengnilai_item, null);
				dengnilaiViewHolder = new DengNiLaiViewHolder();
				dengnilaiViewHolder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
				dengnilaiViewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				dengnilaiViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				dengnilaiViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				dengnilaiViewHolder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
				dengnilaiViewHolder.btn_comment = (Button) convertView.findViewById(R.id.btn_comment);
				dengnilaiViewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
				dengnilaiViewHolder.iv_pic2 = (ImageView) convertView.findViewById(R.id.iv_pic2);
				dengnilaiViewHolder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
				dengnilaiViewHolder.layout_pic = (LinearLayout) convertView.findViewById(R.id.layout_pic);
				convertView.setTag(dengnilaiViewHolder);
			} else {
				dengnilaiViewHolder = (DengNiLaiViewHolder) convertView.getTag();
			}
			// Recycled rows keep the visibility set for the previous item, so each bind resets
			// pictures, the picture row and the comment button before deciding again.
			dengnilaiViewHolder.iv_pic1.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.iv_pic2.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.iv_pic3.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.layout_pic.setVisibility(View.VISIBLE);
			dengnilaiViewHolder.btn_comment.setVisibility(View.GONE);
			// An empty image name hides that picture as INVISIBLE, which keeps its space so the
			// other pictures stay in place.
			if (!"".equals(allEvents.get(position).getImage1())) {
				imageLoader.displayImage("http://img.example/" + allEvents.get(position).getImage1(), dengnilaiViewHolder.iv_pic1, options);
			} else {
				dengnilaiViewHolder.iv_pic1.setVisibility(View.INVISIBLE);
			}
			if (!"".equals(allEvents.get(position).getImage2())) {
				imageLoader.displayImage("http://img.example/" + allEvents.get(position).getImage2(), dengnilaiViewHolder.iv_pic2, options);
			} else {
				dengnilaiViewHolder.iv_pic2.setVisibility(View.INVISIBLE);
			}
			if (!"".equals(allEvents.get(position).getImage3())) {
				imageLoader.displayImage("http://img.example/" + allEvents.get(position).getImage3(), dengnilaiViewHolder.iv_pic3, options);
			} else {
				dengnilaiViewHolder.iv_pic3.setVisibility(View.INVISIBLE);
			}
			// Only when all three names are empty does the whole picture row collapse with GONE.
			if ("".equals(allEvents.get(position).getImage1()) && "".equals(allEvents.get(position).getImage2()) && "".equals(allEvents.get(position).getImage3())) {
				dengnilaiViewHolder.layout_pic.setVisibility(View.GONE);
			}
			// "activity" gets an orange label and shows the time line, "venture" a blue label
			// without it, and any other status a blank label on white.
			if ("activity".equals(allEvents.get(position).getStatus())) {
				dengnilaiViewHolder.tv_label.setText("活动");
				dengnilaiViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_orange);
				dengnilaiViewHolder.tv_time.setVisibility(View.VISIBLE);
			} else if ("venture".equals(allEvents.get(position).getStatus())) {
				dengnilaiViewHolder.tv_label.setText("创业");
				dengnilaiViewHolder.tv_label.setBackgroundResource(R.drawable.fragment_home_item_lable_blue);
				dengnilaiViewHolder.tv_time.setVisibility(View.GONE);
			} else {
				dengnilaiViewHolder.tv_label.setText("");
				dengnilaiViewHolder.tv_label.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
				dengnilaiViewHolder.tv_time.setVisibility(View.GONE);
			}
			dengnilaiViewHolder.tv_title.setText(allEvents.get(position).getTitle());
			dengnilaiViewHolder.tv_time.setText("活动时间：" + allEvents.get(position).getHoldTime() + " 至 " + allEvents.get(position).getEndTime());
			dengnilaiViewHolder.tv_content.setText(allEvents.get(position).getContent1());
			dengnilaiViewHolder.btn_like.setText(allEvents.get(position).getPraise() + "");
			// A new listener is set on each bind so it captures this row's position rather than
			// the one the recycled view showed before.
			dengnilaiViewHolder.btn_like.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (NetworkUtil.CheckNetWork(DengNiLaiActivity.this)) {
						//点赞业务
						new PraiseDengNiLaiAsyncTask().execute(allEvents.get(position).getId() + "", position + "");
					} else {
						MyToast.makeText(DengNiLaiActivity.this, "当前设备没有网络连接！");
					}
				}
			});
			return convertView;
		}
	}

	public class DengNiLaiViewHolder {
		public TextView tv_label;
		public TextView tv_title;
		public TextView tv_time;
		public TextView tv_content;
		public Button btn_like;
		public Button btn_comment;
		public ImageView iv_pic1;
		public ImageView iv_pic2;
		public ImageView iv_pic3;
		public LinearLayout layout_pic;
	}

	/** 搜索全部的按钮监听 */
	private OnClickListener allListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The status is set before the network check, so without a network the filter still
			// applies to the next refresh or load-more.
			dengnilaiStatus = "";
			if (NetworkUtil.CheckNetWork(DengNiLaiActivity.this)) {
				allEvents.clear();
				dengnilaiAdapter.notifyDataSetChanged();
				DengNiLaiStartIndex = 1;
				list_dengnilai.setPullLoadEnable(true);
				isRefreshDengNiLai = true;
				// Setting firstLoading again makes the next task show the loading dialog, which a
				// plain refresh does not.
				firstLoading = true;
				new QueryDengNiLaiAsyncTask().execute();
			} else {
				MyToast.makeText(DengNiLaiActivity.this, "当前设备没有网络连接！");
			}
			// The popup is closed whether or not a query was started.
			dengnilaiSearchView.SearchViewExit(DengNiLaiActivity.this);
		}
	};

	/** 搜索活动的按钮监听 */
	private OnClickListener activityListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same steps as allListener, filtering on "activity".
			dengnilaiStatus = "activity";
			if (NetworkUtil.CheckNetWork(DengNiLaiActivity.this)) {
				allEvents.clear();
				dengnilaiAdapter.notifyDataSetChanged();
				DengNiLaiStartIndex = 1;
				list_dengnilai.setPullLoadEnable(true);
				isRefreshDengNiLai = true;
				firstLoading = true;
				new QueryDengNiLaiAsyncTask().execute();
			} else {
				MyToast.makeText(DengNiLaiActivity.this, "当前设备没有网络连接！");
			}
			dengnilaiSearchView.SearchViewExit(DengNiLaiActivity.this);
		}
	};

	/** 搜索创业的按钮监听 */
	private OnClickListener ventureListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same steps as allListener, filtering on "venture".
			dengnilaiStatus = "venture";
			if (NetworkUtil.CheckNetWork(DengNiLaiActivity.this)) {
				allEvents.clear();
				dengnilaiAdapter.notifyDataSetChanged();
				DengNiLaiStartIndex = 1;
				list_dengnilai.setPullLoadEnable(true);
				isRefreshDengNiLai = true;
				firstLoading = true;
				new QueryDengNiLaiAsyncTask().execute();
			} else {
				MyToast.makeText(DengNiLaiActivity.this, "当前设备没有网络连接！");
			}
			dengnilaiSearchView.SearchViewExit(DengNiLaiActivity.this);
		}
	};

	/** 等你来信息请求异步线程 */
	class QueryDengNiLaiAsyncTask extends AsyncTask<String, Void, String> {
		// A refresh or search starts a new generation; replies from older requests are dropped.
		private final int generation = isRefreshDengNiLai ? ++queryGeneration : queryGeneration;

		@Override
		protected void onPreExecute() {
			// The dialog appears only for the first load and after a filter choice; refresh and
			// load-more rely on the list's own indicators.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(DengNiLaiActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The request carries the action name, the page index and the status filter, where an
			// empty status asks for all kinds.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "allActivities");
			map.put("startIndex", DengNiLaiStartIndex);//开始下标
			map.put("status", dengnilaiStatus);//状态
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A reply from an older generation returns before touching the dialog, the indicators
			// or the list, so a late page cannot mix into newer results.
			if (generation != queryGeneration) {
				return;
			}
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			// Both indicators are stopped on every current reply, including failures, so the header and
			// footer never stay spinning.
			DengNiLaiOnLoad();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(DengNiLaiActivity.this, "获取等你来信息失败，请检查网络或稍后重试");
			} else {
				// Appending an empty string turns whatever the helper returns into text, so the
				// code comparisons below work on strings.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					events = (List<Activities>) JsonUtils.getObjectFromJson(result, new Activities(), "Activities", 1);
					String page = JsonUtils.getObjectFromJson(result, null, "page", -1) + "";
					// The index advances on any resultCode of 0, even when the page parsed to null
					// or was empty.
					DengNiLaiStartIndex++;
					// A page value of 1006 marks the last page and turns off load-more, while the
					// rows in this reply are still added below.
					if ("1006".equals(page)) {//已经是最后一页
						list_dengnilai.setPullLoadEnable(false);
					}
					if (events == null) {
						MyToast.makeText(DengNiLaiActivity.this, "解析等你来信息发生错误");
					} else {
						if (events.size() == 0) {
							MyToast.makeText(DengNiLaiActivity.this, "没有搜索到相关等你来信息");
							// An empty page also turns off load-more, so an empty search result
							// cannot keep requesting further pages.
							list_dengnilai.setPullLoadEnable(false);
						} else {
							// For a refresh the list is cleared again at reply time, so the
							// displayed rows start from this page even if something was added
							// after the first clear.
							if (isRefreshDengNiLai) {
								allEvents.clear();
							}
							allEvents.addAll(events);
							dengnilaiAdapter.notifyDataSetChanged();
						}
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(DengNiLaiActivity.this, "获取等你来信息失败，请稍后尝试");
				} else if ("1009".equals(resultCode)) {//服务器维护
					MyToast.makeText(DengNiLaiActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(DengNiLaiActivity.this, "获取等你来信息失败，未知错误");
				}
			}
		}
	}

	/** 点赞等你来信息请求异步线程 */
	class PraiseDengNiLaiAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Set from the second string parameter in doInBackground and read in onPostExecute to find
		 * the liked row in allEvents.
		 */
		int pos = 0;

		@Override
		protected void onPreExecute() {
			// Unlike the query task, every like shows the loading dialog and stores it in the
			// shared field.
			customLoadingDialog = CustomLoadingDialog.createDialog(DengNiLaiActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The position travels as a string alongside the id and is parsed back here; for a
			// like on the third row, params[1] is "2" and pos becomes 2.
			pos = Integer.parseInt(params[1]);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "Praise");//点赞
			map.put("aid", params[0]);//活动id
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(DengNiLaiActivity.this, "点赞失败，请检查网络或稍后重试");
			} else {
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				// On success the count is raised locally by one and the list redrawn, rather than
				// refetching the page; for a row showing 5 likes, the button then reads 6.
				if ("0".equals(resultCode)) {
					MyToast.makeText(DengNiLaiActivity.this, "点赞成功");
					Activities act = allEvents.get(pos);//获取当前点赞的等你来信息对象
					act.setPraise(act.getPraise() + 1);//点赞成功后手动为其点赞次数加1
					dengnilaiAdapter.notifyDataSetChanged();//刷新适配器
				} else if ("1009".equals(resultCode)) {//服务器维护
					// Maintenance and other failure codes only show a toast; the like count is
					// left unchanged.
					MyToast.makeText(DengNiLaiActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(DengNiLaiActivity.this, "点赞失败，请稍后重试");
				}
			}
		}
	}
}
