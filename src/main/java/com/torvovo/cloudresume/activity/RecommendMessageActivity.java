/*
 * Lists locally stored push messages whose msgType is "3", highest _id first. Every onResume
 * starts QueryMessageAsyncTask, which reads the push_message table on a worker thread into a
 * task-local list and then closes the cursor and database. Back on the UI thread it replaces the
 * contents of the list the adapter was built with and tells the adapter to redraw.
 */
package com.torvovo.cloudresume.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovo.cloudresume.manage.adapter.RecommendMessageAdapter;
import com.torvovo.cloudresume.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐消息界面
 */
public class RecommendMessageActivity extends BaseActivity {
	private TextView tv_header;
	private ListView list_message;
	/**
	 * This is the same instance handed to the adapter in initView. It is only cleared and refilled
	 * in place, never reassigned, so the adapter always sees the current rows.
	 */
	private ArrayList<Map<String,String>> list;
	private RecommendMessageAdapter recommendMessageAdapter;
	
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_message);
		this.initView();
	}
	
	private void initView(){
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("推广详情");
		
		list_message = (ListView)findViewById(R.id.list_message);
		
		list = new ArrayList<Map<String,String>>();
		recommendMessageAdapter = new RecommendMessageAdapter(list,this);
		list_message.setAdapter(recommendMessageAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queries again on each resume, so messages stored while the screen was hidden appear on
		// return.
		new QueryMessageAsyncTask().execute();
	}
	
	class QueryMessageAsyncTask extends AsyncTask<String,Void,Boolean>{
		private ArrayList<Map<String,String>> rows = new ArrayList<Map<String,String>>();
		
		@Override
		protected Boolean doInBackground(String... params) {
			databaseHelper = DatabaseHelper.getHelper(RecommendMessageActivity.this);
			db = DatabaseHelper.openRDatabase(databaseHelper);
			// The selection binds msgType to "3" through a placeholder, and ordering by _id
			// descending puts the highest id first.
			cursor = db.query("push_message", new String[]{"_id","msgContent","pushTime"}, " (msgType=?)", new String[]{"3"}, null, null, "_id desc");
			// Rows are collected into a task-local list on the worker thread; the shared list is
			// replaced in onPostExecute. Clearing first stops repeated resumes from adding rows twice.
			while(cursor.moveToNext()){
				Map<String,String> map = new HashMap<String,String>();
				// Each row becomes a map with the keys id, msgContent and pushTime.
				map.put("id", cursor.getString(cursor.getColumnIndex("_id")));
				map.put("msgContent", cursor.getString(cursor.getColumnIndex("msgContent")));
				map.put("pushTime", cursor.getString(cursor.getColumnIndex("pushTime")));
				rows.add(map);
			}
			if(cursor!=null){
				cursor.close();
			}
			databaseHelper.closeDatabase();
			// Always returns true; onPostExecute does not read the value.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			list.clear();
			list.addAll(rows);
			recommendMessageAdapter.notifyDataSetChanged();
		}
	}
}
