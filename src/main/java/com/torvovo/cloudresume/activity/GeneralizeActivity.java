/*
 * Runs the invite/referral screen. `QueryGeneralizeInfo` posts the user id to the server and fills
 * in the invite number, registration count and amount. `QueryMessageAsyncTask` lists locally
 * stored push messages of type 3 from SQLite, and a long press can delete one. `showShare` hands
 * an invite link built from `inviteNo` to `OnekeyShare`, using an image that a background thread
 * writes to the share cache. Both tasks run again on every `onResume`. The values the server
 * returns are the extras passed to the screens opened from here.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torvovo.cloudresume.manage.adapter.RecommendMessageAdapter;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.DeleteView;
import com.torvovo.cloudresume.view.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralizeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_header, tv_edit, tv_recommend_id, tv_recommend_num, tv_recommend_bonus, tv_use_generalize;
	private LinearLayout rl_use_generalize, ll_recommend_num, ll_recommend_bonus;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * A `userId` of "0" is the value `onCreate` rejects as invalid.
	 */
	private String userId = "0", phoneNum = "", identityFlag, name, totalAmount;
	private ArrayList<Map<String, String>> list;
	private Intent intent;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	private ListView list_message;
	private RecommendMessageAdapter recommendMessageAdapter;
	private FrameLayout layout_share;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/invite/inviteIndex", deleteId;
	/**
	 * Static, so the open delete popup is shared across instances. Both the long-press handler and
	 * the back key check it before acting.
	 */
	public static DeleteView deleteView;
	/**
	 * `initView` and `onResume` both start `QueryGeneralizeInfo` on first display. This flag makes
	 * only the first run show the loading dialog.
	 */
	private boolean firstLoading = true;
	/**
	 * Set only by a successful `QueryGeneralizeInfo` response. It is read by the share text and
	 * the child-screen extras.
	 */
	private String inviteNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generalize);
		Bundle userBundle = getIntent().getExtras();
		if (userBundle != null) {
			userId = userBundle.getString("userId");
			if (!"0".equals(userId)) {
				initView();
				// Decoding the drawable and writing a JPEG is file I/O, so it runs off the main
				// thread.
				new Thread() {

					@Override
					public void run() {
						initImagePath();
					}
				}.start();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}

	/**
	 * Writes the `share_picture` drawable into the share cache directory once. Later launches find
	 * the file and skip re-encoding. On any failure `TEST_IMAGE` becomes null, so sharing proceeds
	 * without a local image path.
	 */
	private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting, so the image is compressed as little as
				// possible.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("众推");
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("邀请好友");
		layout_share = (FrameLayout) findViewById(R.id.layout_img_text);
		layout_share.setOnClickListener(this);
		rl_use_generalize = (LinearLayout) findViewById(R.id.rl_use_generalize);
		tv_use_generalize = (TextView) findViewById(R.id.tv_use_generalize);
		tv_use_generalize.setOnClickListener(this);
		tv_recommend_id = (TextView) findViewById(R.id.tv_recommend_id);
		tv_recommend_num = (TextView) findViewById(R.id.tv_recommend_num);
		tv_recommend_bonus = (TextView) findViewById(R.id.tv_recommend_bonus);
		ll_recommend_num = (LinearLayout) findViewById(R.id.ll_recommend_num);
		ll_recommend_num.setOnClickListener(this);
		ll_recommend_bonus = (LinearLayout) findViewById(R.id.ll_recommend_bonus);
		ll_recommend_bonus.setOnClickListener(this);

		list_message = (ListView) findViewById(R.id.list_message);
		list = new ArrayList<Map<String, String>>();
		recommendMessageAdapter = new RecommendMessageAdapter(list, this);
		list_message.setAdapter(recommendMessageAdapter);
		list_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A second long press while the popup is open closes it instead of stacking
				// another one.
				if (deleteView != null && deleteView.isShowing()) {
					deleteView.popupExit(GeneralizeActivity.this);
				} else {
					// The row id is saved for the `delete` listener, which runs later when the
					// popup's confirm button is pressed.
					deleteId = list.get(position).get("id");
					deleteView = new DeleteView(GeneralizeActivity.this, "您是否确认删除该条消息，删除后将无法恢复", "确认", delete);
					deleteView.showAtLocation((View) findViewById(R.id.ll_generalize), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Returning true consumes the long press, so no ordinary item click follows.
				return true;
			}
		});

		if (NetworkUtil.CheckNetWork(this)) {
			new QueryGeneralizeInfo().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	private View.OnClickListener delete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the `deleteId` captured at long-press time, not the row under the finger now.
			deleteMessages(deleteId);
			deleteView.popupExit(GeneralizeActivity.this);
		}
	};

	private void deleteMessages(String id) {
		databaseHelper = DatabaseHelper.getHelper(this);
		db = databaseHelper.getWritableDatabase();
		db.delete("push_message", "_id =?", new String[] { id + "" });
		db.close();
		// Re-reads the table after deleting so the list drops the removed row.
		new QueryMessageAsyncTask().execute();
	}

	/**
	 * Loads the rows into a separate list in the background. The adapter's list is replaced only
	 * in `onPostExecute`, on the main thread.
	 */
	class QueryMessageAsyncTask extends AsyncTask<String, Void, Boolean> {
		private ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			databaseHelper = DatabaseHelper.getHelper(GeneralizeActivity.this);
			db = DatabaseHelper.openRDatabase(databaseHelper);
			cursor = db.query("push_message", new String[] { "_id", "msgContent", "pushTime" }, " (msgType=?)",
					new String[] { "3" }, null, null, "_id desc");
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// The "id" key stores `_id`, which the long-press handler reads back to delete the
				// row.
				map.put("id", cursor.getString(cursor.getColumnIndex("_id")));
				map.put("msgContent", cursor.getString(cursor.getColumnIndex("msgContent")));
				map.put("pushTime", cursor.getString(cursor.getColumnIndex("pushTime")));
				newList.add(map);
			}
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			list.clear();
			list.addAll(newList);
			recommendMessageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes both server data and local messages whenever the screen returns to the
		// foreground, such as after a child screen closes.
		new QueryGeneralizeInfo().execute();
		new QueryMessageAsyncTask().execute();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release is intercepted, and only while the popup is showing. Then back
		// closes the popup instead of leaving the screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& deleteView != null && deleteView.isShowing()) {
			deleteView.popupExit(GeneralizeActivity.this);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_recommend_num:
			intent = new Intent(this, MyRecommendActivity.class);
			intent.putExtra("inviteNo", inviteNo);
			startActivity(intent);
			break;

		case R.id.ll_recommend_bonus:
			intent = new Intent(this, GetBonusRecordActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("inviteNo", inviteNo);
			intent.putExtra("haveAmount", totalAmount);
			intent.putExtra("phoneNum", phoneNum);
			intent.putExtra("identityFlag", identityFlag);
			intent.putExtra("name", name);
			startActivity(intent);
			break;

		case R.id.tv_use_generalize:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("header", "众推介绍");
			intent.putExtra("linkUrl", "http://www.jobshare.example/restful/netPage/inviteExplain");
			startActivity(intent);
			break;

		case R.id.layout_img_text:
			showShare();
			break;
		}
	}

	private static String TEST_IMAGE;

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// `inviteNo` is embedded in the title and appended to the title URL, share URL and site
		// URL alike.
		String title = "送你3元：输入推荐码：" + inviteNo + "和我一起用简聘APP找工作";
		oks.setTitle(title);
		oks.setTitleUrl("http://www.jobshare.example/restful/netPage/inviteShare/" + inviteNo);
		oks.setText(getString(R.string.share_text_generalize));
		// May be null if `initImagePath` failed or has not finished yet.
		oks.setImagePath(TEST_IMAGE);
		oks.setImageUrl("http://img.jobshare.example/upload/pic_share.jpg");
		oks.setUrl("http://www.jobshare.example/restful/netPage/inviteShare/" + inviteNo);
		oks.setFilePath(TEST_IMAGE);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.jobshare.example/restful/netPage/inviteShare/" + inviteNo);
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	class QueryGeneralizeInfo extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Later runs, including every `onResume` refresh, stay silent with no dialog.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(GeneralizeActivity.this);
				customLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId);
				// The request body is a JSON object with `uid` and a fixed `userType` of "0".
				jObj.put("userType", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog exists only once a first run has created it, hence the null check.
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			if (result != null && !result.trim().equals("")) {
				// Each field defaults to -1 and is converted to text by concatenation. An absent
				// field therefore shows as "-1"; for example, a missing `totalRegNum` displays
				// "-1".
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					inviteNo = JsonUtils.getObjectFromJson(result, null, "inviteNo", -1) + "";
					String totalRegNum = JsonUtils.getObjectFromJson(result, null, "totalRegNum", -1) + "";
					totalAmount = JsonUtils.getObjectFromJson(result, null, "totalAmount", -1) + "";
					phoneNum = JsonUtils.getObjectFromJson(result, null, "phone", -1) + "";
					String inviteFlag = JsonUtils.getObjectFromJson(result, null, "inviteFlag", -1) + "";
					identityFlag = JsonUtils.getObjectFromJson(result, null, "identityInfo", -1) + "";
					name = JsonUtils.getObjectFromJson(result, null, "name", -1) + "";
					tv_recommend_id.setText(inviteNo);
					tv_recommend_num.setText(totalRegNum);
					// The `rl_use_generalize` row is shown only when `inviteFlag` is exactly "n".
					// Any other value, including a missing flag ("-1"), hides it.
					if ("n".equals(inviteFlag)) {
						rl_use_generalize.setVisibility(View.VISIBLE);
					} else {
						rl_use_generalize.setVisibility(View.GONE);
					}
					tv_recommend_bonus.setText(totalAmount);
				} else {
					MyToast.makeText(GeneralizeActivity.this, "未知错误");
				}
			} else {
				MyToast.makeText(GeneralizeActivity.this, "获取信息失败，请检查网络或稍后重试");
			}
		}

	}
}
