/*
 * Shows a read-only profile of the user passed in the launching intent's extras under "user", and
 * finishes at once with an error toast if that user is missing. initView binds the views and
 * starts QueryFriendTask when a network is available, then reads the signed-in user's stored name
 * (MD5-hashed, lowercased) and photo path from shared preferences. The task posts the user's id to
 * the friend servlet, fills the views from the returned Friend and keeps the chat identifiers that
 * the send-message button later hands to ChatUtil. Photo taps open ImageShowerActivity on the list
 * of non-empty photos. onResume and onPause log into and out of the chat server around the
 * screen's visible life.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.entity.Friend;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.AgeUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReviewerDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_nick_name, tv_age, tv_city, tv_signature, tv_header,
			tv_sex;
	private Button btn_send_message;
	private Intent intent;
	private User user;
	private Friend friend;
	private SharedPreferences sharedPreferences;
	private SquareImageView iv_photo1, iv_photo2, iv_photo3, iv_photo4;
	private CustomLoadingDialog customLoadingDialog;
	private MyApplication myApplication;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ArrayList<String> imageUrlList;

	/**
	 * Zero means no signed-in user: onClick sends the visitor to LoginActivity in that case.
	 */
	private int userId = 0;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/friendServlet";// 好友servlet

	/**
	 * Chat identifiers: userName and uphoto describe the signed-in user and are set in initView,
	 * while friendName, fphoto and nickName describe the shown user and are set only after a
	 * successful query.
	 */
	private String userName, friendName, uphoto, fphoto, nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list_detail);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user = (User) bundle.getSerializable("user");
			if (user != null) {
				initView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.detail_information));

		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_signature = (TextView) findViewById(R.id.tv_signature);

		iv_photo1 = (SquareImageView) findViewById(R.id.iv_photo1);
		iv_photo2 = (SquareImageView) findViewById(R.id.iv_photo2);
		iv_photo3 = (SquareImageView) findViewById(R.id.iv_photo3);
		iv_photo4 = (SquareImageView) findViewById(R.id.iv_photo4);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		btn_send_message = (Button) findViewById(R.id.btn_send_message);

		if (NetworkUtil.CheckNetWork(ReviewerDetailActivity.this)) {
			// onPostExecute runs on the main thread only after initView returns, so userName below
			// is already set when the task passes it to ChatUtil.testAndAddFriend.
			new QueryFriendTask().execute();
		} else {
			MyToast.makeText(ReviewerDetailActivity.this, "当前设备没有网络连接！");
		}

		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_user", 0);
		// Hashing the stored login name yields the chat-server account name; with no stored name
		// the hash of the empty string is used.
		userName = MD5.getMd5Str(sharedPreferences.getString("userName", ""))
				.toLowerCase();
		uphoto = "http://images.example/"
				+ sharedPreferences.getString("userPhoto", "");

	}

	class QueryFriendTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(ReviewerDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "seachFriendByUid");
			map.put("uid", user.getId());
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// Prefixing with "" turns whatever the parser returns into a string, so a missing
				// code becomes a text that matches none of "0", "1002" or "1009" and falls to the
				// unknown-error toast.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode",
						-1);
				if ("0".equals(resultCode)) {
					friend = (Friend) JsonUtils.getObjectFromJson(result, new Friend(), "friend",
							0);
					if (friend != null) {
						tv_nick_name.setText(friend.getNickName());
						tv_age.setText(AgeUtil.CaculateAge(user.getBirth())
								+ " 岁");
						tv_city.setText(friend.getPresentAddress());
						tv_signature.setText(friend.getSignature());
						// Click listeners for the photos and the send button are attached only on
						// this success path, so onClick and intentToShower never run before friend
						// and the chat identifiers exist.
						iv_photo1.setOnClickListener(ReviewerDetailActivity.this);
						iv_photo2.setOnClickListener(ReviewerDetailActivity.this);
						iv_photo3.setOnClickListener(ReviewerDetailActivity.this);
						iv_photo4.setOnClickListener(ReviewerDetailActivity.this);

						// 显示图片的配置
						options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.avatar_default)
								.showImageForEmptyUri(R.drawable.avatar_default)
								.showImageOnFail(R.drawable.avatar_default)
								.cacheInMemory(false).cacheOnDisk(true)
								.considerExifParams(true)
								.displayer(new RoundedBitmapDisplayer(10))
								.build();
						imageLoader.displayImage("http://images.example/"
								+ user.getPhoto(), iv_photo1, options);

						// An empty photo name keeps its slot out of the page; only non-empty names
						// get loaded and made visible.
						if (!"".equals(friend.getPhoto1())) {
							imageLoader.displayImage("http://images.example/"
									+ friend.getPhoto1(), iv_photo2, options);
							iv_photo2.setVisibility(View.VISIBLE);
						}
						if (!"".equals(friend.getPhoto2())) {
							imageLoader.displayImage("http://images.example/"
									+ friend.getPhoto2(), iv_photo3, options);
							iv_photo3.setVisibility(View.VISIBLE);
						}
						if (!"".equals(friend.getPhoto3())) {
							imageLoader.displayImage("http://images.example/"
									+ friend.getPhoto3(), iv_photo4, options);
							iv_photo4.setVisibility(View.VISIBLE);
						}

						tv_sex.setText(user.getSex());
						btn_send_message.setOnClickListener(ReviewerDetailActivity.this);

						nickName = friend.getNickName();
						// The shown user's login name is hashed the same way as userName, so both
						// sides use matching chat account names.
						friendName = MD5.getMd5Str(user.getUserName())
								.toLowerCase();
						fphoto = "http://images.example/"
								+ user.getPhoto();
						ChatUtil.testAndAddFriend(ReviewerDetailActivity.this,customLoadingDialog,
								userName, friendName);
					} else
						MyToast.makeText(ReviewerDetailActivity.this, "获取资料失败，请稍后重试");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(ReviewerDetailActivity.this, "获取资料失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(ReviewerDetailActivity.this, getString(R.string.repair_time));
				} else
					MyToast.makeText(ReviewerDetailActivity.this, "获取资料失败，未知错误");
			} else
				MyToast.makeText(ReviewerDetailActivity.this, "获取资料失败，请检查网络或稍后重试");
		}
	}

	@Override
	public void onClick(View v) {
		// Each photo view passes its own slot; intentToShower turns it into the position among the
		// non-empty photos that the viewer gets.
		switch (v.getId()) {
		case R.id.iv_photo2:
			intentToShower(1);
			break;
		case R.id.iv_photo3:
			intentToShower(2);
			break;
		case R.id.iv_photo4:
			intentToShower(3);
			break;
		case R.id.iv_photo1:
			intentToShower(0);
			break;
		case R.id.btn_send_message:
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			// A signed-in user looking at their own profile is refused, since user.getId() equals
			// the session id.
			if (userId == 0) {
				MyToast.makeText(this, getString(R.string.please_login));
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				if (userId != user.getId()) {
					ChatUtil.toChatWithFriend(ReviewerDetailActivity.this,
							userName, friendName, uphoto, fphoto,
							nickName);
				} else {
					MyToast.makeText(this, "您不能给自己发送消息");
				}
			}
			break;
		}
	}

	// 进入图片浏览页面的公共方法
	public void intentToShower(int index) {
		// The list holds only non-empty photos in slot order, and position maps the tapped slot to
		// its place in that list. For example, with the user photo and photo2 set but photo1
		// empty, tapping iv_photo3 (index 2) gives the list [user photo, photo2] and position 1.
		imageUrlList = new ArrayList<String>();
		int position = -1;
		if (!"".equals(user.getPhoto())) {
			if (index == 0) position = imageUrlList.size();
			imageUrlList.add("http://images.example/"
					+ user.getPhoto());
		}
		if (!"".equals(friend.getPhoto1())) {
			if (index == 1) position = imageUrlList.size();
			imageUrlList.add("http://images.example/"
					+ friend.getPhoto1());
		}
		if (!"".equals(friend.getPhoto2())) {
			if (index == 2) position = imageUrlList.size();
			imageUrlList.add("http://images.example/"
					+ friend.getPhoto2());
		}
		if (!"".equals(friend.getPhoto3())) {
			if (index == 3) position = imageUrlList.size();
			imageUrlList.add("http://images.example/"
					+ friend.getPhoto3());
		}
		// A slot whose photo is empty leaves position at -1, so nothing is opened.
		if (position < 0) {
			return;
		}

		intent = new Intent(this, ImageShowerActivity.class);
		intent.putExtra("index", position);
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When onCreate finished early for a missing user, userName was never set and the chat
		// login is skipped.
		if (StringUtil.checkIsNotNull(userName)) {
			ChatUtil.loginChatServer(userName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaves the chat server on every pause; onResume logs in again when the screen returns.
		ChatUtil.chatExit();
	}

}
