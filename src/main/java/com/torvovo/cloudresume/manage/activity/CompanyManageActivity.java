/*
 * Hosts the company side's main screen: three bottom tabs share the container layout_body, and
 * each tab's fragment is created on first use and afterwards only hidden or shown. setTabSelection
 * always greys every tab and hides every existing fragment, then highlights and shows the chosen
 * one in one transaction. Two broadcast receivers, registered in onCreate and unregistered in
 * onDestroy, toggle the red tip image iv_message_tip. QueryAsyncTask, using comId and comType read
 * from ManageUtil at creation, sets the same tip from a profile query. Back-key release first
 * closes an open menu or recharge popup, and otherwise needs two presses within 2 seconds to
 * finish. onCreate also starts an update check whose result goes to a custom listener.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.view.CompanyMenuView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RechargePopup;

import java.util.HashMap;
import java.util.Map;

public class CompanyManageActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate; QueryAsyncTask sends it to the server together with comType.
	 */
	private int comId; //用户id
	/**
	 * The value 1 makes QueryAsyncTask parse a humanResource object; any other value parses a
	 * company.
	 */
	private int comType; //用户类型
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";
	private TextView tv_message, tv_manage, tv_center;
	private Drawable tab_recruitment_n, tab_recruitment_s, tab_resume_n, tab_resume_s, 
						tab_center_n, tab_center_s, tab_jobs_n, tab_jobs_s;
	private FragmentTransaction fragmentTransaction;
	private CompanyNewsFragment companyNewsFragment; //职位消息页面
	private CompanyManageFragment companyManageFragment; //管理中心页面
	private CompanyPersonFragment companyPersonFragment; //个人中心页面
	private CompanyResumeFragment companyResumeFragment; //搜索简历页面
	private CompanycomMessageFragment companycomMessageFragment; //简历页面
	/**
	 * Kept in fields so onDestroy can unregister the exact objects registered in
	 * registerBroadcast.
	 */
	private BroadcastReceiver infoChangeYesReceiver,infoChangeNoReceiver;
	private ImageView iv_message_tip, tv_more;
	/**
	 * Starts at 0, so the first back press always differs by far more than 2000 ms and only shows
	 * the toast.
	 */
	private long exitTime; //上次按返回键的时间
	private int tabSelection; //传递过来的需要显示的fragment下标
	private CompanyMenuView companyMenuView;
	private Company company;
	private HumanResource humanResource;
	private CustomLoadingDialog customLoadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_manage);
		
		// Both ids are read before the views, receivers and first tab are set up, so later code
		// can rely on them.
		comId = ManageUtil.newInstance(this).getComId();
		comType = ManageUtil.newInstance(this).getComType();
		initView();
		registerBroadcast();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Whenever the intent carries any extras, a tabSelection entry is expected and unboxed
			// from Integer; without extras tab 0 is shown.
			tabSelection = (Integer) bundle.getSerializable("tabSelection");
			setTabSelection(tabSelection); //初始化显示页面
		} else {
			setTabSelection(0); //初始化显示页面
		}
		
		//友盟自动更新
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false); //非Wi-Fi环境下也进行更新提醒
		UmengUpdateAgent.setUpdateAutoPopup(false); //不自动弹出更新对话框，由监听器处理
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { //自定义对话框
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only status 0 is handled; every other status is ignored, and with auto-popup off
				// no dialog appears for it.
				switch (updateStatus) {
			    case 0: //有更新
				    //show the update dialog
			    	UmengUpdateAgent.showUpdateDialog(CompanyManageActivity.this, updateInfo);
				    break;
				}
			}
		});
		// The check starts only after the listener is set, so the listener receives its result.
		UmengUpdateAgent.update(this);
	}
	
	private void initView() {
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_message.setOnClickListener(this);
		
		tv_manage = (TextView) findViewById(R.id.tv_manage);
		tv_manage.setOnClickListener(this);
		
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setOnClickListener(this);

		// Each _n drawable is applied by clearSelection and each matching _s drawable by
		// setTabSelection for the chosen tab.
		tab_recruitment_n = getResources().getDrawable(R.drawable.tab_recruitment_n);
		tab_recruitment_s = getResources().getDrawable(R.drawable.tab_recruitment_s);
		tab_resume_n = getResources().getDrawable(R.drawable.tab_resume_n);
		tab_resume_s = getResources().getDrawable(R.drawable.tab_resume_s);
		tab_center_n = getResources().getDrawable(R.drawable.tab_center_n);
		tab_center_s = getResources().getDrawable(R.drawable.tab_center_s);

		iv_message_tip = (ImageView) findViewById(R.id.iv_message_tip);

	}
	
	private void registerBroadcast() {
		//信息已完善，隐藏提示
		infoChangeYesReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Fired by the action "infoChange_yes"; it hides the tip no matter what
				// QueryAsyncTask last showed.
				iv_message_tip.setVisibility(View.GONE);
			}
		};
		//注册receiver
		IntentFilter infoChangeYesFilter = new IntentFilter();
		infoChangeYesFilter.addAction("infoChange_yes");
		registerReceiver(infoChangeYesReceiver, infoChangeYesFilter);
		//信息未完善，显示提示
		infoChangeNoReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Fired by "infoChange_no"; it makes the tip visible again.
				iv_message_tip.setVisibility(View.VISIBLE);
			}
		};
		//注册receiver
		IntentFilter infoChangeNoFilter = new IntentFilter();
		infoChangeNoFilter.addAction("infoChange_no");
		registerReceiver(infoChangeNoReceiver, infoChangeNoFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_message:
			// The three tab views map to indexes 0, 1 and 2 for setTabSelection.
			setTabSelection(0);
			break;
		case R.id.tv_manage:
			setTabSelection(1);
			break;
		case R.id.tv_center:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示职位消息，1表示管理中心，2表示个人中心。
	 */
	private void setTabSelection(int index) {
		//重置所有选项
		clearSelection();
		//开始一个Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		//隐藏所有fragment
		hideFragments(fragmentTransaction);
		// An index outside 0 to 2 leaves every tab grey and every fragment hidden, and the
		// transaction still commits. Index 1 shows companycomMessageFragment.
		switch (index) {
		case 0:
			//职位消息
			tv_message.setCompoundDrawablesWithIntrinsicBounds(null, tab_recruitment_s, null, null);
			tv_message.setTextColor(getResources().getColor(R.color.header_color));
			if (companyNewsFragment == null) {
				//如果companyNewsFragment为空，则创建一个并添加到界面上
				companyNewsFragment = new CompanyNewsFragment();
				// Each fragment is added with a tag; dispatchKeyEvent later finds the person
				// fragment by the tag "companyPersonFragment".
				fragmentTransaction.add(R.id.layout_body, companyNewsFragment,"companyNewsFragment");
			} else {
				//如果companyNewsFragment不为空，则直接将它显示出来
				fragmentTransaction.show(companyNewsFragment);
			}
			break;
		case 1:
			//管理中心
			tv_manage.setCompoundDrawablesWithIntrinsicBounds(null, tab_resume_s, null, null);
			tv_manage.setTextColor(getResources().getColor(R.color.header_color));
			if (companycomMessageFragment == null) {
				companycomMessageFragment = new CompanycomMessageFragment();
				fragmentTransaction.add(R.id.layout_body, companycomMessageFragment, "companycomMessageFragment");
			} else {
				//如果companycomMessageFragment不为空，则直接将它显示出来
				fragmentTransaction.show(companycomMessageFragment);
			}
			break;
		case 2:
			//个人中心
			tv_center.setCompoundDrawablesWithIntrinsicBounds(null, tab_center_s, null, null);
			tv_center.setTextColor(getResources().getColor(R.color.header_color));
			if (companyPersonFragment == null) {
				companyPersonFragment = new CompanyPersonFragment();
				fragmentTransaction.add(R.id.layout_body, companyPersonFragment,"companyPersonFragment");
			} else {
				fragmentTransaction.show(companyPersonFragment);
			}
			break;
		}
		// commitAllowingStateLoss does not throw if the activity state was already saved, but this
		// tab change may then be lost when the state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Resets all three tabs to the normal icon and grey text, so only the tab chosen
		// afterwards ends up highlighted.
		tv_message.setCompoundDrawablesWithIntrinsicBounds(null, tab_recruitment_n, null, null);
		tv_message.setTextColor(getResources().getColor(R.color.tab_grey));
		
		tv_manage.setCompoundDrawablesWithIntrinsicBounds(null, tab_resume_n, null, null);
		tv_manage.setTextColor(getResources().getColor(R.color.tab_grey));

		tv_center.setCompoundDrawablesWithIntrinsicBounds(null, tab_center_n, null, null);
		tv_center.setTextColor(getResources().getColor(R.color.tab_grey));

	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param fragmentTransaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		// Null checks are needed because fragments are created lazily; only ones already created
		// have been added and can be hidden.
		if (companyNewsFragment != null) {
			fragmentTransaction.hide(companyNewsFragment);
		}
		if (companycomMessageFragment != null) {
			fragmentTransaction.hide(companycomMessageFragment);
		}
		if (companyManageFragment != null) {
			fragmentTransaction.hide(companyManageFragment);
		}
		if (companyPersonFragment != null) {
			fragmentTransaction.hide(companyPersonFragment);
		}
		if (companyResumeFragment != null) {
			fragmentTransaction.hide(companyResumeFragment);
		}
	}
	
	/**
	 * 重写dispatchKeyEvent，使其在切换界面时可以在连续两次在2秒内按返回键退出应用程序
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Defaults to true, so every back-key release handled by the branches below is consumed
		// and never reaches the default dispatch.
		boolean dispatched = true;
		// Only the back key's ACTION_UP is handled; checks run in order: open menu, then recharge
		// popup, then the double-press exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && 
				companyMenuView != null && companyMenuView.isShowing()) { // 菜单显示时按返回键则关闭菜单，并不退出程序
			companyMenuView.popupExit(CompanyManageActivity.this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && RechargePopup.isShowing) {
			//关闭充值或者提现pop框
			CompanyPersonFragment companyPersonFragment = (CompanyPersonFragment) 
					getSupportFragmentManager().findFragmentByTag("companyPersonFragment");
			// Relies on the person fragment having been added under its tag whenever the static
			// RechargePopup.isShowing flag is true.
			companyPersonFragment.closePopu();
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// With exitTime 0, a press at 10000 ms gives 10000 > 2000, so it toasts and sets
			// exitTime to 10000; a second press at 11500 gives 1500 and calls finish.
			if (System.currentTimeMillis() - exitTime > 2000) { // 如果与上次按键的时间差大于2秒，则不退出程序
				// 再按一次返回键退出程序
				MyToast.makeText(CompanyManageActivity.this, "再按一次退出程序"); // 同时显示toast信息
				exitTime = System.currentTimeMillis(); // 让此次的时间成为最近的一次时间
			} else {
				finish(); // 否则退出程序
			}
		} else {
			// All other keys, and the back key's ACTION_DOWN, go through normal dispatch.
			dispatched = super.dispatchKeyEvent(event);
		}
		return dispatched;
	}
	
	@Override
	protected void onDestroy() {
		//注销receiver
		unregisterReceiver(infoChangeYesReceiver);
		unregisterReceiver(infoChangeNoReceiver);
		super.onDestroy();
	}
	
	
	class QueryAsyncTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			// Shown before the request and always dismissed first in onPostExecute.
			customLoadingDialog = CustomLoadingDialog.createDialog(CompanyManageActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The form carries action "com_or_hr" plus the ids read in onCreate; params is not
			// used.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "com_or_hr");
			map.put("comId", comId);
			map.put("comType", comType);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// The "" prefix compares the code as text; a missing code becomes "-1" and, like
				// any non-"0" code, changes nothing and shows no toast.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					if (comType == 1) {
						humanResource = (HumanResource) JsonUtils.getObjectFromJson(result, new HumanResource(),
								"humanResource", 0);
						// For an HR account the tip is hidden only when the logo is non-empty.
						if (!"".equals(humanResource.getLogo())) {
							iv_message_tip.setVisibility(View.GONE);
						} else {
							iv_message_tip.setVisibility(View.VISIBLE);
						}
					} else {
						// For a company account the tip is hidden only when all three hold:
						// authType is not 0, the logo is non-empty and descrImage1 is non-empty;
						// for example, authType 0 with both images set still shows the tip.
						company = (Company) JsonUtils.getObjectFromJson(result, new Company(), "company", 0);
						Integer authType = company.getAuthType();
						if (authType != 0 && !"".equals(company.getLogo()) && !"".equals(company.getDescrImage1())) {
							iv_message_tip.setVisibility(View.GONE);
						} else {
							iv_message_tip.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// Only a null or blank reply shows this toast; the tip is left as it was.
				MyToast.makeText(CompanyManageActivity.this, "获取信息失败，请检查网络或稍后重试");
			}
		}
	}
	
}
