/*
 * Shows one stored push message. onCreate reads the mid extra and binds the views, then a
 * background task looks up that _id in the local push_message table. When the row exists, its
 * title, content and time are put into the views.
 */
package com.torvovo.cloudresume.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.torvovo.cloudresume.util.DatabaseHelper;

/**
 * 消息详情：显示 push_message 中 _id 为 mid 的消息
 */
public class MessageDetailActivity extends BaseActivity {

	private TextView tv_header;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	private String mid;

	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		mid = getIntent().getStringExtra("mid");
		initView();
		new QueryMessageAsyncTask().execute(mid);
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("消息详情");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	class QueryMessageAsyncTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// Stays null when no row has this _id. In that case onPostExecute leaves the views as
			// they are.
			String[] message = null;
			databaseHelper = DatabaseHelper.getHelper(MessageDetailActivity.this);
			db = DatabaseHelper.openRDatabase(databaseHelper);
			// The columns are read back by position, so the projection order of title, content and
			// time must match the indices 0, 1 and 2 used below.
			cursor = db.query("push_message", new String[] { "msgTitile", "msgContent", "pushTime" }, "_id=?",
					new String[] { params[0] }, null, null, null);
			if (cursor.moveToNext()) {
				message = new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) };
			}
			// The cursor and helper are closed before returning, so only the plain strings reach
			// the main thread.
			cursor.close();
			databaseHelper.closeDatabase();
			return message;
		}

		@Override
		protected void onPostExecute(String[] message) {
			if (message != null) {
				tv_title.setText(message[0]);
				tv_content.setText(message[1]);
				tv_time.setText(message[2]);
			}
		}
	}
}
