/*
 * Shows locally stored push messages of types 1, 2 and 4, newest first, and lets the user open or
 * delete one. QueryMessageAsyncTask reads the push_message table off the main thread and swaps its
 * rows into the shared list that MyAdapter renders. It runs on every onResume and after each
 * delete. Tapping a row opens MessageDetailActivity and marks the message received, while a long
 * press opens a DeleteView popup whose confirm button deletes the remembered id. The back key
 * closes that popup first instead of leaving the screen.
 */
package com.torvovo.cloudresume.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.PushMessageTemp;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.view.DeleteView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMessagesActivity extends BaseActivity {

	private TextView tv_header;
	private TextView tv_tips; // 提示是清空消息
	private ListView list_message;
	private MyAdapter myAdapter;
	/**
	 * Each row is a map with the keys id, type and title, all held as text. It is filled only in
	 * onPostExecute and read by the adapter and the click handlers.
	 */
	private List<Map<String, String>> list;
	private SharedPreferences sharedPreferences;
	private String userName;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private Intent intent;
	private DeleteView deleteView;
	/**
	 * Set by the long-press handler and read by the delete listener, so it holds the row the popup
	 * was opened for.
	 */
	private String deleteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user",
				Context.MODE_PRIVATE);
		userName = sharedPreferences.getString("userName",
				"");
		initView();
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("所有消息");
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setVisibility(View.VISIBLE);
		list_message = (ListView) findViewById(R.id.list_message);

		list = new ArrayList<Map<String, String>>();
		myAdapter = new MyAdapter(this);
		list_message.setAdapter(myAdapter);

		list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				intent = new Intent(AllMessagesActivity.this, MessageDetailActivity.class);
				// The detail screen gets the id as a string under the key mid; the row is marked
				// received right after the start call.
				intent.putExtra("mid", list.get(position).get("id")); // 消息id
				startActivity(intent);
				// 将消息的状态置为已读
				processMessages(list.get(position).get("id"));
			}
		});

		list_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// 长按，删除
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A second long press while the popup is open only closes it, so popups never
				// stack.
				if (null != deleteView && deleteView.isShowing()) {
					deleteView.popupExit(AllMessagesActivity.this);
				} else {
					deleteId = list.get(position).get("id");
					deleteView = new DeleteView(AllMessagesActivity.this, "您是否确认删除该条消息，删除后将无法恢复", "确认", delete);
					deleteView.showAtLocation((View) findViewById(R.id.layout_message), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				return true;
			}
		});

	}

	/**
	 * Confirm action of the popup: deletes the remembered row, then closes the popup. The list
	 * refresh comes from deleteMessages.
	 */
	private View.OnClickListener delete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteMessages(deleteId);
			deleteView.popupExit(AllMessagesActivity.this);
		};
	};

	/**
	 * 删除数据
	 */
	private void deleteMessages(String id) {
		databaseHelper = DatabaseHelper.getHelper(AllMessagesActivity.this);
		db = databaseHelper.getWritableDatabase();
		// Deletes by primary key, so an id with no matching row removes nothing. The database is
		// closed before the re-query task opens its own connection.
		db.delete("push_message", "_id =?", new String[]{id + ""}); // 删除该条消息
		db.close();
		new QueryMessageAsyncTask().execute();
	}

	/**
	 * 处理数据
	 */
	private void processMessages(String id) {
		databaseHelper = DatabaseHelper.getHelper(AllMessagesActivity.this);
		db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The status is stored as the enum ordinal in text form, e.g. "0" for the first constant.
		values.put("receiveStatus", PushMessageTemp.ReceiveStatus.RECEIVED
				.ordinal() + "");
		db.update("push_message", values, "_id =?", new String[]{id + ""}); // 将消息置为已读
		db.close();
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.activity_message_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_lable = (TextView) view.findViewById(R.id.tv_lable);
				viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// type holds msgType as text. It is parsed and matched against the MsgType ordinals to
			// choose the label colour and word, and a null or empty value gets the same purple
			// fallback as an unmatched type.
			String type = list.get(position).get("type");
			if (null != type && !"".equals(type)) {
				if (PushMessageTemp.MsgType.INTERVIEW.ordinal() == Integer
						.parseInt(type)) {
					viewHolder.tv_lable
							.setBackgroundResource(R.drawable.message_item_blue);
					viewHolder.tv_lable.setText("面试");
				} else if (PushMessageTemp.MsgType.JOB.ordinal() == Integer
						.parseInt(type)) {
					viewHolder.tv_lable
							.setBackgroundResource(R.drawable.message_item_green);
					viewHolder.tv_lable.setText("工作");
				} else if (PushMessageTemp.MsgType.REGISTERREWARDS.ordinal() == Integer
						.parseInt(type)) {
					viewHolder.tv_lable
							.setBackgroundResource(R.drawable.message_item_red);
					viewHolder.tv_lable.setText("奖励");
				} else {
					viewHolder.tv_lable
							.setBackgroundResource(R.drawable.message_item_purple);
					viewHolder.tv_lable.setText("其他");
				}
			} else {
				viewHolder.tv_lable
						.setBackgroundResource(R.drawable.message_item_purple);
				viewHolder.tv_lable.setText("其他");
			}
			viewHolder.tv_title.setText(list.get(position).get("title"));
			return view;
		}
	}

	public class ViewHolder {
		public TextView tv_lable;
		public TextView tv_title;
	}

	/**
	 * 异步任务从本地数据库查询消息，防止主线程阻塞
	 *
	 */
	class QueryMessageAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * A buffer owned by each task, so the background thread never touches the shared list.
		 */
		private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		// String... params 代表传入的参数
		@Override
		protected String doInBackground(String... params) {
			databaseHelper = DatabaseHelper.getHelper(AllMessagesActivity.this);
			db = databaseHelper.getReadableDatabase();
			// Selects only message types 1, 2 and 4, ordered by _id descending so the highest ids
			// appear first.
			cursor = db.query("push_message", new String[]{"_id", "msgType",
							"msgTitile"}, " (msgType=? or msgType=? or msgType=?)",
					new String[]{"1", "2", "4"},
					null, null, "_id desc");
			// Stays "false" unless at least one row is read, which tells onPostExecute to show the
			// empty-list toast.
			String result = "false";
			// Rows are collected on the background thread; the shared list is refilled and the
			// adapter told of the change only in onPostExecute.
			while (cursor.moveToNext()) {
				result = "true";
				Map<String, String> map = new HashMap<String, String>();
				// Integer columns are stored as strings, e.g. _id 12 becomes "12", matching the
				// string ids passed to delete, update and the detail screen.
				map.put("id", cursor.getInt(cursor
						.getColumnIndex("_id"))
						+ "");
				map.put("type", cursor.getInt(cursor
						.getColumnIndex("msgType"))
						+ "");
				map.put("title", cursor.getString(cursor
						.getColumnIndex("msgTitile")));
				rows.add(map);
			}
			if (null != cursor) { // 关闭游标
				cursor.close();
			}
			db.close();
			return result;
		}

		// 第二步：运行在UI线程--->onPostExecute()
		@Override
		protected void onPostExecute(String result) {
			if ("false".equals(result)) {
				MyToast.makeText(AllMessagesActivity.this, "暂无消息");
			}
			// The list is cleared even when no rows came back, so deleting the last message also
			// removes it from the screen.
			list.clear();
			list.addAll(rows);
			myAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-querying here refreshes the list and the labels each time the screen comes back,
		// including after the detail screen closes.
		new QueryMessageAsyncTask().execute();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back is checked. When the popup is showing, it is closed and the
		// event is consumed; otherwise normal back handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (null != deleteView && deleteView.isShowing()) {
				deleteView.popupExit(AllMessagesActivity.this);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
