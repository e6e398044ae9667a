/*
 * Exercises the people list and a person's detail page. FriendActivity shows the logged-in user's
 * own card above a list of other users, and a sex or countrymen filter chosen in a popup reloads
 * that list. A chat message delivered through ChatDelivery shows the badge once the activity
 * resumes. FriendListDetailActivity takes a Friend and a User as extras, built here from Gson
 * JSON. It adds the user as a chat contact and starts ChatActivity, but sends a logged-out user to
 * LoginActivity and refuses a chat with oneself.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.easemob.chat.ChatDelivery;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.ChatActivity;
import com.google.gson.Gson;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.entity.Friend;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.MD5;

public class FriendTest extends AppTest {

	/**
	 * A user's chat account is the lower-cased MD5.getMd5Str of their user name; the contact and
	 * chat-intent assertions compare against this value.
	 */
	private static String chatName(String userName) {
		return MD5.getMd5Str(userName).toLowerCase();
	}

	/**
	 * Logs in as user 1 and passes the same id as the "userId" extra.
	 */
	private FriendActivity openFriends() {
		login(1);
		return open(FriendActivity.class, new Intent().putExtra("userId", 1));
	}

	@Test
	public void ownCardAndOtherUsersAreListed() {
		FriendActivity activity = openFriends();
		assertEquals("阿伟", text(activity, R.id.tv_name));
		assertEquals("找一份好工作", text(activity, R.id.tv_signature));
		ListView friends = activity.findViewById(R.id.list_friend);
		// Two entries are expected; row 1, the first one checked, shows 娜娜 with the 这个人很懒
		// signature text.
		assertEquals(2, count(friends));
		assertEquals("娜娜", text(row(friends, 1), R.id.tv_friend_name));
		assertEquals("这个人很懒，什么也没有留下", text(row(friends, 1), R.id.tv_friend_signature));
	}

	@Test
	public void filterBySexReloadsTheList() {
		FriendActivity activity = openFriends();
		click(activity, R.id.tv_choose);
		View filter = latestPopup();
		filter.findViewById(R.id.tv_sex_female).performClick();
		filter.findViewById(R.id.sure_btn).performClick();
		// settle lets the reload started by the confirm button finish before the list is counted.
		settle();
		ListView friends = activity.findViewById(R.id.list_friend);
		assertEquals(1, count(friends));
		assertEquals("娜娜", text(row(friends, 1), R.id.tv_friend_name));
	}

	@Test
	public void countrymenAreThoseOfTheResumesBirthplace() {
		login(1);
		// The resume is saved on ResumeActivity first, and user 3 is then given 广东深圳 as
		// birthplace; the countrymen filter is expected to leave exactly one row.
		click(open(ResumeActivity.class, new Intent()), R.id.btn_update);
		store().get("users", 3).put("birthplace", "广东深圳");
		FriendActivity activity = open(FriendActivity.class, new Intent().putExtra("userId", 1));
		click(activity, R.id.tv_choose);
		latestPopup().findViewById(R.id.tv_countrymen).performClick();
		latestPopup().findViewById(R.id.sure_btn).performClick();
		settle();
		assertEquals(1, count(activity.findViewById(R.id.list_friend)));
	}

	@Test
	public void anArrivingChatMessageShowsTheBadge() {
		// System.nanoTime makes the user name unique, so this chat account is apart from any
		// message delivered earlier in the same run; the sender name is made unique the same way.
		String userName = "badge" + System.nanoTime();
		login(1, userName);
		ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class,
				new Intent().putExtra("userId", 1)).setup();
		assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.is_has_msg).getVisibility());
		ChatDelivery.deliver("friend" + System.nanoTime(), chatName(userName), "在吗");
		// The badge is checked only after a pause and a resume, which is when the activity is
		// expected to notice the waiting message.
		controller.pause().resume();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.is_has_msg).getVisibility());
	}

	@Test
	public void detailAddsTheContactAndOpensTheChat() throws Exception {
		login(1);
		// Gson's fromJson reads this loose JSON, which has unquoted names and single quotes; the
		// three photo fields are set to empty strings.
		Friend friend = new Gson().fromJson("{id:2,nickName:'娜娜',signature:'',presentAddress:'深圳',photo1:'',photo2:'',photo3:''}",
				Friend.class);
		User user = new Gson().fromJson("{id:2,userName:'13800000002',sex:'女',birth:'1992-08-15',photo:''}", User.class);
		FriendListDetailActivity activity = open(FriendListDetailActivity.class, new Intent().putExtra("friend", friend)
				.putExtra("user", user));
		assertEquals("娜娜", text(activity, R.id.tv_nick_name));
		// Opening the detail is enough to add the user's chat account as a contact, before any
		// button is pressed.
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(chatName("13800000002")));
		click(activity, R.id.btn_send_message);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(chatName("13800000002"), chat.getStringExtra("friendName"));
		assertEquals("娜娜", chat.getStringExtra("nickName"));
	}

	@Test
	public void detailOpenedLoggedOutChatsAfterLogin() {
		Friend friend = new Gson().fromJson("{id:2,nickName:'娜娜',photo1:'',photo2:'',photo3:''}", Friend.class);
		User user = new Gson().fromJson("{id:2,userName:'13800000002',birth:'1992-08-15',photo:''}", User.class);
		// A controller is kept so that the same activity can be paused and resumed after login
		// instead of a new one being opened.
		ActivityController<FriendListDetailActivity> controller = Robolectric.buildActivity(FriendListDetailActivity.class,
				new Intent().putExtra("friend", friend).putExtra("user", user)).setup();
		FriendListDetailActivity activity = controller.get();
		click(activity, R.id.btn_send_message);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		login(1);
		// The resume that follows login(1) lets the second click start the chat rather than the
		// login screen.
		controller.pause().resume();
		click(activity, R.id.btn_send_message);
		assertEquals(chatName("13800000002"), shadowOf(activity).getNextStartedActivity().getStringExtra("friendName"));
	}

	@Test
	public void noChatWithOneself() {
		// User 2 is logged in and is also the person shown, so sending is refused.
		login(2);
		Friend friend = new Gson().fromJson("{id:2,nickName:'娜娜',photo1:'',photo2:'',photo3:''}", Friend.class);
		User user = new Gson().fromJson("{id:2,userName:'13800000002',birth:'1992-08-15',photo:''}", User.class);
		FriendListDetailActivity activity = open(FriendListDetailActivity.class, new Intent().putExtra("friend", friend)
				.putExtra("user", user));
		click(activity, R.id.btn_send_message);
		assertEquals("您不能给自己发送消息", toast());
	}
}
