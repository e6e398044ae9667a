/*
 * Hosts three tab fragments in one container and switches among them with one fragment transaction
 * per switch. onCreate binds the views and loads each tab's normal and press icons before anything
 * else. It then looks up the three fragments by tag, so fragments the fragment manager restored
 * after the activity was recreated are reused instead of added a second time, and selects tab 0.
 * Each selection resets every tab to grey, hides every fragment that exists, then highlights the
 * chosen tab and either adds its fragment under a fixed tag or shows it. The back area and the
 * back key both finish the activity.
 */
package com.torvovo.cloudresume.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UpdatePleaseTakeWayActivity extends FragmentActivity implements View.OnClickListener{
	private FrameLayout layout_back;
	private TextView tv_header,tv_work,tv_friend,tv_share;
	/**
	 * Loaded once in initView from the normal and press drawables; clearSelection uses the first
	 * of each pair and setTabSelection uses the second.
	 */
	private Drawable tab_work_n,tab_work_s,tab_friend_n,tab_friend_s,tab_share_n,tab_share_s;

	/**
	 * Replaced on every setTabSelection call because a committed transaction cannot be reused;
	 * each switch begins a fresh one.
	 */
	private FragmentTransaction fragmentTransaction;
	private UpdatePleaseBasicActivity basicFragment;
	private UpdatePleaseShareActivity shareFragment;
	private UpdatePleaseFriendActivity friendFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_please_take_way);
		initView();
		// These tags must match the ones passed to add in setTabSelection; if they differed, a
		// restored fragment would not be found and a duplicate would be added over it.
		basicFragment = (UpdatePleaseBasicActivity) getSupportFragmentManager().findFragmentByTag("basicFragment");
		friendFragment = (UpdatePleaseFriendActivity) getSupportFragmentManager().findFragmentByTag("friendFragment");
		shareFragment = (UpdatePleaseShareActivity) getSupportFragmentManager().findFragmentByTag("shareFragment");
		// initView must already have run, since clearSelection and the highlight code use the tab
		// views and drawables it assigns.
		setTabSelection(0);

	}
	private void initView(){
		layout_back=(FrameLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		tv_header=(TextView) findViewById(R.id.tv_header);
		tv_header.setText("求带走");
		tv_work=(TextView) findViewById(R.id.please_tab_work);
		tv_work.setOnClickListener(this);
		tv_friend=(TextView) findViewById(R.id.please_tab_friend);
		tv_friend.setOnClickListener(this);
		tv_share=(TextView)findViewById(R.id.please_tab_share);
		tv_share.setOnClickListener(this);

		tab_work_n=getResources().getDrawable(R.drawable.please_work_normal);
		tab_work_s=getResources().getDrawable(R.drawable.please_work_press);
		tab_friend_n=getResources().getDrawable(R.drawable.please_friend_normal);
		tab_friend_s=getResources().getDrawable(R.drawable.please_friend_press);
		tab_share_n=getResources().getDrawable(R.drawable.please_share_normal);
		tab_share_s=getResources().getDrawable(R.drawable.please_share_press);

	}
	@Override
	public void onClick(View v) {
		// The three tab ids map to indexes 0, 1 and 2 of setTabSelection, in the same order as its
		// switch.
		switch (v.getId()) {
		case R.id.please_tab_work:
			setTabSelection(0);
			break;
		case R.id.please_tab_friend:
			setTabSelection(1);
			break;
		case R.id.please_tab_share:
			setTabSelection(2);
			break;
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * 根据传入的index切换选中的标签
	 * @param index
	 */
	private void setTabSelection(int index) {
		// 清除掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// 先隐藏掉全部的Fragment
		hideFragments(fragmentTransaction);
		// For any other index, the transaction only hides, so after commit no tab is highlighted
		// and no fragment is visible.
		switch (index) {
		case 0:
			// 当点击了工作tab时，改变控件的图片和文字颜色
			tv_work.setCompoundDrawablesWithIntrinsicBounds(null,
					tab_work_s, null, null);
			tv_work.setTextColor(getResources().getColor(R.color.tab_blues));
			if (basicFragment == null) {
				// 如果basicFragment为空，则创建一个并添加到界面上
				basicFragment = new UpdatePleaseBasicActivity();
				// A fragment is created lazily on the first selection of its tab and kept in its
				// field, so later selections take the show branch and keep its state.
				fragmentTransaction.add(R.id.layout_please_body, basicFragment,"basicFragment");
			} else {
				// 如果basicFragment不为空，则直接将它显示出来
				fragmentTransaction.show(basicFragment);
			}
			break;
		case 1:
			// 当点击了好友tab时，改变控件的图片和文字颜色
			tv_friend.setCompoundDrawablesWithIntrinsicBounds(null,
					tab_friend_s, null, null);
			tv_friend.setTextColor(getResources().getColor(R.color.tab_orange));
			if (friendFragment == null) {
				// 如果friendFragment为空，则创建一个并添加到界面上
				friendFragment = new UpdatePleaseFriendActivity();
				fragmentTransaction.add(R.id.layout_please_body, friendFragment,"friendFragment");
			} else {
				// 如果friendFragment不为空，则直接将它显示出来
				fragmentTransaction.show(friendFragment);
			}
			break;
		case 2:
			// 当点击了分享tab时，改变控件的图片和文字颜色
			tv_share.setCompoundDrawablesWithIntrinsicBounds(null,
					tab_share_s, null, null);
			tv_share.setTextColor(getResources().getColor(R.color.tab_green));
			if (shareFragment == null) {
				// 如果shareFragment为空，则创建一个并添加到界面上
				shareFragment = new UpdatePleaseShareActivity();
				fragmentTransaction.add(R.id.layout_please_body, shareFragment,"shareFragment");
			} else {
				// 如果shareFragment不为空，则直接将它显示出来
				fragmentTransaction.show(shareFragment);
			}
			break;
		default:
			break;
		}
		// The hides and the single add or show are applied together, so exactly one tab fragment
		// is left visible.
		fragmentTransaction.commit();
	}
	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		tv_work.setCompoundDrawablesWithIntrinsicBounds(null,
				tab_work_n, null, null);
		tv_work.setTextColor(getResources().getColor(R.color.tab_grey));
		tv_share.setCompoundDrawablesWithIntrinsicBounds(null,
				tab_share_n, null, null);
		tv_share.setTextColor(getResources().getColor(R.color.tab_grey));
		tv_friend.setCompoundDrawablesWithIntrinsicBounds(null,
				tab_friend_n, null, null);
		tv_friend.setTextColor(getResources().getColor(R.color.tab_grey));
	}
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param fragmentTransaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		// A null field means that tab has never been opened in this instance and was not restored,
		// so there is nothing to hide.
		if (basicFragment != null) {
			fragmentTransaction.hide(basicFragment);
		}
		if (shareFragment != null) {
			fragmentTransaction.hide(shareFragment);
		}
		if (friendFragment != null) {
			fragmentTransaction.hide(friendFragment);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handled on key release; returning true consumes the event, so the default back handling
		// does not also run, and key-down events still go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


}
