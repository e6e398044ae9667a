/*
 * Shows one job and its company on a two-page swipe screen, filled in from a server query.
 * onCreate reads the Job and Company extras and shows a loading page. initLoadingView checks the
 * ids and the network, then starts QueryInfoAsyncTask. Only a "0" result code stores the status
 * and count strings in fields and calls initView, which builds the job page and the company page
 * from those fields; any other outcome shows the failed page. The company page switches five tab
 * fragments inside layout_body through setTabSelection, and the back key first closes promptView
 * or attentionView if either is showing.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.utils.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.WorkActivityFragment;
import com.torvovo.cloudresume.activity.WorkIntroductionFragment;
import com.torvovo.cloudresume.activity.WorkNewsFragment;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PromptView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiJieHaoDetailManageActivity extends FragmentActivity implements OnClickListener {
	private TextView tv_header_job, tv_header_company, tv_header_job_cursor,
			tv_header_company_cursor, tv_collection_number, tv_application,
			tv_attention_number, tv_introduction, tv_news, tv_activity,
			tv_jijiehao, tv_other, tv_company_name, tv_company_scale,
			tv_company_nature, tv_company_industry, tv_company_attention,
			tv_job_company_name, tv_job_name, tv_work_place, tv_work_time,
			tv_education, tv_work_experience, tv_number_of_recruits,
			tv_job_responsibilities, tv_job_pay, tv_welfare, tv_job_collection,
			tv_report;
	private RelativeLayout layout_header_job, layout_header_company;
	private FrameLayout layout_share;
	private LinearLayout layout_gone;
	private ImageView iv_job_company_logo, iv_job_company_bg,
			iv_company_logo, iv_company_bg, iv_introduction, iv_news,
			iv_activity, iv_jijiehao, iv_other;
	private ViewPager viewPager;
	private PromptView promptView, attentionView;
	private Job job;
	private Company company;
	private View jobView, companyView;
	private List<View> viewList;
	private FragmentTransaction fragmentTransaction;
	private WorkIntroductionFragment workIntroductionFragment;
	private WorkNewsFragment workNewsFragment;
	private WorkActivityFragment workActivityFragment;
	private WorkJiJieHaoFragmentManage workJiJieHaoFragment;
	private WorkOtherFragmentManage workOtherFragment;
	private Intent intent;
	private MyApplication myApplication;
	/**
	 * Status strings taken from the query response; they are only stored, and no code in this
	 * class reads them afterwards.
	 */
	private String applicationStatus, collectionStatus, attentionStatus;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Stays 0 until initLoadingView reads it from MyApplication; it is sent as "uid" in both POST
	 * requests.
	 */
	private int userId = 0;
	/**
	 * Endpoint for the detail query ("jobquerybyidinfo") sent by QueryInfoAsyncTask.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	/**
	 * Endpoint for the "collectJob" request sent by CollectJobAsyncTask.
	 */
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/jobCollectionServlet";
	/**
	 * Static path of the cached share image, written from the background thread started in
	 * onCreate; set to null when preparing the file throws.
	 */
	private static String TEST_IMAGE;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options1 uses the company-logo drawable as its placeholder and options2 uses the company
	 * background drawable, for loading, empty URI and failure alike.
	 */
	private DisplayImageOptions options1, options2;
	/**
	 * Both counts start as "0" and are replaced with server text before initView runs;
	 * jobCollectionCount is later passed to Integer.parseInt, so it must hold decimal digits.
	 */
	private String jobCollectionCount = "0", attentionCount = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are rebuilt after the detail query, so saved fragment state is not restored
		// into the loading layout, which has no container for them.
		super.onCreate(null);
		// With no extras at all, the failed page is shown at once and no query is made.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			job = (Job) bundle.getSerializable("job");
			company = (Company) bundle.getSerializable("company");
			// The loading page and the query start on the main thread, while the share image is
			// prepared in parallel on a plain Thread so the disk work does not block the UI.
			initLoadingView();

			new Thread() {
				public void run() {
					initImagePath();
				}
			}.start();
		} else {
			initLoadingFailedView();
		}
	}

	private void initImagePath() {
		try {
			// The image file sits in the cache directory string that R.getCachePath returns for
			// this context.
			String cachePath = R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// The image is decoded and written only when the file does not exist yet, so later
			// launches reuse the same file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						com.torvovo.cloudresume.activity.R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// JPEG at quality 100; the stream is flushed and closed only on this success path.
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	private void initLoadingFailedView() {
		setContentView(com.torvovo.cloudresume.activity.R.layout.activity_loading_failed_page);
	}

	private void initLoadingView() {
		setContentView(com.torvovo.cloudresume.activity.R.layout.activity_loading_page);
		// The spinning icon only belongs to the loading layout; it is dropped once initView or
		// initLoadingFailedView replaces the content view.
		ImageView icon_loading = (ImageView) findViewById(com.torvovo.cloudresume.activity.R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				com.torvovo.cloudresume.activity.R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		// An id of 0 counts as missing, so a Job or Company without an id never reaches the
		// server.
		if (job == null || job.getId() == 0 || company == null
				|| company.getId() == 0) {
			initLoadingFailedView();
		} else {
			// userId must be read before the task starts, because doInBackground puts it into the
			// request map.
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			if (NetworkUtil.CheckNetWork(this)) {
				// The order matters: params[0] becomes "jid" and params[1] becomes "cid" in
				// doInBackground.
				new QueryInfoAsyncTask().execute(job.getId()+"",company.getId()+"");
			} else {
				// Without a network the toast says the device has no connection, and the failed
				// page replaces the loading page.
				MyToast.makeText(this, "当前设备没有网络连接！");
				initLoadingFailedView();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Replaces the loading layout. It must run only after a successful query, because the
		// pager setup reads the count fields and the job and company data.
		setContentView(com.torvovo.cloudresume.activity.R.layout.activity_work_com_detail);

		tv_header_job = (TextView) findViewById(com.torvovo.cloudresume.activity.R.id.tv_header_job);
		tv_header_company = (TextView) findViewById(com.torvovo.cloudresume.activity.R.id.tv_header_company);
		tv_header_job_cursor = (TextView) findViewById(com.torvovo.cloudresume.activity.R.id.tv_header_job_cursor);
		tv_header_company_cursor = (TextView) findViewById(com.torvovo.cloudresume.activity.R.id.tv_header_company_cursor);
		tv_application = (TextView) findViewById(com.torvovo.cloudresume.activity.R.id.tv_application);
		layout_header_job = (RelativeLayout) findViewById(com.torvovo.cloudresume.activity.R.id.layout_header_job);
		layout_header_job.setOnClickListener(this);
		layout_header_company = (RelativeLayout) findViewById(com.torvovo.cloudresume.activity.R.id.layout_header_company);
		layout_header_company.setOnClickListener(this);
		layout_share = (FrameLayout) findViewById(com.torvovo.cloudresume.activity.R.id.layout_share);
		// The share frame stays in the layout but is never shown on this screen.
		layout_share.setVisibility(View.INVISIBLE);

		viewPager = (ViewPager) findViewById(com.torvovo.cloudresume.activity.R.id.viewPager);

		// Page 0 is the job view and page 1 is the company view; onClick and
		// changeCurrentPageStyle rely on this order.
		viewList = new ArrayList<View>();
		jobView = getLayoutInflater().inflate(
				com.torvovo.cloudresume.activity.R.layout.activity_work_detail_new_job, null);
		companyView = getLayoutInflater()
				.inflate(com.torvovo.cloudresume.activity.R.layout.activity_work_detail_new_company,
						null);
		viewList.add(jobView);
		viewList.add(companyView);

		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);// 设置ViewPager最初选中第一个

		// Both option sets skip the memory cache, keep the disk cache, and respect EXIF
		// orientation.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						com.torvovo.cloudresume.activity.R.drawable.icon_company_logo)
				.showImageForEmptyUri(
						com.torvovo.cloudresume.activity.R.drawable.icon_company_logo)
				.showImageOnFail(
						com.torvovo.cloudresume.activity.R.drawable.icon_company_logo)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.torvovo.cloudresume.activity.R.drawable.company_bg)
				.showImageForEmptyUri(
						com.torvovo.cloudresume.activity.R.drawable.company_bg)
				.showImageOnFail(com.torvovo.cloudresume.activity.R.drawable.company_bg)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();

		// Both option sets must be built first, because the two pager setups pass them to
		// displayImage.
		initJobPager();
		initCompanyPager();
	}

	/**
	 * Binds the job page views and fills them from job, company and jobCollectionCount.
	 */
	private void initJobPager() {
		iv_job_company_logo = (ImageView) jobView
				.findViewById(com.torvovo.cloudresume.activity.R.id.iv_company_logo);
		iv_job_company_bg = (ImageView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.iv_company_bg);
		tv_collection_number = (TextView) jobView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_collection_number);
		tv_job_name = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_job_name);
		tv_job_pay = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_job_pay);
		tv_job_collection = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_job_collection);
		// The collect button is hidden on this screen, so its click handlers set in
		// CollectJobAsyncTask have no visible target here.
		tv_job_collection.setVisibility(View.INVISIBLE);
		tv_welfare = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_welfare);
		tv_job_company_name = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_company_name);
		tv_work_place = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_work_place);
		tv_work_time = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_work_time);
		tv_education = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_education);
		tv_work_experience = (TextView) jobView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_work_experience);
		tv_number_of_recruits = (TextView) jobView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_number_of_recruits);
		tv_job_responsibilities = (TextView) jobView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_job_responsibilities);
		tv_report = (TextView) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_report);
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		tv_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + "4000000000"));
				startActivity(intent);
			}
		});

		tv_collection_number.setText("已收藏" + "  " + jobCollectionCount);

		// The image URL is the fixed host prefix plus the logo name from Company; both pages load
		// the same logo and background.
		imageLoader.displayImage("http://img.resume-images.example/" + company.getLogo(), iv_job_company_logo, options1);// 公司logo

		imageLoader.displayImage("http://img.resume-images.example/" + company.getDescrImage1(), iv_job_company_bg, options2);

		// Only the last dash-separated part of the category is shown, e.g. "IT-Software-Java"
		// gives "Java". A trailing dash drops the empty piece, so "A-" gives "A".
		if (job.getCategory().indexOf("-") != -1) {
			String[] categorys = job.getCategory().split("-");
			tv_job_name.setText(categorys[categorys.length - 1]);
		} else {
			tv_job_name.setText(job.getCategory());
		}

		tv_job_pay.setText(job.getWorkPay());

		// Commas in the welfare list become slashes, e.g. "a,b,c" shows as "a/b/c".
		tv_welfare.setText(job.getWelfare().replace(",", "/"));

		tv_job_company_name.setText(company.getName());

		tv_work_place.setText(job.getWorkplace());

		tv_work_time.setText(job.getInterviewTime());

		tv_education.setText(job.getRequreEducation());

		tv_work_experience.setText(job.getRequreExperience());

		// The recruit count is shown with a "people" unit character appended.
		tv_number_of_recruits
				.setText(job.getRecruitingNumbers() + "人");

		tv_job_responsibilities.setText(job.getRequirements());

	}

	/**
	 * Binds the company page, wires the five tab labels to this activity's onClick, and opens the
	 * introduction tab.
	 */
	private void initCompanyPager() {
		iv_company_logo = (ImageView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.iv_company_logo);
		iv_company_bg = (ImageView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.iv_company_bg);
		iv_introduction = (ImageView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.iv_introduction);
		iv_news = (ImageView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.iv_news);
		iv_activity = (ImageView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.iv_activity);
		iv_jijiehao = (ImageView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.iv_jijiehao);
		iv_other = (ImageView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.iv_other);
		tv_attention_number = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_attention_number);
		tv_company_name = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_company_name);
		tv_company_scale = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_company_scale);
		tv_company_nature = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_company_nature);
		tv_company_industry = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_company_industry);
		tv_company_attention = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_company_attention);
		tv_introduction = (TextView) companyView
				.findViewById(com.torvovo.cloudresume.activity.R.id.tv_introduction);
		// The tab labels share the activity's onClick, which maps each view id to a tab index.
		tv_introduction.setOnClickListener(this);
		tv_news = (TextView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_news);
		tv_news.setOnClickListener(this);
		tv_activity = (TextView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_activity);
		tv_activity.setOnClickListener(this);
		tv_jijiehao = (TextView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_jijiehao);
		tv_jijiehao.setOnClickListener(this);
		tv_other = (TextView) companyView.findViewById(com.torvovo.cloudresume.activity.R.id.tv_other);
		tv_other.setOnClickListener(this);

		// This call must come after every tab TextView and ImageView is bound, because
		// clearSelection and setTabSelection use them all.
		setTabSelection(0);

		tv_attention_number.setText("已关注"+ "  " + attentionCount);

		imageLoader.displayImage("http://img.resume-images.example/" + company.getLogo(), iv_company_logo, options1);

		imageLoader.displayImage(
				"http://img.resume-images.example/" + company.getDescrImage1(),
				iv_company_bg, options2);

		tv_company_name.setText(company.getName());

		// Each value gets a fixed Chinese label prefix ("scale", "nature", "industry").
		tv_company_scale.setText("规模：" + company.getScale());

		tv_company_nature.setText("性质：" + company.getNature());

		tv_company_industry.setText("行业：" + company.getIndustry());

		// layout_gone is looked up in jobView, so this hides a section of the job page, not the
		// company page.
		layout_gone = (LinearLayout) jobView.findViewById(com.torvovo.cloudresume.activity.R.id.layout_gone);
		layout_gone.setVisibility(View.GONE);

		// The follow button on the company page is hidden, like the collect button on the job
		// page.
		tv_company_attention.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows one of five tabs: 0 introduction, 1 news, 2 activity, 3 JiJieHao, 4 other. Each
	 * fragment is created once, added to layout_body with its tag, and only shown on later visits.
	 * Every known fragment is hidden first, so one fragment at most is visible after commit; any
	 * other index just hides them all.
	 */
	@SuppressWarnings("deprecation")
	private void setTabSelection(int index) {
		// 清除掉所有的选中状态。
		clearSelection();
		// 开启一个Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			// 当点击了介绍tab时，改变控件的图片和文字颜色
			tv_introduction.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
			iv_introduction.setVisibility(View.VISIBLE);
			if (workIntroductionFragment == null) {
				// 如果workIntroductionFragment为空，则创建一个并添加到界面上
				workIntroductionFragment = new WorkIntroductionFragment();

				Bundle bundle = new Bundle();
				// Appending "" turns a null company field into the text "null" in the arguments.
				bundle.putString("description", company.getDescription() + "");
				bundle.putString("image1", company.getDescrImage1() + "");
				bundle.putString("image2", company.getDescrImage2() + "");
				bundle.putString("image3", company.getDescrImage3() + "");
				workIntroductionFragment.setArguments(bundle);

				fragmentTransaction.add(com.torvovo.cloudresume.activity.R.id.layout_body,
						workIntroductionFragment, "workIntroductionFragment");
			} else {
				// 如果workIntroductionFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workIntroductionFragment);
			}
			break;
		case 1:
			tv_news.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
			iv_news.setVisibility(View.VISIBLE);
			if (workNewsFragment == null) {
				// 如果workNewsFragment为空，则创建一个并添加到界面上
				workNewsFragment = new WorkNewsFragment();
				Bundle bundle = new Bundle();
				// The news tab gets the whole serialized Company; the activity tab below gets only
				// its id as a string.
				bundle.putSerializable("company", company);
				workNewsFragment.setArguments(bundle);
				fragmentTransaction.add(com.torvovo.cloudresume.activity.R.id.layout_body,
						workNewsFragment, "workNewsFragment");
			} else {
				// 如果workNewsFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workNewsFragment);
			}
			break;
		case 2:
			tv_activity.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
			iv_activity.setVisibility(View.VISIBLE);
			if (workActivityFragment == null) {
				// 如果workActivityFragment为空，则创建一个并添加到界面上
				workActivityFragment = new WorkActivityFragment();
				Bundle bundle = new Bundle();
				bundle.putString("companyId", company.getId()+"");
				workActivityFragment.setArguments(bundle);
				fragmentTransaction.add(com.torvovo.cloudresume.activity.R.id.layout_body,
						workActivityFragment, "workActivityFragment");
			} else {
				// 如果workActivityFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workActivityFragment);
			}
			break;
		case 3:
			tv_jijiehao.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
			iv_jijiehao.setVisibility(View.VISIBLE);
			if (workJiJieHaoFragment == null) {
				// 如果workJiJieHaoFragment为空，则创建一个并添加到界面上
				workJiJieHaoFragment = new WorkJiJieHaoFragmentManage();
				Bundle bundle = new Bundle();
				bundle.putSerializable("company", company);
				workJiJieHaoFragment.setArguments(bundle);
				fragmentTransaction.add(com.torvovo.cloudresume.activity.R.id.layout_body,
						workJiJieHaoFragment, "workJiJieHaoFragment");
			} else {
				// 如果workJiJieHaoFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workJiJieHaoFragment);
			}
			break;
		case 4:
			tv_other.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
			iv_other.setVisibility(View.VISIBLE);
			if (workOtherFragment == null) {
				// 如果workOtherFragment为空，则创建一个并添加到界面上
				workOtherFragment = new WorkOtherFragmentManage();
				Bundle bundle = new Bundle();
				bundle.putSerializable("company", company);
				// The "other" tab also gets the job id, as a string under "jid".
				bundle.putString("jid", job.getId()+"");
				workOtherFragment.setArguments(bundle);
				fragmentTransaction.add(com.torvovo.cloudresume.activity.R.id.layout_body,
						workOtherFragment, "workOtherFragment");
			} else {
				// 如果workOtherFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workOtherFragment);
			}
			break;
		default:
			break;
		}
		// One commit applies the hides and the single add or show together.
		fragmentTransaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param fragmentTransaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		// Each check is needed because a fragment stays null until its tab is first opened.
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
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Resets all five labels to dark grey and removes every indicator with GONE;
		// setTabSelection then marks the chosen tab again.
		tv_introduction.setTextColor(getResources().getColor(
				com.torvovo.cloudresume.activity.R.color.text_color_dark_grey));
		iv_introduction.setVisibility(View.GONE);
		tv_news.setTextColor(getResources().getColor(
				com.torvovo.cloudresume.activity.R.color.text_color_dark_grey));
		iv_news.setVisibility(View.GONE);
		tv_activity.setTextColor(getResources().getColor(
				com.torvovo.cloudresume.activity.R.color.text_color_dark_grey));
		iv_activity.setVisibility(View.GONE);
		tv_jijiehao.setTextColor(getResources().getColor(
				com.torvovo.cloudresume.activity.R.color.text_color_dark_grey));
		iv_jijiehao.setVisibility(View.GONE);
		tv_other.setTextColor(getResources().getColor(
				com.torvovo.cloudresume.activity.R.color.text_color_dark_grey));
		iv_other.setVisibility(View.GONE);
	}

	/**
	 * 改变当前Tab选中页面显示样式
	 * */
	@SuppressWarnings("deprecation")
	private void changeCurrentPageStyle(int currentPage) {
		// Position 0 styles the job header as selected; any other position styles the company
		// header. The selected title is 18sp and white, the other is 17sp and shadow colour; the
		// cursor under the selected title is white and the other is blue.
		if (currentPage == 0) {
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);

			tv_header_job.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_white));
			tv_header_company.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_shadow));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_white));
			tv_header_company_cursor.setBackgroundColor(getResources()
					.getColor(
							com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
		} else {
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

			tv_header_job.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_shadow));
			tv_header_company.setTextColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_white));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(
					com.torvovo.cloudresume.activity.R.color.cloud_resume_blue));
			tv_header_company_cursor.setBackgroundColor(getResources()
					.getColor(
							com.torvovo.cloudresume.activity.R.color.cloud_resume_white));
		}
	}

	@Override
	public void onClick(View v) {
		// Tab labels choose fragments. The two header layouts only move the pager, and the header
		// styling then follows through onPageSelected.
		switch (v.getId()) {
		case com.torvovo.cloudresume.activity.R.id.tv_news:
			setTabSelection(1);// 资讯
			break;
		case com.torvovo.cloudresume.activity.R.id.tv_jijiehao:
			setTabSelection(3);// 集结号
			break;
		case com.torvovo.cloudresume.activity.R.id.tv_introduction:
			setTabSelection(0);// 介绍
			break;
		case com.torvovo.cloudresume.activity.R.id.tv_activity:
			setTabSelection(2);// 活动
			break;
		case com.torvovo.cloudresume.activity.R.id.tv_other:
			setTabSelection(4);// 其他
			break;
		case com.torvovo.cloudresume.activity.R.id.layout_header_job:// 点击“职位”
			viewPager.setCurrentItem(0);
			break;
		case com.torvovo.cloudresume.activity.R.id.layout_header_company:// 点击“公司”
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the activity without any extra cleanup.
	 */
	public void onBackClick(View v) {
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_UP of the back key is caught, and only while a popup is showing;
		// promptView is checked first. The down event and every other key go to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && promptView != null
				&& promptView.isShowing()) {
			promptView.popupExit(this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& attentionView != null && attentionView.isShowing()) {
			attentionView.popupExit(this);
		} else
			return super.dispatchKeyEvent(event);
		// Returning true consumes the back release, so the activity stays open while a popup
		// closes.
		return true;
	}

	// 收藏职位
	class CollectJobAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog is kept in an activity field so onPostExecute can dismiss it.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(JiJieHaoDetailManageActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the job id; the user id comes from the activity field.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "collectJob");
			map.put("jid", params[0]);
			map.put("uid", userId);
			String result = HttpUtils_2.requestByPost(url2, map);
			String resultCode = null;
			// An empty or blank reply leaves resultCode null, which onPostExecute reports as a
			// network error.
			if (result != null && !result.trim().equals("")) {
				resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null,
								"resultCode", -1);
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(String resultCode) {
			customLoadingDialog.dismiss();
			if (resultCode != null && !resultCode.trim().equals("")) {
				// The code is compared as text: "0" success, "1011" already collected, "1002"
				// failure, "1009" shows the repair_time string, anything else an unknown error.
				if ("0".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailManageActivity.this, "收藏成功");
					tv_job_collection.setText("已收藏");
					// The new count is computed locally without updating jobCollectionCount, e.g.
					// "5" shows "已收藏  6".
					int collectionCount = Integer.parseInt(jobCollectionCount) + 1;
					tv_collection_number.setText("已收藏  " + collectionCount);
					// After success, a tap on the button only repeats the "already collected"
					// toast and sends no request.
					tv_job_collection
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									MyToast.makeText(
											JiJieHaoDetailManageActivity.this,
											"您已收藏过该职位");
								}
							});
				} else if ("1011".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailManageActivity.this,
							"您已收藏过该职位");
					// The same locked state is applied when the server says the job is already
					// collected, but the count is left as it is.
					tv_job_collection.setText("已收藏");
					tv_job_collection
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									MyToast.makeText(
											JiJieHaoDetailManageActivity.this,
											"您已收藏过该职位");
								}
							});
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailManageActivity.this,
							"收藏失败，请稍后再试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailManageActivity.this,
							getString(com.torvovo.cloudresume.activity.R.string.repair_time));
				} else {
					MyToast.makeText(JiJieHaoDetailManageActivity.this,
							"收藏失败，未知错误");
				}
			} else {
				MyToast.makeText(JiJieHaoDetailManageActivity.this,
						"收藏失败，请检查网络或稍后重试");
			}

		}
	}

	// 查询业务信息
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the job id and params[1] the company id, in the order initLoadingView
			// passes them.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "jobquerybyidinfo");
			map.put("jid", params[0]);
			map.put("cid", params[1]);
			map.put("uid", userId);
			String result = HttpUtils_2.requestByPost(url1, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A blank or missing reply goes straight to the failed page.
			if (result != null && !result.trim().equals("")) {
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null,
								"resultCode", -1);
				// Only code "0" builds the detail screen; "1009" also shows the repair_time
				// message before the failed page.
				if ("0".equals(resultCode)) {
					applicationStatus = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"jobApplication", -1);
					collectionStatus = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"jobCollection", -1);
					attentionStatus = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"attentions", -1);
					// Both counts are stored as text before initView, because the page setup reads
					// them to fill the counters.
					jobCollectionCount = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"jobCollectionCount", -1);
					attentionCount = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"attentionCount", -1);
					// initView runs here, after every field above is set, on the main thread in
					// onPostExecute.
					initView();
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailManageActivity.this, getString(com.torvovo.cloudresume.activity.R.string.repair_time));
					initLoadingFailedView();
				} else {
					initLoadingFailedView();
				}
			} else {
				initLoadingFailedView();
			}
		}

	}

	// 适配器
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always 2 here: the job view and the company view added in initView.
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are
			// compared by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			( container).addView(viewList.get(position));

			// The same pre-inflated view is added and returned; the adapter never inflates new
			// pages.
			return viewList.get(position);
		}

		/**
		 * Removes the cached page from the container but keeps it in viewList so it can be added
		 * again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			( container).removeView(viewList.get(position));
		}
	}

	// 页面改变时的监听器
	class ViewPagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pager position 0 or 1 drives the header styling; swipes and header taps both arrive
			// here.
			changeCurrentPageStyle(position);
		}

	}
	
	/**
	 * Registers the company id as a push tag through the PushAgent tag manager on a background
	 * thread. Any exception is printed, and the task returns true either way.
	 */
	class AddTagAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				PushAgent mPushAgent = PushAgent
						.getInstance(JiJieHaoDetailManageActivity.this);
				// The tag is the company id written as decimal text.
				mPushAgent.getTagManager().add(
						company.getId()+ "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
	}
}
