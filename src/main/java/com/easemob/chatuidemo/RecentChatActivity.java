/*
 * Lists the signed-in user's recent chat partners with each one's last message and unread count,
 * and opens ChatActivity when one is tapped. The user name comes from stored preferences as a
 * lower-cased MD5 string. It is used both to log into the chat server and to filter the
 * recent-contacts table. loadContacts rebuilds the shared contacts list on every onResume and
 * whenever a message arrives, merging stored rows (newest first) with chat conversations that are
 * missing from them. A tap goes through ChatUtil.toChatWithFriend, which also moves that contact
 * to the top of the table.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近联系人：每个联系人的未读消息数，点击进入聊天
 */
public class RecentChatActivity extends BaseActivity implements EMMessageListener {

	private TextView tv_header, tv_no_chat;
	private ListView list_recent_chat;
	private RecentChatAdapter recentChatAdapter;
	/**
	 * Each entry maps friendName, userPhoto, friendPhoto and nickName. Entries added from
	 * conversations alone carry only friendName and nickName.
	 */
	private List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
	private String userName;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_chat);
		// Registered so that ChatUtil.chatExit can finish this screen too.
		ChatUtil.addChatActivity(this);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("消息");
		tv_no_chat = (TextView) findViewById(R.id.tv_no_chat);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		list_recent_chat = (ListView) findViewById(R.id.list_recent_chat);
		recentChatAdapter = new RecentChatAdapter(this);
		list_recent_chat.setAdapter(recentChatAdapter);
		list_recent_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For conversation-only entries both photo values are null, and ChatActivity then
				// shows the avatar configured for empty URIs.
				Map<String, String> contact = contacts.get(position);
				ChatUtil.toChatWithFriend(RecentChatActivity.this, userName, contact.get("friendName"),
						contact.get("userPhoto"), contact.get("friendPhoto"), contact.get("nickName"));
			}
		});
		SharedPreferences sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user",
				Context.MODE_PRIVATE);
		// loadContacts can find rows only if this hashed name matches the myName that was passed
		// to toChatWithFriend. Lower-casing keeps the hex digits in one case.
		userName = MD5.getMd5Str(sharedPreferences.getString("userName", "")).toLowerCase();
		ChatUtil.loginChatServer(userName);
		// The listener stays registered from creation until onDestroy, not only while the screen
		// is resumed, so messages that arrive in the background still rebuild the list.
		EMChatManager.getInstance().addMessageListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up read-state changes made in ChatActivity and the
		// reordering done by toChatWithFriend.
		loadContacts();
	}

	/**
	 * 最近联系人(最近的在前)，加上不在其中的会话
	 */
	private void loadContacts() {
		contacts.clear();
		DatabaseHelper dbHelper = DatabaseHelper.getHelper(this);
		SQLiteDatabase db = DatabaseHelper.openRDatabase(dbHelper);
		Cursor cursor = db.query(DatabaseHelper.TABLE_RECENT_CONTACTS,
				new String[] { "friendName", "userPhoto", "friendPhoto", "nickName" }, "userName=?",
				new String[] { userName }, null, null, "_id desc");
		while (cursor.moveToNext()) {
			Map<String, String> contact = new HashMap<String, String>();
			contact.put("friendName", cursor.getString(0));
			contact.put("userPhoto", cursor.getString(1));
			contact.put("friendPhoto", cursor.getString(2));
			contact.put("nickName", cursor.getString(3));
			contacts.add(contact);
		}
		cursor.close();
		dbHelper.closeDatabase();
		// These are the names already listed. Any conversation peer not among them is appended
		// after the stored rows and shown by its name.
		List<String> known = new ArrayList<String>();
		for (Map<String, String> contact : contacts) {
			known.add(contact.get("friendName"));
		}
		for (String peer : EMChatManager.getInstance().getAllConversations().keySet()) {
			if (!known.contains(peer)) {
				Map<String, String> contact = new HashMap<String, String>();
				contact.put("friendName", peer);
				contact.put("nickName", peer);
				contacts.add(contact);
			}
		}
		// The empty-state text appears only when the table has no rows for this user and no
		// conversations exist.
		tv_no_chat.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
		recentChatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMessageReceived(EMMessage message) {
		// The rebuild runs on the UI thread because it updates the adapter and a view.
		runOnUiThread(new Runnable() {
			public void run() {
				loadContacts();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().removeMessageListener(this);
		ChatUtil.removeChatActivity(this);
	}

	class RecentChatAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private RecentChatAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recent_chat_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				holder.unread_msg_number = (TextView) convertView.findViewById(R.id.unread_msg_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> contact = contacts.get(position);
			holder.username.setText(contact.get("nickName"));
			imageLoader.displayImage(contact.get("friendPhoto"), holder.avatar, options);
			// The conversation is looked up on every bind, so the last-message text and the unread
			// count stay current. An empty conversation shows blank text.
			EMConversation conversation = EMChatManager.getInstance().getConversation(contact.get("friendName"));
			EMMessage lastMessage = conversation.getLastMessage();
			holder.tv_message.setText(lastMessage == null ? "" : lastMessage.getText());
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				holder.unread_msg_number.setText(String.valueOf(unread));
				holder.unread_msg_number.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so rows lay out the same
				// with or without unread messages.
				holder.unread_msg_number.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Holds the four views of a row, reused across recycled convertViews.
	 */
	public class ViewHolder {
		public ImageView avatar;
		public TextView username;
		public TextView tv_message;
		public TextView unread_msg_number;
	}
}
