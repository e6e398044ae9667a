/*
 * Shows one job and its company as two swipeable pages, after asking a server for the job's
 * collection count and the company's attention count. onCreate reads a Job and a Company from the
 * intent extras, shows a loading layout and starts a worker thread that writes a share picture
 * into a cache file. QueryInfoAsyncTask then posts the job and company ids, and only a resultCode
 * of "0" stores the two counts and calls initView, which builds the pager and fills both pages.
 * Missing extras, a zero id, no network, an empty reply or any other code leave the failure layout
 * in place. On the company page, five tabs swap fragments that are each created once and then only
 * hidden or shown.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.torvovo.cloudresume.activity.R;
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

public class WorkComDetailActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Sent as "uid" with every query; nothing in this class assigns it, so requests carry 0.
	 */
	private int userId = 0;
	/**
	 * Endpoint that QueryInfoAsyncTask posts its form map to.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**
	 * Static, so it is shared by every instance; it is written from the worker thread in
	 * initImagePath and set back to null when building the file fails.
	 */
	private static String TEST_IMAGE;
	
	private TextView tv_header_job , tv_header_company;
	private TextView tv_header_job_cursor , tv_header_company_cursor;
	private TextView tv_application;
	private RelativeLayout layout_header_job , layout_header_company;
	private FrameLayout layout_share;
	private ViewPager viewPager;
	private List<View> viewList;
	
	private View jobView;
	private ImageView iv_job_company_logo , iv_job_company_bg;
	private TextView tv_collection_number , tv_job_name , tv_job_pay;
	private TextView tv_job_collection , tv_welfare;
	private TextView tv_job_company_name , tv_work_place, tv_work_time , tv_education;
	private TextView tv_work_experience , tv_number_of_recruits , tv_job_responsibilities;
	private LinearLayout layout_gone;
	private TextView tv_report;
	
	private View companyView;
	private ImageView iv_company_logo , iv_company_bg , iv_introduction, iv_news , iv_activity , iv_jijiehao , iv_other;
	private TextView tv_attention_number, tv_company_name, tv_company_scale, tv_company_nature , tv_company_industry , tv_company_attention;
	
	private WorkIntroductionFragment workIntroductionFragment;
	private WorkNewsFragment workNewsFragment;
	private WorkActivityFragment workActivityFragment;
	private WorkJiJieHaoFragmentManage workJiJieHaoFragment;
	private WorkOtherFragmentManage workOtherFragment;
	private TextView tv_introduction , tv_news , tv_activity , tv_jijiehao , tv_other;
	
	private FragmentTransaction fragmentTransaction;
	private CustomLoadingDialog customLoadingDialog;
	private PromptView promptView ,attentionView;
	
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;
	
	/**
	 * Shown on the job page as "已收藏  " plus this text; it stays "0" until a successful query
	 * replaces it, which always happens before initView reads it.
	 */
	private String jobCollectionCount = "0";
	/**
	 * Same as jobCollectionCount, but for the company page's attention line.
	 */
	private String attentionCount = "0";
	
	private Job job;
	private Company company;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras there is no job or company to show, so the failure layout is used
		// directly.
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			job= (Job) bundle.getSerializable("job");
			company= (Company) bundle.getSerializable("company");
			// Must run after job and company are assigned, because initLoadingView checks both and
			// their ids before starting the query.
			initLoadingView();
			// File and bitmap work runs off the main thread and in parallel with the query;
			// nothing here waits for it to finish.
			new Thread(){
				@Override
				public void run() {
					initImagePath();
				}
			}.start();
		}else{
			initLoadingFailedView();
		}
	}
	
	private void initImagePath(){
		try {
			// Asks the share library for its cache directory; the picture file is placed inside
			// it.
			String path = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = path + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// The file is built only once; when it already exists it is kept as is, so later
			// launches skip the decode and write.
			if(!file.exists()){
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), com.torvovo.cloudresume.activity.R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// JPEG quality 100 is the highest setting, giving the least lossy copy of the
				// drawable.
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		}catch (Throwable t) {
			// Catching Throwable also covers errors such as a failed bitmap decode, and a null
			// path tells later code there is no picture.
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
	
	private void initLoadingFailedView(){
		setContentView(com.torvovo.cloudresume.activity.R.layout.activity_loading_failed_page);
	}
	
	private void initLoadingView(){
		// The loading layout is set first, so any later setContentView (failure page or detail
		// page) replaces it.
		setContentView(com.torvovo.cloudresume.activity.R.layout.activity_loading_page);
		ImageView icon_loading = (ImageView) findViewById(com.torvovo.cloudresume.activity.R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, com.torvovo.cloudresume.activity.R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		
		// An id of 0 is treated the same as a missing object, since the server query needs both
		// ids.
		if(job == null || job.getId() == 0 || company == null || company.getId() == 0){
			initLoadingFailedView();
		}else{
			if(NetworkUtil.CheckNetWork(this)){//检查当前网络是否可用
				// Argument order matters: doInBackground reads params[0] as the job id and
				// params[1] as the company id.
				new QueryInfoAsyncTask().execute(""+job.getId(),""+company.getId());
			}else {
				MyToast.makeText(this, "当前设备没有网络连接！");
				initLoadingFailedView();
			}
		}
	}
	
	/**
	 * Called only from onPostExecute after a "0" result; it swaps in the detail layout, so every
	 * view field below is null until this runs.
	 */
	private void initView(){
		setContentView(com.torvovo.cloudresume.activity.R.layout.activity_work_com_detail);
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
		// INVISIBLE rather than GONE keeps the share frame's space in the header layout.
		layout_share.setVisibility(View.INVISIBLE);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// List order sets the page index: 0 is the job page and 1 the company page, which
		// changeCurrentPageStyle and the header clicks rely on.
		viewList = new ArrayList<View>(); // 将要分页显示的View装入数组中
		
		jobView = getLayoutInflater().inflate(R.layout.activity_work_detail_new_job, null);
		companyView = getLayoutInflater().inflate(R.layout.activity_work_detail_new_company, null);
		
		viewList.add(jobView);
		viewList.add(companyView);
		
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		// Starting on page 0 matches the header defaults; onPageSelected is not triggered just to
		// show the first page.
		viewPager.setCurrentItem(0);
		
		// Company logo settings: the default logo drawable stands in while loading, for an empty
		// URI and on failure; images are cached on disk but not in memory.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.torvovo.cloudresume.activity.R.drawable.icon_company_logo)
				.showImageForEmptyUri(com.torvovo.cloudresume.activity.R.drawable.icon_company_logo)
				.showImageOnFail(com.torvovo.cloudresume.activity.R.drawable.icon_company_logo)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.torvovo.cloudresume.activity.R.drawable.company_bg)
				.showImageForEmptyUri(com.torvovo.cloudresume.activity.R.drawable.company_bg)
				.showImageOnFail(com.torvovo.cloudresume.activity.R.drawable.company_bg)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		
		// Both pagers read options1 and options2, so these calls must come after the builders
		// above.
		initJobPager();
		initCompanyPager();
	}

	private void initJobPager() {
		iv_job_company_logo = (ImageView) jobView.findViewById(R.id.iv_company_logo);
		iv_job_company_bg = (ImageView) jobView.findViewById(R.id.iv_company_bg);
		tv_collection_number = (TextView) jobView.findViewById(R.id.tv_collection_number);
		tv_job_name = (TextView) jobView.findViewById(R.id.tv_job_name);
		tv_job_pay = (TextView) jobView.findViewById(R.id.tv_job_pay);
		tv_job_collection = (TextView) jobView.findViewById(R.id.tv_job_collection);
		tv_job_collection.setVisibility(View.INVISIBLE);
		tv_welfare = (TextView) jobView.findViewById(R.id.tv_welfare);
		tv_job_company_name = (TextView) jobView.findViewById(R.id.tv_company_name);
		tv_work_place = (TextView) jobView.findViewById(R.id.tv_work_place);
		tv_work_time = (TextView) jobView.findViewById(R.id.tv_work_time);
		tv_education = (TextView) jobView.findViewById(R.id.tv_education);
		tv_work_experience = (TextView) jobView.findViewById(R.id.tv_work_experience);
		tv_number_of_recruits = (TextView) jobView.findViewById(R.id.tv_number_of_recruits);
		tv_job_responsibilities = (TextView) jobView.findViewById(R.id.tv_job_responsibilities);
		layout_gone = (LinearLayout) jobView.findViewById(R.id.layout_gone);
		// This block stays hidden; nothing shown here makes it visible again.
		layout_gone.setVisibility(View.GONE);
		tv_report = (TextView) jobView.findViewById(R.id.tv_report);
		tv_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed and the user still has to press call.
				intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4001234567"));
				startActivity(intent);
			}
		});

		// Uses the count stored by QueryInfoAsyncTask just before initView ran.
		tv_collection_number.setText("已收藏  " + jobCollectionCount);
		// The logo and the first description image are file names appended to a fixed image host.
		imageLoader.displayImage("http://img.resume-cdn.example/" + company.getLogo(), iv_job_company_logo, options1);
		imageLoader.displayImage("http://img.resume-cdn.example/" + company.getDescrImage1(), iv_job_company_bg, options2);
		
		String[] str;
		// Shows only the last dash-separated part of the category: "IT-Software-Android" becomes
		// "Android". Java's split drops trailing empty parts, so "Design-" shows "Design".
		if(job.getCategory().indexOf("-") != -1){
			str = job.getCategory().split("-");
			tv_job_name.setText(str[str.length-1]);
		}else{
			tv_job_name.setText(job.getCategory());
		}
		
		tv_job_pay.setText(job.getWorkPay());
		// Turns the comma list into a slash list, e.g. "Meals,Housing,Bonus" becomes
		// "Meals/Housing/Bonus".
		tv_welfare.setText(job.getWelfare().replace(",", "/"));
		tv_job_company_name.setText(company.getName());
		tv_work_place.setText(job.getWorkplace());
		tv_work_time.setText(job.getInterviewTime());
		tv_education.setText(job.getRequreEducation());
		tv_work_experience.setText(job.getRequreExperience());
		// Appends the unit "人" to the recruiting count, e.g. 5 shows as "5人".
		tv_number_of_recruits.setText(job.getRecruitingNumbers()+"人");
		tv_job_responsibilities.setText(job.getRequirements());
	}

	private void initCompanyPager() {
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
		
		// Must follow the lookups above, since setTabSelection and clearSelection touch all five
		// tab texts and indicators; it opens the introduction tab first.
		setTabSelection(0);
		
		// Displays the attention count that the query returned.
		tv_attention_number.setText("已关注  " + attentionCount);
		imageLoader.displayImage("http://img.resume-cdn.example/" + company.getLogo(), iv_company_logo, options1);
		imageLoader.displayImage("http://img.resume-cdn.example/" + company.getDescrImage1(), iv_company_bg, options2);
		tv_company_name.setText(company.getName());
		tv_company_scale.setText("规模：" + company.getScale());
		tv_company_nature.setText("性质：" + company.getNature());
		tv_company_industry.setText("行业：" + company.getIndustry());
		// The follow button stays hidden on this page.
		tv_company_attention.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Resets every tab's style, hides every fragment created so far, then adds or shows only the
	 * chosen one, all in one transaction. An index outside 0 to 4 leaves every tab grey and every
	 * fragment hidden.
	 */
	private void setTabSelection(int index) {
		clearSelection();//清除所有选择对象
		
		// A new transaction is needed on each call because a committed transaction cannot be
		// reused.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragments(fragmentTransaction);
        
		switch (index) {
			case 0:
	            // 当点击了简介tab时，显示选中标识，并修改相应的字体颜色
	            tv_introduction.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
	            iv_introduction.setVisibility(View.VISIBLE);
	            if (workIntroductionFragment == null) {
	                // 如果WorkIntroductionFragment为空，则创建一个并添加到界面上
	            	workIntroductionFragment = new WorkIntroductionFragment();
	            	Bundle bundle = new Bundle();
	            	// Concatenating with "" turns a null company field into the text "null"
	            	// instead of storing a null string.
	            	bundle.putString("description", company.getDescription()+"");
		        	bundle.putString("image1", company.getDescrImage1()+"");
		        	bundle.putString("image2", company.getDescrImage2()+"");
		        	bundle.putString("image3", company.getDescrImage3()+"");
	            	workIntroductionFragment.setArguments(bundle);
	            	// Created only on first selection; the field then holds it, so later
	            	// selections take the show branch and keep its state.
	            	fragmentTransaction.add(R.id.layout_body, workIntroductionFragment, "workIntroductionFragment");
	            } else {
	                // 如果WorkIntroductionFragment不为空，则直接将它显示出来
	            	fragmentTransaction.show(workIntroductionFragment);
	            }
	            break;
	        case 1:
	            // 当点击了动态tab时，显示选中标识，并修改相应的字体颜色
	            tv_news.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
	            iv_news.setVisibility(View.VISIBLE);
	            if (workNewsFragment == null) {
	                // 如果WorkNewsFragment为空，则创建一个并添加到界面上
	            	workNewsFragment = new WorkNewsFragment();
	            	Bundle bundle = new Bundle();
		        	bundle.putSerializable("company",company);
		        	workNewsFragment.setArguments(bundle);
	                // The news fragment receives the whole serialized Company rather than single
	                // fields.
	                fragmentTransaction.add(R.id.layout_body, workNewsFragment, "workNewsFragment");
	            } else {
	                // 如果WorkNewsFragment不为空，则直接将它显示出来
	            	fragmentTransaction.show(workNewsFragment);
	            }
	            break;
	        case 2:
	            // 当点击了活动tab时，显示选中标识，并修改相应的字体颜色
	            tv_activity.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
	            iv_activity.setVisibility(View.VISIBLE);
	            if (workActivityFragment == null) {
	                // 如果WorkActivityFragment为空，则创建一个并添加到界面上
	            	workActivityFragment = new WorkActivityFragment();
	            	Bundle bundle = new Bundle();
	            	// The activity fragment gets only the company id, as a string.
	            	bundle.putString("companyId",""+company.getId());
	            	workActivityFragment.setArguments(bundle);
	                fragmentTransaction.add(R.id.layout_body, workActivityFragment, "workActivityFragment");
	            } else {
	                // 如果WorkActivityFragment不为空，则直接将它显示出来
	            	fragmentTransaction.show(workActivityFragment);
	            }
	            break;
	        case 3:
	            // 当点击了集结号tab时，显示选中标识，并修改相应的字体颜色
	            tv_jijiehao.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
	            iv_jijiehao.setVisibility(View.VISIBLE);
	            if (workJiJieHaoFragment == null) {
	            	// 如果WorkJiJieHaoFragmentManage为空，则创建一个并添加到界面上
	            	workJiJieHaoFragment = new WorkJiJieHaoFragmentManage();
	            	Bundle bundle = new Bundle();
	            	bundle.putSerializable("company",company);
	            	workJiJieHaoFragment.setArguments(bundle);
	            	fragmentTransaction.add(R.id.layout_body, workJiJieHaoFragment, "workJiJieHaoFragment");
	            } else {
	                // 如果WorkJiJieHaoFragmentManage不为空，则直接将它显示出来
	            	fragmentTransaction.show(workJiJieHaoFragment);
	            }
	            break;
	        case 4:
	            // 当点击了其他tab时，显示选中标识，并修改相应的字体颜色
	            tv_other.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
	            iv_other.setVisibility(View.VISIBLE);
	            if (workOtherFragment == null) {
	            	// 如果WorkOtherFragmentManage为空，则创建一个并添加到界面上
	            	workOtherFragment = new WorkOtherFragmentManage();
	            	Bundle bundle = new Bundle();
	            	bundle.putSerializable("company",company);
	            	// The last tab is the only one that also receives the job id, as "jid".
	            	bundle.putString("jid", "" + job.getId());
	            	workOtherFragment.setArguments(bundle);
	            	fragmentTransaction.add(R.id.layout_body, workOtherFragment, "workOtherFragment");
	            } else {
	                // 如果WorkOtherFragmentManage不为空，则直接将它显示出来
	            	fragmentTransaction.show(workOtherFragment);
	            }
	            break;
		}
		// Unlike commit, this does not throw if the activity state was already saved, but the
		// change may then be lost when the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Fragments never selected are still null, so each one is checked before hiding.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (workIntroductionFragment != null) {
        	fragmentTransaction.hide(workIntroductionFragment);
        }
        if (workNewsFragment != null) {
        	fragmentTransaction.hide(workNewsFragment);
        }
        if (workActivityFragment != null){
        	fragmentTransaction.hide(workActivityFragment);
		}
        if (workJiJieHaoFragment != null){
        	fragmentTransaction.hide(workJiJieHaoFragment);
        }
        if (workOtherFragment != null){
        	fragmentTransaction.hide(workOtherFragment);
        }
    }
	
	/**
	 * Sets all five tabs to grey and hides their indicators, so after setTabSelection at most one
	 * tab is highlighted.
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
	 * Pages come from the fixed viewList; each View is its own key object, which is why
	 * isViewFromObject compares by identity.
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
			// The same View instance is returned every time, so the fields found in initJobPager
			// and initCompanyPager stay valid across page changes.
			return viewList.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}
	}
	
	/**
	 * Only page selection matters here; scroll callbacks are left empty.
	 */
	class ViewPagerChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageSelected(int position) {
			changeCurrentPageStyle(position);
		}
	}
	
	/**
	 * Index 0 makes the job header 18sp and white with a white cursor while the company header
	 * drops to 17sp in the shadow color; any other index swaps the two.
	 */
	private void changeCurrentPageStyle(int index) {
		if(index == 0){
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_job.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_company.setTextColor(getResources().getColor(R.color.cloud_resume_shadow));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_company_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
		}else{
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_job.setTextColor(getResources().getColor(R.color.cloud_resume_shadow));
			tv_header_company.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			tv_header_company_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
		}
	}
	
	@Override
	public void onClick(View view) {
		// Tab texts map to fragment indices (introduction 0, news 1, activity 2, jijiehao 3, other
		// 4). The header layouts change the pager page, and the page change listener then restyles
		// the headers.
		switch (view.getId()) {
		case R.id.tv_news:
			setTabSelection(1);
			break;
		case R.id.tv_jijiehao:
			setTabSelection(3);
			break;
		case R.id.tv_introduction:
			setTabSelection(0);
			break;
		case R.id.tv_activity:
			setTabSelection(2);
			break;
		case R.id.tv_other:
			setTabSelection(4);
			break;
		case R.id.layout_header_job:
			viewPager.setCurrentItem(0);
			break;	
		case R.id.layout_header_company:
			viewPager.setCurrentItem(1);
			break;
		}
	}


	public void onBackClick(View view){
		// Closes this screen directly, whatever tab or page is showing.
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On a back key release, an open promptView is closed first, then an open attentionView;
		// either case returns true so the back event goes no further.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&promptView!=null&&promptView.isShowing()){
			promptView.popupExit(this);
		}else if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&attentionView!=null&&attentionView.isShowing()){
			attentionView.popupExit(this);
		}else{
			// Every other key event, including back presses with no prompt open, gets the default
			// handling.
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String>{//职位处理task
		
		@Override
		protected String doInBackground(String... params) {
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
			if(result != null && !result.trim().equals("")){
				// The parsed value is joined with "" so it can be compared as text; "0" means
				// success.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if("0".equals(resultCode)){
					jobCollectionCount = JsonUtils.getObjectFromJson(result, null, "jobCollectionCount", -1)+"";
					attentionCount = JsonUtils.getObjectFromJson(result, null, "attentionCount", -1)+"";
					initView();
				}else if("1009".equals(resultCode)){
					MyToast.makeText(WorkComDetailActivity.this, getString(R.string.repair_time));
					initLoadingFailedView();
				}else{
					initLoadingFailedView();
				}
			}else{
				// A null or blank reply is treated the same as a failed query.
				initLoadingFailedView();
			}
		}
	}
	
	/*** 
	 * 添加公司标签用于消息推送
	 */
	class AddTagAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Registers the company id as a push tag, so that the push service can target
				// devices by company.
				PushAgent mPushAgent = PushAgent.getInstance(WorkComDetailActivity.this);
				mPushAgent.getTagManager().add(""+company.getId());
			} catch (Exception e) {
				// Any failure is only printed; the task still returns true below.
				e.printStackTrace();
			} 
			// The result is always true, whether or not the tag was added.
			return true;
		}
		
	}
}
