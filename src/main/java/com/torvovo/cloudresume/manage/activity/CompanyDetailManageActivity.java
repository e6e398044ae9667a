/*
 * Shows one company's detail screen. A serialized Company is read from the intent and a loading
 * layout is shown. A POST query then fetches the company's details. On success, the detail layout
 * replaces the loading layout: a ViewPager holding one page, filled with the company's logo,
 * background image, follower count and profile fields. Five text tabs on that page switch between
 * fragments that are created on first use and then hidden or shown. A missing extra, a missing id,
 * no network, or a failed or blank response each swap in the failure layout instead. Separately, a
 * worker thread writes a share picture into the cache.
 */
package com.torvovo.cloudresume.manage.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.activity.WorkActivityFragment;
import com.torvovo.cloudresume.activity.WorkIntroductionFragment;
import com.torvovo.cloudresume.activity.WorkNewsFragment;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PromptView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyDetailManageActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Pages for the ViewPager. The adapter reads its size and items, and initView fills it with
	 * the single companyView.
	 */
	private List<View> viewList;

	private TextView tv_header_job;
	private TextView tv_header_job_cursor;
	private TextView tv_header_company;
	private TextView tv_header_company_cursor;

	private View companyView;

	private ImageView iv_company_logo;
	private ImageView iv_company_bg;
	private TextView tv_attention_number;
	private TextView tv_company_name;
	private TextView tv_company_scale;
	private TextView tv_company_nature;
	private TextView tv_company_industry;
	private TextView tv_company_attention;
	
	private TextView tv_introduction;
	private ImageView iv_introduction ;
	private TextView tv_news;
	private ImageView iv_news ;
	private TextView tv_activity ;
	private ImageView iv_activity ;
	private TextView tv_jijiehao ;
	private ImageView iv_jijiehao ;
	private TextView tv_other ;
	private ImageView iv_other ;

	private WorkIntroductionFragment workIntroductionFragment;
	private WorkNewsFragment workNewsFragment ;
	private WorkActivityFragment workActivityFragment ;
	private WorkJiJieHaoFragmentManage workJiJieHaoFragment;
	private WorkOtherFragmentManage workOtherFragment ;
	/**
	 * Replaced on every setTabSelection call and used only until that call's commit.
	 */
	private FragmentTransaction fragmentTransaction;

	/**
	 * Taken from the "company" extra. Its id drives the detail query and the tab arguments; null
	 * or id 0 sends the screen to the failure layout.
	 */
	private Company company;
	
	/**
	 * When showing, a back-key release closes this popup instead of passing the key on.
	 */
	private PromptView promptView;
	
	/**
	 * Checked after promptView in dispatchKeyEvent, so it is closed only when promptView is not
	 * showing.
	 */
	private PromptView attentionView;
	
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	/**
	 * Static path set by initImagePath on a worker thread, or null when writing the picture
	 * throws.
	 */
	private static String TEST_IMAGE ;

	/**
	 * Starts as "0" and is overwritten from the query response just before initView displays it.
	 */
	private String attentionCount = "0" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are rebuilt after the detail query, so saved fragment state is not restored
		// into the loading layout, which has no container for them.
		super.onCreate(null);
		// Without extras no query is made and the failure layout stays up.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			company = (Company) extras.getSerializable("company");
			// 开始加载页面
			initLoadingView();
			// Decoding and compressing the bitmap runs off the main thread, in parallel with the
			// detail query; nothing waits for it to finish.
			new Thread() {
				public void run() {
					initImagePath();
				};
			}.start();

		} else {
			initLoadingFailedView();
		}

	}

	private void initImagePath() {
		try {
			// The cache directory comes from the sharing library's helper, and the picture is
			// stored there under a fixed file name.
			String dir = cn.sharesdk.framework.utils.R.getCachePath(CompanyDetailManageActivity.this, null);
			TEST_IMAGE = dir + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// An existing file from an earlier run is kept, so the resource is encoded only when
			// the file is absent.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// Written as JPEG at quality 100, the highest setting.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any Throwable, not only an IOException, is caught, and the path is reset to null.
			TEST_IMAGE = null;
		}
	}

	private void initLoadingFailedView() {
		setContentView(R.layout.activity_loading_failed_page);
	}

	/**
	 * The loading layout is shown first; the query result later replaces it with either the detail
	 * or the failure layout.
	 */
	private void initLoadingView() {
		setContentView(R.layout.activity_loading_page);
		// 设置提示的信息加载动画
		ImageView icon_loading = (ImageView) findViewById(R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);// 获取动画资源
		icon_loading.startAnimation(hyperspaceJumpAnimation);// 开始动画

		// Checked after the animation starts, so a missing company briefly shows the spinner
		// before the failure layout. An id of 0 counts as missing.
		if (company == null || company.getId() == 0) {
			initLoadingFailedView();
			return;
		}
		
		if (NetworkUtil.CheckNetWork(this)) {
			// The id is sent as a decimal string: id 42 becomes "42", the "cid" parameter.
			new QueryInfoAsyncTask().execute("" + company.getId());
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
			initLoadingFailedView();
		}
	}

	/**
	 * Reached only from onPostExecute on a "0" result code, so it runs on the main thread after
	 * attentionCount has been updated.
	 */
	private void initView() {
		setContentView(R.layout.activity_company_detail_manage);
		tv_header_company = (TextView) this.findViewById(R.id.tv_header);
		tv_header_company.setText("公司详情");

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		viewList = new ArrayList<View>();

		// Inflated without a parent; the adapter attaches it to the pager in instantiateItem.
		companyView = getLayoutInflater().inflate(R.layout.activity_work_detail_new_company, null);

		viewList.add(companyView);

		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);

		// 公司Logo显示设置
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_company_logo)
				.showImageForEmptyUri(R.drawable.icon_company_logo)
				.showImageOnFail(R.drawable.icon_company_logo)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();
		
		// options1 must be built before this call, which uses it for the logo.
		initCompanyPager();
	}

	/**
	 * Every tab view must be found before setTabSelection(0), because clearSelection touches all
	 * five tabs and their indicators.
	 */
	private void initCompanyPager() {
		//company
		iv_company_logo = (ImageView) companyView.findViewById(R.id.iv_company_logo);
		iv_company_bg = (ImageView) companyView.findViewById(R.id.iv_company_bg);
		iv_introduction = (ImageView) companyView.findViewById(R.id.iv_introduction);
		iv_news = (ImageView) companyView.findViewById(R.id.iv_news);
		iv_activity = (ImageView) companyView.findViewById(R.id.iv_activity);
		iv_jijiehao = (ImageView) companyView.findViewById(R.id.iv_jijiehao);
		iv_other = (ImageView) companyView.findViewById(R.id.iv_other);
		tv_attention_number = (TextView) companyView.findViewById(R.id.tv_attention_number);
		tv_company_name = (TextView) companyView.findViewById(R.id.tv_company_name);
		tv_company_scale = (TextView) companyView.findViewById(R.id.tv_company_scale);
		tv_company_nature = (TextView) companyView.findViewById(R.id.tv_company_nature);
		tv_company_industry = (TextView) companyView.findViewById(R.id.tv_company_industry);
		tv_company_attention = (TextView) companyView.findViewById(R.id.tv_company_attention);

		tv_introduction = (TextView) companyView.findViewById(R.id.tv_introduction);
		tv_introduction.setOnClickListener(this);
		tv_news = (TextView) companyView.findViewById(R.id.tv_news);
		tv_news.setOnClickListener(this);
		tv_activity = (TextView) companyView.findViewById(R.id.tv_activity);
		tv_activity.setOnClickListener(this);
		tv_jijiehao = (TextView) companyView.findViewById(R.id.tv_jijiehao);
		tv_jijiehao.setOnClickListener(this);
		tv_other = (TextView) companyView.findViewById(R.id.tv_other);
		tv_other.setOnClickListener(this);
		
		// 初始化布局元素，设置第一个页面详细消息
		setTabSelection(0);

		tv_company_attention.setVisibility(View.INVISIBLE);
		// With attentionCount "15" the label reads "已关注  15".
		tv_attention_number.setText("已关注  " + attentionCount);

		StringBuffer path = new StringBuffer();
		// Image URLs are a fixed host followed by the stored name; a null logo name is appended as
		// the text "null".
		path.append("http://img.cloudimages.example/");
		path.append(company.getLogo());
		imageLoader.displayImage(path.toString(), iv_company_logo, options1);

		StringBuffer path2 = new StringBuffer();
		path2.append("http://img.cloudimages.example/");
		path2.append(company.getDescrImage1());
		imageLoader.displayImage(path2.toString(), iv_company_bg, options2);
		
		tv_company_name.setText(company.getName());
		tv_company_scale.setText("规模：" + company.getScale());
		tv_company_nature.setText("性质：" + company.getNature());
		tv_company_industry.setText("行业：" + company.getIndustry());
	}

	/**
	 * Indexes 0 to 4 pick a tab. Any other value still clears the highlights, hides every fragment
	 * and commits, leaving no tab shown.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		// 开启一个Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			tv_introduction.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_introduction.setVisibility(View.VISIBLE);
			if (workIntroductionFragment == null) {
				// 如果WorkIntroductionFragment为空，则创建一个并添加到界面上
				workIntroductionFragment = new WorkIntroductionFragment();
				Bundle arguments = new Bundle();
				// Appending "" turns a null field into the text "null", so the fragment never
				// receives a null argument.
				arguments.putString("description", company.getDescription() + "");
				arguments.putString("image1", company.getDescrImage1() + "");
				arguments.putString("image2", company.getDescrImage2() + "");
				arguments.putString("image3", company.getDescrImage3() + "");
				workIntroductionFragment.setArguments(arguments);
				fragmentTransaction.add(R.id.layout_body, workIntroductionFragment,"workIntroductionFragment");
			} else {
				// 如果WorkIntroductionFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workIntroductionFragment);
			}
			break;
		case 1:
			tv_news.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_news.setVisibility(View.VISIBLE);
			if (workNewsFragment == null) {
				workNewsFragment = new WorkNewsFragment();
				Bundle arguments = new Bundle();
				arguments.putSerializable("company", company);
				workNewsFragment.setArguments(arguments);
				fragmentTransaction.add(R.id.layout_body, workNewsFragment,"workNewsFragment");
			} else {
				fragmentTransaction.show(workNewsFragment);
			}
			break;
		case 2:
			tv_activity.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_activity.setVisibility(View.VISIBLE);
			if (workActivityFragment == null) {
				workActivityFragment = new WorkActivityFragment();
				Bundle args = new Bundle();  
				// The activity tab receives only the id, as a string, rather than the whole
				// Company.
				args.putString("companyId",company.getId()+"");  
				workActivityFragment.setArguments(args);
				fragmentTransaction.add(R.id.layout_body, workActivityFragment,"workActivityFragment");
			} else {
				fragmentTransaction.show(workActivityFragment);
			}
			break;
		case 3 :
			tv_jijiehao.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_jijiehao.setVisibility(View.VISIBLE);
			if (workJiJieHaoFragment == null) {
				workJiJieHaoFragment = new WorkJiJieHaoFragmentManage();
				Bundle arguments = new Bundle();
				arguments.putSerializable("company", company);
				workJiJieHaoFragment.setArguments(arguments);
				fragmentTransaction.add(R.id.layout_body, workJiJieHaoFragment,"workJiJieHaoFragment");
			} else {
				fragmentTransaction.show(workJiJieHaoFragment);
			}
			break;
		case 4 :
			tv_other.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_other.setVisibility(View.VISIBLE);
			if (workOtherFragment == null) {
				workOtherFragment = new WorkOtherFragmentManage();
				Bundle arguments = new Bundle();
				arguments.putSerializable("company", company);
				workOtherFragment.setArguments(arguments);
				fragmentTransaction.add(R.id.layout_body, workOtherFragment,"workOtherFragment");
			} else {
				fragmentTransaction.show(workOtherFragment);
			}
			break;
		}
		// Unlike commit, this does not throw when the activity state has already been saved, but
		// the change may then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Resets all five tabs to grey and hides their indicators; setTabSelection then highlights
	 * exactly one.
	 */
	private void clearSelection() {
		tv_introduction.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_introduction.setVisibility(View.GONE);
		tv_news.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_news.setVisibility(View.GONE);
		tv_activity.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_activity.setVisibility(View.GONE);
		tv_jijiehao.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_jijiehao.setVisibility(View.GONE);
		tv_other.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_other.setVisibility(View.GONE);
		
	}

	/**
	 * Hides every fragment created so far. Fields still null are skipped, because those fragments
	 * were never added.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (workIntroductionFragment != null) {
			fragmentTransaction.hide(workIntroductionFragment);
		}
		if (workNewsFragment != null) {
			fragmentTransaction.hide(workNewsFragment);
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
	 * Page 0 makes the job header 18sp white and the company header 17sp shadow-coloured; any
	 * other page swaps the sizes, colours and cursor backgrounds.
	 */
	private void changeCurrentPageStyle(int index) {
		switch (index) {
		case 0:
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_job.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_company.setTextColor(getResources().getColor(R.color.cloud_resume_shadow));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_company_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			break;
		default:
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_job.setTextColor(getResources().getColor(R.color.cloud_resume_shadow));
			tv_header_company.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			tv_header_company_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each tab's view id to its setTabSelection index; clicks from other views are
		// ignored.
		switch (v.getId()) {
		case R.id.tv_introduction:
			setTabSelection(0);
			break ;
		case  R.id.tv_news:
			setTabSelection(1);
			break ;
		case R.id.tv_activity:
			setTabSelection(2);
			break ;
		case R.id.tv_jijiehao:
			setTabSelection(3);
			break ;
		case R.id.tv_other:
			setTabSelection(4);
			break ;
		default:
			break;
		}
	}

	/**
	 * Public and taking a View, so it can serve as a click handler; it closes the screen.
	 */
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * 按返回键时，若有弹出框显示则关闭弹出框
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is intercepted, so the key-down event still reaches
		// super. Returning true consumes the release so the activity does not also finish.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& (promptView != null && promptView.isShowing())) {
			promptView.popupExit(this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& (attentionView != null && attentionView.isShowing())) {
			attentionView.popupExit(this);
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Registers the company id as a push-message tag off the main thread. Exceptions are printed,
	 * and the task returns true whether or not the add succeeded.
	 */
	class AddTagAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				PushAgent mPushAgent = PushAgent
						.getInstance(CompanyDetailManageActivity.this);
				mPushAgent.getTagManager().add("" + company.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and posts the "company_detail" action with the id passed to
			// execute.
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("action", "company_detail");
			paramMap.put("cid", params[0]);
			String resultStr = HttpUtils_2.requestByPost(url1, paramMap);
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or whitespace-only response is treated like a failure.
			if (result != null && !result.trim().equals("")) {
				// The result code is compared as a string. "0" shows the details, "1009" first
				// shows the repair_time message, and any other code, including -1, shows the
				// failure layout.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					attentionCount = "" + JsonUtils.getObjectFromJson(result,null, "attentionCount", -1);
					initView();
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(CompanyDetailManageActivity.this,getString(R.string.repair_time));
					initLoadingFailedView();
				} else {
					initLoadingFailedView();
				}
			} else {
				initLoadingFailedView();
			}
		}
	}

	/**
	 * Serves the views in viewList directly as page keys, so isViewFromObject only needs an
	 * identity check.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

	}

	/**
	 * Only page selection matters here: each newly selected page restyles the header through
	 * changeCurrentPageStyle.
	 */
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			changeCurrentPageStyle(arg0);
		}

	}

}
