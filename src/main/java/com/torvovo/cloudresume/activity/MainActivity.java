/*
 * Shows the main screen with three tabs (home, messages, mine), each backed by a fragment that is
 * built the first time its tab is chosen. After that the tab is only shown or hidden. On create it
 * selects the home tab and starts an update check whose result is saved as a flag in the
 * "activity_temp" preferences. A red-dot indicator on the messages tab is recounted from the local
 * push_message table on every resume and on each "HasMessage" broadcast. The back key first closes
 * the messages delete popup if it is open, and otherwise needs a second press within two seconds
 * to exit.
 */
package com.torvovo.cloudresume.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.entity.PushMessage;
import com.torvovo.cloudresume.util.DatabaseHelper;
import com.torvovo.cloudresume.view.MyToast;

/*
 * MainActivity
 * 系统启动主页面：
 * 含有标签：提供三个标签供用户切换操作，首页、消息中心和我的
 * 三个Fragment用于场景切换
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout layout_home, layout_mine, layout_news; // 三个标签按钮
	private ImageView iv_home, iv_mine, iv_news; // 三个标签指示器
	private ImageView iv_message_tips; // 消息中心提示图标
	private TextView tv_home, tv_mine, tv_news; // 三个标签的文字说明
	private HomeFragmentInfo homeFragmentInfo; // 首页界面
	private NewsFragment newsFragment; // 消息中心界面
	private MineFragment mineFragment; // 我的界面
	private FragmentTransaction fragmentTransaction; // Fragment事务
	private SharedPreferences sharedPreferences; // 实时储存数据类
	private BroadcastReceiver messageReceiver; // 消息通知来临更新消息
	// 数据库操作
	private DatabaseHelper databaseHelper; // 数据库实例对象
	private SQLiteDatabase db; // SQLite对象
	private Cursor cursor; // 游标
	private MyApplication myApplication;
	/**
	 * Time in milliseconds of the last "press again to exit" prompt; starting at 0 makes the first
	 * back press always prompt.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		setTabSelection(0); // 默认显示首页
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only status 0 (update found) and 1 (no update) are handled; any other status
				// leaves the stored "update_status" flag as it was.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					// The "update_status" entry is written when an update exists and removed when
					// none exists.
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", 0);
					sharedPreferences.edit().putString("update_status", "发现新版本").commit();
					break;
				case 1: // has no update
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp", 0);
					sharedPreferences.edit().remove("update_status").commit();
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	private void initView() {
		layout_home = (LinearLayout) findViewById(R.id.layout_home);
		layout_home.setOnClickListener(this);
		layout_mine = (LinearLayout) findViewById(R.id.layout_mine);
		layout_mine.setOnClickListener(this);
		layout_news = (LinearLayout) findViewById(R.id.layout_news);
		layout_news.setOnClickListener(this);

		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		iv_news = (ImageView) findViewById(R.id.iv_news);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		tv_news = (TextView) findViewById(R.id.tv_news);
		iv_message_tips = (ImageView) findViewById(R.id.iv_message_tips);

		// 创建消息通知接收器
		messageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getMessageNumber();
			}
		};
		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction("HasMessage");
		// Each "HasMessage" broadcast recounts unread messages; onDestroy unregisters this
		// receiver.
		registerReceiver(messageReceiver, messageFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取是否有消息的提示
		getMessageNumber();
	}

	/**
	 * The count runs only when MyApplication holds a nonzero user id and a user name is stored.
	 * With no user id the indicator is hidden; with an id but no stored name it is left as it was.
	 */
	private void getMessageNumber() {
		myApplication = (MyApplication) getApplication();
		int userId = myApplication.getUserId();
		if (userId != 0) {
			sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
			String userName = sharedPreferences.getString("userName", "");
			if (!"".equals(userName)) {
				int number = 0;
				databaseHelper = DatabaseHelper.getHelper(MainActivity.this);
				db = databaseHelper.getReadableDatabase();
				// Selects rows whose receiveStatus equals the ordinal of
				// PushMessage.ReceiveStatus.SENDING and whose msgType is "1" or "2"; the loop only
				// counts them.
				cursor = db.query("push_message", new String[] { "msgTitile", "msgContent", "pushTime" },
						"receiveStatus=? and (msgType=? or msgType=?)",
						new String[] { PushMessage.ReceiveStatus.SENDING.ordinal() + "", "1", "2" }, null, null, null);
				while (cursor.moveToNext()) {
					number++;
				}
				if (null != cursor) {
					cursor.close();
				}
				db.close();
				// Any matching row shows the dot; for example, one pending message of type 2 gives
				// number 1, and the dot becomes visible.
				if (number != 0) {
					iv_message_tips.setVisibility(View.VISIBLE);
				} else {
					iv_message_tips.setVisibility(View.GONE);
				}
			}
		} else {
			iv_message_tips.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_home:
			setTabSelection(0);
			break;
		case R.id.layout_news:
			setTabSelection(1);
			break;
		case R.id.layout_mine:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets every tab to grey, hides every fragment already added, then highlights and adds or
	 * shows the chosen one, all in one transaction. Indexes other than 0 to 2 leave all tabs grey
	 * and all fragments hidden.
	 */
	private void setTabSelection(int i) {
		clearSelection();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		hideFragments(fragmentTransaction);
		switch (i) {
		// 系统首页
		case 0:
			iv_home.setBackgroundResource(R.drawable.tab_works_s);
			tv_home.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			// The first visit creates and adds the fragment under a tag and asks MyApplication for
			// a location; later visits only show the existing instance.
			if (null == homeFragmentInfo) {
				homeFragmentInfo = new HomeFragmentInfo();
				fragmentTransaction.add(R.id.layout_body, homeFragmentInfo, "homeFragmentInfo");
				// 启动更新位置的服务
				myApplication = (MyApplication) getApplication();
				myApplication.requestLocationInfo();
			} else {
				fragmentTransaction.show(homeFragmentInfo);
			}
			break;
		// 消息中心
		case 1:
			iv_news.setBackgroundResource(R.drawable.tab_news_s);
			tv_news.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			if (null == newsFragment) {
				newsFragment = new NewsFragment();
				fragmentTransaction.add(R.id.layout_body, newsFragment, "newsFragment");
			} else {
				fragmentTransaction.show(newsFragment);
			}
			break;
		// 我的界面
		case 2:
			iv_mine.setBackgroundResource(R.drawable.tab_mine_s);
			tv_mine.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			if (null == mineFragment) {
				mineFragment = new MineFragment();
				fragmentTransaction.add(R.id.layout_body, mineFragment, "mineFragment");
				// 启动更新位置的服务
				myApplication = (MyApplication) getApplication();
				myApplication.requestLocationInfo();
			} else {
				fragmentTransaction.show(mineFragment);
			}
			break;
		default:
			break;
		}
		// Commits even if the activity state has already been saved, so a tab switch near that
		// point does not throw; it may be lost if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	// 用于清除所有Tab下面的标签
	private void clearSelection() {
		iv_home.setBackgroundResource(R.drawable.tab_works_n);
		iv_mine.setBackgroundResource(R.drawable.tab_mine_n);
		iv_news.setBackgroundResource(R.drawable.tab_news_n);
		tv_home.setTextColor(getResources().getColor(R.color.tab_grey));
		tv_mine.setTextColor(getResources().getColor(R.color.tab_grey));
		tv_news.setTextColor(getResources().getColor(R.color.tab_grey));
	}

	/**
	 * Only fragments that were already created are hidden, because each is created lazily.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (null != homeFragmentInfo) {
			fragmentTransaction.hide(homeFragmentInfo);
		}
		if (null != mineFragment) {
			fragmentTransaction.hide(mineFragment);
		}
		if (null != newsFragment) {
			fragmentTransaction.hide(newsFragment);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back is handled, so the key-down still passes to the default handling
		// below.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (NewsFragment.deleteView != null && NewsFragment.deleteView.isShowing()) {
				NewsFragment.deleteView.popupExit(this);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				// With a 2000 ms window: a press at t=0 shows the prompt, a press at t=1500
				// finishes, and a press at t=2500 prompts again and restarts the window.
				if (System.currentTimeMillis() - exitTime > 2000) {
					MyToast.makeText(this, "再按一次退出程序");
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			// Consuming the back key-up keeps the default back handling from finishing the
			// activity on the first press.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Stops ShareSDK and releases the message receiver before the activity is torn down.
		ShareSDK.stopSDK(this);
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
}
