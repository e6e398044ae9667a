/*
 * Shows one job and its company, loaded by the "jid" extra, on two swipeable pages, and lets a
 * logged-in user apply, phone the company, collect the job or follow the company. onCreate shows a
 * loading layout and starts QueryInfoAsyncTask. When that succeeds, its onPostExecute fills job,
 * company, the three status strings and the two counts, then calls initView, which builds the
 * pager and binds both pages. Every later handler relies on those fields, so none of it may run
 * before a successful query. Each action posts its request in an AsyncTask, sometimes after a
 * PromptView confirmation, then sets the button's label and listener from the server's resultCode.
 * The company page hosts five fragments created on demand by setTabSelection, and a background
 * thread writes the image that showShare attaches.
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

/**
 * 工作详细信息界面
 */
public class WorkDetailForADNewActivity extends FragmentActivity implements OnClickListener
{

	private TextView tv_header_job;				/**选项卡*/
	private TextView tv_header_company;
	
	/**
	 * Thin bars under the two header tabs; changeCurrentPageStyle paints the selected one white
	 * and the other blue.
	 */
	private TextView tv_header_job_cursor;
	private TextView tv_header_company_cursor;
	
	private RelativeLayout layout_header_job;
	private RelativeLayout layout_header_company;
	
	private FrameLayout layout_share;
	
	/**
	 * Shows viewList with page 0 as the job view and page 1 as the company view, the same
	 * positions onClick and changeCurrentPageStyle use.
	 */
	private ViewPager viewPager;
	
	private List<View> viewList;			/**列表页列表*/
	
	/**
	 * Inflated once in initView and kept, so every job and company widget is looked up inside
	 * these views rather than in the activity layout.
	 */
	private View jobView;
	private View companyView;
	
	/**
	 * Each stays null until its tab is first chosen; after that setTabSelection only hides and
	 * shows it, and hideFragments relies on the null checks to skip ones never created.
	 */
	private WorkIntroductionFragment workIntroductionFragment;
	private WorkNewsFragment workNewsFragment;
	private WorkActivityFragment workActivityFragment;
	private WorkJiJieHaoFragment workJiJieHaoFragment;
	private WorkOtherFragment workOtherFragment;
	
	/**
	 * Each tab label is paired with an indicator image; clearSelection greys every label and hides
	 * every indicator, then setTabSelection highlights one pair.
	 */
	private TextView tv_introduction;
	private ImageView iv_introduction;
	private TextView tv_news;
	private ImageView iv_news;
	private TextView tv_activity;
	private ImageView iv_activity;
	private TextView tv_jijiehao;
	private ImageView iv_jijiehao;
	private TextView tv_other;
	private ImageView iv_other;
	
	/**
	 * Replaced on every setTabSelection call, because a transaction can be committed only once.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * Shared by the login, dial and call launches; each click overwrites it before starting the
	 * activity.
	 */
	private Intent intent;
	/**正在加载页面*/
	private CustomLoadingDialog customLoadingDialog;
	/**提示面板*/
	private PromptView promptView;

	/**
	 * Both stay null until QueryInfoAsyncTask succeeds; initView is only reached when both are
	 * non-null, and the click handlers and tasks dereference them freely afterwards.
	 */
	private Job job;
	private Company company;
	
	private ImageView iv_job_company_logo;
	private ImageView iv_job_company_bg;
	private TextView tv_collection_number;
	private	TextView tv_job_name;
	private TextView tv_job_pay;
	private TextView tv_welfare;					/**职位福利*/
	private TextView tv_job_company_name; 
	private TextView tv_work_place; 			 
	private TextView tv_work_time; 			
	private TextView tv_education;				/**学历要求*/
	private TextView tv_work_experience;		/**工作经验*/
	private TextView tv_number_of_recruits;		/**招聘人数*/
	private TextView tv_job_responsibilities;	/**职位职责*/	
	private TextView tv_job_collection;			/**职位收藏*/
	private TextView tv_application;	/**职位投递*/
	private TextView tv_report;					/**举报热线*/
	
	/**
	 * Hold the response values turned into strings; only the exact text "true" counts as done, so
	 * any other value, including a missing one, leaves the action available.
	 */
	private String applicationStatus;	/**是否已投递该职位*/
	private String collectionStatus;	/**是否已收藏该职位*/
	private String attentionStatus;		/**是否已关注该企业*/
	
	private ImageView iv_company_logo;
	private ImageView iv_company_bg;
	
	private TextView tv_attention_number;
	private TextView tv_company_name;
	private TextView tv_company_scale;
	private TextView tv_company_nature;
	private TextView tv_company_industry;
	private TextView tv_company_attention;
	
	
	/**
	 * Confirm action of the apply prompt: posts the application when a network is present,
	 * otherwise only toasts, and closes the prompt in both cases.
	 */
	private View.OnClickListener apply=new View.OnClickListener()
	{	
		@Override
		public void onClick(View arg0)
		{
			if (NetworkUtil.CheckNetWork(WorkDetailForADNewActivity.this)) 
			{
				// The job id is turned into a string because the task takes String parameters; it
				// arrives as params[0] and is sent as jid.
				new ApplicationJobAsyncTask().execute(""+job.getId());
			}
			else
			{
				MyToast.makeText(WorkDetailForADNewActivity.this, "当前设备没有网络连接！");
			}
			promptView.popupExit(WorkDetailForADNewActivity.this);
		}
	};
	
	
	/**
	 * Confirm action of the phone prompt. ACTION_CALL places the call directly instead of opening
	 * the dialer, which on Android requires the CALL_PHONE permission.
	 */
	private View.OnClickListener call=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View arg0) 
		{
			intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+company.getContactWay()));
			startActivity(intent);
			promptView.popupExit(WorkDetailForADNewActivity.this);
		}
	};
	
	/**
	 * Confirm action of the follow prompt; that prompt lives in attentionView, not promptView, so
	 * this closes attentionView.
	 */
	private View.OnClickListener attention=new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			if (NetworkUtil.CheckNetWork(WorkDetailForADNewActivity.this))
			{
				new AttentionCompanyAsyncTask().execute();
			}
			else
			{
				MyToast.makeText(WorkDetailForADNewActivity.this, "当前设备没有网络连接！");
			}
			attentionView.popupExit(WorkDetailForADNewActivity.this);
		}
	};
	
	/**
	 * Kept apart from promptView so dispatchKeyEvent can close whichever of the two is open.
	 */
	private PromptView attentionView;
	
	/**
	 * The click handlers fetch this again and re-read the user id before acting, so a login made
	 * after the screen opened is honoured.
	 */
	private MyApplication myApplication;
	
	private int userId=0;	//判断用户是否已登录
	
	private String jid;
	
	/**
	 * options1 is for logos and options2 for background images; both show a bundled drawable while
	 * loading, for an empty URI and on failure, and cache on disk but not in memory.
	 */
	private DisplayImageOptions options1;
	private DisplayImageOptions options2;

	/**
	 * url1 serves the initial query, url2 collection, url3 applications and url4 following; each
	 * is called with a posted parameter map through HttpUtils_2.
	 */
	private String url1="http://203.0.113.1:8280/cloudresume_db/restful/jobServlet";
	private String url2="http://203.0.113.1:8280/cloudresume_db/restful/jobCollectionServlet";
	private String url3="http://203.0.113.1:8280/cloudresume_db/restful/jobApplicationServlet";
	private String url4="http://203.0.113.1:8280/cloudresume_db/restful/attentionServlet";
	
	/**
	 * Overwritten by the query response; the collect and follow tasks parse them with
	 * Integer.parseInt and add one, e.g. "12" is shown as 13, so they must hold integer text.
	 */
	private String jobCollectionCount="0";
	private String attentionCount="0";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Passes null instead of savedInstanceState, so the framework restores no fragments from
		// an earlier instance and setTabSelection always adds its own.
		super.onCreate(null);
		
		Bundle bundle=getIntent().getExtras();
		// Three outcomes: no extras shows the failure layout, a jid of "" or "0" toasts and
		// finishes, and any other jid starts loading.
		if(bundle!=null)
		{
			jid=bundle.getString("jid");
			if (!"".equals(jid)&&!"0".equals(jid))
			{
				// userId is read before the query because QueryInfoAsyncTask sends it, letting the
				// server report this user's apply, collect and follow states.
				myApplication=(MyApplication)getApplication();		//初始化application
				userId=myApplication.getUserId();			
				initLoadingView();					//显示加载界面
				// Writing the share image is file I/O, so it runs off the main thread; showShare
				// reads TEST_IMAGE whenever share is pressed, possibly before this thread
				// finishes.
				new Thread(){
					@Override
					public void run()
					{
						initImagePath();			//设置图片分享
					}
				}.start();
			}
			else
			{
				MyToast.makeText(this,getString(R.string.program_exception));
				finish();
			}
		}
		else
		{
			initLoadingFailedView();	//显示加载失败界面
		}
	}
	
	
	/**
	 * Static, so one value is shared by every instance and outlives this activity; it is null
	 * after a failed preparation.
	 */
	private static String TEST_IMAGE;
	/**
	 * Points TEST_IMAGE at a file in the share library's cache directory and writes the bundled
	 * share picture into it as a quality-100 JPEG, but only when the file is absent. Any Throwable
	 * is printed and clears TEST_IMAGE.
	 */
	private void initImagePath() 
	{
		try
		{
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// An existing file is reused as it is, so the picture is written at most once per
			// cache directory.
			if (!file.exists()) 
			{
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} 
		catch(Throwable t) 
		{
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	} 
	
	private void initLoadingFailedView()
	{
		setContentView(R.layout.activity_loading_failed_page);
	}
	
	/**
	 * Shows the animated loading layout and starts the query; without a network it goes straight
	 * to the failure layout and QueryInfoAsyncTask never runs.
	 */
	private void initLoadingView()
	{
		setContentView(R.layout.activity_loading_page);
		ImageView icon_loading=(ImageView) findViewById(R.id.icon_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, 
				R.anim.loading_animation);
		icon_loading.startAnimation(hyperspaceJumpAnimation);
		if(NetworkUtil.CheckNetWork(this))
		{
			new QueryInfoAsyncTask().execute();
		}
		else
		{
			MyToast.makeText(this,"当前设备没有网络连接！");
			initLoadingFailedView();
		}
	}
	
	/**
	 * Swaps in the detail layout and builds everything that needs the query results: the pager
	 * pages, the image options, the bottom action button and both pages. options1 and options2
	 * must be built before initJobPager and initCompanyPager pass them to the image loader.
	 */
	private void initView()
	{
		setContentView(R.layout.activity_work_detail_new);
		
		tv_header_job=(TextView) findViewById(R.id.tv_header_job);
		tv_header_company=(TextView) findViewById(R.id.tv_header_company);
		
		tv_header_job_cursor=(TextView) findViewById(R.id.tv_header_job_cursor);
		tv_header_company_cursor=(TextView) findViewById(R.id.tv_header_company_cursor);
		
		tv_application=(TextView) findViewById(R.id.tv_application);
		
		layout_header_job=(RelativeLayout) findViewById(R.id.layout_header_job);
		layout_header_job.setOnClickListener(this);
		layout_header_company=(RelativeLayout) findViewById(R.id.layout_header_company);
		layout_header_company.setOnClickListener(this);
		
		layout_share=(FrameLayout) findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);
		
		viewPager=(ViewPager) findViewById(R.id.viewPager);
		
		viewList=new ArrayList<View>();
		jobView=getLayoutInflater().inflate(R.layout.activity_work_detail_new_job, null);
		companyView=getLayoutInflater().inflate(R.layout.activity_work_detail_new_company, null);
		
		viewList.add(jobView);
		viewList.add(companyView);
		
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		viewPager.setCurrentItem(0);
		
    	options1 = new DisplayImageOptions.Builder()  
		.showImageOnLoading(R.drawable.icon_company_logo)
		.showImageForEmptyUri(R.drawable.icon_company_logo)  
		.showImageOnFail(R.drawable.icon_company_logo)  
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)  
		.build();
    	
    	options2 = new DisplayImageOptions.Builder()  
		.showImageOnLoading(R.drawable.company_bg)
		.showImageForEmptyUri(R.drawable.company_bg)  
		.showImageOnFail(R.drawable.company_bg)  
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)  
		.build();
		
    	// A phoneStatus of 0 makes the bottom button an apply button; any other value turns it
    	// into a phone call to the company's contact.
    	if(job.getPhoneStatus()==0)
    	{
    		// If already applied, the button only toasts. Otherwise a logged-in tap toggles the
    		// confirm prompt, and a user with id 0 is sent to LoginActivity.
    		if("true".equals(applicationStatus))
    		{   			
    			tv_application.setText("已投递");
    			tv_application.setOnClickListener(new OnClickListener() 
    			{
					@Override
					public void onClick(View arg0) 
					{
						MyToast.makeText(WorkDetailForADNewActivity.this, "您已投递过该职位");
					}
				});
    		}
    		else
    		{
    			tv_application.setText("投递简历");
    			tv_application.setOnClickListener(new OnClickListener() 
    			{
    				@Override
    				public void onClick(View arg0) 
    				{
    					myApplication=(MyApplication)getApplication();
    					userId=myApplication.getUserId();
    					if (userId!=0)
    					{
    						// A second tap while the prompt is open closes it instead of stacking
    						// another; each opening builds a new PromptView wired to the apply
    						// listener.
    						if (promptView!=null&&promptView.isShowing()) 
    						{
    							promptView.popupExit(WorkDetailForADNewActivity.this);
    						}
    						else 
    						{
    							promptView=new PromptView(WorkDetailForADNewActivity.this,"是否确认投递该职位","确认",apply);
    							promptView.showAtLocation((View) findViewById(R.id.layout_work_detail_new), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
    						}
    					}
    					else 
    					{
    						MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.please_login));
    						intent=new Intent(WorkDetailForADNewActivity.this, LoginActivity.class);
    						startActivity(intent);
    					}
    				}
    			});
    		}
		}
    	else
    	{
    		tv_application.setText("电话联系");
    		tv_application.setOnClickListener(new OnClickListener() 
			{
    			@Override
    			public void onClick(View arg0) 
    			{
    				myApplication=(MyApplication)getApplication();
    				userId=myApplication.getUserId();
    				if (userId!=0)
    				{
    					if (promptView!=null&&promptView.isShowing())
    					{
    						promptView.popupExit(WorkDetailForADNewActivity.this);
    					}
    					else 
    					{
    						// The prompt text carries the company's contact so the user sees it
    						// before confirming; the call listener dials that same value.
    						promptView=new PromptView(WorkDetailForADNewActivity.this,"是否确认拨通企业电话："+company.getContactWay(),"确认",call);
    						promptView.showAtLocation((View) findViewById(R.id.layout_work_detail_new), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
    					}
    				}
    				else 
    				{
						MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.please_login));
						intent=new Intent(WorkDetailForADNewActivity.this, LoginActivity.class);
						startActivity(intent);
    				}
    			}

			});
    	}
    		
    		
		initJobPager();
		initCompanyPager();
	}
	
	/**
	 * Binds the job page. Collection follows the same rule as applying: "true" makes the button
	 * only toast, anything else lets a logged-in user post a collection.
	 */
	private void initJobPager()
	{
		iv_job_company_logo=(ImageView) jobView.findViewById(R.id.iv_company_logo);
		iv_job_company_bg=(ImageView) jobView.findViewById(R.id.iv_company_bg);
		
		tv_collection_number=(TextView) jobView.findViewById(R.id.tv_collection_number);
		
		tv_job_name=(TextView) jobView.findViewById(R.id.tv_job_name); 
		tv_job_pay=(TextView) jobView.findViewById(R.id.tv_job_pay);  
		tv_job_collection=(TextView) jobView.findViewById(R.id.tv_job_collection);
		tv_welfare=(TextView) jobView.findViewById(R.id.tv_welfare);
		tv_job_company_name=(TextView) jobView.findViewById(R.id.tv_company_name);
		tv_work_place=(TextView) jobView.findViewById(R.id.tv_work_place); 
		tv_work_time=(TextView) jobView.findViewById(R.id.tv_work_time); 
		tv_education=(TextView) jobView.findViewById(R.id.tv_education);  
		tv_work_experience=(TextView) jobView.findViewById(R.id.tv_work_experience); 
		tv_number_of_recruits=(TextView) jobView.findViewById(R.id.tv_number_of_recruits); 
		tv_job_responsibilities=(TextView) jobView.findViewById(R.id.tv_job_responsibilities); 
		tv_report=(TextView) jobView.findViewById(R.id.tv_report);
		
		tv_report.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// ACTION_DIAL only opens the dialer with the number filled in, so unlike the call
				// listener the user still presses call.
				intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		
		if("true".equals(collectionStatus))
		{   			
			tv_job_collection.setText("已收藏");
			tv_job_collection.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "您已收藏过该职位");
				}
			});
		}
		else
		{
			tv_job_collection.setText("收藏");
			tv_job_collection.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					myApplication=(MyApplication)getApplication();
					userId=myApplication.getUserId();
					if(userId!=0)
					{
						if (NetworkUtil.CheckNetWork(WorkDetailForADNewActivity.this))
						{
							// The id goes to the task as a string parameter and is posted as jid
							// together with the current userId.
							new CollectJobAsyncTask().execute(""+job.getId());
						}
						else
						{
							MyToast.makeText(WorkDetailForADNewActivity.this, "当前设备没有网络连接！");
							initLoadingFailedView();
						}
					}
					else 
					{
						MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.please_login));
						intent=new Intent(WorkDetailForADNewActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		// Image URLs are the image host prefix followed by the company's stored path; empty or
		// failed loads fall back to the drawables set in options1 and options2.
		tv_collection_number.setText("已收藏  "+jobCollectionCount);
		imageLoader.displayImage("http://img.jobsite.example/"+company.getLogo(), iv_job_company_logo,options1);
    	imageLoader.displayImage("http://img.jobsite.example/"+company.getDescrImage1(), iv_job_company_bg,options2);
		
		// Shows only the part after the last hyphen, e.g. "A-B-C" shows "C"; a category without a
		// hyphen is shown whole.
		if(job.getCategory().indexOf("-")!=-1)
		{
			String[] categoryParts=job.getCategory().split("-");
			tv_job_name.setText(categoryParts[categoryParts.length-1]);
		}
		else
		{
			tv_job_name.setText(job.getCategory());
		}
		tv_job_pay.setText(job.getWorkPay());
		// Comma-separated welfare items are shown slash-separated, e.g. "a,b,c" becomes "a/b/c".
		tv_welfare.setText(job.getWelfare().replace(",", "/"));
		tv_job_company_name.setText(company.getName());
		tv_work_place.setText(job.getWorkplace());
		tv_work_time.setText(job.getInterviewTime());
		tv_education.setText(job.getRequreEducation());
		tv_work_experience.setText(job.getRequreExperience());
		tv_number_of_recruits.setText(job.getRecruitingNumbers()+"人");
		tv_job_responsibilities.setText(job.getRequirements());
	}
	
	/**
	 * Binds the company page, opens the introduction tab and sets the follow button by the same
	 * "true" rule; following goes through attentionView, whose text explains the push notices.
	 */
	private void initCompanyPager()
	{
		iv_company_logo=(ImageView) companyView.findViewById(R.id.iv_company_logo);
		iv_company_bg=(ImageView) companyView.findViewById(R.id.iv_company_bg);
		
		iv_introduction=(ImageView) companyView.findViewById(R.id.iv_introduction);
		iv_news=(ImageView) companyView.findViewById(R.id.iv_news);
		iv_activity=(ImageView) companyView.findViewById(R.id.iv_activity);
		iv_jijiehao=(ImageView) companyView.findViewById(R.id.iv_jijiehao);
		iv_other=(ImageView) companyView.findViewById(R.id.iv_other);
		
		tv_attention_number=(TextView) companyView.findViewById(R.id.tv_attention_number);
		tv_company_name=(TextView) companyView.findViewById(R.id.tv_company_name);
		tv_company_scale=(TextView) companyView.findViewById(R.id.tv_company_scale);
		tv_company_nature=(TextView) companyView.findViewById(R.id.tv_company_nature);
		tv_company_industry=(TextView) companyView.findViewById(R.id.tv_company_industry);
		tv_company_attention=(TextView) companyView.findViewById(R.id.tv_company_attention);
		
		tv_introduction=(TextView) companyView.findViewById(R.id.tv_introduction);
		tv_introduction.setOnClickListener(this);
		tv_news=(TextView) companyView.findViewById(R.id.tv_news);
		tv_news.setOnClickListener(this);
		tv_activity=(TextView) companyView.findViewById(R.id.tv_activity);
		tv_activity.setOnClickListener(this);
		tv_jijiehao=(TextView) companyView.findViewById(R.id.tv_jijiehao);
		tv_jijiehao.setOnClickListener(this);
		tv_other=(TextView) companyView.findViewById(R.id.tv_other);
		tv_other.setOnClickListener(this);
	
		// Must come after the tab labels and indicators are bound, because clearSelection and the
		// chosen case touch all of them.
		setTabSelection(0);
	
		if("true".equals(attentionStatus))
		{   			
			tv_company_attention.setText("已关注");
			tv_company_attention.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{				
					MyToast.makeText(WorkDetailForADNewActivity.this, "您已关注过该企业");
				}
			});
		}
		else
		{			
			tv_company_attention.setText("关注");
			tv_company_attention.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					myApplication=(MyApplication)getApplication();
					userId=myApplication.getUserId();
					if(userId!=0)
					{
						if (attentionView!=null&&attentionView.isShowing())
						{
							attentionView.popupExit(WorkDetailForADNewActivity.this);
						}
						else 
						{
							attentionView=new PromptView(WorkDetailForADNewActivity.this,"关注后当该企业发布职位时，您将收到推送通知，是否确认关注?","确认",attention);
							attentionView.showAtLocation((View) findViewById(R.id.layout_work_detail_new), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
					else
					{
						MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.please_login));
						intent=new Intent(WorkDetailForADNewActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		tv_attention_number.setText("已关注  "+attentionCount);
		imageLoader.displayImage("http://img.jobsite.example/"+company.getLogo(), iv_company_logo,options1);
    	imageLoader.displayImage("http://img.jobsite.example/"+company.getDescrImage1(), iv_company_bg,options2);
		
		tv_company_name.setText(company.getName());
		tv_company_scale.setText("规模："+company.getScale());
		tv_company_nature.setText("性质："+company.getNature());
		tv_company_industry.setText("行业："+company.getIndustry());
	}

	/**
	 * 为推送添加企业标签
	 *
	 */
	class AddTagAsyncTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Registers the company id as a push tag in the background; exceptions are only printed,
		 * it returns true either way, and nothing reads the result.
		 */
		@Override
		protected Boolean doInBackground(String... arg0) 
		{
			try
			{
				PushAgent mPushAgent = PushAgent.getInstance(WorkDetailForADNewActivity.this);
				mPushAgent.getTagManager().add(company.getId()+"");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
		
	}
	
	/**
	 * 申请职位
	 *
	 */
	class ApplicationJobAsyncTask extends AsyncTask<String, Void, String>
	{

		/**
		 * Shows a loading dialog before the request; onPostExecute dismisses it on every path.
		 */
		@Override
		protected void onPreExecute()
		{
			customLoadingDialog=CustomLoadingDialog.createDialog(WorkDetailForADNewActivity.this);
			customLoadingDialog.show();
		}
		/**
		 * Posts applyJob with the job id from execute and the current userId. Returns null for a
		 * null or blank response, otherwise the resultCode as text, e.g. "0".
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			Map<String, Object> map=new HashMap<String, Object>();
    		map.put("action", "applyJob");
    		map.put("jid", params[0]);
    		map.put("uid", userId);
			String response=HttpUtils_2.requestByPost(url3, map);
			String resultCode=null;
			if (response!=null&&!response.trim().equals("")) 
			{
				resultCode=""+JsonUtils.getObjectFromJson(response, null,"resultCode",-1);
			}
			return resultCode;
		}
		@Override
		protected void onPostExecute(String resultCode) 
		{
			customLoadingDialog.dismiss();
			// Null or blank means no usable reply and is reported as a network problem. Code 0
			// means applied and 1010 already applied; both lock the button to a toast. 1002 asks
			// to retry later, 1009 shows the repair_time message, and anything else is an unknown
			// error.
			if (resultCode!=null&&!resultCode.trim().equals("")) 
			{
				if("0".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "投递成功");
					tv_application.setText("已投递");
					tv_application.setOnClickListener(new OnClickListener() 
	    			{
						@Override
						public void onClick(View arg0) 
						{
							MyToast.makeText(WorkDetailForADNewActivity.this, "您已投递过该职位");
						}
					});
				}
				else if("1010".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "您已投递过该职位");
					tv_application.setText("已投递");
					tv_application.setOnClickListener(new OnClickListener() 
	    			{
						@Override
						public void onClick(View arg0) 
						{
							MyToast.makeText(WorkDetailForADNewActivity.this, "您已投递过该职位");
						}
					});
				}
				else if("1002".equals(resultCode))
				{				
					MyToast.makeText(WorkDetailForADNewActivity.this, "投递失败，请稍后再试");
				}
				else if("1009".equals(resultCode))
				{				
					MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.repair_time));
				}
				else
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "投递失败，未知错误");
				}
			}
			else
			{
				MyToast.makeText(WorkDetailForADNewActivity.this, "投递失败，请检查网络或稍后重试");
			}
		}
		
	}
	
	/**
	 * 批量获取职位和企业信息
	 *
	 */
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Posts byjid with the jid extra and userId and hands the raw response to onPostExecute on
		 * the main thread.
		 */
		@Override
		protected String doInBackground(String... arg0)
		{
			Map<String, Object> map=new HashMap<String, Object>();
    		map.put("action", "byjid");
    		map.put("jid", jid);
    		map.put("uid", userId);
			String response=HttpUtils_2.requestByPost(url1, map);
			return response;
		}
	
		@Override
		protected void onPostExecute(String response)
		{
			// Only resultCode 0 reads the payload. 1009 also toasts the repair_time message, and
			// every other case, including a missing job or company, ends on the failure layout
			// without initView.
			if(response!=null&&!response.trim().equals(""))
			{
				String resultCode=""+JsonUtils.getObjectFromJson(response, null,"resultCode",-1);
				if ("0".equals(resultCode))
				{
					job=(Job) JsonUtils.getObjectFromJson(response, new Job(),"job",0);
					company=(Company) JsonUtils.getObjectFromJson(response, new Company(),"companys",0);
					applicationStatus=""+JsonUtils.getObjectFromJson(response, null,"jobApplication",-1); //是否已投递
					collectionStatus=""+JsonUtils.getObjectFromJson(response, null,"jobCollection",-1);	//是否已收藏	
					attentionStatus=""+JsonUtils.getObjectFromJson(response, null,"attentions",-1);	//是否已关注
					jobCollectionCount=""+JsonUtils.getObjectFromJson(response, null,"jobCollectionCount",-1);	//职位收藏总数
					attentionCount=""+JsonUtils.getObjectFromJson(response, null,"attentionCount",-1);	//企业关注总数
					if(job!=null&&company!=null)
					{
						initView();
					}
					else
					{
						initLoadingFailedView();
					}
				}
				else if ("1009".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.repair_time));
					initLoadingFailedView();
				}
				else
				{
					initLoadingFailedView();
				}
			}
			else 
			{
				initLoadingFailedView();
			}
		}
		
	}
	
	
	/**
	 * 关注企业
	 *
	 */
	class AttentionCompanyAsyncTask extends AsyncTask<String, Void, String>
	{

		/**
		 * Same dialog handling as the apply task: shown here, dismissed at the start of
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute()
		{
			customLoadingDialog=CustomLoadingDialog.createDialog(WorkDetailForADNewActivity.this);
			customLoadingDialog.show();
		}
		/**
		 * Posts add_attention with the company id and userId; returns the resultCode text or null,
		 * as the apply task does.
		 */
		@Override
		protected String doInBackground(String... arg0) 
		{
			Map<String, Object> map=new HashMap<String, Object>();
    		map.put("action", "add_attention");
    		map.put("cid", company.getId());
    		map.put("uid", userId);
			String response=HttpUtils_2.requestByPost(url4, map);
			String resultCode=null;
			if (response!=null&&!response.trim().equals("")) 
			{
				resultCode=""+JsonUtils.getObjectFromJson(response, null,"resultCode",-1);
			}
			return resultCode;
		}
		@Override
		protected void onPostExecute(String resultCode) 
		{
			customLoadingDialog.dismiss();
			if (resultCode!=null&&!resultCode.trim().equals("")) 
			{
				// Code 0 shows attentionCount plus one, locks the button and then starts
				// AddTagAsyncTask. 1014 means already followed: it locks the button but leaves the
				// count and push tags alone. 1002, 1009 and other codes only toast.
				if("0".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "关注成功");
					tv_company_attention.setText("已关注");
					int i=Integer.parseInt(attentionCount)+1;
					tv_attention_number.setText("已关注  "+i);
					tv_company_attention.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{				
							MyToast.makeText(WorkDetailForADNewActivity.this, "您已关注过该企业");
						}
					});
					
					new AddTagAsyncTask().execute();
				}
				else if ("1014".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "您已关注过该企业");
					tv_company_attention.setText("已关注");
					tv_company_attention.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{				
							MyToast.makeText(WorkDetailForADNewActivity.this, "您已关注过该企业");
						}
					});
				}
				else if("1002".equals(resultCode))
				{	
					MyToast.makeText(WorkDetailForADNewActivity.this, "关注失败，请稍后再试");
				}
				else if("1009".equals(resultCode))
				{				
					MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.repair_time));
				}
				else
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "关注失败，未知错误");
				}
			}
			else
			{
				MyToast.makeText(WorkDetailForADNewActivity.this, "关注失败，请检查网络或稍后重试");
			}
		}
		
	}
	
	
	/**
	 * 职位页与企业页滑动切换监听器
	 *
	 */
	class ViewPagerChangeListener implements OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			
		}

		/**
		 * Restyles the header whenever a page becomes selected, whether by swipe or by the header
		 * taps routed through onClick.
		 */
		@Override
		public void onPageSelected(int arg0)
		{
			changeCurrentPageStyle(arg0);
		}
		
	}
	
	/**
	 * 职位收藏请求
	 *
	 */
	class CollectJobAsyncTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			// Same dialog handling as the other request tasks.
			customLoadingDialog=CustomLoadingDialog.createDialog(WorkDetailForADNewActivity.this);
			customLoadingDialog.show();
		}
		/**
		 * Posts collectJob with the job id from execute and userId; returns the resultCode text or
		 * null on a blank reply.
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			Map<String, Object> map=new HashMap<String, Object>();
    		map.put("action", "collectJob");
    		map.put("jid", params[0]);
    		map.put("uid", userId);
			String response=HttpUtils_2.requestByPost(url2, map);
			String resultCode=null;
			if (response!=null&&!response.trim().equals("")) 
			{
				resultCode=""+JsonUtils.getObjectFromJson(response, null,"resultCode",-1);
			}
			return resultCode;
		}
		@Override
		protected void onPostExecute(String resultCode) 
		{
			customLoadingDialog.dismiss();
			if (resultCode!=null&&!resultCode.trim().equals("")) 
			{
				// Code 0 shows jobCollectionCount plus one and locks the button; 1011 means
				// already collected and only locks it. 1002, 1009 and other codes only toast, and
				// a null result is reported as a network problem.
				if("0".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "收藏成功");
					tv_job_collection.setText("已收藏");
					int i=Integer.parseInt(jobCollectionCount)+1;
					tv_collection_number.setText("已收藏  "+i);
					tv_job_collection.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{
							MyToast.makeText(WorkDetailForADNewActivity.this, "您已收藏过该职位");
						}
					});
				}
				else if("1011".equals(resultCode))
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "您已收藏过该职位");
					tv_job_collection.setText("已收藏");
					tv_job_collection.setOnClickListener(new OnClickListener() 
	    			{
						@Override
						public void onClick(View arg0) 
						{
							MyToast.makeText(WorkDetailForADNewActivity.this, "您已收藏过该职位");
						}
					});
				}
				else if("1002".equals(resultCode))
				{				
					MyToast.makeText(WorkDetailForADNewActivity.this, "收藏失败，请稍后再试");
				}
				else if("1009".equals(resultCode))
				{				
					MyToast.makeText(WorkDetailForADNewActivity.this, getString(R.string.repair_time));
				}
				else 
				{
					MyToast.makeText(WorkDetailForADNewActivity.this, "收藏失败，未知错误");
				}
			}
			else
			{
				MyToast.makeText(WorkDetailForADNewActivity.this, "收藏失败，请检查网络或稍后重试");
			}
		}
		
	}
	
	
	/**
	 * Switches the company page's lower area to tab 0 to 4 in one transaction: reset every tab
	 * style, hide every existing fragment, then highlight the chosen tab and either add its
	 * fragment on first use or show it. An index outside 0 to 4 leaves all fragments hidden and no
	 * tab highlighted. Arguments are set only when a fragment is first created.
	 */
	private void setTabSelection(int index)
	{
		clearSelection();
		fragmentTransaction=getSupportFragmentManager().beginTransaction();
		hideFragments(fragmentTransaction);
		switch (index) 
		{
			case 0:
			{
				tv_introduction.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				iv_introduction.setVisibility(View.VISIBLE);
				if(workIntroductionFragment==null)
				{
					workIntroductionFragment=new WorkIntroductionFragment();
					Bundle bundle=new Bundle();
					// The string concatenation turns each value into text before it goes into the
					// bundle.
					bundle.putString("description", company.getDescription()+"");
					bundle.putString("image1", company.getDescrImage1()+"");
					bundle.putString("image2", company.getDescrImage2()+"");
					bundle.putString("image3", company.getDescrImage3()+"");
					workIntroductionFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.layout_body, workIntroductionFragment,"workIntroductionFragment");
				}
				else
				{
					fragmentTransaction.show(workIntroductionFragment);
				}
				break;
			}
			case 1:
			{
				tv_news.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				iv_news.setVisibility(View.VISIBLE);
				if(workNewsFragment==null)
				{
					workNewsFragment=new WorkNewsFragment();
					Bundle bundle=new Bundle();
					// This tab receives the whole company object as a Serializable, while tabs 2
					// to 4 get only ids as strings.
					bundle.putSerializable("company", company);
					workNewsFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.layout_body, workNewsFragment,"workNewsFragment");
				}
				else
				{
					fragmentTransaction.show(workNewsFragment);
				}
				break;
			}
			case 2:
			{
				tv_activity.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				iv_activity.setVisibility(View.VISIBLE);
				if(workActivityFragment==null)
				{
					workActivityFragment=new WorkActivityFragment();
					Bundle bundle=new Bundle();
					bundle.putString("companyId", ""+company.getId());
					workActivityFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.layout_body, workActivityFragment,"workActivityFragment");
				}
				else
				{
					fragmentTransaction.show(workActivityFragment);
				}
				break;
			}
			case 3:
			{
				tv_jijiehao.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				iv_jijiehao.setVisibility(View.VISIBLE);
				if(workJiJieHaoFragment==null)
				{
					workJiJieHaoFragment=new WorkJiJieHaoFragment();
					Bundle bundle=new Bundle();
					bundle.putString("companyId", ""+company.getId());
					workJiJieHaoFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.layout_body, workJiJieHaoFragment,"workJiJieHaoFragment");
				}
				else
				{
					fragmentTransaction.show(workJiJieHaoFragment);
				}
				break;
			}
			case 4:
			{
				tv_other.setTextColor(getResources().getColor(R.color.cloud_resume_blue));
				iv_other.setVisibility(View.VISIBLE);
				if(workOtherFragment==null)
				{
					workOtherFragment=new WorkOtherFragment();
					Bundle bundle=new Bundle();
					bundle.putString("companyId", ""+company.getId());
					// Only this tab also receives the job id, alongside the company id.
					bundle.putString("jid", ""+job.getId());
					workOtherFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.layout_body, workOtherFragment,"workOtherFragment");
				}
				else
				{
					fragmentTransaction.show(workOtherFragment);
				}
				break;
			}
		}
		// commitAllowingStateLoss does not throw when the activity state has already been saved,
		// but the change may then be lost if the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Hides only fragments that already exist; setTabSelection calls it before showing one, so at
	 * most one fragment stays visible.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction)
	{
		if(workIntroductionFragment!=null)
		{
			fragmentTransaction.hide(workIntroductionFragment);
		}
		if(workNewsFragment!=null)
		{
			fragmentTransaction.hide(workNewsFragment);
		}
		if(workActivityFragment!=null)
		{
			fragmentTransaction.hide(workActivityFragment);
		}
		if(workJiJieHaoFragment!=null)
		{
			fragmentTransaction.hide(workJiJieHaoFragment);
		}
		if(workOtherFragment!=null)
		{
			fragmentTransaction.hide(workOtherFragment);
		}
	}
	
	/**
	 * Greys all five tab labels and hides their indicators; setTabSelection calls it first so
	 * exactly one tab ends up highlighted.
	 */
	private void clearSelection()
	{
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
	 * Position 0 sets the job header to 18sp and white with a white cursor, and the company header
	 * to 17sp in the shadow colour with a blue cursor; any other position mirrors this.
	 */
	private void changeCurrentPageStyle(int position)
	{
		if(position==0)
		{
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
			tv_header_job.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_company.setTextColor(getResources().getColor(R.color.cloud_resume_shadow));
			
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
			tv_header_company_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
		}
		else
		{
			tv_header_job.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv_header_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			
			tv_header_job.setTextColor(getResources().getColor(R.color.cloud_resume_shadow));
			tv_header_company.setTextColor(getResources().getColor(R.color.cloud_resume_white));
			
			tv_header_job_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_blue));
			tv_header_company_cursor.setBackgroundColor(getResources().getColor(R.color.cloud_resume_white));
		}
	}
	
	/**
	 * Serves the two prebuilt views from viewList. instantiateItem returns the view itself as the
	 * page key, which is why isViewFromObject compares by identity and destroyItem removes the
	 * same view.
	 */
	class ViewPagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0==arg1;
		}
		
	    @Override  
	    public Object instantiateItem(ViewGroup container,int position)
	    {        
	    	((ViewPager)container).addView(viewList.get(position));         
	 	    return viewList.get(position);
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object)
	    {     
	        ((ViewPager) container).removeView(viewList.get(position));  
	    }
	}
	
	/**
	 * Routes taps from the five tab labels, the two header tabs and the share button; header taps
	 * only move the pager, and its listener then restyles the header.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_introduction:
				setTabSelection(0);
				break;
			case R.id.tv_news:
				setTabSelection(1);
				break;
			case R.id.tv_activity:
				setTabSelection(2);
				break;
			case R.id.tv_jijiehao:
				setTabSelection(3);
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
			case R.id.layout_share:
				showShare();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 社交平台分享
	 */
	private void showShare() 
	{
		 // Builds a one-key share with the app's title, text, site links and both a local and a
		 // remote image; TEST_IMAGE is null here if preparation failed or has not finished.
		 OnekeyShare oks = new OnekeyShare();
		 		 
		 oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		 // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		 oks.setTitle(getString(R.string.share_title));
		 // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		 oks.setTitleUrl("http://www.jobsite.example/");
		 // text是分享文本，所有平台都需要这个字段
		 oks.setText(getString(R.string.share_text));			
		 // imagePath是图片的本地路径
		 oks.setImagePath(TEST_IMAGE);
		 oks.setImageUrl("http://img.jobsite.example/upload/pic_share.jpg");
		 // url仅在微信（包括好友和朋友圈）中使用
		 oks.setUrl("http://www.jobsite.example/");
		 // filePath是待分享应用程序的本地路径，仅在微信中使用
		 oks.setFilePath(TEST_IMAGE);
		 // comment是对分享文本的评论，仅在人人网和QQ空间使用
		 oks.setComment(getString(R.string.share));
		 // site是分享此内容的网站名称，仅在QQ空间使用
		 oks.setSite(getString(R.string.app_name));
		 // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		 oks.setSiteUrl("http://www.jobsite.example/");
		 // 关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 // 启动分享GUI
		 oks.show(this);
	}

	
	/**
	 * Closes this screen; it does nothing else, so any open prompt simply goes with the activity.
	 */
	public void onBackClick(View v)
	{
		finish();
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// When the back key is released, an open apply or call prompt is closed first, then an
		// open follow prompt, and the event is consumed. Only when neither is showing does back
		// reach the default handling; other keys and key-down events always pass through.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&promptView!=null&&promptView.isShowing())
		{
			promptView.popupExit(this);
			return true;
		}
		else if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&attentionView!=null&&attentionView.isShowing())
		{
			attentionView.popupExit(this);
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}


}
