/*
 * Shows the detail of one job posting, chosen by the "jijiehaoid" extra, as a two-page swiper: a
 * job page and a company page. The company page's lower area switches among four fragments that
 * are created only when first needed. onCreate shows a loading page and starts QueryInfoAsyncTask.
 * Its onPostExecute fills job, company and the flag and count fields, and only then calls
 * initView, which binds both pages from those fields; a failed query swaps in the failure layout
 * instead. The sign-up, collect and follow actions each read the user id from MyApplication,
 * confirm through a PromptView where needed, then run an AsyncTask that posts to its endpoint and
 * relabels the button from the returned resultCode.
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
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.NewJob;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity so the company page can host support fragments. It is also the click
 * listener for the header tabs, the share button and the company tabs, which onClick tells apart
 * by view id.
 */
public class JiJieHaoDetailActivity extends FragmentActivity implements OnClickListener {
	private ViewPager viewPager;
	private TextView tv_header_job, tv_header_company;
	private TextView tv_header_job_cursor, tv_header_company_cursor;
	private RelativeLayout layout_header_job, layout_header_company;
	private FrameLayout layout_share;
	private TextView tv_application;

	/**
	 * The two pages inflated in initView. viewList holds them in pager order, job at index 0 and
	 * company at 1, and both changeCurrentPageStyle and onClick rely on that order.
	 */
	private View jobView, companyView;
	private List<View> viewList;

	/**
	 * Click handlers reread this from MyApplication before each action and treat 0 as not logged
	 * in, sending the user to LoginActivity instead.
	 */
	private int userId = 0;
	/**
	 * QueryInfoAsyncTask posts a JSON body to this detail endpoint; url2, url3 and url4 receive
	 * form maps from the collect, sign-up and follow tasks respectively.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/job/getJobDetail/";
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/jobCollectionServlet";
	private String url3 = "http://203.0.113.10:8280/cloudresume_db/restful/jobApplicationServlet";
	private String url4 = "http://203.0.113.10:8280/cloudresume_db/restful/attentionServlet";
	private MyApplication myApplication;

	/**
	 * Shared by the sign-up prompt and the phone-call prompt; dispatchKeyEvent closes it on Back
	 * when it is showing.
	 */
	private PromptView promptView;
	private Intent intent;
	private NewJob job;
	private Company company;

	// 职位相关控件
	private ImageView iv_job_company_logo, iv_job_company_bg;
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

	/**
	 * Kept apart from promptView so the follow confirmation can be opened, toggled and closed on
	 * its own.
	 */
	private PromptView attentionView;

	// 公司相关控件
	private ImageView iv_company_logo, iv_company_bg;
	private TextView tv_attention_number;
	private TextView tv_company_name;
	private TextView tv_company_scale;
	private TextView tv_company_nature;
	private TextView tv_company_industry;
	private TextView tv_company_attention;

	// 公司信息页面底部四个tab
	private ImageView iv_introduction, iv_activity, iv_jijiehao, iv_other;
	private TextView tv_introduction, tv_activity, tv_jijiehao, tv_other;

	/**
	 * Each is created on its first selection in setTabSelection and afterwards only shown or
	 * hidden, so it keeps the arguments it was first built with.
	 */
	private WorkIntroductionFragment workIntroductionFragment;
	private WorkActivityFragment workActivityFragment;
	private WorkJiJieHaoFragment workJiJieHaoFragment;
	private WorkOtherFragment workOtherFragment;
	private FragmentTransaction fragmentTransaction;

	// 加载中对话框
	private CustomLoadingDialog customLoadingDialog;

	private String jijiehaoid;
	/**
	 * Filled from the detail response in QueryInfoAsyncTask.onPostExecute. Each value is the
	 * lookup result joined to an empty string, so a null lookup becomes the text "null", which no
	 * flag check treats as set.
	 */
	String authType;
	String appFlag;
	String collectFlag;
	String comName;
	String comLogo;
	String descrImage;

	private String collectionStatus; // 职位收藏状态
	private String applicationStatus; // 职位申请状态
	private String attentionStatus; // 公司关注状态

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1, options2;

	/**
	 * Kept as text because the response values are turned into strings. The success handlers parse
	 * them with Integer.parseInt and show the value plus one, but never write the sum back here.
	 */
	private String jobCollectionCount = "0";// 收藏人数
	private String attentionCount = "0"; // 关注人数

	// 分享
	private static String TEST_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null rather than the saved state, so the support library restores no fragments
		// from an earlier instance and setTabSelection always starts with empty fragment fields.
		super.onCreate(null);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString gives null for a missing key; initLoadingView rejects both null and
			// "0" before querying.
			jijiehaoid = bundle.getString("jijiehaoid");
			initLoadingView();

			// The share image is written off the main thread because decoding and compressing a
			// drawable takes time. Nothing waits for it, so showShare uses whatever TEST_IMAGE
			// holds at the moment of sharing.
			new Thread() {
				// 生成分享用图片
				@Override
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
			// Builds the path inside the share SDK's cache directory. The JPEG is written only
			// when the file is absent, so later launches reuse the existing file.
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this,
					null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest value Bitmap.compress accepts for JPEG.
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
		// Replaces the whole content view. It is used for missing extras, a rejected id, no
		// network, every unsuccessful query, and a collect tap made without a network.
		setContentView(R.layout.activity_loading_failed_page);
	}

	/**
	 * The spinning loading layout stays up while the query runs; initView or initLoadingFailedView
	 * later replaces the entire content view.
	 */
	private void initLoadingView() {
		setContentView(R.layout.activity_loading_page);
		ImageView icon_loading = (ImageView) findViewById(R.id.icon_loading);
		Animation loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		icon_loading.startAnimation(loadingAnimation);
		// The id must be non-null and not "0". For example, an id of "0" goes straight to the
		// failure page and sends no request.
		if (!"0".equals(jijiehaoid)&& jijiehaoid!=null) {
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			if (NetworkUtil.CheckNetWork(this)) {
				// Arguments are passed as the user id then the job id, matching params[0] and
				// params[1] in doInBackground; a user id of 0 is sent as "0".
				new QueryInfoAsyncTask().execute(userId + "",jijiehaoid);
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
				initLoadingFailedView();
			}
		} else {
			initLoadingFailedView();
		}
	}

	/**
	 * 初始化职位详情页面
	 */
	private void initView() {
		// Must run only after QueryInfoAsyncTask has set job, company and the flag fields, because
		// this method and both pager initializers dereference them.
		setContentView(R.layout.activity_work_detail_new);

		tv_header_job = (TextView) findViewById(R.id.tv_header_job);
		tv_header_company = (TextView) findViewById(R.id.tv_header_company);
		tv_header_job_cursor = (TextView) findViewById(R.id.tv_header_job_cursor);
		tv_header_company_cursor = (TextView) findViewById(R.id.tv_header_company_cursor);
		tv_application = (TextView) findViewById(R.id.tv_application);

		layout_header_job = (RelativeLayout) findViewById(R.id.layout_header_job);
		layout_header_job.setOnClickListener(this);
		layout_header_company = (RelativeLayout) findViewById(R.id.layout_header_company);
		layout_header_company.setOnClickListener(this);

		layout_share = (FrameLayout) findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewList = new ArrayList<View>();
		// Inflated with no parent, so the adapter attaches them itself in instantiateItem.
		jobView = getLayoutInflater().inflate(R.layout.activity_work_detail_new_job, null);
		companyView = getLayoutInflater().inflate(R.layout.activity_work_detail_new_company, null);
		viewList.add(jobView);
		viewList.add(companyView);
		// The adapter reads viewList on demand, so both pages are added before setAdapter.
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		// Swipes restyle the header through onPageSelected. Header taps call setCurrentItem, which
		// also reports the page change to this listener.
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);

		// Logo options: the default company logo stands in while loading, for an empty URI and on
		// failure. Images are cached on disk but not in memory.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_company_logo)
				.showImageForEmptyUri(R.drawable.icon_company_logo)
				.showImageOnFail(R.drawable.icon_company_logo)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();
		// Background options use the company background drawable in the same three cases, with the
		// same caching rules.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.company_bg)
				.showImageForEmptyUri(R.drawable.company_bg)
				.showImageOnFail(R.drawable.company_bg).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		// 初始化申请
		if ("0".equals(job.getPhoneStatus())) {
			// Reached when phoneStatus is "0". An appFlag of "Y" from the query marks an existing
			// sign-up, so the button only toasts; any other value, including "null", offers
			// sign-up.
			if ("Y".equals(appFlag)) {
				tv_application.setText("已报名");
				tv_application.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(JiJieHaoDetailActivity.this, "您已报名过该职位");
					}
				});
			} else {
				tv_application.setText("立即报名");
				tv_application.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the user id fresh on each tap, so a login made after this page
						// opened takes effect here.
						myApplication = (MyApplication) getApplication();
						userId = myApplication.getUserId();
						if (userId != 0) {
							// A tap while the prompt is open closes it instead of stacking a
							// second prompt.
							if (promptView != null && promptView.isShowing()) {
								promptView.popupExit(JiJieHaoDetailActivity.this);
							} else {
								// The confirm button runs the apply listener, which starts
								// ApplicationJobAsyncTask and then closes this prompt.
								promptView = new PromptView(
										JiJieHaoDetailActivity.this, "是否确认投递该职位",
										"确认", apply);
								promptView.showAtLocation(
										(View) findViewById(R.id.layout_work_detail_new),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						} else {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									getString(R.string.please_login));
							intent = new Intent(JiJieHaoDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		} else {
			// Any phone status other than "0" turns the button into a call action that uses the
			// job's contact phone.
			tv_application.setText("电话联系");
			tv_application.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					if (userId != 0) {
						if (promptView != null && promptView.isShowing()) {
							promptView.popupExit(JiJieHaoDetailActivity.this);
						} else {
							// Confirming runs the call listener, which places the call at once
							// with ACTION_CALL.
							promptView = new PromptView(
									JiJieHaoDetailActivity.this,
									"是否确认拨通企业电话：" + job.getContactPhone(),
									"确认", call);
							promptView.showAtLocation(
									(View) findViewById(R.id.layout_work_detail_new),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					} else {
						MyToast.makeText(JiJieHaoDetailActivity.this,
								getString(R.string.please_login));
						intent = new Intent(JiJieHaoDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		// Both pagers are bound only after the content view and the two page views exist, because
		// they look up controls inside jobView and companyView.
		initJobPager();
		initCompanyPager();
	}

	private void initJobPager() {
		iv_job_company_logo = (ImageView) jobView
				.findViewById(R.id.iv_company_logo);
		iv_job_company_bg = (ImageView) jobView
				.findViewById(R.id.iv_company_bg);
		tv_collection_number = (TextView) jobView
				.findViewById(R.id.tv_collection_number);
		tv_job_name = (TextView) jobView.findViewById(R.id.tv_job_name);
		tv_job_pay = (TextView) jobView.findViewById(R.id.tv_job_pay);
		tv_job_collection = (TextView) jobView
				.findViewById(R.id.tv_job_collection);
		tv_welfare = (TextView) jobView.findViewById(R.id.tv_welfare);
		tv_job_company_name = (TextView) jobView
				.findViewById(R.id.tv_company_name);

		tv_work_place = (TextView) jobView.findViewById(R.id.tv_work_place);
		tv_work_time = (TextView) jobView.findViewById(R.id.tv_work_time);
		tv_education = (TextView) jobView.findViewById(R.id.tv_education);
		tv_work_experience = (TextView) jobView
				.findViewById(R.id.tv_work_experience);
		tv_number_of_recruits = (TextView) jobView
				.findViewById(R.id.tv_number_of_recruits);

		tv_job_responsibilities = (TextView) jobView
				.findViewById(R.id.tv_job_responsibilities);

		tv_report = (TextView) jobView.findViewById(R.id.tv_report);
		tv_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with a fixed number filled in. Unlike the call
				// listener, it does not place the call itself.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ "4001234567")); // 跳转到电话界面

				startActivity(intent);
			}
		});

		// A collectFlag of "Y" from the query means the job is already collected. Otherwise a tap
		// passes the login and network checks and then runs CollectJobAsyncTask with this job's
		// id.
		if ("Y".equals(collectFlag)) {
			tv_job_collection.setText("已收藏");
			tv_job_collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "您已收藏过该职位");
				}
			});
		} else {
			tv_job_collection.setText("收藏");
			tv_job_collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					if (userId != 0) {
						if (NetworkUtil.CheckNetWork(JiJieHaoDetailActivity.this)) {
							new CollectJobAsyncTask().execute(job.getId()
									+ "");
						} else {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									"当前设备没有网络连接！");
							// Without a network this swaps the whole content view for the failure
							// page, rather than only showing a toast as the other actions do.
							initLoadingFailedView();
						}
					} else {
						MyToast.makeText(JiJieHaoDetailActivity.this,
								getString(R.string.please_login));
						intent = new Intent(JiJieHaoDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		// Shows the count from the detail query; on success CollectJobAsyncTask shows this count
		// plus one.
		tv_collection_number.setText("已收藏  " + jobCollectionCount);

		tv_job_company_name.setText(comName);
		// comLogo and descrImage go to the loader as given, while the company page adds an
		// image-host prefix to its own logo and background paths.
		imageLoader.displayImage(comLogo, iv_job_company_logo, options1);
		imageLoader.displayImage(descrImage, iv_job_company_bg, options2);
		// Uses the job name when it is non-empty. Otherwise it shows the last "-"-separated part
		// of the category: "IT-Software-Java" shows "Java", and a category with no "-" is shown
		// whole.
		if (!"".equals("" + job.getName().toString())) {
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
		// Commas in the welfare list are shown as slashes, so "meals,housing" becomes
		// "meals/housing".
		tv_welfare.setText(job.getWelfare().replace(",", "/"));

		tv_work_place.setText(job.getWorkplace());
		tv_work_time.setText(job.getInterviewTime());
		tv_education.setText(job.getRequreEducation());
		tv_work_experience.setText(job.getRequreExperience());
		// Appends a person-count unit to the number of recruits.
		tv_number_of_recruits.setText(job.getRecruitingNumbers() + "人");
		tv_job_responsibilities.setText(job.getRequirements());
	}

	/**
	 * Binds the company page from company, attentionStatus and attentionCount, which the detail
	 * query fills. An attentionStatus other than "true" reads as not yet followed.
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

		tv_introduction = (TextView) companyView
				.findViewById(R.id.tv_introduction);
		tv_introduction.setOnClickListener(this);

		tv_activity = (TextView) companyView.findViewById(R.id.tv_activity);
		tv_activity.setOnClickListener(this);
		tv_jijiehao = (TextView) companyView.findViewById(R.id.tv_jijiehao);
		tv_jijiehao.setOnClickListener(this);
		tv_other = (TextView) companyView.findViewById(R.id.tv_other);
		tv_other.setOnClickListener(this);

		// Called only after all tab views are looked up, because clearSelection touches every
		// tab's text and indicator. The introduction tab is selected first.
		setTabSelection(0);

		if ("true".equals(attentionStatus)) {
			tv_company_attention.setText("已关注");
			tv_company_attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "您已关注过该企业");
				}
			});
		} else {
			tv_company_attention.setText("关注");
			// When logged in, a tap opens the follow prompt, whose confirm runs the attention
			// listener and then AttentionCompanyAsyncTask; a second tap while it is open closes
			// it.
			tv_company_attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					if (userId != 0) {
						if (attentionView != null && attentionView.isShowing()) {
							attentionView.popupExit(JiJieHaoDetailActivity.this);
						} else {
							attentionView = new PromptView(
									JiJieHaoDetailActivity.this,
									"关注后当该企业发布职位时，您将收到推送通知，是否确认关注?", "确认", attention);
							attentionView.showAtLocation(
									(View) findViewById(R.id.layout_work_detail_new),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					} else {
						MyToast.makeText(JiJieHaoDetailActivity.this,
								getString(R.string.please_login));
						intent = new Intent(JiJieHaoDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		tv_attention_number.setText("已关注  " + attentionCount);
		// The logo and the first description image are appended to a fixed image-host prefix here,
		// whereas the job page passes comLogo and descrImage unchanged.
		imageLoader.displayImage("http://img.jobsite.example/" + company.getLogo(),
				iv_company_logo, options1);
		imageLoader.displayImage("http://img.jobsite.example/" + company.getDescrImage1(),
				iv_company_bg, options2);
		tv_company_name.setText(company.getName());
		// Each company fact follows its own label; a null field shows as the text "null" after the
		// label.
		tv_company_scale.setText("规模：" + company.getScale());
		tv_company_nature.setText("性质：" + company.getNature());
		tv_company_industry.setText("行业：" + company.getIndustry());
	}

	/**
	 * Serves the two already inflated views from viewList, and uses each View itself as its page's
	 * key object.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Comparing identity works because instantiateItem returns the same view it added.
			return arg0 == arg1;
		}

		/**
		 * Adds the stored view when the pager asks for it. destroyItem removes it from the pager,
		 * but viewList keeps it, so the same instance is added again with its state intact.
		 */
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

	class ViewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int currentIndex) {
			// Both swipes and header taps end here, which keeps the header styling matched to the
			// visible page.
			changeCurrentPageStyle(currentIndex);
		}

	}

	/**
	 * Index 0 highlights the job header: 18sp white text and a white cursor, while the company
	 * header gets 17sp shadow-coloured text and a blue cursor. Any other index swaps the two. Unit
	 * 2 in setTextSize is TypedValue.COMPLEX_UNIT_SP.
	 */
	private void changeCurrentPageStyle(int index) {
		if (index == 0) {
			tv_header_job.setTextSize(2, 18);
			tv_header_company.setTextSize(2, 17);
			tv_header_job.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_header_company.setTextColor(getResources().getColor(
					R.color.cloud_resume_shadow));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_header_company_cursor.setBackgroundColor(getResources()
					.getColor(R.color.cloud_resume_blue));
		} else {
			tv_header_job.setTextSize(2, 17);
			tv_header_company.setTextSize(2, 18);
			tv_header_job.setTextColor(getResources().getColor(
					R.color.cloud_resume_shadow));
			tv_header_company.setTextColor(getResources().getColor(
					R.color.cloud_resume_white));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(
					R.color.cloud_resume_blue));
			tv_header_company_cursor.setBackgroundColor(getResources()
					.getColor(R.color.cloud_resume_white));
		}
	}

	/**
	 * 根据传入的index参数来设置选中的按钮样式
	 * 
	 * @param index
	 *            每个按钮的下标
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(fragmentTransaction);
		// Each case restyles its own tab, then either builds its fragment on first use, with
		// arguments from company, job and userId, or shows the existing one. An index outside 0 to
		// 3 leaves every tab cleared and every fragment hidden.
		switch (index) {
		case 0:
			// 当点击了简介按钮时改变控件的图片，并且修改字体颜色
			tv_introduction.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_introduction.setVisibility(View.VISIBLE);
			if (workIntroductionFragment == null) {
				// 如果WorkIntroductionFragment为空，则创建一个并添加到界面上
				workIntroductionFragment = new WorkIntroductionFragment();
				Bundle bundle=new Bundle();
				// Joining with "" turns a null field into the text "null" instead of leaving the
				// argument missing.
				bundle.putString("description", company.getDescription() + "");
				bundle.putString("image1", company.getDescrImage1() + "");
				bundle.putString("image2", company.getDescrImage2() + "");
				bundle.putString("image3", company.getDescrImage3() + "");
				workIntroductionFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,
						workIntroductionFragment, "workIntroductionFragment");
			} else {
				// 如果WorkIntroductionFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workIntroductionFragment);
			}
			break;
		case 1:
			tv_activity.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_activity.setVisibility(View.VISIBLE);
			if (workActivityFragment == null) {
				// 如果WorkActivityFragment为空，则创建一个并添加到界面上
				workActivityFragment = new WorkActivityFragment();
				Bundle bundle=new Bundle();
				bundle.putString("cid", company.getId()+"");
				// userId is captured when the fragment is first built. The fragment is reused
				// afterwards, so its arguments keep that value.
				bundle.putString("userid", userId+"");
				workActivityFragment.setArguments(bundle);
				fragmentTransaction
						.add(R.id.layout_body, workActivityFragment,"workActivityFragment");
			} else {
				// 如果WorkActivityFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workActivityFragment);
			}
			break;
		case 2:
			tv_jijiehao.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_jijiehao.setVisibility(View.VISIBLE);
			if (workJiJieHaoFragment == null) {
				// 如果WorkJiJieHaoFragment为空，则创建一个并添加到界面上
				workJiJieHaoFragment = new WorkJiJieHaoFragment();
				Bundle bundle=new Bundle();
				// The whole company object is passed through putSerializable, so this tab reads
				// every company field from one argument.
				bundle.putSerializable("company", company);
				workJiJieHaoFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body,
						workJiJieHaoFragment, "workJiJieHaoFragment");
			} else {
				// 如果WorkJiJieHaoFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workJiJieHaoFragment);
			}
			break;
		case 3:
			tv_other.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
			iv_other.setVisibility(View.VISIBLE);
			if (workOtherFragment == null) {
				// 如果WorkOtherFragment为空，则创建一个并添加到界面上
				workOtherFragment = new WorkOtherFragment();
				Bundle bundle=new Bundle();
				bundle.putSerializable("company", company);
				// This tab also receives the current job id alongside the company.
				bundle.putString("jid", job.getId()+"");
				workOtherFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.layout_body, workOtherFragment,"workOtherFragment");
			} else {
				// 如果WorkOtherFragment不为空，则直接将它显示出来
				fragmentTransaction.show(workOtherFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the commit go through even after the activity's state has
		// been saved; the change is then not part of that saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments that were already created can be hidden; a null field means that fragment
		// was never added.
		if (workIntroductionFragment != null) {
			transaction.hide(workIntroductionFragment);
		}
		if (workActivityFragment != null) {
			transaction.hide(workActivityFragment);
		}
		if (workJiJieHaoFragment != null) {
			transaction.hide(workJiJieHaoFragment);
		}
		if (workOtherFragment != null) {
			transaction.hide(workOtherFragment);
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Every tab goes back to dark grey text with its indicator hidden, so setTabSelection can
		// then highlight exactly one.
		tv_introduction.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_introduction.setVisibility(View.GONE);
		tv_activity.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_activity.setVisibility(View.GONE);
		tv_jijiehao.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_jijiehao.setVisibility(View.GONE);
		tv_other.setTextColor(getResources().getColor(R.color.text_color_dark_grey));
		iv_other.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Header taps only move the pager, and onPageSelected then restyles the header. The
		// company tabs map as introduction 0, activity 1, jijiehao 2 and other 3.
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
	 * Builds the share sheet with a fixed title, text and site links, plus a fixed remote image.
	 * The local image path is TEST_IMAGE, which is still null if initImagePath has not finished or
	 * has failed.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share_title));
		oks.setTitleUrl("http://www.jobsite.example/");
		oks.setText(getString(R.string.share_text));
		// 本地生成的分享图片路径
		oks.setImagePath(TEST_IMAGE);
		oks.setImageUrl("http://img.jobsite.example/upload/pic_share.jpg");
		oks.setUrl("http://www.jobsite.example/");
		oks.setFilePath(TEST_IMAGE);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.jobsite.example/");
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Finishes the activity, which returns to the previous screen.
	 */
	public void onBackClick(View v) {
		finish();
	}

	/**
	 * Confirm action of the sign-up prompt. It posts only when a network is present, and closes
	 * promptView whether or not it posted.
	 */
	private OnClickListener apply = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(JiJieHaoDetailActivity.this)) {
				new ApplicationJobAsyncTask().execute(job.getId() + "");
			} else {
				MyToast.makeText(JiJieHaoDetailActivity.this, "当前设备没有网络连接！");
			}
			promptView.popupExit(JiJieHaoDetailActivity.this);
		}
	};

	/**
	 * Confirm action of the follow prompt. It starts AttentionCompanyAsyncTask only when a network
	 * is present, and closes attentionView whether or not it did.
	 */
	private OnClickListener attention = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(JiJieHaoDetailActivity.this)) {
				new AttentionCompanyAsyncTask().execute();
			} else {
				MyToast.makeText(JiJieHaoDetailActivity.this, "当前设备没有网络连接！");
			}
			attentionView.popupExit(JiJieHaoDetailActivity.this);
		}
	};

	/**
	 * Confirm action of the phone prompt. ACTION_CALL dials at once, which needs the CALL_PHONE
	 * permission, and then the prompt is closed.
	 */
	private OnClickListener call = new OnClickListener() {
		@Override
		public void onClick(View v) {
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + job.getContactPhone()));
			startActivity(intent);
			promptView.popupExit(JiJieHaoDetailActivity.this);
		};
	};

	// 对话框窗口返回键效果
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On Back key-up, promptView is closed first, or else attentionView, and returning true
		// consumes the event. Since the activity's default Back handling acts on key-up, the
		// activity stays open. Other keys, key-down events, and Back with no prompt showing all go
		// to super.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& promptView != null && promptView.isShowing()) {
			promptView.popupExit(JiJieHaoDetailActivity.this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& attentionView != null && attentionView.isShowing()) {
			attentionView.popupExit(JiJieHaoDetailActivity.this);
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Builds a JSON body with uid and jobId. A put failure is only logged, so the request
			// still goes out with whatever was set.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", params[0]);
				jObj.put("jobId", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// HttpUtils_2.requestByPost runs here on the worker thread, and its raw text is handed
			// to onPostExecute on the main thread.
			String result = HttpUtils_2.requestByPost(url1, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or blank response shows the failure page. Otherwise resultCode chooses the
			// path, and "0" is the only code that builds the detail view.
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1)
						+ "";
				if ("0".equals(resultCode)) {
					// The "job" and "companys" entries are mapped onto new NewJob and Company
					// objects. Every field read in this block must be set before initView is
					// called below.
					job = (NewJob) JsonUtils.getObjectFromJson(result,
							new NewJob(), "job", 0);
					comName = JsonUtils.getObjectFromJson(result, null,
							"comName", -1)
							+ "";
					comLogo = JsonUtils.getObjectFromJson(result, null,
							"comLogo", -1)
							+ "";
					authType = JsonUtils.getObjectFromJson(result, null,
							"authType", -1)
							+ "";
					descrImage = JsonUtils.getObjectFromJson(result, null,
							"descrImage1", -1)
							+ "";
					collectFlag = JsonUtils.getObjectFromJson(result, null,
							"collectFlag", -1)
							+ "";
					jobCollectionCount = JsonUtils.getObjectFromJson(result, null,
							"collectNum", -1)
							+ "";
					appFlag = JsonUtils.getObjectFromJson(result, null,
							"appFlag", -1)
							+ "";
					company = (Company) JsonUtils.getObjectFromJson(result,
							new Company(), "companys", 0);
					attentionStatus = JsonUtils.getObjectFromJson(result, null,
							"attentions", -1)
							+ "";
					attentionCount = JsonUtils.getObjectFromJson(result, null,
							"attentionNum", -1)
							+ "";

					initView();
				} else if ("1009".equals(resultCode)) {
					// Codes 1009, 1002, 1008 and 1005 each show their own message before the
					// failure page; any other code shows the failure page without a message.
					MyToast.makeText(JiJieHaoDetailActivity.this,
							getString(R.string.repair_time));
					initLoadingFailedView();
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "获取职位详情失败，访问失败");
					initLoadingFailedView();
				} else if ("1008".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "获取职位详情失败，无相关记录");
					initLoadingFailedView();
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this,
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

	class ApplicationJobAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Creates a new loading dialog and stores it in the shared field that onPostExecute
			// dismisses.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(JiJieHaoDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts action applyJob with the job id and the current userId field, which the click
			// handler refreshed before showing the prompt.
			Map<String, Object> applyParams = new HashMap<String, Object>();
			applyParams.put("action", "applyJob");
			applyParams.put("jid", params[0]);
			applyParams.put("uid", userId);
			String result = HttpUtils_2.requestByPost(url3, applyParams);
			// Only the resultCode goes back to the main thread; null stands for an empty or
			// missing response.
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1)
						+ "";
				return resultCode;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultCode) {
			customLoadingDialog.dismiss();
			// Codes 0 and 1010 both leave the button showing signed up, with further taps only
			// toasting. 1002, 1009 and unknown codes leave the button unchanged so the user can
			// try again.
			if (resultCode != null && !resultCode.trim().equals("")) {
				if ("0".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "投递成功");
					tv_application.setText("已报名");
					tv_application.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									"您已报名过该职位");
						}
					});
				} else if ("1010".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "您已报名过该职位");
					tv_application.setText("已报名");
					tv_application.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									"您已报名过该职位");
						}
					});
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this,
							"报名失败，请稍后再试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(JiJieHaoDetailActivity.this, "报名失败，未知错误");
				}
			} else {
				MyToast.makeText(JiJieHaoDetailActivity.this,
						"报名失败，请检查网络或稍后重试");
			}
		}
	}

	class CollectJobAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Shows the same kind of loading dialog through the shared field before the collect
			// request starts.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(JiJieHaoDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Posts action collectJob with the job id and the current userId to the collection
			// endpoint, and returns only the resultCode, or null for an empty reply.
			Map<String, Object> collectParams = new HashMap<String, Object>();
			collectParams.put("action", "collectJob");
			collectParams.put("jid", params[0]);
			collectParams.put("uid", userId);
			String result = HttpUtils_2.requestByPost(url2, collectParams);
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1)
						+ "";
				return resultCode;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultCode) {
			customLoadingDialog.dismiss();
			if (resultCode != null && !resultCode.trim().equals("")) {
				// Code 0 relabels the button and shows the query's count plus one, so "5" is shown
				// as 6. Code 1011 means already collected and relabels without changing the count.
				if ("0".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "收藏成功");
					tv_job_collection.setText("已收藏");
					int count = Integer.parseInt(jobCollectionCount) + 1;
					tv_collection_number.setText("已收藏  " + count);
					tv_job_collection.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									"您已收藏过该职位");
						}
					});
				} else if ("1011".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this, "您已收藏过该职位");
					tv_job_collection.setText("已收藏");
					tv_job_collection.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									"您已收藏过该职位");
						}
					});
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this,
							"收藏失败，请稍后再试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(JiJieHaoDetailActivity.this, "收藏失败，未知错误");
				}
			} else {
				MyToast.makeText(JiJieHaoDetailActivity.this,
						"收藏失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Follows the job's company. The cid sent is company.getId(), filled by the detail query. A 0
	 * result is followed by AddTagAsyncTask, so the push tag is registered only after the server
	 * accepts the follow.
	 */
	class AttentionCompanyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute, covering the whole follow request.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(JiJieHaoDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> collectParams = new HashMap<String, Object>();
			collectParams.put("action", "add_attention");
			collectParams.put("cid", company.getId());
			collectParams.put("uid", userId);
			String result = HttpUtils_2.requestByPost(url4, collectParams);
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";
				return resultCode;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultCode) {
			customLoadingDialog.dismiss();
			if (resultCode != null && !resultCode.trim().equals("")) {
				// On success the shown count becomes attentionCount plus one, so "3" shows 4. Code
				// 1014 means already followed and only relabels; 1002, 1009 and other codes leave
				// the button able to retry.
				if ("0".equals(resultCode)) {// 关注成功
					MyToast.makeText(JiJieHaoDetailActivity.this, "关注成功");
					tv_company_attention.setText("已关注");
					int count = Integer.parseInt(attentionCount) + 1;
					tv_attention_number.setText("已关注  " + count);
					tv_company_attention
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MyToast.makeText(JiJieHaoDetailActivity.this,
											"您已关注过该企业");
								}
							});
					new AddTagAsyncTask().execute();

				} else if ("1014".equals(resultCode)) {// 已经关注过
					MyToast.makeText(JiJieHaoDetailActivity.this, "您已关注过该企业");
					tv_company_attention.setText("已关注");
					tv_company_attention.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MyToast.makeText(JiJieHaoDetailActivity.this,
									"您已关注过该企业");
						}
					});

				} else if ("1002".equals(resultCode)) {// 关注失败
					MyToast.makeText(JiJieHaoDetailActivity.this, "关注失败，请稍后再试");

				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(JiJieHaoDetailActivity.this,
							getString(R.string.repair_time));

				} else {
					MyToast.makeText(JiJieHaoDetailActivity.this, "关注失败，未知错误");
				}
			} else {
				MyToast.makeText(JiJieHaoDetailActivity.this, "关注失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Adds the company id as a push tag through PushAgent's tag manager, off the main thread.
	 * Failures are only printed, the result is always true, and no onPostExecute reads it.
	 */
	class AddTagAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			{
				// 标签添加异步执行
				try {
					PushAgent mPushAgent = PushAgent
							.getInstance(JiJieHaoDetailActivity.this);
					// The tag is the company id as text, so id 42 becomes the tag "42".
					mPushAgent.getTagManager().add("" + company.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}
}
