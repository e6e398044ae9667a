/*
 * Handles incoming push messages. onMessage reads the custom field of the pushed body and starts
 * GetMessageAsyncTask, which fetches the full message in the background. Back on the main thread,
 * the task checks the user's preferences, shows a notification, stores the message in push_message
 * and broadcasts "HasMessage". The custom field is expected as "key=value", and the value is
 * appended to url. A filtered message type is dropped before anything is shown or saved.
 */
package com.torvovo.cloudresume.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.torvovo.cloudresume.activity.AllMessagesActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.activity.RecommendMessageActivity;
import com.torvovo.cloudresume.entity.PushMessageTemp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();
	private Context context;
	/**
	 * Set in onPostExecute from the first list entry and read right after it.
	 */
	private PushMessageTemp pushMessage;
	/**
	 * The value after '=' in the custom payload is appended directly to this base URL.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/base/getPushMes/";
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private SharedPreferences sharedPreferences;
	private boolean events_message;
	private boolean friend_message;
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		// Kept so onPostExecute can build intents and open the database helper.
		this.context = context;
		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			
			// The network fetch runs off the main thread. A body that is not JSON throws, is
			// logged, and the message is ignored.
			new GetMessageAsyncTask().execute(msg.custom);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	class GetMessageAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			if (params[0] == null) {
				return null;
			}
			// For example, "id=123" splits into ["id","123"], so the request goes to url + "123".
			// With "id=12=3", only "12" is used.
			String[] arr = params[0].split("=");
			if (arr.length < 2) {
				return null;
			}
			String result = HttpUtils_2.requestByGet(url + arr[1]);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null or blank response means nothing is shown, saved or broadcast.
			if (result == null || result.trim().equals("")) {
				return;
			}
			
			// 判断偏好设定
			sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
			// Both preferences default to true, so a user who never changed them receives every
			// type.
			events_message =sharedPreferences.getBoolean("receive_events_message",true);
			friend_message = sharedPreferences.getBoolean("receive_friend_message",true);
			
			// The "" prefix turns a null result into "null", so a missing resultCode fails the "0"
			// check.
			String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
					"resultCode", JsonUtils.GET_STRING);
			if ("0".equals(resultCode)) {
				try {
					// 将string转化为JSONOBject对象
					JSONObject jObj = new JSONObject(result);
					// 获取名字为"list"的JSONArray对象
					JSONArray jArray = jObj.getJSONArray("list");
					// Only the first entry of "list" is used. An empty list throws JSONException,
					// which is caught below.
					JSONObject job = jArray.getJSONObject(0);
					Gson gson = new Gson();
					pushMessage = gson.fromJson(job.toString(),PushMessageTemp.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (pushMessage != null) {
					// msgType is parsed as an int and compared with MsgType ordinals, so the enum
					// constants must stay in the same order as the numbers the server sends. The
					// events setting covers INTERVIEW, JOB, REWARDS and REGISTERREWARDS; the
					// friend setting covers FRIEND.
					if(events_message==false&&(Integer.parseInt(pushMessage.getMsgType())==PushMessageTemp.MsgType.INTERVIEW.ordinal()
							||Integer.parseInt(pushMessage.getMsgType())==PushMessageTemp.MsgType.JOB.ordinal()
							||Integer.parseInt(pushMessage.getMsgType())==PushMessageTemp.MsgType.REWARDS.ordinal()
							||Integer.parseInt(pushMessage.getMsgType())==PushMessageTemp.MsgType.REGISTERREWARDS.ordinal())){
						return;
					}
					if(friend_message==false&&(Integer.parseInt(pushMessage.getMsgType())==PushMessageTemp.MsgType.FRIEND.ordinal())){
						return;
					}
					
					String msgType = pushMessage.getMsgType();
					NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					Notification n = new Notification(R.drawable.icon_small,
							pushMessage.getMsgTitile(), System.currentTimeMillis());
					n.flags = Notification.FLAG_AUTO_CANCEL;
					n.defaults = Notification.DEFAULT_ALL;
					Intent i = null;
					// Type "3" opens RecommendMessageActivity; every other type opens
					// AllMessagesActivity.
					if("3".equals(msgType)){
						i = new Intent(MyPushIntentService.this.context, RecommendMessageActivity.class);
					}else{
						i = new Intent(MyPushIntentService.this.context, AllMessagesActivity.class);
					}
					// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP
					// reuses an existing instance of the target activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 0 with FLAG_UPDATE_CURRENT means each new push updates the same
					// pending intent. FLAG_IMMUTABLE is required on recent Android versions.
					PendingIntent intent = PendingIntent.getActivity(
							MyPushIntentService.this.context, 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					String str = pushMessage.getMsgContent() + "";
					// These markers are stripped only for display; the database keeps the raw
					// content. For example, "&&&面职位" is shown as "面职位".
					str = str.replace("|", "");
					str = str.replace("&", "");
					// Creating a channel with an existing id has no effect. recoverBuilder turns
					// the legacy Notification into a builder so the channel and texts can be set.
					manager.createNotificationChannel(new NotificationChannel("push", "消息", NotificationManager.IMPORTANCE_DEFAULT));
					n = Notification.Builder.recoverBuilder(MyPushIntentService.this.context, n).setChannelId("push")
							.setContentTitle(pushMessage.getMsgTitile()).setContentText(str).setContentIntent(intent).build();
					// The fixed id 0 means each new message replaces the previous notification.
					manager.notify(0, n);
					
					// 保存消息
					databaseHelper = DatabaseHelper.getHelper(context);
					db = DatabaseHelper.openWDatabase(databaseHelper);
					
					ContentValues values = new ContentValues();
					// The server's id goes into the "pid" column.
					values.put("pid", pushMessage.getId());
					values.put("pushNo", pushMessage.getPushNo());
					values.put("msgTo", pushMessage.getMsgTo());
					values.put("contentId", pushMessage.getContentId());
					values.put("msgType", pushMessage.getMsgType());
					values.put("msgContent", pushMessage.getMsgContent());
					values.put("msgTitile", pushMessage.getMsgTitile());
					values.put("receiveStatus", pushMessage.getReceiveStatus());
					values.put("pushTime", pushMessage.getPushTime());		
					db.insert("push_message", null, values);
					databaseHelper.closeDatabase();
					
					// 发送广播通知有新消息
					Intent broadintent = new Intent();
					// Listeners registered for this action learn that a new row was stored.
					broadintent.setAction("HasMessage");
					MyPushIntentService.this.sendBroadcast(broadintent);
				}
			}
		}
	}
}
