/*
 * Shows a friend's profile, taken from the Serializable "user" and "friend" extras, and finishes
 * with an error toast if either is missing. The text comes mostly from Friend, while the age, sex
 * and first photo come from User. Up to four square, rounded photos are loaded, and tapping one
 * opens ImageShowerActivity with the list of non-empty photo URLs and the start index. When a user
 * id is set in MyApplication, initChat builds chat names as the lowercase MD5 of the stored user
 * name and of the friend's user name, and registers the friendship through ChatUtil. The send
 * button then opens a chat with those values, and onResume repeats setup after a login and signs
 * in to the chat server.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.torvovo.cloudresume.util.Constants;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.util.ArrayList;

public class FriendListDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private CustomLoadingDialog customLoadingDialog;
	private SharedPreferences sharedPreferences;
	private MyApplication myApplication;
	private SquareImageView iv_photo1, iv_photo2, iv_photo3, iv_photo4;
	private TextView tv_header, tv_nick_name, tv_age, tv_city, tv_signature, tv_sex;
	private Button btn_send_message;
	
	private User user;
	private Friend friend;
	
	/**
	 * The four chat fields below are filled only by initChat, so they stay null while no user is
	 * logged in.
	 */
	private String userPhotoUrl;
	private String friendPhotoUrl;
	private String userName;
	private String friendUserName;
	
	private ArrayList<String> imageUrlList ;
	private DisplayImageOptions options;
	private Intent intent;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 0 means no logged-in user; the value is refreshed in initChat.
	 */
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list_detail);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			user = (User) bundle.getSerializable("user");
			friend = (Friend) bundle.getSerializable("friend");
			if(user != null && friend != null){
				initView();
				initChat();
			}else{
				MyToast.makeText(FriendListDetailActivity.this, getString(R.string.program_exception));
				finish();
			}
		}else{
			MyToast.makeText(FriendListDetailActivity.this, getString(R.string.program_exception));
			finish();
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.detail_information));
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		tv_nick_name.setText(friend.getNickName());
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_age.setText(AgeUtil.CaculateAge(user.getBirth()) + " 岁");
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setText(friend.getPresentAddress());
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_signature.setText(friend.getSignature());
		
		
		iv_photo1 = (SquareImageView) findViewById(R.id.iv_photo1);
		iv_photo1.setOnClickListener(this);
		iv_photo2 = (SquareImageView) findViewById(R.id.iv_photo2);
		iv_photo2.setOnClickListener(this);
		iv_photo3 = (SquareImageView) findViewById(R.id.iv_photo3);
		iv_photo3.setOnClickListener(this);
		iv_photo4 = (SquareImageView) findViewById(R.id.iv_photo4);
		iv_photo4.setOnClickListener(this);
		
		// Turns the memory cache off and the disk cache on, and uses the default avatar while
		// loading, for an empty URI, or when loading fails. Corners are rounded with radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_default)
		.showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnFail(R.drawable.avatar_default)
		.cacheInMemory(false).cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
		// The first view always shows the User photo. The other three are filled, and made
		// visible, only when the matching Friend photo name is non-empty.
		imageLoader.displayImage(
				"http://img.cdn.example/" + user.getPhoto(),
				iv_photo1, options);
		
		if(!"".equals(friend.getPhoto1())){
			imageLoader.displayImage(
					"http://img.cdn.example/" + friend.getPhoto1(),
					iv_photo2, options);
			iv_photo2.setVisibility(View.VISIBLE);
		}
		if(!"".equals(friend.getPhoto2())){
			imageLoader.displayImage(
					"http://img.cdn.example/" + friend.getPhoto2(),
					iv_photo3, options);
			iv_photo3.setVisibility(View.VISIBLE);
		}
		if(!"".equals(friend.getPhoto3())){
			imageLoader.displayImage(
					"http://img.cdn.example/" + friend.getPhoto3(),
					iv_photo4, options);
			iv_photo4.setVisibility(View.VISIBLE);
		}
		
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setText(user.getSex());
		
		btn_send_message = (Button) findViewById(R.id.btn_send_message);
		btn_send_message.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each view passes its own slot to intentToShower: iv_photo1 is 0 for the User photo, and
		// iv_photo2 to iv_photo4 are 1 to 3 for the Friend photos.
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
			// 聊天
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			// Without a login it sends the user to LoginActivity; onResume then picks up the new
			// user id.
			if(userId != 0){
				// Compares the logged-in id with the shown User's id to stop a chat with oneself.
				if(userId == user.getId()){
					MyToast.makeText(FriendListDetailActivity.this, "您不能给自己发送消息");
				}else{
					ChatUtil.toChatWithFriend(
							FriendListDetailActivity.this,
							userName,
							friendUserName,
							userPhotoUrl,
							friendPhotoUrl,
							friend.getNickName());
				}
			}else{
				MyToast.makeText(FriendListDetailActivity.this, getString(R.string.please_login));
				intent = new Intent(FriendListDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
		
	}
	
	/**
	 * Builds the list only from non-empty photos, so showIndex is the tapped photo's position
	 * within that list. For example, with the user photo present, photo1 empty and photo2 tapped
	 * (index 2), showIndex is 1. Slot 0, or a slot with no photo, opens at 0.
	 */
	public void intentToShower(int index){
		imageUrlList = new ArrayList<String>();
		int showIndex = 0;
		
		if(!"".equals(user.getPhoto())){
			imageUrlList.add("http://img.cdn.example/" + user.getPhoto());
		}
		
		if(!"".equals(friend.getPhoto1())){
			if(index == 1) showIndex = imageUrlList.size();
			imageUrlList.add("http://img.cdn.example/" + friend.getPhoto1());
		}
		
		if(!"".equals(friend.getPhoto2())){
			if(index == 2) showIndex = imageUrlList.size();
			imageUrlList.add("http://img.cdn.example/" + friend.getPhoto2());
		}
		
		if(!"".equals(friend.getPhoto3())){
			if(index == 3) showIndex = imageUrlList.size();
			imageUrlList.add("http://img.cdn.example/" + friend.getPhoto3());
		}
		
		intent = new Intent( FriendListDetailActivity.this, ImageShowerActivity.class);
		intent.putExtra("index", showIndex);
		intent.putStringArrayListExtra("list", imageUrlList);
		startActivity(intent);
	}
	
	private void initChat(){
		myApplication = (MyApplication) getApplication();
		userId = myApplication.getUserId();
		if (userId != 0) {
			// 获取用户信息
			sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
			userPhotoUrl = "http://img.cdn.example/" + sharedPreferences.getString("userPhoto", "");
			
			friendPhotoUrl = "http://img.cdn.example/" + user.getPhoto();
			// Chat names are the lowercase MD5 hex of the user names, and the same form is used
			// for the chat login in onResume.
			userName = MD5.getMd5Str(sharedPreferences.getString("userName", "")).toLowerCase();
			friendUserName = MD5.getMd5Str(user.getUserName()).toLowerCase();
			ChatUtil.testAndAddFriend(FriendListDetailActivity.this, customLoadingDialog, userName, friendUserName);
		}
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // After a return from LoginActivity the stored id may now be set, so initChat runs again
	    // to fill the chat fields.
	    if(userId == 0){
			initChat();
		}
	    if(userId > 0){
			// 登录环信
			sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
			userName  = MD5.getMd5Str(sharedPreferences.getString("userName", "")).toLowerCase();
			if(StringUtil.checkIsNotNull(userName)){
				// Logs in only when a non-empty MD5 name was derived, using the shared chat
				// password from Constants.
				ChatUtil.loginChatServer(userName, Constants.CHAT_USER_PSW);
			}
		}
	}
	
}
