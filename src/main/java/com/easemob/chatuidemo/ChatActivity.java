/*
 * Shows a one-to-one text conversation with one peer and sends new text messages to that peer.
 * onCreate reads both parties' names and avatar URLs from the launching intent and registers the
 * screen with ChatUtil so that chatExit can finish it. initView then wires the list, makes sure
 * the chat login is in place, and loads the conversation. refresh is the single path that reloads
 * the shared messages list, and it runs on the UI thread after a send succeeds and when a message
 * from this peer arrives. The listener added in initView is removed in onDestroy.
 */
package com.easemob.chatuidemo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.util.ChatUtil2;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面（文字消息）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMMessageListener {

	private TextView tv_header;
	private ListView list_chat;
	private EditText et_sendmessage;
	private Button btn_send;
	private MessageAdapter messageAdapter;
	/**
	 * Snapshot of the conversation that MessageAdapter reads. Only refresh replaces its content,
	 * and it always calls notifyDataSetChanged afterwards.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private EMConversation conversation;
	private String userName, friendName, userPhoto, friendPhoto, nickName;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The five keys read below are exactly the ones ChatUtil.toChatWithFriend puts into the
		// intent. getExtras returns null when the intent has no extras.
		Bundle bundle = getIntent().getExtras();
		userName = bundle.getString("userName");
		friendName = bundle.getString("friendName");
		userPhoto = bundle.getString("userPhoto");
		friendPhoto = bundle.getString("friendPhoto");
		nickName = bundle.getString("nickName");
		// This registration pairs with the removal in onDestroy, which keeps ChatUtil's
		// open-activity list in step with the screens that are alive.
		ChatUtil.addChatActivity(this);
		initView();
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(nickName);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		list_chat = (ListView) findViewById(R.id.list_chat);
		messageAdapter = new MessageAdapter(this);
		list_chat.setAdapter(messageAdapter);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		// loginChatServer returns at once when userName is already the current chat user, so
		// reopening this screen does not log in again.
		ChatUtil.loginChatServer(userName);
		// The conversation must be fetched before refresh, which dereferences it.
		conversation = EMChatManager.getInstance().getConversation(friendName);
		// onMessageReceived posts its work through runOnUiThread before it touches any view or
		// list.
		EMChatManager.getInstance().addMessageListener(this);
		refresh();
	}

	/**
	 * 重新读取会话消息并标为已读
	 */
	private void refresh() {
		// Marking everything read here means RecentChatActivity shows no unread badge for this
		// peer on its next load.
		conversation.markAllMessagesAsRead();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		messageAdapter.notifyDataSetChanged();
		// Scrolls to the newest entry; with three messages the selection is index 2.
		list_chat.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Trimming means input made only of spaces counts as empty and is rejected with a
			// toast.
			String content = et_sendmessage.getText().toString().trim();
			if ("".equals(content)) {
				MyToast.makeText(this, "请输入消息内容");
			} else {
				// The message is addressed to friendName, the same peer whose conversation this
				// screen shows.
				EMMessage message = EMMessage.createTxtSendMessage(content, friendName);
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

					@Override
					public void onSuccess() {
						// The text box is cleared only on success, so a failed send leaves the
						// typed text in place for another try. Both outcomes are posted to the UI
						// thread because they touch views.
						runOnUiThread(new Runnable() {
							public void run() {
								et_sendmessage.setText("");
								refresh();
							}
						});
					}

					@Override
					public void onError(int code, String error) {
						runOnUiThread(new Runnable() {
							public void run() {
								// The error code and text are dropped; the user sees only a fixed
								// toast.
								MyToast.makeText(ChatActivity.this, "消息发送失败，请稍后重试");
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 收到新消息：当前好友的消息显示出来并提示
	 */
	@Override
	public void onMessageReceived(final EMMessage message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Messages from any other sender cause neither a refresh nor a prompt on this
				// screen.
				if (friendName.equals(message.getFrom())) {
					refresh();
					ChatUtil2.ChatPrompt(ChatActivity.this);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so a finished activity no longer gets message callbacks.
		EMChatManager.getInstance().removeMessageListener(this);
		ChatUtil.removeChatActivity(this);
	}

	/**
	 * Adapter over the outer messages list, with separate row layouts for sent and received
	 * messages.
	 */
	class MessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MessageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// There are two view types: 0 for messages this user sent and 1 for received ones.
			// ListView therefore hands getView only a recycled row of the same kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return messages.get(position).direct() == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean send = message.direct() == EMMessage.Direct.SEND;
			ViewHolder holder;
			if (convertView == null) {
				// Because getItemViewType splits rows by direction, a recycled convertView always
				// has the layout that matches send, so its holder's views fit the row.
				convertView = inflater.inflate(send ? R.layout.row_sent_message : R.layout.row_received_message, null);
				holder = new ViewHolder();
				holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
				holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_chatcontent.setText(message.getText());
			// The avatar comes from the intent's URLs, not from the message: userPhoto for sent
			// rows and friendPhoto for received ones.
			imageLoader.displayImage(send ? userPhoto : friendPhoto, holder.iv_userhead, options);
			return convertView;
		}
	}

	/**
	 * Caches a row's two child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView iv_userhead;
		public TextView tv_chatcontent;
	}
}
