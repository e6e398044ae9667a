/*
 * Shows one job posting and its company as two swipeable tabs, and lets a logged-in user apply for
 * the job, collect it, follow the company, call the company or share the app. onCreate reads the
 * Job and Company extras and shows a loading page. QueryInfoAsyncTask then fetches the user's
 * application, collection and follow status plus the company's other jobs, and only after that
 * does initView build the real layout. The click handlers and the three action tasks share fields
 * such as userId, cid, promptView and customLoadingDialog. The detail UI is rebuilt from the query
 * results, and any failure swaps the whole screen for the loading-failed layout.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CompanyDetailPager;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.ListViewForScrollView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.MyViewPager;
import com.torvovo.cloudresume.view.PromptView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职位详情页面
 */
public class WorkDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Filled by initCompanyPager from up to three company image names. Its size sets both the
	 * image pager's page count and the length of points, so the two always match.
	 */
	private List<String> descrImageList; // 图片路径列表
	private ImageView point;
	/**
	 * One page-indicator dot per entry in descrImageList, at the same index.
	 * ImagePagerChangeListener relies on this index match to highlight the dot for the selected
	 * image.
	 */
	private ImageView[] points;
	/**
	 * Underline bars under the two tabs: index 0 sits under the job tab and index 1 under the
	 * company tab, matching the page order in viewList.
	 */
	private ImageView[] imageViews = new ImageView[2];
	private ViewPager viewPager;
	/**
	 * Holds jobView at index 0 and companyView at index 1. onClick and changeCurrentPageStyle both
	 * assume this order when they map tab indices to pages.
	 */
	private List<View> viewList;
	private View jobView;
	private TextView tv_job_name;
	private TextView tv_time;
	private TextView tv_company_name1;
	private TextView tv_work_place;
	private TextView tv_interview_time;
	private TextView tv_average_salary;
	private TextView tv_benefits;
	private TextView tv_education;
	private TextView tv_work_experience;
	private TextView tv_number_of_recruits;
	private TextView tv_job_responsibilities;
	private TextView tv_collection;

	private View companyView;
	private TextView tv_company_name2;
	private TextView tv_company_scale;
	private TextView tv_company_nature;
	private TextView tv_company_industry;
	private TextView tv_company_description;
	private TextView tv_attention;
	private MyViewPager myViewPager;
	private RelativeLayout layout_viewPager;
	private LinearLayout layout_other_jobs;
	private LinearLayout layout_points;
	private ListViewForScrollView list_other_jobs;
	private Button apply_for_jobs;

	private TextView tv_header;
	private TextView tv_job;
	private TextView tv_company;
	private TextView tv_report;

	private Job job; // 职位对象
	private Company company; // 企业对象
	/**
	 * The three status fields are set from the query response as "" + value. A JSON true therefore
	 * becomes the string "true", and that is the only value the init methods treat as already
	 * applied, collected or followed.
	 */
	private String applicationStatus; // 申请状态
	private String collectionStatus; // 收藏状态
	private String attentionStatus;
	/**
	 * The company's other jobs, parsed from the "comlist" field of the query response. A null or
	 * empty list hides the recent-jobs section, and a non-empty one backs MyAdapter.
	 */
	private List<Job> jobs; // 最近发布的职位

	private Intent intent;
	private MyApplication myApplication;
	/**
	 * A value of 0 is treated as not logged in. The click handlers re-read it from MyApplication
	 * on every tap, so a login finished in LoginActivity takes effect when the user returns here.
	 */
	private int userId = 0;

	private PromptView promptView;
	private PromptView attentionView;

	/**
	 * The four endpoints serve different calls: url1 for the detail query, url2 for collecting,
	 * url3 for applying and url4 for following.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/jobCollectionServlet";
	private String url3 = "http://203.0.113.10:8280/cloudresume_db/restful/jobApplicationServlet";
	private String url4 = "http://203.0.113.10:8280/cloudresume_db/restful/attentionServlet";

	/**
	 * Copied from the company just before AttentionCompanyAsyncTask starts. The task reads it for
	 * the request and, on success, uses it as the push tag.
	 */
	private int cid = 0; // 企业Id

	private CustomLoadingDialog customLoadingDialog;

	/**
	 * Path of the local share image, written by the background thread in initImagePath. It stays
	 * null if that thread fails, and showShare passes whatever value it holds at click time.
	 */
	private static String TEST_IMAGE; // 分享图片路径

	// 一键分享按钮
	private Button one_key_share;

	/**
	 * When extras exist, the loading page and its network query start at the same time as the
	 * thread that prepares the share image. With no extras at all, only the failed page is shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			job = (Job) bundle.getSerializable("job");
			company = (Company) bundle.getSerializable("company");
			// 初始化加载界面
			initLoadingView();
			// 创建线程
			new Thread() {
				public void run() {
					initImagePath();
				};
			}.start();
		} else {
			// 初始化加载失败界面
			initLoadingFailedView();
		}
	}
	
	/**
	 * 初始化图片路径
	 */
	private void initImagePath() {
		try {
			// The file lives in the share library's cache directory and is written only when it
			// does not yet exist, so later launches reuse the same JPEG.
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG quality, so the bundled drawable is stored with
				// as little compression loss as JPEG allows.
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	/**
	 * 初始化加载失败页面
	 */
	private void initLoadingFailedView() {
		// Replaces the entire content view, so calling it after initView also discards the detail
		// screen. Many failure paths call it, including offline taps in the job pager.
		setContentView(R.layout.activity_loading_failed_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_details));
	}

	/**
	 * 初始化加载页面
	 */
	private void initLoadingView() {
		// Shows a spinning icon, checks the extras, and then starts the detail query or falls back
		// to the failed page.
		setContentView(R.layout.activity_loading_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_details));

		ImageView icon_loading = (ImageView) findViewById(R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);

		// 判断是否获取到了数据
		if (job == null || job.getId() == 0 || company == null
				|| company.getId() == 0) {
			initLoadingFailedView();
			return;
		}

		// userId is read before the task starts because doInBackground sends it as "uid".
		myApplication = (MyApplication) getApplication();
		userId = myApplication.getUserId();
		if (NetworkUtil.CheckNetWork(this)) {
			// Argument order matters: the job id comes first and the company id second, matching
			// arg[0] and arg[1] in doInBackground.
			new QueryInfoAsyncTask().execute("" + job.getId(),
					"" + company.getId());
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
			initLoadingFailedView();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		// Runs only from a successful query, because the button labels below depend on the status
		// fields and jobs that the query has just set.
		setContentView(R.layout.activity_work_detail);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_details));
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_job.setOnClickListener(this);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_company.setOnClickListener(this);
		imageViews[0] = (ImageView) findViewById(R.id.iv_job);
		imageViews[1] = (ImageView) findViewById(R.id.iv_company);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewList = new ArrayList<View>();
		jobView = getLayoutInflater().inflate(
				R.layout.activity_work_detail_job, null);
		companyView = getLayoutInflater().inflate(
				R.layout.activity_work_detail_company, null);
		viewList.add(jobView);
		viewList.add(companyView);
		// Wires the two-page adapter and the tab-styling listener; the pager then starts on the
		// job page.
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);

		// 申请职位
		apply_for_jobs = (Button) findViewById(R.id.apply_for_jobs);
		// phoneStatus = 0 : 网申
		// 其他 : 电话联系
		if (job.getPhoneStatus() == 0) {
			// When the job is already applied for, the button only shows a toast and never sends a
			// request.
			if ("true".equals(applicationStatus)) {
				apply_for_jobs.setText("已申请");
				apply_for_jobs.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已申请过该职位");
					}
				});
			} else {
				apply_for_jobs.setText("申请职位");
				apply_for_jobs.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						myApplication = (MyApplication) getApplication();
						userId = myApplication.getUserId();
						if (userId != 0) {
							// Tapping the button while the confirmation prompt is open closes it,
							// so the button toggles the prompt instead of stacking new ones.
							if (promptView != null && promptView.isShowing())
								promptView.popupExit(WorkDetailActivity.this);
							else {
								// The prompt's confirm action is the apply listener field, which
								// starts ApplicationJobAsyncTask and then closes this same
								// promptView.
								promptView = new PromptView(
										WorkDetailActivity.this, "是否确认申请该职位",
										"确认", apply);
								promptView
										.showAtLocation(
												(View) findViewById(R.id.layout_work_detail),
												Gravity.CENTER_HORIZONTAL
														| Gravity.BOTTOM, 0, 0);
							}
						} else {
							MyToast.makeText(WorkDetailActivity.this,
									getString(R.string.please_login));
							intent = new Intent(WorkDetailActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		} else {
			apply_for_jobs.setText("电话联系");
			apply_for_jobs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();

					// Calling also requires a login even though it sends nothing to the server.
					if (userId != 0) {
						if (promptView != null && promptView.isShowing())
							promptView.popupExit(WorkDetailActivity.this);
						else {
							// The company contact shown in this prompt is the same value that the
							// call listener dials.
							promptView = new PromptView(
									WorkDetailActivity.this, "是否确认拨通企业电话："
											+ company.getContactWay(), "确认", call);
							promptView
									.showAtLocation(
											(View) findViewById(R.id.layout_work_detail),
											Gravity.CENTER_HORIZONTAL
													| Gravity.BOTTOM, 0, 0);
						}
					} else {
						MyToast.makeText(WorkDetailActivity.this,
								getString(R.string.please_login));
						intent = new Intent(WorkDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		
		// 添加一键分享功能
		one_key_share = (Button) findViewById(R.id.one_key_share);
		one_key_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		// Must come after both pages are inflated, because these methods look up their views
		// inside jobView and companyView.
		initJobPager();
		initCompanyPager();
	}

	/**
	 * 一键分享
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// The share is built from string resources, the local image in TEST_IMAGE and fixed site
		// links. SSO is turned off before the share UI opens.
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share_title));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.cloudjobs.example/");
		// text是分享文本
		oks.setText(getString(R.string.share_text));
		// imagePath是图片的本地路径
		oks.setImagePath(TEST_IMAGE);
		oks.setImageUrl("http://img.cloudjobs.example/upload/pic_share.jpg");
		oks.setUrl("http://www.cloudjobs.example/");
		// filePath是待分享的本地文件路径
		oks.setFilePath(TEST_IMAGE);
		// comment是对这条分享的评论
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.cloudjobs.example/");

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 启动分享GUI
		oks.show(this);
	}


	/**
	 * 初始化职位详情界面
	 */
	private void initJobPager() {
		// Same pattern as the apply button: a "true" status gives a label that only shows a toast,
		// and anything else gives a handler that sends the collect request.
		tv_collection = (TextView) jobView.findViewById(R.id.tv_collection);
		if ("true".equals(collectionStatus)) {
			tv_collection.setText("√ 已收藏");
			tv_collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.makeText(WorkDetailActivity.this, "您已收藏过该职位");
				}
			});
		} else {
			tv_collection.setText("收藏职位");
			tv_collection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					if (userId != 0) {
						// Offline, this switches the whole activity to the loading-failed layout,
						// not just a toast like the other actions.
						if (NetworkUtil.CheckNetWork(WorkDetailActivity.this)) {
							new CollectJobAsyncTask().execute("" + job.getId());
						} else {
							MyToast.makeText(WorkDetailActivity.this,
									"当前设备没有网络连接！");
							initLoadingFailedView();
						}
					} else {
						MyToast.makeText(WorkDetailActivity.this,
								getString(R.string.please_login));
						intent = new Intent(WorkDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		tv_job_name = (TextView) jobView.findViewById(R.id.tv_job_name);
		tv_time = (TextView) jobView.findViewById(R.id.tv_time);
		tv_company_name1 = (TextView) jobView
				.findViewById(R.id.tv_company_name1);
		tv_work_place = (TextView) jobView.findViewById(R.id.tv_work_place);
		tv_interview_time = (TextView) jobView
				.findViewById(R.id.tv_interview_time);
		tv_average_salary = (TextView) jobView
				.findViewById(R.id.tv_average_salary);
		tv_benefits = (TextView) jobView.findViewById(R.id.tv_benefits);
		tv_education = (TextView) jobView.findViewById(R.id.tv_education);
		tv_work_experience = (TextView) jobView
				.findViewById(R.id.tv_work_experience);
		tv_number_of_recruits = (TextView) jobView
				.findViewById(R.id.tv_number_of_recruits);
		tv_job_responsibilities = (TextView) jobView
				.findViewById(R.id.tv_job_responsibilities);

		// 举报按钮
		tv_report = (TextView) jobView.findViewById(R.id.tv_report);
		tv_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
				startActivity(intent);
			}
		});

		if (job != null) {
			// Only the last dash-separated segment of the category is shown. For example, "A-B-C"
			// splits into three parts and "C" is displayed, while a category with no dash is shown
			// whole.
			if (job.getCategory().indexOf("-") != -1) {
				String[] strings = job.getCategory().split("-");
				tv_job_name.setText(strings[strings.length - 1]);
			} else {
				tv_job_name.setText(job.getCategory());
			}
			tv_time.setText(job.getOrderTime());
			tv_work_place.setText(job.getWorkplace());
			tv_interview_time.setText(job.getInterviewTime());
			tv_average_salary.setText(job.getWorkPay());
			// Commas in the welfare list become slashes, so "a,b,c" is shown as "a/b/c".
			tv_benefits.setText(job.getWelfare().replace(",", "/"));
			tv_education.setText(job.getRequreEducation());
			tv_work_experience.setText(job.getRequreExperience());
			// The recruit count is shown with the unit 人 appended, so 5 is shown as "5人".
			tv_number_of_recruits.setText(job.getRecruitingNumbers() + "人");
			tv_job_responsibilities.setText(job.getRequirements());
		}
		if (company != null) {
			tv_company_name1.setText(company.getName());
		}
	}

	/**
	 * 初始化企业详情界面
	 */
	private void initCompanyPager() {
		// Mirrors the collection label, but confirming a follow goes through the attentionView
		// prompt.
		tv_attention = (TextView) companyView.findViewById(R.id.tv_attention);
		if ("true".equals(attentionStatus)) {
			tv_attention.setText("√ 已关注");
			tv_attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.makeText(WorkDetailActivity.this, "您已关注过该企业");
				}
			});
		} else {
			tv_attention.setText("关注企业");
			tv_attention.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myApplication = (MyApplication) getApplication();
					userId = myApplication.getUserId();
					if (userId != 0) {
						if (attentionView != null && attentionView.isShowing())
							attentionView.popupExit(WorkDetailActivity.this);
						else {
							// The attention prompt is a separate PromptView from promptView, so
							// dispatchKeyEvent can close either one with the back key.
							attentionView = new PromptView(
									WorkDetailActivity.this,
									"关注后当该企业发布职位时，您将收到推送通知，是否确认关注?", "确认", attention);
							attentionView
									.showAtLocation(
											(View) findViewById(R.id.layout_work_detail),
											Gravity.CENTER_HORIZONTAL
													| Gravity.BOTTOM, 0, 0);
						}
					} else {
						MyToast.makeText(WorkDetailActivity.this,
								getString(R.string.please_login));
						intent = new Intent(WorkDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		tv_company_name2 = (TextView) companyView
				.findViewById(R.id.tv_company_name2);
		tv_company_scale = (TextView) companyView
				.findViewById(R.id.tv_company_scale);
		tv_company_nature = (TextView) companyView
				.findViewById(R.id.tv_company_nature);
		tv_company_industry = (TextView) companyView
				.findViewById(R.id.tv_company_industry);
		tv_company_description = (TextView) companyView
				.findViewById(R.id.tv_company_description);
		myViewPager = (MyViewPager) companyView.findViewById(R.id.childViewPager);
		layout_points = (LinearLayout) companyView
				.findViewById(R.id.layout_points);
		layout_viewPager = (RelativeLayout) companyView
				.findViewById(R.id.layout_viewPager);

		list_other_jobs = (ListViewForScrollView) companyView
				.findViewById(R.id.list_other_jobs);
		if (company != null) {
			tv_company_name2.setText(company.getName());
			tv_company_scale.setText(company.getScale());
			tv_company_nature.setText(company.getNature());
			tv_company_industry.setText(company.getIndustry());
			// Two full-width spaces indent the first line of the description, in the usual Chinese
			// paragraph style.
			tv_company_description.setText("　　" + company.getDescription());
			// Each non-null, non-empty image name gets the image host prefix, so the list holds
			// between 0 and 3 URLs, in the order image1, image2, image3.
			descrImageList = new ArrayList<String>();
			if (company.getDescrImage1() != null
					&& !"".equals(company.getDescrImage1())) {
				descrImageList.add("http://img.cloudjobs.example/" + company.getDescrImage1());
			}
			if (company.getDescrImage2() != null
					&& !"".equals(company.getDescrImage2())) {
				descrImageList.add("http://img.cloudjobs.example/" + company.getDescrImage2());
			}
			if (company.getDescrImage3() != null
					&& !"".equals(company.getDescrImage3())) {
				descrImageList.add("http://img.cloudjobs.example/" + company.getDescrImage3());
			}
			// 定义circle图片数组
			points = new ImageView[descrImageList.size()];
			for (int i = 0; i < descrImageList.size(); i++) {
				// 将小圆圈放入一个线性布局里面
				point = new ImageView(this);
				// These LayoutParams are ViewGroup.LayoutParams with a size in pixels, so every
				// dot is 20x20 with 5px of padding on each side.
				point.setLayoutParams(new LayoutParams(20, 20));
				point.setPadding(5, 0, 5, 0);
				points[i] = point;
				// The first dot starts focused because the image pager opens on page 0.
				if (i == 0) {
					// 默认加载第一个
					points[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator_focused));
				} else {
					points[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator_unfocused));
				}
				layout_points.addView(points[i]);
			}
			// With no images the whole pager area is hidden, and with exactly one image only the
			// dots are hidden. Two or three images show both.
			if (descrImageList.size() == 0) {
				layout_viewPager = (RelativeLayout) companyView
						.findViewById(R.id.layout_viewPager);
				layout_viewPager.setVisibility(View.GONE);
			}
			if (descrImageList.size() == 1) {
				layout_points.setVisibility(View.GONE);
			}
			// The adapter is attached even when the list is empty, so the hidden pager simply has
			// zero pages.
			myViewPager.setAdapter(new ImagePagerAdapter());
			myViewPager.setOnPageChangeListener(new ImagePagerChangeListener());
		}

		// If there are no other jobs, the recent-jobs block is hidden and the list gets no
		// adapter.
		if (jobs == null || "".equals(jobs) || jobs.size() == 0) {
			layout_other_jobs = (LinearLayout) companyView
					.findViewById(R.id.layout_recent_jobs);
			layout_other_jobs.setVisibility(View.GONE);
		} else {
			list_other_jobs.setAdapter(new MyAdapter(this));
			list_other_jobs.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opening another job starts a fresh instance of this activity with the same
					// company and the chosen Job, then finishes this one so Back does not return
					// to the previous job.
					intent = new Intent(WorkDetailActivity.this,
							WorkDetailActivity.class);
					intent.putExtra("company", company);
					intent.putExtra("job", (Serializable) jobs.get(position));
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * 更改当前页面样式
	 * 
	 * @param currentPage
	 */
	private void changeCurrentPageStyle(int currentPage) {
		// Page 0 colours the job tab with the header colour, and any other page colours the
		// company tab.
		if (currentPage == 0) {
			tv_job.setTextColor(getResources().getColor(R.color.header_color));
			tv_company.setTextColor(getResources().getColor(
					R.color.text_color_black));
		} else {
			tv_job.setTextColor(getResources()
					.getColor(R.color.text_color_black));
			tv_company.setTextColor(getResources().getColor(
					R.color.header_color));
		}
		// The selected tab's bar becomes a 4px header-coloured line and the other bar a 2px grey
		// line. Heights are set in pixels through the existing layout params.
		for (int i = 0; i < imageViews.length; i++) {
			if (i != currentPage) {
				imageViews[i].setBackgroundColor(Color.parseColor("#d4d4d4"));
				LayoutParams layoutParams = imageViews[i].getLayoutParams();
				layoutParams.height = 2;
				imageViews[i].setLayoutParams(layoutParams);
			} else {
				imageViews[i].setBackgroundColor(getResources().getColor(
						R.color.header_color));
				LayoutParams layoutParams = imageViews[i].getLayoutParams();
				layoutParams.height = 4;
				imageViews[i].setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The tab titles only move the pager. Styling follows through onPageSelected and
		// changeCurrentPageStyle.
		switch (view.getId()) {
		case R.id.tv_job:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_company:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 申请职位
	 */
	private OnClickListener apply = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(WorkDetailActivity.this)) {
				new ApplicationJobAsyncTask().execute(job.getId() + "");
			} else {
				MyToast.makeText(WorkDetailActivity.this, "当前设备没有网络连接！");
			}
			promptView.popupExit(WorkDetailActivity.this);
		}
	};

	/**
	 * 电话联系企业
	 */
	private OnClickListener call = new OnClickListener() {
		// Dials the company's contact number directly when the prompt is confirmed, then closes
		// the prompt.
		@Override
		public void onClick(View v) {
			intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + company.getContactWay()));
			startActivity(intent);
			promptView.popupExit(WorkDetailActivity.this);
		}
	};

	/**
	 * 关注企业
	 */
	private OnClickListener attention = new OnClickListener() {
		// cid must be set before the task runs, because the task reads the field and does not take
		// any arguments.
		@Override
		public void onClick(View v) {
			if (NetworkUtil.CheckNetWork(WorkDetailActivity.this)) {
				cid = company.getId();
				new AttentionCompanyAsyncTask().execute();
			} else {
				MyToast.makeText(WorkDetailActivity.this, "当前设备没有网络连接！");
			}
			attentionView.popupExit(WorkDetailActivity.this);
		}
	};

	/**
	 * 监听返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key release closes promptView if it is showing, or else attentionView, and
		// consumes the event. Every other key event, including the back key press itself, goes to
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && promptView != null
				&& promptView.isShowing()) {
			promptView.popupExit(WorkDetailActivity.this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& attentionView != null && attentionView.isShowing()) {
			attentionView.popupExit(WorkDetailActivity.this);
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * A fixed two-page adapter that reuses the same two views. It adds them to the container when
	 * created and removes them when destroyed, so page contents survive swiping.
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

	class ViewPagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab text colours and underline bars in step with swipes as well as with
			// tab taps.
			changeCurrentPageStyle(position);
		}
	}

	/**
	 * Builds a new CompanyDetailPager for every page request and hands it the image URL at that
	 * position. destroyItem removes the instance it was given.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return descrImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CompanyDetailPager companyDetailPager = new CompanyDetailPager(WorkDetailActivity.this);
			companyDetailPager.setData(descrImageList.get(position));
			((ViewPager) container).addView(companyDetailPager);
			return companyDetailPager;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((CompanyDetailPager) object);
		}
	}

	class ImagePagerChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is first reset to unfocused, and then only the dot at the selected
			// position is set to focused.
			for (int i = 0; i < points.length; i++) {
				points[i].setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_unfocused));
				if (position == i) {
					points[i].setImageDrawable(getResources().getDrawable(
							R.drawable.page_indicator_focused));
				}
			}
		}
	}

	/**
	 * 查询职位详情异步加载
	 */
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg) {
			// Sends the job id, the company id and the current userId. The response carries the
			// status fields read in onPostExecute.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "jobquerybyidinfo");
			param.put("jid", arg[0]);
			param.put("cid", arg[1]);
			param.put("uid", userId);
			String resultStr = HttpUtils_2.requestByPost(url1, param);
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null response is treated as a network failure and shows the failed page.
			if (result == null || result.trim().equals("")) {
				initLoadingFailedView();
				return;
			}
			// The result code is turned into a string for comparison. "0" builds the detail UI,
			// "1009" shows the repair_time message before failing, and any other code just fails.
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(result, null, "resultCode",
							-1);
			if ("0".equals(resultCode)) {
				// This is an unchecked cast: the "comlist" data is taken to be a list of Job
				// objects.
				jobs = (List<Job>) JsonUtils.getObjectFromJson(result, new Job(),
						"comlist", 1);
				applicationStatus = "" + JsonUtils.getObjectFromJson(result, null,
						"jobApplication", -1);
				collectionStatus = "" + JsonUtils.getObjectFromJson(result, null,
						"jobCollection", -1);
				attentionStatus = "" + JsonUtils.getObjectFromJson(result,
						null, "attentions", -1);
				initView();
			} else if ("1009".equals(resultCode)) {
				MyToast.makeText(WorkDetailActivity.this, getString(R.string.repair_time));
				initLoadingFailedView();
			} else {
				initLoadingFailedView();
			}
		}
	}

	/**
	 * 申请职位异步加载
	 */
	class ApplicationJobAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The dialog goes into the shared field customLoadingDialog, which onPostExecute
			// dismisses. The collect and attention tasks use the same field.
			customLoadingDialog = CustomLoadingDialog.createDialog(WorkDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "applyJob");
			param.put("jid", arg[0]);
			param.put("uid", userId);
			String resultStr = HttpUtils_2.requestByPost(url3, param);
			// Returning null for an empty response lets onPostExecute tell a network failure apart
			// from a server code.
			if (resultStr == null || resultStr.trim().equals("")) {
				return null;
			}
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(resultStr, null, "resultCode",
							-1);
			return resultCode;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(WorkDetailActivity.this, "申请失败，请检查网络或稍后重试");
				return;
			}
			// Code "0" (applied) and "1010" (already applied) both switch the button to its
			// applied state so no new request can be sent. "1002" and "1009" only show messages,
			// and the button stays active.
			if ("0".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "申请成功");
				apply_for_jobs.setText("已申请");
				apply_for_jobs.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已申请过该职位");
					}
				});
			} else if ("1010".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "您已申请过该职位");
				apply_for_jobs.setText("已申请");
				apply_for_jobs.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已申请过该职位");
					}
				});
			} else if ("1002".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "申请失败，请稍后再试");
			} else if ("1009".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, getString(R.string.repair_time));
			} else {
				MyToast.makeText(WorkDetailActivity.this, "申请失败，未知错误");
			}
		}
	}

	/**
	 * 关注企业异步加载
	 */
	class AttentionCompanyAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(WorkDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "add_attention");
			param.put("cid", cid);
			param.put("uid", userId);
			String resultStr = HttpUtils_2.requestByPost(url4, param);
			if (resultStr == null || resultStr.trim().equals("")) {
				return null;
			}
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(resultStr, null, "resultCode",
							-1);
			return resultCode;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(WorkDetailActivity.this, "关注失败，请检查网络或稍后重试");
				return;
			}
			// Only code "0" registers the company id as a push tag. Code "1014" (already followed)
			// just updates the label.
			if ("0".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "关注成功");
				tv_attention.setText("√ 已关注");
				tv_attention.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已关注过该企业");
					}
				});
				// Tag registration is wrapped so a push-service error cannot undo the label change
				// that was already made.
				try {
					// 使用企业id作为推送标签
					PushAgent mPushAgent = PushAgent.getInstance(WorkDetailActivity.this);
					mPushAgent.getTagManager().add("" + cid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("1014".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "您已关注过该企业");
				tv_attention.setText("√ 已关注");
				tv_attention.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已关注过该企业");
					}
				});
			} else if ("1002".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "关注失败，请稍后再试");
			} else if ("1009".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, getString(R.string.repair_time));
			} else {
				MyToast.makeText(WorkDetailActivity.this, "关注失败，未知错误");
			}
		}
	}

	/**
	 * 收藏职位异步加载
	 */
	class CollectJobAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(WorkDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "collectJob");
			param.put("jid", arg[0]);
			param.put("uid", userId);
			String resultStr = HttpUtils_2.requestByPost(url2, param);
			if (resultStr == null || resultStr.trim().equals("")) {
				return null;
			}
			String resultCode = ""
					+ JsonUtils.getObjectFromJson(resultStr, null, "resultCode",
							-1);
			return resultCode;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(WorkDetailActivity.this, "收藏失败，请检查网络或稍后重试");
				return;
			}
			// Code "0" and code "1011" (already collected) both lock the label into its collected
			// state. Other codes leave the collect handler in place so the user can retry.
			if ("0".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "收藏成功");
				tv_collection.setText("√ 已收藏");
				tv_collection.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已收藏过该职位");
					}
				});
			} else if ("1011".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "您已收藏过该职位");
				tv_collection.setText("√ 已收藏");
				tv_collection.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MyToast.makeText(WorkDetailActivity.this, "您已收藏过该职位");
					}
				});
			} else if ("1002".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, "收藏失败，请稍后再试");
			} else if ("1009".equals(result)) {
				MyToast.makeText(WorkDetailActivity.this, getString(R.string.repair_time));
			} else {
				MyToast.makeText(WorkDetailActivity.this, "收藏失败，未知错误");
			}
		}
	}

	/**
	 * Reads the activity's jobs field directly and is attached only when jobs is non-empty, so
	 * getCount never sees a null list.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once, and their TextViews are cached in a ViewHolder stored as the
			// view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_work_detail_company_list_item, null);
				holder = new ViewHolder();
				holder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				holder.job_salary = (TextView) convertView.findViewById(R.id.job_salary);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Unlike the job pager, the full category string is shown here without splitting it on
			// dashes.
			holder.job_name.setText(jobs.get(position).getCategory());
			holder.job_salary.setText(jobs.get(position).getWorkPay());
			holder.time.setText(jobs.get(position).getReleaseTime());
			return convertView;
		}
	}

	/**
	 * Caches one list row's three TextViews: name, pay and release time.
	 */
	public class ViewHolder {
		public TextView job_name;
		public TextView job_salary;
		public TextView time;
	}

}
