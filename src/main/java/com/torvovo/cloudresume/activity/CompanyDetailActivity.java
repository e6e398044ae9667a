/*
 * Shows the details of the one company named by the "comId" extra. onCreate puts up a loading
 * layout and starts QueryInfoAsyncTask. Its result either builds the detail layout through
 * initView or falls back to the loading-failed layout. initView fills the header from the parsed
 * company and opens the first of four tabs; setTabSelection creates each tab fragment the first
 * time it is chosen and later only hides and shows them. The follow button opens a PromptView
 * whose confirm listener flips attFlag and runs AttentionCompanyAsyncTask, which posts the follow
 * request and updates the count label and the push tag for the company id.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.NewCompany;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PromptView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业详情页面
 */
public class CompanyDetailActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Read from the launching intent, sent in both POST bodies, and passed as "companyId" to the
	 * activity, jijiehao and other tab fragments.
	 */
	private String comId;// 企业id
	private MyApplication myApplication;
	/**
	 * Stays 0 until it is read from the application; onClick treats 0 as not logged in.
	 */
	private int userId = 0;
	/**
	 * QueryInfoAsyncTask posts comId and uid here.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/com/getComDetail";// 获取企业详情
	/**
	 * AttentionCompanyAsyncTask posts only uid and comId here, with no follow flag.
	 */
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/job/attCompany";// 关注/取消关注公司
	private NewCompany company;
	/**
	 * Built by appending "" to the parsed value, so a null value would display as the text "null".
	 */
	private String attentionNum; // 已关注数
	/**
	 * "Y" means followed and any other text means not followed; the confirm listener flips it
	 * before the request is sent.
	 */
	private String attFlag; // 关注标识
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options1 is used for the logo and options2 for the background image.
	 */
	private DisplayImageOptions options1, options2;//显示图片的设置
	private TextView tv_header;//标题栏
	// 顶部
	private ImageView iv_company_logo;//公司logo
	private ImageView iv_company_bg;//公司背景
	private TextView tv_attention_number;//关注人数
	private TextView tv_company_name;//公司名
	private TextView tv_company_scale;//公司规模
	private TextView tv_company_nature;//公司性质
	private TextView tv_company_industry;//公司行业
	private TextView tv_company_attention;//公司关注
	// 底部
	private ImageView iv_introduction;//公司介绍指示
	private ImageView iv_activity;//公司活动指示
	private ImageView iv_jijiehao;//公司集结号指示
	private ImageView iv_other;//公司其他指示
	private TextView tv_introduction;//公司介绍
	private TextView tv_activity;//公司活动
	private TextView tv_jijiehao;//公司集结号
	private TextView tv_other;//其他
	
	/**
	 * Each tab fragment stays null until its tab is first selected; hideFragments and
	 * setTabSelection read null as "not yet added".
	 */
	private WorkIntroductionFragment workIntroductionFragment;//企业介绍
	private WorkActivityFragment workActivityFragment;//企业活动
	private WorkJiJieHaoFragment workJiJieHaoFragment;//企业集结号
	private WorkOtherFragment workOtherFragment;//其他Fragemnt
	/**
	 * A new transaction is opened on every tab switch and committed at the end of setTabSelection.
	 */
	private FragmentTransaction fragmentTransaction;// tab页切换事件
	
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Kept so that a second tap on follow, or the back key, closes the open prompt instead of
	 * stacking another one.
	 */
	private PromptView attentionView;//关注弹出窗
	private Intent intent;//意图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means no saved fragments are restored, which keeps the null-means-not-added
		// rule of the fragment fields true.
		super.onCreate(null);
		
		// Without extras the failed page is shown at once and no request is made.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			comId = bundle.getString("comId");
			initLoadingView();
		} else {
			initLoadingFailedView();
		}
	}
	
	// 初始化加载失败页面
	private void initLoadingFailedView() {
		// Also the fallback for an empty id, no network, an empty response and any non-zero result
		// code; only the header is set here.
		setContentView(R.layout.activity_loading_failed_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.company_detail));
	}

	/**
	 * 初始化Loading 页面
	 */
	private void initLoadingView() {
		// Stays on screen until QueryInfoAsyncTask replaces it through initView or
		// initLoadingFailedView.
		setContentView(R.layout.activity_loading_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.company_detail));
		ImageView icon_loading = (ImageView) findViewById(R.id.icon_loading);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		// 检查传递过来的企业id
		if (comId == null || "".equals(comId)) {
			initLoadingFailedView();
		} else {
			//调用用户的id
			myApplication = (MyApplication) getApplication();
			// Read before the request so the server gets this user's uid; onClick treats a value
			// of 0 as logged out.
			userId = myApplication.getUserId();
			// 获取从服务器端获取信息
			if (NetworkUtil.CheckNetWork(this)) {
				// onPostExecute runs on the UI thread and decides which layout replaces the
				// loading page.
				new QueryInfoAsyncTask().execute(comId);
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
				initLoadingFailedView();
			}
		}
	}
	
	/**
	 * Must run only after QueryInfoAsyncTask has set company, attFlag and attentionNum, because it
	 * reads all three.
	 */
	private void initView() {
		setContentView(R.layout.activity_company_detail);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.company_detail));

		iv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		iv_company_bg = (ImageView) findViewById(R.id.iv_company_bg);
		iv_introduction = (ImageView) findViewById(R.id.iv_introduction);
		iv_activity = (ImageView) findViewById(R.id.iv_activity);
		iv_jijiehao = (ImageView) findViewById(R.id.iv_jijiehao);
		iv_other = (ImageView) findViewById(R.id.iv_other);
		tv_attention_number = (TextView) findViewById(R.id.tv_attention_number);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_company_scale = (TextView) findViewById(R.id.tv_company_scale);
		tv_company_nature = (TextView) findViewById(R.id.tv_company_nature);
		tv_company_industry = (TextView) findViewById(R.id.tv_company_industry);
		tv_company_attention = (TextView) findViewById(R.id.tv_company_attention);
		tv_company_attention.setOnClickListener(this);
		
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		tv_introduction.setOnClickListener(this);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		tv_activity.setOnClickListener(this);
		tv_jijiehao = (TextView) findViewById(R.id.tv_jijiehao);
		tv_jijiehao.setOnClickListener(this);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_other.setOnClickListener(this);
		// The tab views must be found before this call, since setTabSelection starts with
		// clearSelection, which touches all of them.
		setTabSelection(0);
		
		// 判断是否已关注
		if ("Y".equals(attFlag)) {
			tv_company_attention.setText("已关注");
		} else {
			tv_company_attention.setText("关注");
		}
		// For example, an attentionNum of "12" shows as "已关注  12".
		tv_attention_number.setText("已关注  " + attentionNum);
		imageLoader.displayImage(company.getComLogo(), iv_company_logo, options1);
		imageLoader.displayImage(company.getDescrImage1(), iv_company_bg, options2);
		tv_company_name.setText(company.getComName());
		// ListChoose turns each stored code into a display name, using the list id passed as the
		// second argument.
		tv_company_scale.setText("规模：" + ListChoose.getParaName(this,10010, company.getScale()));
		tv_company_nature.setText("性质：" + ListChoose.getParaName(this,10008, company.getNature()));
		tv_company_industry.setText("行业：" + ListChoose.getParaName(this,10009, company.getIndustry()));
	}
	
	/**
	 * Indexes 0 to 3 select introduction, activity, jijiehao and other. Any other index still
	 * clears the tabs, hides every fragment and commits.
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			tv_introduction.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_introduction.setVisibility(View.VISIBLE);
			// 如果WorkIntroductionFragment为空，则创建一个并添加到界面上
			if (workIntroductionFragment == null) {
				workIntroductionFragment = new WorkIntroductionFragment();
				Bundle bundle = new Bundle();
				// Appending "" stores a null getter result as the text "null" rather than as a
				// null extra.
				bundle.putString("description", company.getDescription()+"");
				bundle.putString("image1", company.getDescrImage1()+"");
				bundle.putString("image2", company.getDescrImage2()+"");
				bundle.putString("image3", company.getDescrImage3()+"");
				workIntroductionFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,workIntroductionFragment, "workIntroductionFragment");
			} else {
				// 如果WorkIntroductionFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workIntroductionFragment);
			}
			break;
		case 1:
			tv_activity.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_activity.setVisibility(View.VISIBLE);
			if (workActivityFragment == null) {
				workActivityFragment = new WorkActivityFragment();
				Bundle bundle = new Bundle();
				// The other three tabs receive only the company id.
				bundle.putString("companyId",comId);
				workActivityFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,workActivityFragment, "workActivityFragment");
			} else {
				fragmentTransaction.show(workActivityFragment);
			}
			break;
		case 2:
			tv_jijiehao.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_jijiehao.setVisibility(View.VISIBLE);
			if (workJiJieHaoFragment == null) {
				workJiJieHaoFragment = new WorkJiJieHaoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("companyId",comId);
				workJiJieHaoFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,workJiJieHaoFragment, "workJiJieHaoFragment");
			} else {
				fragmentTransaction.show(workJiJieHaoFragment);
			}
			break;
		case 3:
			tv_other.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_other.setVisibility(View.VISIBLE);
			if (workOtherFragment == null) {
				workOtherFragment = new WorkOtherFragment();
				Bundle bundle = new Bundle();
				bundle.putString("companyId",comId);
				workOtherFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,workOtherFragment, "workOtherFragment");

			} else {
				fragmentTransaction.show(workOtherFragment);
			}
			break;
		}
		// Allows the switch to commit even after the activity's state has been saved, for example
		// when the query finishes in the background; such a change may be lost when the activity
		// is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * 将所有的Fragment都设置为隐藏状态
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		// A fragment that is still null was never added, so it is skipped.
		if (workIntroductionFragment != null) {
			fragmentTransaction.hide(workIntroductionFragment);
		}
		if (workActivityFragment != null) {
			fragmentTransaction.hide(workActivityFragment);
		}
		if (workJiJieHaoFragment != null) {
			fragmentTransaction.hide(workJiJieHaoFragment);
		}
		if (workOtherFragment != null) {
			fragmentTransaction.hide(workOtherFragment);
		}
	}
	/**
	 * 清空选中状态
	 */
	private void clearSelection() {
		tv_introduction.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_introduction.setVisibility(View.GONE);
		
		tv_activity.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_activity.setVisibility(View.GONE);
		
		tv_jijiehao.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_jijiehao.setVisibility(View.GONE);
		
		tv_other.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_other.setVisibility(View.GONE);
	}
	
	// 按钮点击事件
	@Override
	public void onClick(View v) {
		// Tab ids map to indexes 0 to 3; the follow id checks for a login first.
		switch (v.getId()) {
		case R.id.tv_introduction:
			setTabSelection(0);
			break;
		case R.id.tv_activity:
			setTabSelection(1);
			break;
		case R.id.tv_jijiehao:
			setTabSelection(2);
			break;
		case R.id.tv_other:
			setTabSelection(3);
			break;
		case R.id.tv_company_attention: // 点击关注
			// Read again here because the user may have logged in after the page loaded.
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			if (userId != 0) {
				// A tap while the prompt is open closes it instead of opening another.
				if (attentionView != null && attentionView.isShowing()) {
					attentionView.popupExit(CompanyDetailActivity.this);
					break;
				}
				// Only the prompt text depends on the flag; both prompts share the attention
				// listener, which decides the action from attFlag.
				if ("Y".equals(attFlag)) {
					attentionView = new PromptView(CompanyDetailActivity.this,"取消关注后当该企业发布职位时，您将收不到推送通知，是否取消关注?","确认",attention);
				} else {
					attentionView = new PromptView(CompanyDetailActivity.this,"关注后当该企业发布职位时，您将收到推送通知，是否确认关注?","确认",attention);
				}
				// The prompt is anchored to the detail root layout, at the bottom centre.
				attentionView.showAtLocation((View) findViewById(R.id.layout_company_detail),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			} else {
				// When not logged in, the login screen is started and this page stays underneath
				// it.
				MyToast.makeText(this,getString(R.string.please_login));
				intent = new Intent(CompanyDetailActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**关注/取消关注确认事件*/
	private OnClickListener attention=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 关注公司
			if (NetworkUtil.CheckNetWork(CompanyDetailActivity.this)) {
				// The flag is flipped before the request, so the next prompt matches the requested
				// state. The labels change only when the server answers with code 0.
				if ("Y".equals(attFlag)) {
					attFlag = "N";
				} else {
					attFlag = "Y";
				}
				new AttentionCompanyAsyncTask().execute();
			} else {
				MyToast.makeText(CompanyDetailActivity.this,"当前设备没有网络连接！");
			}
			// Closes the prompt whether or not a request was started.
			attentionView.popupExit(CompanyDetailActivity.this);
		}
	};
	
	// 返回键关闭当前界面
	public void onBackClick(View v) {
		finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is handled on ACTION_UP. If the prompt is open, the key is consumed to
		// close it; otherwise normal back handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP) {
			if (attentionView != null && attentionView.isShowing()) {
				attentionView.popupExit(CompanyDetailActivity.this);
			}else {
				return super.dispatchKeyEvent(event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	// 关注/取消关注公司
	class AttentionCompanyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Stored in the shared field so that onPostExecute can dismiss it.
			customLoadingDialog = CustomLoadingDialog.createDialog(CompanyDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				// The prompt is shown only when userId is non-zero, so the uid sent here is
				// non-zero.
				jObj.put("uid", userId + "");
				jObj.put("comId", comId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs off the UI thread; onPostExecute treats a null or blank reply as a failure.
			String result = HttpUtils_2.requestByPost(url2, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(CompanyDetailActivity.this, "关注失败，请检查网络或稍后重试");
			} else {
				// Appending "" lets a numeric 0 from the parser match the text "0".
				String resultCode = JsonUtils.getObjectFromJson(result, null,"resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					// These locals shadow the fields. The labels follow the server's attFlag,
					// while the field keeps the value set by the confirm listener.
					String attFlag = JsonUtils.getObjectFromJson(result, null, "attFlag", -1) + "";
					String attentionNum = JsonUtils.getObjectFromJson(result, null, "attentionNum", -1) + "";
					if ("Y".equals(attFlag)) {
						MyToast.makeText(CompanyDetailActivity.this, "关注成功");
						tv_company_attention.setText("已关注");
						tv_attention_number.setText("已关注  "+ attentionNum);
						try{
							PushAgent mPushAgent = PushAgent.getInstance(CompanyDetailActivity.this);
							// Wrapped in try so that a push failure leaves the label changes
							// already made in place.
							mPushAgent.getTagManager().add(comId);	/*关注企业 将标签comId 添加推送管理*/
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						MyToast.makeText(CompanyDetailActivity.this, "已取消关注");
						tv_company_attention.setText("关注");
						tv_attention_number.setText("已关注  "+ attentionNum);
						try{
							// Unfollowing removes the same company-id tag.
							PushAgent.getInstance(CompanyDetailActivity.this).getTagManager().delete(comId);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(CompanyDetailActivity.this, "关注失败，请稍后再试");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(CompanyDetailActivity.this, "关注失败，缺少参数");
				} else {
					MyToast.makeText(CompanyDetailActivity.this, "关注失败，未知错误");
				}
			}
		}
	}

	// 加载页面需要的数据
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				// params[0] is the comId passed to execute in initLoadingView.
				jObj.put("comId", params[0]);
				jObj.put("uid", userId + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url1, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null || result.trim().equals("")) {
				initLoadingFailedView();
			} else {
				String resultCode = JsonUtils.getObjectFromJson(result, null,"resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					// The company is parsed from the "company" key into a new NewCompany; the
					// count and flag come from top-level keys.
					company = (NewCompany) JsonUtils.getObjectFromJson(result,new NewCompany(), "company", 0);
					attentionNum = JsonUtils.getObjectFromJson(result, null,"attentionNum", -1)+ "";
					attFlag = JsonUtils.getObjectFromJson(result, null, "attFlag", -1) + "";
					// Reached only on code 0, after all three fields are set.
					initView();
				} else if ("1009".equals(resultCode)) {
					// Code 1009 shows the repair-time message before the failed page.
					MyToast.makeText(CompanyDetailActivity.this,getString(R.string.repair_time));
					initLoadingFailedView();
				} else {
					initLoadingFailedView();
				}
			}
		}
	}

}
