/*
 * Shows a paged list of the resumes a company has bought, and opens the detail screen for the row
 * the user taps. The first query starts when the screen opens; pull-to-refresh and load-more each
 * start a new QueryMoreAsyncTask, which posts the current startIndex. On a success code, that task
 * adds the returned page to three collections: a list, a user map and a resume map. Both maps are
 * keyed by the bought record's id as a string. FriendAdapter draws rows from these collections,
 * and the click handler uses the same key to pass the matching resume and user on. startIndex,
 * isRefresh and the collections are changed only in UI-thread callbacks.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.BoughtResume;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.AgeUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云简历：已购简历
 */
public class CloudHasBuyResumeActivity extends BaseActivity implements
		IXListViewListener {
	private XListView list_resume;
	/**
	 * Set true by onRefresh and false by onLoadMore; onPostExecute reads it to decide whether a
	 * page replaces the rows or is appended to them.
	 */
	private boolean isRefresh = false;
	/**
	 * Only the very first query shows the loading dialog; later queries show just the list's own
	 * refresh and load indicators.
	 */
	private boolean firstLoading = true;
	/**
	 * One-based page number sent to the server; it goes up by one after every response with result
	 * code "0" and is reset to 1 by onRefresh.
	 */
	private int startIndex = 1;
	private TextView tv_header;
	private FrameLayout layout_back;
	private CustomLoadingDialog customLoadingDialog;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resumeServlet";
	private MyApplication myApplication;
	private FriendAdapter friendAdapter;
	private Intent intent;
	private int comType = 0;
	private int comId = 0;

	/**
	 * Holds only the page parsed from the latest response; the all* collections below gather every
	 * page since the last refresh and back the adapter.
	 */
	private List<BoughtResume> boughtResumes;
	private List<BoughtResume> allBoughtResumes;

	/**
	 * Keyed by the string form of a BoughtResume id, so id 42 is looked up as "42"; the adapter
	 * and click handler build the same key.
	 */
	private Map<String, User> users;
	private Map<String, User> allUsers;
	private Map<String, Resume> buyResumes;
	private Map<String, Resume> allBuyResumes;

	private View topView;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_has_buy_resume);

		// 初始化页面
		initview();
	}

	private void initview() {
		// 加载控件
		list_resume = (XListView) findViewById(R.id.list_company_hasbuy_resume);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.cloud_hasbuy_resume_title));
		layout_back = (FrameLayout) findViewById(R.id.layout_back);
		allBoughtResumes = new ArrayList<BoughtResume>();
		allUsers = new HashMap<String, User>();
		allBuyResumes = new HashMap<String, Resume>();

		// The default avatar is shown while loading, for an empty URI and on failure; images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		friendAdapter = new FriendAdapter(this);
		list_resume.setAdapter(friendAdapter);
		// 设置上拉下推监听
		list_resume.setXListViewListener(this);
		// Load-more starts enabled and is switched off when the server reports the last page or
		// returns nothing.
		list_resume.setPullLoadEnable(true);
		// 点击每一项事件
		list_resume.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 向页面传递简历信息
				if (allUsers.get("" + allBoughtResumes.get(position - 1).getId()) != null) {
					intent = new Intent(CloudHasBuyResumeActivity.this,
							CloudResumeDetailActivity.class);
					intent.putExtra("resume",
							(Serializable) allBuyResumes.get(""
									+ allBoughtResumes.get(position - 1)
											.getId()));
					intent.putExtra("user",
							(Serializable) allUsers.get(""
									+ allBoughtResumes.get(position - 1)
											.getId()));
					intent.putExtra("resumeId", "" + allBoughtResumes.get(position - 1).getId());
					intent.putExtra("boughtStatus", "true");
					startActivity(intent);
				} else {
					MyToast.makeText(CloudHasBuyResumeActivity.this,
							"该用户资料有误，无法查看");
				}

			}
		});

		// 检查网络连接
		if (NetworkUtil.CheckNetWork(CloudHasBuyResumeActivity.this)) {
			// Without a connection no query runs, and the list stays empty until a refresh
			// succeeds.
			myApplication = (MyApplication) getApplication();
			comId = myApplication.getComId();
			comType = myApplication.getComType();
			// 查询已购简历信息
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(CloudHasBuyResumeActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever was active, and shows the
	 * current date and time as the last refresh. It runs on every response, failures included.
	 */
	private void onLoad() {
		list_resume.stopRefresh();
		list_resume.stopLoadMore();

		String text = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_ABBREV_ALL);
		list_resume.setRefreshTime(text);
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onRefresh() {
		// 检查网络连接
		if (NetworkUtil.CheckNetWork(CloudHasBuyResumeActivity.this)) {
			// The rows are cleared and the adapter notified at once, so the list empties before
			// the response arrives. Load-more is re-enabled because an earlier last page may have
			// switched it off.
			allUsers.clear();
			allBuyResumes.clear();
			allBoughtResumes.clear();
			friendAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_resume.setPullLoadEnable(true);
			isRefresh = true;
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(CloudHasBuyResumeActivity.this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		// 检查网络连接
		if (NetworkUtil.CheckNetWork(CloudHasBuyResumeActivity.this)) {
			// startIndex is left alone, because it already points past the last page that loaded
			// successfully.
			isRefresh = false;
			new QueryMoreAsyncTask().execute();
		} else {
			MyToast.makeText(CloudHasBuyResumeActivity.this, "当前设备没有网络连接！");
		}
	}

	/**
	 * 按条件查询已购买简历信息
	 */
	class QueryMoreAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(CloudHasBuyResumeActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The request sends action, comType, buyerId and startIndex; comType and buyerId come
			// from ManageUtil, not from the comType and comId fields.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryComBuyResume");
			map.put("comType", ManageUtil.newInstance(
					CloudHasBuyResumeActivity.this).getComType());
			map.put("buyerId", ManageUtil.newInstance(
					CloudHasBuyResumeActivity.this).getComId());
			map.put("startIndex", startIndex);

			// A null or blank result is treated as a network failure in onPostExecute.
			String jsonStr = HttpUtils_2.requestByPost(url, map);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The dialog and indicators are stopped before the result is checked, so they end on
			// every outcome.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			onLoad();
			if (jsonStr == null || jsonStr.trim().equals("")) {
				MyToast.makeText(CloudHasBuyResumeActivity.this,
						"查询失败，请检查网络或稍后重试");
				return;
			}
			// The code is joined into a string so it can be compared with the literal codes below;
			// the list and map results further down are cast to List and Map.
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(jsonStr, null, "resultCode",
							-1);

			if ("0".equals(resultCode)) {
				boughtResumes = (List<BoughtResume>) JsonUtils
						.getObjectFromJson(
								jsonStr,
								new BoughtResume(),
								"boughtResumes", 1);
				users = (Map<String, User>) JsonUtils.getObjectFromJson(jsonStr,
						new User(), "user", 2);
				buyResumes = (Map<String, Resume>) JsonUtils.getObjectFromJson(
						jsonStr, new Resume(),
						"resume", 2);
				String page = ""
						+ JsonUtils.getObjectFromJson(jsonStr, null, "page", -1);
				// The page index moves on for every "0" response, including one with no rows.
				startIndex++;
				// 没有更多页时关闭上拉加载
				if ("1006".equals(page)) {
					list_resume.setPullLoadEnable(false);
				}
				// A null list means the response could not be parsed; an empty list means no
				// results and also turns off load-more.
				if (boughtResumes == null) {
					MyToast.makeText(CloudHasBuyResumeActivity.this,
							"解析数据时发生错误");
				} else if (boughtResumes.size() == 0) {
					MyToast.makeText(CloudHasBuyResumeActivity.this,
							"没有搜索到相关简历信息");
					list_resume.setPullLoadEnable(false);
				} else {
					// 添加数据
					if (isRefresh) {
						// On a refresh the old rows are dropped right before the new page is
						// added, so rows from before and after the refresh never mix.
						allBoughtResumes.clear();
						allUsers.clear();
						allBuyResumes.clear();
					}
					// The list keeps every row it receives, while putAll overwrites map entries
					// that share an id with an earlier page.
					allBoughtResumes.addAll(boughtResumes);
					allUsers.putAll(users);
					allBuyResumes.putAll(buyResumes);
					friendAdapter.notifyDataSetChanged();
				}
			} else if ("1008".equals(resultCode)) {
				MyToast.makeText(CloudHasBuyResumeActivity.this, "没有搜索到相关简历信息");
				list_resume.setPullLoadEnable(false);
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(CloudHasBuyResumeActivity.this, "查询失败，请稍后重试");
			}else if ("1009".equals(resultCode)) {
				MyToast.makeText(CloudHasBuyResumeActivity.this, getString(R.string.repair_time));
			} else {
				MyToast.makeText(CloudHasBuyResumeActivity.this, "查询失败，未知错误");
			}

		}
	}

	/**
	 * Shows one row per entry of allBoughtResumes and fetches each row's details by id from
	 * allUsers and allBuyResumes.
	 */
	class FriendAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private FriendAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return allBoughtResumes.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read allBoughtResumes directly by position, so getItem is not used to reach the
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 每个convert view都会调用此方法，获得当前所需要的view样式

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is given; its child views are
			// cached in a FriendViewHolder stored as the tag and reused later.
			FriendViewHolder friendViewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_company_resume_item, null);
				friendViewHolder = new FriendViewHolder();
				friendViewHolder.iv_friend_pic = (RoundedImageView) convertView
						.findViewById(R.id.tv_resume_pic);
				friendViewHolder.layout_friend_sex = (LinearLayout) convertView
						.findViewById(R.id.layout_resume_sex);
				friendViewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_resume_name);
				friendViewHolder.iv_friend_sex = (ImageView) convertView
						.findViewById(R.id.tv_resume_sex);
				friendViewHolder.tv_friend_age = (TextView) convertView
						.findViewById(R.id.tv_resume_age);
				friendViewHolder.tv_hopeJob = (TextView) convertView
						.findViewById(R.id.tv_resume_hopejob);
				friendViewHolder.tv_resume_edu = (TextView) convertView
						.findViewById(R.id.tv_resume_edu);
				friendViewHolder.tv_resume_experice = (TextView) convertView
						.findViewById(R.id.tv_resume_experice);

				convertView.setTag(friendViewHolder);

			} else {
				friendViewHolder = (FriendViewHolder) convertView.getTag();
			}
			if (allUsers
					.get("" + allBoughtResumes.get(position).getId()) != null) {
				// The photo URL is a fixed image-host prefix followed by the user's photo path.
				imageLoader.displayImage(
						"http://img.example/"
								+ allUsers.get(
										""
												+ allBoughtResumes.get(position)
														.getId()).getPhoto(),
						friendViewHolder.iv_friend_pic, options);
				// A sex of "女" selects the woman background and icon; any other value selects the
				// man style.
				if (allUsers
						.get(""
								+ allBoughtResumes.get(position)
										.getId()).getSex().equals("女")) {
					friendViewHolder.layout_friend_sex
							.setBackgroundResource(R.drawable.friend_sex_woman_bg);
					friendViewHolder.iv_friend_sex
							.setImageResource(R.drawable.icon_woman);
				} else {
					friendViewHolder.layout_friend_sex
							.setBackgroundResource(R.drawable.friend_sex_man_bg);
					friendViewHolder.iv_friend_sex
							.setImageResource(R.drawable.icon_man);
				}
				friendViewHolder.tv_friend_age
						.setText(AgeUtil.CaculateAge(allUsers
								.get(""
										+ allBoughtResumes.get(position)
												.getId()).getBirth()));

				String name = allUsers
						.get("" + allBoughtResumes.get(position).getId())
						.getName();

				friendViewHolder.name.setText(name);
				friendViewHolder.tv_resume_edu.setText(allUsers.get(""
						+ allBoughtResumes.get(position).getId())
						.getEducation());
				// The hoped-for job and work experience come from allBuyResumes under the same id
				// key as the user.
				friendViewHolder.tv_hopeJob.setText(allBuyResumes.get(""
						+ allBoughtResumes.get(position).getId()).getHopeJob());
				friendViewHolder.tv_resume_experice.setText(allBuyResumes.get(""
						+ allBoughtResumes.get(position).getId())
						.getWorkExperience());
			} else {
				// A row with no user gets the default avatar, the man style and blank text, so a
				// recycled view does not keep the previous row's values.
				imageLoader
						.displayImage(
								"drawable://2130837515",
								friendViewHolder.iv_friend_pic, options);
				friendViewHolder.layout_friend_sex
						.setBackgroundResource(R.drawable.friend_sex_man_bg);
				friendViewHolder.iv_friend_sex.setImageResource(R.drawable.icon_man);
				friendViewHolder.tv_friend_age.setText("");
				friendViewHolder.tv_hopeJob.setText("");
				friendViewHolder.tv_resume_experice.setText("");
				friendViewHolder.name.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Holds the child views of one inflated row, so getView can reuse them without calling
	 * findViewById again.
	 */
	public class FriendViewHolder {
		public RoundedImageView iv_friend_pic;
		public LinearLayout layout_friend_sex;
		public TextView name;
		public ImageView iv_friend_sex;
		public TextView tv_friend_age;
		public TextView tv_hopeJob;
		public TextView tv_resume_edu;
		public TextView tv_resume_experice;
	}

}
