/*
 * Shows the detail page for one job and lets the user apply, call, save the job, follow the
 * company and share it. onCreate reads the job id, shows a loading layout and starts
 * QueryInfoAsyncTask, whose success callback fills job, company and the count and flag strings
 * before calling initView. initView swaps in the real layout: a two-page ViewPager (job page,
 * company page) plus a four-tab fragment area on the company page. Every later click handler and
 * AsyncTask reads those shared fields, so they may only run after that callback has set them.
 * userId is re-read from MyApplication before each user action.
 */
package com.torvovo.cloudresume.activity;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.NewCompany;
import com.torvovo.cloudresume.entity.NewJob;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CenterPromptView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PromptView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the shared click listener for the header tabs, the share button, the save
 * label, the follow label and the four company tab labels; onClick tells them apart by view id.
 */
public class WorkDetailNewActivity extends FragmentActivity implements
		OnClickListener {

	private TextView tv_header_job;
	private TextView tv_header_company;
	private TextView tv_header_job_cursor;
	private TextView tv_header_company_cursor;
	private TextView tv_application;
	private RelativeLayout layout_header_job;
	private RelativeLayout layout_header_company;
	private FrameLayout layout_share;
	/**
	 * Null until QueryInfoAsyncTask gets result code "0"; initView, the pagers and every action
	 * handler dereference it, so none of them may run earlier.
	 */
	private NewJob job;
	/**
	 * Set in the same callback as job; it supplies logo, background, name and the introduction
	 * fragment's arguments.
	 */
	private NewCompany company;
	/**
	 * Taken from the "jobid" extra; null or "0" leads straight to the failed page, and the value
	 * is appended to every share link.
	 */
	private String jobid;
	private Intent intent;
	private MyApplication myApplication;
	/**
	 * 0 stands for "not logged in"; the handlers check it before acting, and the AsyncTasks read
	 * it when they build their request bodies.
	 */
	private int userId = 0;
	private PromptView promptView;
	private CenterPromptView centerPromptView;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * This and the next four strings are built by concatenation from the detail response; the
	 * flags are compared with "Y", so any other text, including "null", counts as not set.
	 */
	private String collectNum;
	private String attentionNum;
	private String collectFlag;
	private String appFlag;
	/**
	 * The attention listener also flips this locally, so the next confirm popup asks the opposite
	 * question.
	 */
	private String attFlag;
	/**
	 * Separate popup for the follow/unfollow confirmation, so dispatchKeyEvent can close it
	 * independently of promptView and centerPromptView.
	 */
	private PromptView attentionView;

	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/job/getJobDetail";
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/job/collectJob";
	/**
	 * Used both for a résumé application (applyType "0") and for recording a phone call (applyType
	 * "1").
	 */
	private String url3 = "http://203.0.113.10:8280/cloudresume_db/restful/job/appJob";
	private String url4 = "http://203.0.113.10:8280/cloudresume_db/restful/job/attCompany";

	private ViewPager viewPager;
	/**
	 * Holds exactly two views, job page at index 0 and company page at index 1; the adapter count,
	 * the header clicks and changeCurrentPageStyle all rely on that order.
	 */
	private List<View> viewList;
	private View jobView;
	private View companyView;

	private ImageView iv_job_company_logo;
	private ImageView iv_job_company_bg;
	private TextView tv_collection_number;
	private TextView tv_job_name;
	private TextView tv_job_pay;
	private TextView tv_job_collection;
	private TextView tv_welfare;
	private TextView tv_job_company_name;
	private TextView tv_work_place;
	private TextView tv_work_time;
	private TextView tv_education;
	private TextView tv_work_experience;
	private TextView tv_number_of_recruits;
	private TextView tv_job_responsibilities;

	private TextView tv_report;

	private ImageView iv_company_logo;
	private ImageView iv_company_bg;
	private ImageView iv_introduction;
	private ImageView iv_activity;
	private ImageView iv_jijiehao;
	private ImageView iv_other;
	private TextView tv_attention_number;
	private TextView tv_company_name;
	private TextView tv_company_scale;
	private TextView tv_company_nature;
	private TextView tv_company_industry;
	private TextView tv_company_attention;
	private TextView tv_introduction;
	private TextView tv_activity;
	private TextView tv_jijiehao;
	private TextView tv_other;

	/**
	 * This and the next three fragments are created lazily by setTabSelection and afterwards only
	 * hidden and shown, never recreated.
	 */
	private WorkIntroductionFragment workIntroductionFragment;
	private WorkActivityFragment workActivityFragment;
	private WorkJiJieHaoFragment workJiJieHaoFragment;
	private WorkOtherFragment workOtherFragment;
	private FragmentTransaction fragmentTransaction;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * options1 uses the logo drawable and options2 the company background for loading, empty and
	 * failed images; both cache on disk only.
	 */
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	/**
	 * Path of the local share picture written by initImagePath on a background thread; set to null
	 * when writing fails, and read by showShare.
	 */
	private static String TEST_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means the fragment manager restores no earlier
		// fragments, so setTabSelection always starts from its own null fields.
		super.onCreate(null);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no job id to query, so the failed page is shown at once.
		if (bundle != null) {
			jobid = bundle.getString("jobid");
			initLoadingView();
			// The share picture is written off the main thread while the detail query runs in
			// parallel.
			new Thread() {
				public void run() {
					initImagePath();
				};
			}.start();
		} else {
			// 请求失败页面
			initLoadingFailedView();
		}
	}

	/**
	 * Copies the share_picture drawable as a JPEG at quality 100 into the share library's cache
	 * directory. The file is only written when it does not exist, so an existing file is reused as
	 * is. Any Throwable, including an out-of-memory error while decoding, leaves TEST_IMAGE null.
	 */
	private void initImagePath() {
		try {
			String path = cn.sharesdk.framework.utils.R.getCachePath(this,
					null);
			TEST_IMAGE = path + "/share_picture.jpg";

			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_picture);

				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// showShare then passes null as both the image path and the file path.
			TEST_IMAGE = null;
		}
	}

	private void initLoadingFailedView() {
		this.setContentView(R.layout.activity_loading_failed_page);
	}

	/**
	 * Shows the spinning loading layout and, only for a non-null job id other than "0" with a
	 * network connection, starts the detail query; every other case ends on the failed page.
	 */
	private void initLoadingView() {
		this.setContentView(R.layout.activity_loading_page);
		ImageView icon_loading = (ImageView) this.findViewById(R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);

		// A null jobid makes the equals call false, so the null check after it is what rejects it.
		if (!"0".equals(jobid) && jobid != null) {
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();

			if (NetworkUtil.CheckNetWork(WorkDetailNewActivity.this)) {
				// Both arguments go as strings; a logged-out user sends "0" as uid.
				new QueryInfoAsyncTask().execute(jobid, "" + userId);
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						"当前设备没有网络连接！");
				initLoadingFailedView();
			}
		} else {
			initLoadingFailedView();
		}
	}

	/**
	 * Builds the full page from the fields QueryInfoAsyncTask set: it replaces the loading layout,
	 * wires the header tabs, share button and two-page pager, creates the image options, then
	 * picks the bottom button by phone status. The image options must exist before initJobPager
	 * and initCompanyPager, which are called last and use them.
	 */
	private void initView() {
		this.setContentView(R.layout.activity_work_detail_new);
		tv_header_job = (TextView) this.findViewById(R.id.tv_header_job);
		tv_header_company = (TextView) this
				.findViewById(R.id.tv_header_company);
		tv_header_job_cursor = (TextView) this
				.findViewById(R.id.tv_header_job_cursor);
		tv_header_company_cursor = (TextView) this
				.findViewById(R.id.tv_header_company_cursor);
		tv_application = (TextView) this.findViewById(R.id.tv_application);

		layout_header_job = (RelativeLayout) this
				.findViewById(R.id.layout_header_job);
		layout_header_job.setOnClickListener(this);
		layout_header_company = (RelativeLayout) this
				.findViewById(R.id.layout_header_company);
		layout_header_company.setOnClickListener(this);
		layout_share = (FrameLayout) this.findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		viewList = new ArrayList<View>();
		jobView = getLayoutInflater().inflate(
				R.layout.activity_work_detail_new_job, null);
		companyView = getLayoutInflater().inflate(
				R.layout.activity_work_detail_new_company, null);
		viewList.add(jobView);
		viewList.add(companyView);
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);

		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_company_logo)
				.showImageForEmptyUri(R.drawable.icon_company_logo)
				.showImageOnFail(R.drawable.icon_company_logo)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.company_bg)
				.showImageForEmptyUri(R.drawable.company_bg)
				.showImageOnFail(R.drawable.company_bg).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		// Phone status "0" gives the résumé button; any other value, including null, gives the
		// phone-contact button.
		if ("0".equals(job.getPhoneStatus())) {
			// An earlier application only gets a toast on tap; no request is sent.
			if ("Y".equals(appFlag)) {
				tv_application.setText("已投递");
				tv_application.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailNewActivity.this,
								"您已投递过该职位");
					}
				});
			} else {
				tv_application.setText("投递简历");
				tv_application.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The user may have logged in since the page loaded, so the id is read
						// again on every tap.
						myApplication = (MyApplication) getApplication();
						userId = myApplication.getUserId();
						if (userId != 0) {
							// A second tap while the popup is open closes it; otherwise a new
							// popup is built whose two buttons run sure (apply now) and
							// dosomething (edit the résumé).
							if (centerPromptView != null
									&& centerPromptView.isShowing()) {
								centerPromptView.popupExit(WorkDetailNewActivity.this);
							} else {
								centerPromptView = new CenterPromptView(
										WorkDetailNewActivity.this, "继续投递",
										"完善简历", sure, dosomething);
								centerPromptView
										.showAtLocation(
												(View) WorkDetailNewActivity.this
														.findViewById(R.id.layout_work_detail_new),
												Gravity.BOTTOM
														| Gravity.CENTER_HORIZONTAL,
												0, 0);
							}
						} else {
							MyToast.makeText(WorkDetailNewActivity.this,
									getString(R.string.please_login));
							intent = new Intent(WorkDetailNewActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		} else {
			// In phone mode a confirm popup shows the contact number and its confirm button runs
			// call; the same login check comes first.
			tv_application.setText("电话联系");
			tv_application.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					if (userId != 0) {
						if (promptView != null && promptView.isShowing()) {
							promptView.popupExit(WorkDetailNewActivity.this);
						} else {
							promptView = new PromptView(
									WorkDetailNewActivity.this, "是否确认拨通企业电话："
											+ job.getContactPhone(), "确认", call);
							promptView.showAtLocation(
									(View) WorkDetailNewActivity.this
											.findViewById(R.id.layout_work_detail_new),
									Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					} else {
						MyToast.makeText(WorkDetailNewActivity.this,
								getString(R.string.please_login));
						intent = new Intent(WorkDetailNewActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		// The job page must be filled first only by convention; the company pager calls
		// setTabSelection, which needs its tab views found inside initCompanyPager before use.
		initJobPager();
		initCompanyPager();
	}

	/**
	 * Finds the job-page views inside jobView and fills them from job, company and the save flag
	 * and count.
	 */
	private void initJobPager() {
		iv_job_company_logo = (ImageView) jobView
				.findViewById(R.id.iv_company_logo);
		iv_job_company_bg = (ImageView) jobView.findViewById(R.id.iv_company_bg);
		tv_collection_number = (TextView) jobView
				.findViewById(R.id.tv_collection_number);
		tv_job_name = (TextView) jobView.findViewById(R.id.tv_job_name);
		tv_job_pay = (TextView) jobView.findViewById(R.id.tv_job_pay);
		tv_job_collection = (TextView) jobView
				.findViewById(R.id.tv_job_collection);
		tv_job_collection.setOnClickListener(this);
		tv_welfare = (TextView) jobView.findViewById(R.id.tv_welfare);
		tv_job_company_name = (TextView) jobView
				.findViewById(R.id.tv_company_name);
		tv_work_place = (TextView) jobView.findViewById(R.id.tv_work_place);
		tv_work_time = (TextView) jobView.findViewById(R.id.tv_work_time);
		tv_education = (TextView) jobView
				.findViewById(R.id.tv_education);
		tv_work_experience = (TextView) jobView
				.findViewById(R.id.tv_work_experience);
		tv_number_of_recruits = (TextView) jobView
				.findViewById(R.id.tv_number_of_recruits);
		tv_job_responsibilities = (TextView) jobView
				.findViewById(R.id.tv_job_responsibilities);
		
		tv_report = (TextView) jobView
				.findViewById(R.id.tv_report);
		tv_report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and needs no call
				// permission.
				intent = new Intent(Intent.ACTION_DIAL,
				            Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});

		if ("Y".equals(collectFlag)) {
			tv_job_collection.setText("已收藏");
		} else {
			tv_job_collection.setText("收藏职位");
		}
		// The count is shown as text, so a missing value appears as "null".
		tv_collection_number.setText("已收藏" + "  " + collectNum);
		imageLoader.displayImage(company.getComLogo(), iv_job_company_logo,
				options1);
		imageLoader.displayImage(company.getDescrImage1(), iv_job_company_bg,
				options2);

		// An empty name falls back to the category; with "-" in it only the last segment is shown,
		// e.g. "A-B-C" splits into three parts and shows "C".
		if (!"".equals(job.getName().toString())) {
			tv_job_name.setText(job.getName());
		} else {
			if (job.getCategory().indexOf("-") != -1) {
				String[] category = job.getCategory().split("-");
				tv_job_name.setText(category[category.length - 1]);
			} else {
				tv_job_name.setText(job.getCategory());
			}
		}
		tv_job_pay.setText(job.getWorkPay());
		// Commas become slashes, so "a,b,c" is shown as "a/b/c".
		tv_welfare.setText(job.getWelfare().replace(",", "/"));
		tv_job_company_name.setText(company.getComName());
		tv_work_place.setText(job.getWorkplace());
		tv_work_time.setText(job.getInterviewTime());
		tv_education.setText(job.getRequreEducation());
		tv_work_experience.setText(job.getRequreExperience());
		tv_number_of_recruits
				.setText(String.valueOf(job.getRecruitingNumbers()) + "人");
		tv_job_responsibilities.setText(job.getRequirements());
	}

	/**
	 * Finds the company-page views, opens the introduction tab, then fills the follow label,
	 * count, images and the three company attributes.
	 */
	private void initCompanyPager() {
		iv_company_logo = (ImageView) companyView
				.findViewById(R.id.iv_company_logo);
		iv_company_bg = (ImageView) companyView.findViewById(R.id.iv_company_bg);
		iv_introduction = (ImageView) companyView
				.findViewById(R.id.iv_introduction);
		iv_activity = (ImageView) companyView.findViewById(R.id.iv_activity);
		iv_jijiehao = (ImageView) companyView.findViewById(R.id.iv_jijiehao);
		iv_other = (ImageView) companyView.findViewById(R.id.iv_other);
		tv_attention_number = (TextView) companyView
				.findViewById(R.id.tv_attention_number);
		tv_company_name = (TextView) companyView
				.findViewById(R.id.tv_company_name);
		tv_company_scale = (TextView) companyView
				.findViewById(R.id.tv_company_scale);
		tv_company_nature = (TextView) companyView
				.findViewById(R.id.tv_company_nature);
		tv_company_industry = (TextView) companyView
				.findViewById(R.id.tv_company_industry);
		tv_company_attention = (TextView) companyView
				.findViewById(R.id.tv_company_attention);
		tv_company_attention.setOnClickListener(this);
		tv_introduction = (TextView) companyView
				.findViewById(R.id.tv_introduction);
		tv_introduction.setOnClickListener(this);
		tv_activity = (TextView) companyView.findViewById(R.id.tv_activity);
		tv_activity.setOnClickListener(this);
		tv_jijiehao = (TextView) companyView.findViewById(R.id.tv_jijiehao);
		tv_jijiehao.setOnClickListener(this);
		tv_other = (TextView) companyView.findViewById(R.id.tv_other);
		tv_other.setOnClickListener(this);

		// Must follow the lookups above, because clearSelection and setTabSelection touch all four
		// tab labels and indicators.
		setTabSelection(0);

		if ("Y".equals(attFlag)) {
			tv_company_attention.setText("已关注");
		} else {
			tv_company_attention.setText("关注企业");
		}
		tv_attention_number.setText("已关注" + "  " + attentionNum);
		imageLoader.displayImage(company.getComLogo(), iv_company_logo,
				options1);
		imageLoader.displayImage(company.getDescrImage1(), iv_company_bg,
				options2);
		tv_company_name.setText(company.getComName());
		// Each attribute passes ListChoose.getParaName a different fixed number with the company's
		// stored value and prefixes the returned text with its label.
		tv_company_scale.setText("规模："
				+ ListChoose.getParaName(this, 10010, company.getScale()));
		tv_company_nature.setText("性质："
				+ ListChoose.getParaName(this, 10008, company.getNature()));
		tv_company_industry.setText("行业："
				+ ListChoose.getParaName(this, 10009, company.getIndustry()));
	}

	/**
	 * Resets all four tabs, hides every fragment already created, then highlights the chosen tab
	 * and either adds its fragment with arguments on first use or shows the existing one, all in
	 * one transaction. An index outside 0 to 3 leaves every tab plain and every fragment hidden.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		hideFragments(fragmentTransaction);
		switch (index) {
		case 0:
			tv_introduction.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_blue));
			iv_introduction.setVisibility(View.VISIBLE);
			if (workIntroductionFragment == null) {
				workIntroductionFragment = new WorkIntroductionFragment();
				Bundle bundle = new Bundle();
				// Concatenating with "" turns a null value into the text "null" rather than a null
				// argument.
				bundle.putString("description", ""
						+ company.getDescription());
				bundle.putString("image1", "" + company.getDescrImage1());
				bundle.putString("image2", "" + company.getDescrImage2());
				bundle.putString("image3", "" + company.getDescrImage3());
				workIntroductionFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,
						workIntroductionFragment, "workIntroductionFragment");
			} else {
				fragmentTransaction.show(workIntroductionFragment);
			}
			break;
		case 1:
			tv_activity.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_blue));
			iv_activity.setVisibility(View.VISIBLE);
			if (workActivityFragment == null) {
				workActivityFragment = new WorkActivityFragment();
				Bundle bundle = new Bundle();
				// The activity, JiJieHao and other tabs receive only the company id and load their
				// own content.
				bundle.putString("companyId", job.getComId());
				workActivityFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body, workActivityFragment,
						"workActivityFragment");
			} else {
				fragmentTransaction.show(workActivityFragment);
			}
			break;
		case 2:
			tv_jijiehao.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_blue));
			iv_jijiehao.setVisibility(View.VISIBLE);
			if (workJiJieHaoFragment == null) {
				workJiJieHaoFragment = new WorkJiJieHaoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("companyId", job.getComId());
				workJiJieHaoFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body, workJiJieHaoFragment,
						"workJiJieHaoFragment");
			} else {
				fragmentTransaction.show(workJiJieHaoFragment);
			}
			break;
		case 3:
			tv_other.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_blue));
			iv_other.setVisibility(View.VISIBLE);
			if (workOtherFragment == null) {
				workOtherFragment = new WorkOtherFragment();
				Bundle bundle = new Bundle();
				bundle.putString("companyId", job.getComId());
				workOtherFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body, workOtherFragment,
						"workOtherFragment");
			} else {
				fragmentTransaction.show(workOtherFragment);
			}
			break;
		}
		// Unlike commit, this does not throw when called after the activity state has been saved;
		// the change may then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Only fragments that already exist are hidden, so the first call on an empty manager does
	 * nothing.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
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
	 * Greys all four tab labels and hides all four indicator images, so setTabSelection only has
	 * to highlight one.
	 */
	private void clearSelection() {
		tv_introduction.setTextColor(getResources().getColor(
				R.color.text_color_dark_grey));
		iv_introduction.setVisibility(View.GONE);
		tv_activity.setTextColor(getResources().getColor(
				R.color.text_color_dark_grey));
		iv_activity.setVisibility(View.GONE);
		tv_jijiehao.setTextColor(getResources().getColor(
				R.color.text_color_dark_grey));
		iv_jijiehao.setVisibility(View.GONE);
		tv_other.setTextColor(getResources().getColor(
				R.color.text_color_dark_grey));
		iv_other.setVisibility(View.GONE);
	}

	/**
	 * Page 0 makes the job header 18sp white with a white cursor and the company header 17sp
	 * shadow-coloured with a blue cursor; any other page swaps the two.
	 */
	private void changeCurrentPageStyle(int currentItem) {
		if (currentItem == 0) {
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_job.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_white));
			tv_header_company.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_shadow));
			tv_header_job_cursor.setBackgroundColor(this.getResources()
					.getColor(R.color.cloud_resume_white));
			tv_header_company_cursor.setBackgroundColor(this.getResources()
					.getColor(R.color.cloud_resume_blue));
		} else {
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_job.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_shadow));
			tv_header_company.setTextColor(this.getResources().getColor(
					R.color.cloud_resume_white));
			tv_header_job_cursor.setBackgroundColor(this.getResources()
					.getColor(R.color.cloud_resume_blue));
			tv_header_company_cursor.setBackgroundColor(this.getResources()
					.getColor(R.color.cloud_resume_white));
		}
	}

	private OnClickListener apply = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(WorkDetailNewActivity.this)) {
				new ApplicationJobAsyncTask().execute(job.getId());
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						"当前设备没有网络连接！");
			}
			promptView.popupExit(WorkDetailNewActivity.this);
		}
	};

	/**
	 * Runs from the "continue" button of centerPromptView; the popup is closed whether or not a
	 * request was sent.
	 */
	private OnClickListener sure = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(WorkDetailNewActivity.this)) {
				new ApplicationJobAsyncTask().execute(job.getId());
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						"当前设备没有网络连接！");
			}
			centerPromptView.popupExit(WorkDetailNewActivity.this);
		}
	};

	/**
	 * Opens the résumé editor with the user id and a flag naming this screen as the caller, then
	 * closes the popup.
	 */
	private OnClickListener dosomething = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(WorkDetailNewActivity.this)) {
				intent = new Intent(WorkDetailNewActivity.this,
						UpdateResumeInformationActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("flag", "workdetailnewactivity");
				startActivity(intent);
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						"当前设备没有网络连接！");
			}
			centerPromptView.popupExit(WorkDetailNewActivity.this);
		}
	};

	/**
	 * Records the call through CallAsyncTask without waiting for it, then starts ACTION_CALL,
	 * which places the call directly and needs the CALL_PHONE permission.
	 */
	private OnClickListener call = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new CallAsyncTask().execute(job.getId());
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ job.getContactPhone()));
			startActivity(intent);
			promptView.popupExit(WorkDetailNewActivity.this);
		}
	};

	/**
	 * Flips attFlag before sending so the next popup shows the opposite question; the request body
	 * carries no flag, and the labels follow the attFlag in the response.
	 */
	private OnClickListener attention = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(WorkDetailNewActivity.this)) {
				if ("Y".equals(attFlag)) {
					attFlag = "N";
				} else {
					attFlag = "Y";
				}
				new AttentionCompanyAsyncTask().execute();
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						"当前设备没有网络连接！");
			}
			attentionView.popupExit(WorkDetailNewActivity.this);
		}
	};

	/**
	 * Shared handler for every view registered with this activity; the dispatch is by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_share:
			showShare();
			break;
		case R.id.tv_jijiehao:
			setTabSelection(2);
			break;
		case R.id.tv_introduction:
			setTabSelection(0);
			break;
		case R.id.tv_job_collection:
			// Saving also requires login; the request carries no direction, and the response's
			// collectFlag decides which label is shown.
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			if (userId != 0) {
				if (NetworkUtil.CheckNetWork(WorkDetailNewActivity.this)) {
					new CollectJobAsyncTask().execute(job.getId());
				} else {
					MyToast.makeText(WorkDetailNewActivity.this,
							"当前设备没有网络连接！");
					// Without a network this replaces the whole detail page with the failed
					// layout.
					initLoadingFailedView();
				}
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						getString(R.string.please_login));
				intent = new Intent(WorkDetailNewActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_company_attention:
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			if (userId != 0) {
				if (attentionView != null && attentionView.isShowing()) {
					attentionView.popupExit(WorkDetailNewActivity.this);
				} else {
					// The popup text follows the current attFlag: "Y" asks whether to unfollow,
					// anything else asks whether to follow.
					if ("Y".equals(attFlag)) {
						attentionView = new PromptView(
								WorkDetailNewActivity.this,
								"取消关注后当该企业发布职位时，您将收不到推送通知，是否取消关注?", "确认",
								attention);
					} else {
						attentionView = new PromptView(
								WorkDetailNewActivity.this,
								"关注后当该企业发布职位时，您将收到推送通知，是否确认关注?", "确认", attention);

					}
					attentionView.showAtLocation(
							(View) WorkDetailNewActivity.this
									.findViewById(R.id.layout_work_detail_new),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						getString(R.string.please_login));
				intent = new Intent(WorkDetailNewActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_activity:
			setTabSelection(1);
			break;
		case R.id.tv_other:
			setTabSelection(3);
			break;
		case R.id.layout_header_job:
			viewPager.setCurrentItem(0);
			break;
		case R.id.layout_header_company:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the share panel: title, text and site link all point at the job page with jobid
	 * appended, using the local picture path and a remote picture URL. SSO is disabled before the
	 * panel is shown.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share_title));
		oks.setTitleUrl("http://www.jobshare.example/cloudresume_db/weixin/template/jobDesc.html?jobId="
				+ jobid);
		oks.setText(getString(R.string.share_text));
		oks.setImagePath(TEST_IMAGE);
		oks.setImageUrl("http://img.jobshare.example/upload/pic_share.jpg");
		oks.setUrl("http://www.jobshare.example/cloudresume_db/weixin/template/jobDesc.html?jobId="
				+ jobid);
		oks.setFilePath(TEST_IMAGE);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.jobshare.example/cloudresume_db/weixin/template/jobDesc.html?jobId="
				+ jobid);

		// 关闭sso授权，然后启动分享GUI
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	/**
	 * Public and taking a View, as a layout click handler needs; it only finishes the activity.
	 */
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * A released back key closes the first open popup in the order promptView, centerPromptView,
	 * attentionView and consumes the event; otherwise the key goes to normal handling, which
	 * finishes the activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && promptView != null
				&& promptView.isShowing()) {
			promptView.popupExit(this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& centerPromptView != null && centerPromptView.isShowing()) {
			centerPromptView.popupExit(this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& attentionView != null && attentionView.isShowing()) {
			attentionView.popupExit(this);
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Restyles the header tabs whenever a page is selected, by swipe or by setCurrentItem.
	 */
	class ViewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			changeCurrentPageStyle(arg0);
		}
	}

	/**
	 * Serves the two prebuilt views from viewList; instantiateItem returns the view itself, so
	 * isViewFromObject can compare identities.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
	 * Sends a résumé application (applyType "0") for the given job id under a loading dialog and
	 * reports the outcome by result code. Codes "0" and "1010" both switch the button to "applied"
	 * with a toast-only listener.
	 */
	class ApplicationJobAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(WorkDetailNewActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("jobId", params[0]);
				// userId is read on the background thread when the task runs, not when it was
				// started.
				jObj.put("uid", userId + "");
				jObj.put("applyType", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url3, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			// A null or blank response is reported as a network problem; any unlisted result code,
			// including "null", falls to the unknown-error toast.
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this, "投递成功");
					tv_application.setText("已投递");
					tv_application.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyToast.makeText(WorkDetailNewActivity.this,
									"您已投递过该职位");
						}
					});
				} else if ("1010".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this, "您已投递过该职位");
					tv_application.setText("已投递");
					tv_application.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyToast.makeText(WorkDetailNewActivity.this,
									"您已投递过该职位");
						}
					});
				} else if ("1020".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"投递失败，个人简历不完善");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"投递失败，访问失败");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"投递失败，缺少参数");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(WorkDetailNewActivity.this,
							"投递失败，未知错误");
				}
			} else {
				MyToast.makeText(WorkDetailNewActivity.this,
						"投递失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Posts the job id and uid to the detail endpoint; no dialog is shown because the loading
	 * layout is already on screen. Only code "0" leads to the real page; every other code and an
	 * empty response end on the failed page, some with a toast first.
	 */
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("jobId", params[0]);
				jObj.put("uid", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url1, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(resultCode)) {
					job = (NewJob) JsonUtils.getObjectFromJson(result, new NewJob(),
							"job", 0);
					company = (NewCompany) JsonUtils.getObjectFromJson(result,
							new NewCompany(), "company", 0);
					collectNum = "" + JsonUtils.getObjectFromJson(result, null,
							"collectNum", -1);
					attentionNum = "" + JsonUtils.getObjectFromJson(result, null,
							"attentionNum", -1);
					collectFlag = "" + JsonUtils.getObjectFromJson(result, null,
							"collectFlag", -1);
					appFlag = "" + JsonUtils.getObjectFromJson(result, null,
							"appFlag", -1);
					attFlag = "" + JsonUtils.getObjectFromJson(result, null,
							"attFlag", -1);
					// Called only after every shared field above is set, because initView and the
					// pagers read them all.
					initView();
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							getString(R.string.repair_time));
					initLoadingFailedView();
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"获取职位详情失败，访问失败");
					initLoadingFailedView();
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"亲，无相关记录，请持续关注");
					initLoadingFailedView();
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"获取职位详情失败,缺少参数");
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
	 * Reports a phone contact to the application endpoint with applyType "1"; the response is
	 * ignored and nothing updates the UI.
	 */
	class CallAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("jobId", params[0]);
				jObj.put("uid", userId + "");
				jObj.put("applyType", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtils_2.requestByPost(url3, jObj);
			return null;
		}
	}

	/**
	 * Sends the job id and uid to the save endpoint under a loading dialog; on code "0" the
	 * returned flag and count decide the label and toast.
	 */
	class CollectJobAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(WorkDetailNewActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("jobId", params[0]);
				jObj.put("uid", userId + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url2, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(resultCode)) {
					// These locals hold the response values; the label and count text are set from
					// them.
					String collectFlag = "" + JsonUtils.getObjectFromJson(result,
							null, "collectFlag", -1);
					String collectNum = "" + JsonUtils.getObjectFromJson(result,
							null, "collectNum", -1);
					if ("Y".equals(collectFlag)) {
						MyToast.makeText(WorkDetailNewActivity.this, "收藏成功");
						tv_job_collection.setText("已收藏");
						tv_collection_number.setText("已收藏" + "  " + collectNum);
					} else {
						MyToast.makeText(WorkDetailNewActivity.this, "已取消收藏");
						tv_job_collection.setText("收藏职位");
						tv_collection_number.setText("已收藏" + "  " + collectNum);
					}
				} else if ("1020".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"收藏失败，个人简历不完善");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this, "收藏失败，缺少参数");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this, "收藏失败，访问失败");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(WorkDetailNewActivity.this, "收藏失败，未知错误");
				}
			} else {
				MyToast.makeText(WorkDetailNewActivity.this, "收藏失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Sends uid and company id to the follow endpoint under a loading dialog. When the response
	 * flag is "Y" the company id is added as a push tag; otherwise that tag is deleted.
	 */
	class AttentionCompanyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(WorkDetailNewActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", userId + "");
				jObj.put("comId", job.getComId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url4, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(resultCode)) {
					// Read into locals; the labels and the push-tag step follow these response
					// values.
					String attFlag = "" + JsonUtils.getObjectFromJson(result, null,
							"attFlag", -1);
					String attentionNum = ""
							+ JsonUtils.getObjectFromJson(result, null,
									"attentionNum", -1);
					if ("Y".equals(attFlag)) {
						MyToast.makeText(WorkDetailNewActivity.this, "关注成功");
						tv_company_attention.setText("已关注");
						tv_attention_number.setText("已关注" + "  " + attentionNum);
						new AddTagAsyncTask().execute();
					} else {
						MyToast.makeText(WorkDetailNewActivity.this, "已取消关注");
						tv_company_attention.setText("关注企业");
						tv_attention_number.setText("已关注" + "  " + attentionNum);
						try {
							// Deleting the tag runs on the main thread; any exception is printed
							// and the labels stay updated.
							PushAgent.getInstance(WorkDetailNewActivity.this).getTagManager().delete(job.getComId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if ("1020".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this,
							"关注失败，个人简历不完善");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this, "关注失败，请稍后再试");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(WorkDetailNewActivity.this, "关注失败，缺少参数");
				} else {
					MyToast.makeText(WorkDetailNewActivity.this, "关注失败，未知错误");
				}
			} else {
				MyToast.makeText(WorkDetailNewActivity.this, "关注失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Adds the company id as a push tag on a background thread; errors are printed and the result
	 * is always true, with no onPostExecute to use it.
	 */
	class AddTagAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				PushAgent mPushAgent = PushAgent
						.getInstance(WorkDetailNewActivity.this);
				mPushAgent.getTagManager().add(job.getComId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
