package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.ChatUtil;
import com.easemob.chatuidemo.RecentChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Friend;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.AgeUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.FriendChooseView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;
import com.torvovo.cloudresume.view.XListView;
import com.torvovo.cloudresume.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendActivity extends BaseActivity implements IXListViewListener, OnClickListener {

	private XListView list_friend;
	private Friend friend;
	private List<Friend> friends;
	private List<Friend> allFriends;
	private Map<String, User> allUsers;
	private Map<String, User> users;
	private FriendAdapter friendAdapter;
	private int startIndex = 1;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/friendServlet";
	private TextView tv_name;
	private TextView tv_signature;
	private ImageView isHasMsgView;
	private RelativeLayout rl_msg_list;
	private FriendChooseView friendChooseView;
	private CustomLoadingDialog customLoadingDialog;
	private TextView tv_choose;
	private RoundedImageView iv_avatar;
	private Intent intent;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 是否是刷新操作
	private boolean isRefresh = false;
	// 第一次访问后台，显示对话框
	private boolean firstLoading = true;
	private MyApplication myApplication;
	private int userId = 0;
	public static String nickName;
	private String cityName;
	private String hometownName;
	private SharedPreferences sharedPreferences;
	// 获取用户名
	private String userName;
	// 获取头像
	private String uphoto;
	private String userPhoto;
	// 性别限制条件
	private String sex_limit = "不限";
	// 年龄限制条件
	private String age_limit = "不限";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);

		// The activity needs a non-zero userId in its extras; without one it shows an error and
		// closes before any view is set up.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// 当前登录的用户ID
			userId = bundle.getInt("userId");
			if (userId != 0) {
				initView();
			} else {
				MyToast.makeText(this,  getString(R.string.program_exception));
				// 当前Activity结束
				this.finish();
			}
		} else {
			MyToast.makeText(this,  getString(R.string.program_exception));
			// 当前Activity结束
			this.finish();
		}
	}

	private void initView() {
		list_friend = (XListView) findViewById(R.id.list_friend);
		allFriends = new ArrayList<Friend>();
		allUsers = new HashMap<String, User>();
		// 图片加载配置
		options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();
		friendAdapter = new FriendAdapter(this);
		list_friend.setAdapter(friendAdapter);
		list_friend.setXListViewListener(this);
		list_friend.setPullLoadEnable(true);
		list_friend.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 根据userId查询用户是否存在
				if (allUsers.get("" + allFriends.get(arg2 - 1).getId()) != null) {
					intent = new Intent(FriendActivity.this,
							FriendListDetailActivity.class);
					// 将当前交友信息对象传到显示详细信息的页面
					intent.putExtra("friend", allFriends.get(arg2 - 1));
					intent.putExtra("user", allUsers.get("" + allFriends.get(arg2 - 1).getId()));
					startActivity(intent);
				} else {
					MyToast.makeText(FriendActivity.this,
							 "该用户资料有误，无法查看");
				}
			}
		});
		rl_msg_list = (RelativeLayout) findViewById(R.id.rl_msg_list);
		tv_choose = (TextView) findViewById(R.id.tv_choose);
		tv_choose.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		isHasMsgView = (ImageView) findViewById(R.id.is_has_msg);
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		if (NetworkUtil.CheckNetWork(FriendActivity.this)) {
			// Two independent requests run here: one for the user's own header, one for the first
			// page of recommendations.
			new QueryMeAndRecommendAsyncTask().execute(userId + "");
			new QueryMoreAsyncTask().execute(userId + "");
		} else {
			MyToast.makeText(FriendActivity.this,
					"当前设备没有网络连接！");
		}
		rl_msg_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myApplication = (MyApplication) getApplication();
				// userId is re-read from the application, so the chat entry point checks the
				// current login state rather than the id passed in at launch.
				userId = myApplication.getUserId();
				if (userId != 0) {
					Intent intent = new Intent(FriendActivity.this,
							RecentChatActivity.class);
					startActivity(intent);
				} else {
					MyToast.makeText(FriendActivity.this,
							getString(R.string.please_login));
					// 跳转到登录注册界面
					intent = new Intent(FriendActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.CheckNetWork(FriendActivity.this)) {
			// The lists are emptied before the request so the visible rows match the cleared data;
			// isRefresh then tells the response handler to clear again before appending.
			allUsers.clear();
			allFriends.clear();
			friendAdapter.notifyDataSetChanged();
			startIndex = 1;
			list_friend.setPullLoadEnable(true);
			isRefresh = true;
			new QueryMoreAsyncTask().execute(userId + "");
		} else {
			MyToast.makeText(FriendActivity.this,
					"当前设备没有网络连接！");
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtil.CheckNetWork(FriendActivity.this)) {
			isRefresh = false;
			new QueryMoreAsyncTask().execute(userId + "");
		} else {
			MyToast.makeText(FriendActivity.this,
					"当前设备没有网络连接！");
		}
	}

	private void onLoad() {
		list_friend.stopRefresh();
		list_friend.stopLoadMore();
		String formatDateTime = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		list_friend.setRefreshTime(formatDateTime); // 设置最后一次刷新的时间
	}

	class QueryMeAndRecommendAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("action", "me_recommend");
				map.put("uid", params[0]);
				String requestByPost = HttpUtils_2.requestByPost(url, map);
				return requestByPost;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null && !result.trim().equals("")) {
					String resultCode = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"resultCode", -1);
					if ("0".equals(resultCode)) {
						friend = (Friend) JsonUtils.getObjectFromJson(result,
								new Friend(), "friend", 0);
						if (friend == null) {
							MyToast.makeText(
									FriendActivity.this,
									"解析用户数据时发生错误");
						} else {
							// The header is filled only for a logged-in user, but the avatar click
							// handler is attached whenever the profile parsed.
							if (userId != 0) {
								nickName = friend.getNickName();
								tv_name.setText(nickName);
								// An empty signature shows the placeholder text; a null signature
								// fails this test and is passed to setText as it is.
								if (!"".equals(friend.getSignature())) {
									tv_signature.setText(friend.getSignature());
								} else {
									tv_signature.setText(getString(R.string.this_person_is_lazy));
								}
								sharedPreferences = FriendActivity.this
										.getSharedPreferences(
												"com.torvovo.cloudresume.activity_user",
												Activity.MODE_PRIVATE);
								String userPhoto = sharedPreferences.getString("userPhoto","");
								if (!"".equals(userPhoto)) {
									imageLoader.displayImage("http://img.photo-host.example/" + userPhoto, iv_avatar, options);
								}
							}
							iv_avatar
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											intent = new Intent(
													FriendActivity.this,
													UpdateFriendInformationActivity.class);
											intent.putExtra("userId", userId);
											// Request code 1 ties the result back to the "edit
											// friend profile" branch of onActivityResult.
											startActivityForResult(intent, 1);
										}
									});

						}
					} else if ("1002".equals(resultCode)) {
						MyToast.makeText(FriendActivity.this,
								"查询失败，请稍后重试");
					} else if ("1009".equals(resultCode)) {
						MyToast.makeText(FriendActivity.this, getString(R.string.repair_time));
					}else {
						MyToast.makeText(FriendActivity.this,
								"查询失败，未知错误");
					}
				} else {
					MyToast.makeText(
							FriendActivity.this,
							"查询失败，请检查网络或稍后重试");
				}
			}
	}

	class QueryMoreAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// 第一次加载时显示对话框
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog
						.createDialog(FriendActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "query_more");
			map.put("startIndex", startIndex);
			map.put("uid", params[0]);
			map.put("sex", sex_limit);
			map.put("age", age_limit);
			// Null until a filter is applied, so the first queries send no hometown or city
			// constraint.
			map.put("birthplace", hometownName);
			map.put("presentAddress", cityName);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is checked, so it closes on failure and on
			// empty responses too.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			// onLoad runs on every response so the pull header and footer stop spinning, even when
			// the request fails.
			onLoad();
			if (result != null && !result.trim().equals("")) {
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null,
								"resultCode", -1);
				if ("0".equals(resultCode)) {
					users = (Map<String, User>) JsonUtils.getObjectFromJson(
							result, new User(), "user",
							2);
					friends = (List<Friend>) JsonUtils.getObjectFromJson(
							result, new Friend(), "friends",
							1);
					String page = ""
							+ JsonUtils.getObjectFromJson(result, null, "page",
									-1);
					// The page counter advances on every successful response, including an empty
					// last page, so a refresh or a new filter must reset it to 1 before querying
					// again.
					startIndex++;
					// A "page" value of 1006 marks the last page; pull-to-load is switched off so
					// no further requests go past the end.
					if ("1006".equals(page)) {
						list_friend.setPullLoadEnable(false);
					}
					if (friends == null) {
						MyToast.makeText(FriendActivity.this,
								 "解析数据时发生错误");
					} else if (friends.size() == 0) {
						MyToast.makeText(FriendActivity.this,
								 "没有搜索到相关交友信息");
						list_friend.setPullLoadEnable(false);
					} else {
						// On a refresh the lists were already cleared before the request, but
						// clearing again here also drops any page that a load-more task added
						// while the refresh was pending.
						if (isRefresh) {
							allFriends.clear();
							allUsers.clear();
						}
						allFriends.addAll(friends);
						// Users come back as a map keyed by friend id; putAll lets a later page
						// overwrite an entry with the same id rather than add a duplicate.
						allUsers.putAll(users);
						friendAdapter.notifyDataSetChanged();
					}
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(FriendActivity.this,
							 "没有搜索到相关交友信息");
					list_friend.setPullLoadEnable(false);
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(FriendActivity.this,
							 "查询失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(FriendActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(FriendActivity.this,
							"查询失败，未知错误");
				}
			} else {
				MyToast.makeText(
						FriendActivity.this,
						 "查询失败，请检查网络或稍后重试");
			}
		}
	}

	class FriendAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		private Map<String, String> friendBaseInfos;

		private FriendAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public Map<String, String> getFriendInfos(){
			return friendBaseInfos;
		}

		@Override
		public int getCount() {
			// This map is rebuilt on every getCount call, so it always mirrors the current
			// allFriends and allUsers; the key is the lower-case MD5 of the user name and the
			// value is "photo|nickName".
			friendBaseInfos = new HashMap<String, String>();
			for (int i = 0; i < allFriends.size(); i++) {
				Friend friend = allFriends.get(i);
				User user = allUsers.get(friend.getId() + "");
				// Friends without a matching user are left out of the map, but they are still
				// counted and shown in the list.
				if (user != null) {
					String fName = MD5.getMd5Str(user.getUserName())
							.toLowerCase();
					String valueStr = user.getPhoto() + "|"
							+ friend.getNickName();
					friendBaseInfos.put(fName, valueStr);
				}
			}
			return allFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return allFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder friendViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_friend_item,
						null);
				friendViewHolder = new FriendViewHolder();
				friendViewHolder.iv_friend_pic = (RoundedImageView) convertView
						.findViewById(R.id.iv_friend_pic);
				friendViewHolder.layout_friend_sex = (LinearLayout) convertView
						.findViewById(R.id.layout_friend_sex);
				friendViewHolder.tv_friend_name = (TextView) convertView
						.findViewById(R.id.tv_friend_name);
				friendViewHolder.iv_friend_sex = (ImageView) convertView
						.findViewById(R.id.iv_friend_sex);
				friendViewHolder.tv_friend_age = (TextView) convertView
						.findViewById(R.id.tv_friend_age);
				friendViewHolder.tv_friend_signature = (TextView) convertView
						.findViewById(R.id.tv_friend_signature);
				convertView.setTag(friendViewHolder);
			} else {
				friendViewHolder = (FriendViewHolder) convertView.getTag();
			}
			// Rows whose user record is missing get the default avatar, the male badge and an
			// empty age, so a recycled row never keeps another user's data.
			if (allUsers.get(""
					+ allFriends.get(position).getId()) != null) {
				imageLoader.displayImage(
						"http://img.photo-host.example/"
								+ allUsers.get(
										""
												+ allFriends.get(
														position).getId())
										.getPhoto(),
						friendViewHolder.iv_friend_pic, options);
				// Any sex value other than "女", including an unexpected string, gets the male
				// badge.
				if (allUsers.get(
						""
								+ allFriends.get(position).getId())
						.getSex().equals("女")) {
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
										+ allFriends.get(
												position).getId())
								.getBirth()));
			} else {
				imageLoader.displayImage("drawable://2130837515",
						friendViewHolder.iv_friend_pic, options);
				friendViewHolder.layout_friend_sex
						.setBackgroundResource(R.drawable.friend_sex_man_bg);
				friendViewHolder.iv_friend_sex
						.setImageResource(R.drawable.icon_man);
				friendViewHolder.tv_friend_age.setText("");
			}
			friendViewHolder.tv_friend_name.setText(allFriends.get(
					position).getNickName());
			if (!"".equals(allFriends.get(position).getSignature())) {
				friendViewHolder.tv_friend_signature.setText(allFriends.get(
						position).getSignature());
			} else {
				friendViewHolder.tv_friend_signature.setText(getString(R.string.this_person_is_lazy));
			}
			return convertView;
		}
	}

	public class FriendViewHolder {
		public RoundedImageView iv_friend_pic;
		public LinearLayout layout_friend_sex;
		public TextView tv_friend_name;
		public ImageView iv_friend_sex;
		public TextView tv_friend_age;
		public TextView tv_friend_signature;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_choose: // 选择按钮
			// 筛选窗口已显示时关闭，否则实例化FriendChooseView
			if (friendChooseView != null && friendChooseView.isShowing()) {
				friendChooseView.viewExit(FriendActivity.this);
			} else {
				friendChooseView = new FriendChooseView(FriendActivity.this,
						sureBtnListener, 1);
				// 显示窗口 设置layout在PopupWindow中显示的位置
				friendChooseView.showAtLocation((View) findViewById(R.id.layout_friend),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	// 筛选确认按钮监听
	private OnClickListener sureBtnListener = new OnClickListener() {
		public void onClick(View v) {
			List<String> friendInfos = friendChooseView
					.viewExit(FriendActivity.this);
			// viewExit returns sex, age, a "true"/"false" flag for the city filter and one for the
			// hometown filter, in that order.
			sex_limit = friendInfos.get(0);
			age_limit = friendInfos.get(1);
			// The city filter takes the present address from the logged-in user's own friend
			// profile, so it only applies after the "me" query has succeeded; without that it
			// falls back to "".
			if ("true".equals(friendInfos.get(2)) && friend != null) {
				cityName = friend.getPresentAddress();
			}else{
				cityName = "";
			}
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			// The hometown filter needs a logged-in user, because birthplace is read from that
			// user's stored preferences.
			if ("true".equals(friendInfos.get(3)) && userId != 0) {
				sharedPreferences = FriendActivity.this
						.getSharedPreferences(
								"com.torvovo.cloudresume.activity_user",
								Activity.MODE_PRIVATE);
				hometownName = sharedPreferences.getString("hometown", "");
			}else{
				hometownName = "";
			}
			// Clearing the lists and notifying the adapter before the request keeps position
			// lookups from reading stale rows while the new page loads.
			if (NetworkUtil.CheckNetWork(FriendActivity.this)) {
				allUsers.clear();
				allFriends.clear();
				friendAdapter.notifyDataSetChanged();
				startIndex = 1;
				list_friend.setPullLoadEnable(true);
				isRefresh = true;
				// Resetting firstLoading brings the loading dialog back for the first page of the
				// new filter.
				firstLoading = true;
				new QueryMoreAsyncTask().execute(userId + "");
			} else {
				MyToast.makeText(FriendActivity.this,
						"当前设备没有网络连接！");
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 更新未读消息
		updateShowNewMsg();
		// 退出所有聊天Activity
		ChatUtil.chatExit();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateShowNewMsg();
		// The chat login needs a user, so it is redone on every resume when an id exists; the chat
		// user name is the lower-case MD5 of the stored user name.
		if(userId != 0){
			sharedPreferences = this.getSharedPreferences(
					"com.torvovo.cloudresume.activity_user", Activity.MODE_PRIVATE);
			userName = MD5.getMd5Str(sharedPreferences.getString(
					"userName", "")).toLowerCase();
			uphoto = "http://img.photo-host.example/" + sharedPreferences.getString(
					"userPhoto", "");
			// 登录或重新登录环信平台
			ChatUtil.loginChatServer(userName);
		}
	}

	public void updateShowNewMsg() {
		// 消息未读的数量
		int n = EMChatManager.getInstance().getUnreadMsgsCount();
		// The badge is made invisible rather than gone, so it keeps its space in the layout.
		if (n > 0) {
			isHasMsgView.setVisibility(View.VISIBLE);
		} else {
			isHasMsgView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only on RESULT_OK; a cancelled edit leaves the header unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				sharedPreferences = this.getSharedPreferences(
						"com.torvovo.cloudresume.activity_user", Activity.MODE_PRIVATE);
				// The avatar is reloaded from preferences, since the edit screen saves the new
				// photo there instead of returning it in the intent.
				userPhoto = sharedPreferences.getString("userPhoto","");
				if (!"".equals(userPhoto)) {
					imageLoader.displayImage("http://img.photo-host.example/"
							+ sharedPreferences.getString(
									"userPhoto", ""), iv_avatar,
							options);
				}
				// Only the extras that were returned are applied; a missing nickName or signature
				// keeps the current text.
				if(data != null && data.getStringExtra("nickName") != null){
					tv_name.setText(data.getStringExtra("nickName"));
				}
				if(data != null && data.getStringExtra("signature") != null){
					if(!"".equals(data.getStringExtra("signature"))){
						tv_signature.setText(data.getStringExtra("signature"));
					}else{
						tv_signature.setText(getString(R.string.this_person_is_lazy));
					}
				}
				break;
			case 1: // 从修改交友资料页面返回
				sharedPreferences = this.getSharedPreferences(
						"com.torvovo.cloudresume.activity_user", Activity.MODE_PRIVATE);
				userPhoto = sharedPreferences.getString("userPhoto","");
				if (!"".equals(userPhoto)) {
					imageLoader.displayImage("http://img.photo-host.example/"
							+ sharedPreferences.getString(
									"userPhoto", ""), iv_avatar,
							options);
				}
				if(data != null && data.getStringExtra("nickName") != null){
					tv_name.setText(data.getStringExtra("nickName"));
				}
				if(data != null && data.getStringExtra("signature") != null){
					if(!"".equals(data.getStringExtra("signature"))){
						tv_signature.setText(data.getStringExtra("signature"));
					}else{
						tv_signature.setText(getString(R.string.this_person_is_lazy));
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	// 筛选窗口显示时，松开返回键只关闭窗口
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isDispatched = true;  
        
        // Only the key-up of Back is taken while the filter window is open and it just closes that
        // window; the key-down and all other keys are dispatched as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
        		&& friendChooseView != null && friendChooseView.isShowing()) {
        	friendChooseView.viewExit(FriendActivity.this);
        }else{
        	isDispatched = super.dispatchKeyEvent(event);
        }
        return isDispatched;
    }
}
