/*
 * Wraps the chat SDK's EMChatManager and EMContactManager for the app. It logs a user in, creating
 * the server account first, and adds a friend once that user is logged in. It also records a
 * recent contact in the local database before starting ChatActivity, and finishes the open chat
 * screens. Both public loginChatServer overloads funnel into the private one, which runs an
 * optional callback at once when the user is already current, or from the login success callback
 * otherwise. The static chatActivities list is shared state: addChatActivity and
 * removeChatActivity change it, and chatExit empties it.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.torvovo.cloudresume.util.Constants;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信聊天工具：登录聊天服务器、添加好友、打开聊天界面、退出聊天界面
 */
public class ChatUtil {

	private static final String TAG = "ChatUtil";

	// 打开着的聊天Activity
	private static List<Activity> chatActivities = new ArrayList<Activity>();

	/**
	 * 用默认密码登录(或重新登录)环信
	 */
	public static void loginChatServer(String userName) {
		// Delegates with the password from Constants, so every account logged in through this
		// overload uses that one password.
		loginChatServer(userName, Constants.CHAT_USER_PSW);
	}

	/**
	 * 登录(或重新登录)环信；第一次登录前先注册账号
	 */
	public static void loginChatServer(final String userName, String password) {
		// Passes a null callback, so nothing runs after the login.
		loginChatServer(userName, password, null);
	}

	/**
	 * 登录(或重新登录)环信，登录成功(或已登录)后执行afterLogin
	 */
	private static void loginChatServer(final String userName, String password, final Runnable afterLogin) {
		EMChatManager chatManager = EMChatManager.getInstance();
		// When the SDK's current user already equals userName, there is no account creation and no
		// login, and afterLogin runs right here on the calling thread. Any other current user
		// falls through to a fresh login. userName must be non-null, or equals throws.
		if (userName.equals(chatManager.getCurrentUser())) {
			if (afterLogin != null) {
				afterLogin.run();
			}
			return;
		}
		try {
			// Account creation is tried on every login that gets this far. The EaseMobException is
			// swallowed, so an account that already exists, or any other creation error, still
			// goes on to login.
			chatManager.createAccountOnServer(userName, password);
		} catch (EaseMobException e) {
			// 账号已存在
		}
		// The outcome arrives through this callback. afterLogin runs only from onSuccess, and
		// onError only logs, so a failed login never runs it.
		chatManager.login(userName, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "登录聊天服务器成功：" + userName);
				if (afterLogin != null) {
					afterLogin.run();
				}
			}

			@Override
			public void onError(int code, String message) {
				Log.e(TAG, "登录聊天服务器失败：" + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 以myName登录，friendName还不是好友时加为好友
	 */
	public static void testAndAddFriend(Activity context, CustomLoadingDialog dialog, String myName,
			final String friendName) {
		// The friend step is passed as the after-login callback because the contact list it reads
		// belongs to the logged-in user.
		loginChatServer(myName, Constants.CHAT_USER_PSW, new Runnable() {

			@Override
			public void run() {
				try {
					EMContactManager contactManager = EMContactManager.getInstance();
					// Checking the contact list first stops repeated calls for the same friend
					// from sending another request. The string is the message sent with the
					// request.
					if (!contactManager.getContactUserNames().contains(friendName)) {
						contactManager.addContact(friendName, "加个好友吧");
					}
				} catch (EaseMobException e) {
					Log.e(TAG, "添加好友失败：" + e.getMessage());
				}
			}
		});
		// The dialog is dismissed straight after the login is started, not from its callback, and
		// only when it is non-null and showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 记入最近联系人并打开聊天界面
	 */
	public static void toChatWithFriend(Activity context, String myName, String friendName,
			String myPhoto, String friendPhoto, String friendNickName) {
		DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
		SQLiteDatabase db = DatabaseHelper.openWDatabase(dbHelper);
		// Deleting any existing row for this user and friend pair before the insert keeps a single
		// row per pair, so repeated chats don't pile up duplicates.
		db.delete(DatabaseHelper.TABLE_RECENT_CONTACTS, "userName=? and friendName=?",
				new String[] { myName, friendName });
		ContentValues values = new ContentValues();
		values.put("userName", myName);
		values.put("friendName", friendName);
		values.put("userPhoto", myPhoto);
		values.put("friendPhoto", friendPhoto);
		values.put("nickName", friendNickName);
		db.insert(DatabaseHelper.TABLE_RECENT_CONTACTS, null, values);
		// The database is closed before the chat screen starts. The Intent extras below use the
		// same keys as the columns just written.
		dbHelper.closeDatabase();

		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userName", myName);
		intent.putExtra("friendName", friendName);
		intent.putExtra("userPhoto", myPhoto);
		intent.putExtra("friendPhoto", friendPhoto);
		intent.putExtra("nickName", friendNickName);
		context.startActivity(intent);
	}

	/**
	 * 退出所有聊天Activity
	 */
	public static void chatExit() {
		// The loop runs over a copy, so the shared list can change while it runs, for example
		// through removeChatActivity, without breaking the iteration.
		for (Activity activity : new ArrayList<Activity>(chatActivities)) {
			activity.finish();
		}
		// Clearing afterwards leaves no finished activity in the list.
		chatActivities.clear();
	}

	/**
	 * Package-private, for the chat screens in this package. Adding the same activity twice keeps
	 * two entries.
	 */
	static void addChatActivity(Activity activity) {
		chatActivities.add(activity);
	}

	/**
	 * Removes only one entry per call, so an activity that was added twice needs two removals.
	 */
	static void removeChatActivity(Activity activity) {
		chatActivities.remove(activity);
	}
}
