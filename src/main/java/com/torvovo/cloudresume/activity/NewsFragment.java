/*
 * Lists push messages stored in the local SQLite table "push_message" and lets the user open, mark
 * and delete them. On each onResume, and after a delete, a background task reads rows of types 1,
 * 2 and 4, newest first, and swaps them into the list behind the adapter. Tapping a row opens the
 * detail screen with the row id and marks the row received. A long press shows a confirmation
 * popup whose button deletes the row whose id is held in deleteId, then reloads. The add button
 * opens the friend screen for a logged-in user and the login screen otherwise.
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
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.entity.PushMessageTemp;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.view.DeleteView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView tv_tips;
	private ListView list_message;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private MyApplication myApplication;
	/**
	 * Zero means no user is logged in; it is refreshed from the application object each time the
	 * add button is clicked.
	 */
	private int userId = 0; // 用户id
	private String userName;

	private List<Map<String, String>> list;
	private MyAdapter myAdapter;

	private DatabaseHelper databaseHelper; // 数据库帮助类
	private SQLiteDatabase db; // 获得数据库对象
	private Cursor cursor; // 查询游标
	/**
	 * Set by a long press and read by the confirm button, which links the popup to the row it was
	 * opened for.
	 */
	private String deleteId; // 待删除消息的id
	/**
	 * Static, so the value outlives this fragment instance; the long-press handler uses it to
	 * close an open popup instead of stacking a second one.
	 */
	public static DeleteView deleteView; // 删除信息提示框

	private FrameLayout layout_news_add;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news, container, false);
		// Private-mode preference file (mode 0); userName falls back to an empty string.
		sharedPreferences = getActivity().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
		userName = sharedPreferences.getString("userName", "");
		initView();
		return view;
	}

	/**
	 * 初始化
	 */
	private void initView() {
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		layout_news_add = (FrameLayout) view.findViewById(R.id.layout_news_add);
		layout_news_add.setOnClickListener(this);

		list_message = (ListView) view.findViewById(R.id.list_message);
		list = new ArrayList<Map<String, String>>();
		myAdapter = new MyAdapter(getActivity());
		list_message.setAdapter(myAdapter);
		list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				intent = new Intent(getActivity(), MessageDetailActivity.class);
				// The "mid" extra carries the row's _id as text.
				intent.putExtra("mid", list.get(position).get("id"));
				startActivity(intent);

				// Marks the row received after the detail screen is launched; the list is not
				// reloaded here, but onResume reloads it when the fragment comes back.
				processMessages(list.get(position).get("id"));
			}
		});
		list_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A long press while the popup is showing closes it; otherwise the pressed row's
				// id is remembered and a new popup is anchored at the bottom centre.
				if (deleteView != null && deleteView.isShowing()) {
					deleteView.popupExit(getActivity());
				} else {
					deleteId = list.get(position).get("id");
					deleteView = new DeleteView(getActivity(), "您是否确认删除该条消息，删除后将无法恢复", "确认", delete);
					deleteView.showAtLocation((View) getActivity().findViewById(R.id.layout_message),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Returning true consumes the long press, so the click listener does not also open
				// the detail screen.
				return true;
			}
		});
	}

	/**
	 * 删除确认按钮监听
	 */
	private View.OnClickListener delete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deletes the row picked by the most recent long press, then closes the popup.
			deleteMessages(deleteId);
			deleteView.popupExit(getActivity());
		}
	};

	/**
	 * 删除信息
	 */
	private void deleteMessages(String id) {
		// Removes the row by _id and closes the database, then starts a fresh query so the deleted
		// row disappears from the list.
		databaseHelper = DatabaseHelper.getHelper(getActivity());
		db = databaseHelper.getWritableDatabase();
		db.delete("push_message", "_id =?", new String[] { id + "" });
		db.close();
		new QueryMessageAsyncTask().execute();
	}

	/**
	 * 确认指定的消息
	 * 
	 * @param id
	 */
	private void processMessages(String id) {
		databaseHelper = DatabaseHelper.getHelper(getActivity());
		db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The received state is stored as the text form of the RECEIVED ordinal.
		values.put("receiveStatus", PushMessageTemp.ReceiveStatus.RECEIVED.ordinal() + "");
		db.update("push_message", values, "_id =?", new String[] { id + "" });
		db.close();
	}

	/**
	 * The query runs on every resume, so changes made while another screen was in front show up
	 * when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 查询新消息
		new QueryMessageAsyncTask().execute();
	}

	/**
	 * 消息适配器
	 * 
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_message_item, null);
				holder = new ViewHolder();
				holder.tv_lable = (TextView) convertView.findViewById(R.id.tv_lable);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null or empty type gets the purple "其他" label. Otherwise the text is parsed as an
			// int and compared with the ordinals of INTERVIEW, JOB and REGISTERREWARDS, and any
			// other number also gets the purple "其他" style.
			String type = list.get(position).get("type");
			if (type == null || "".equals(type)) {
				holder.tv_lable.setBackgroundResource(R.drawable.message_item_purple);
				holder.tv_lable.setText("其他");
			} else {
				if (PushMessageTemp.MsgType.INTERVIEW.ordinal() == Integer.parseInt(type)) {
					holder.tv_lable.setBackgroundResource(R.drawable.message_item_blue);
					holder.tv_lable.setText("面试");
				} else if (PushMessageTemp.MsgType.JOB.ordinal() == Integer.parseInt(type)) {
					holder.tv_lable.setBackgroundResource(R.drawable.message_item_green);
					holder.tv_lable.setText("工作");
				} else if (PushMessageTemp.MsgType.REGISTERREWARDS.ordinal() == Integer.parseInt(type)) {
					holder.tv_lable.setBackgroundResource(R.drawable.message_item_red);
					holder.tv_lable.setText("奖励");
				} else {
					holder.tv_lable.setBackgroundResource(R.drawable.message_item_purple);
					holder.tv_lable.setText("其他");
				}
			}
			holder.tv_title.setText(list.get(position).get("title"));
			return convertView;
		}
	}

	/**
	 * 查询消息
	 * 
	 */
	class QueryMessageAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Rows read on the background thread; the shared list is only touched in onPostExecute on
		 * the UI thread.
		 */
		private List<Map<String, String>> rows;

		@Override
		protected Boolean doInBackground(String... params) {
			databaseHelper = DatabaseHelper.getHelper(getActivity());
			db = DatabaseHelper.openRDatabase(databaseHelper);
			// Selects id, type and title for message types "1", "2" or "4", ordered by descending
			// _id so the newest rows come first.
			cursor = db.query("push_message", new String[] { "_id", "msgType", "msgTitile" },
					" (msgType=? or msgType=? or msgType=?)",
					new String[] { "1", "2", "4" }, null, null, "_id desc");
			// Rows are read into a new list on a background thread; the shared list is refilled
			// and the adapter told in onPostExecute.
			rows = new ArrayList<Map<String, String>>();
			Map<String, String> map = null;
			while (cursor.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("id", cursor.getString(cursor.getColumnIndex("_id")));
				map.put("type", cursor.getString(cursor.getColumnIndex("msgType")));
				map.put("title", cursor.getString(cursor.getColumnIndex("msgTitile")));
				rows.add(map);
			}
			// The cursor is closed before the helper closes the database it was read from.
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Replacing the contents rather than the list object keeps the adapter pointing at the
			// same list.
			list.clear();
			list.addAll(rows);
			myAdapter.notifyDataSetChanged();
		}

	}

	public class ViewHolder {
		public TextView tv_lable;
		public TextView tv_title;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_news_add:
			myApplication = (MyApplication) getActivity().getApplication();
			userId = myApplication.getUserId();
			// A non-zero id opens the friend screen with that id; otherwise a login prompt is
			// shown and the login screen opened.
			if (userId != 0) {
				intent = new Intent(getActivity(), FriendActivity.class);
				intent.putExtra("userId", userId);
				startActivity(intent);
			} else {
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
