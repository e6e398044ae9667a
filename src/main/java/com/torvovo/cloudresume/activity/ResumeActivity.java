/*
 * Shows the logged-in user's cloud résumé and lets the user edit it, switch it on or off, or
 * refresh it on the server. Each time the screen resumes, QueryResumeInfoAsyncTask fetches the
 * résumé by userId, fills the views and keeps the raw ids in fields. One click handler sends taps
 * to three paths: copy those fields and view texts into shared preferences and open the edit
 * screen, run UpdateResumeSwitchAsyncTask, or run UpdateTimeAsyncTask. All three tasks share the
 * loading-dialog field. Every path first checks that userId is non-zero and otherwise sends the
 * user to LoginActivity.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CircleImageView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

/**
 * One onClick method serves every view registered in initView and branches on the view id, so a
 * new clickable view needs both a setOnClickListener call and a case there.
 */
public class ResumeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;//标题
	private ImageView iv_edit;//编辑图标
	private TextView tv_edit;//编辑
	private Button btn_update;//立即修改
	private CircleImageView iv_avatar;//头像
	private ImageView iv_resume_switch,iv_resume_refresh;//简历开关
	private TextView tv_name;//姓名
	private TextView tv_sex;//性别
	private TextView tv_hometown;//籍贯
	private TextView tv_education;//学历
	private TextView tv_age;//年龄
	private TextView tv_phone;//电话
	private TextView tv_resume_refresh_lasttime;//简历刷新最后时间
	private TextView tv_desired_pay,tv_desired_position,tv_desired_workplace;//求职意向
	private TextView tv_work_time,tv_work_skill,tv_work_experience,tv_work_status;//工作经验
	private FrameLayout layout_img_text; //个人信息
	/**
	 * Reassigned before each use; every write in this class goes to the same
	 * "com.torvovo.cloudresume.activity_user" preferences file.
	 */
	private SharedPreferences sharedPreferences;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private Intent intent;	
	
	/**
	 * Mirrors the server's switch value: true when the last load or toggle gave "0", false for
	 * anything else; UpdateResumeSwitchAsyncTask reads it to choose which value to send.
	 */
	private boolean switchStatus=true;
	/**
	 * Zero means no logged-in user; it is re-read from MyApplication before every server call, so
	 * it never lags a login made on another screen.
	 */
	private int userId = 0;
	/**
	 * Holds whichever loading dialog was created last; each task's onPreExecute replaces it and
	 * its onPostExecute dismisses the current one.
	 */
	private CustomLoadingDialog customLoadingDialog;
	
	//修改简历url
	private String resumeSwitch;
	private String urlResumeFulsh = "http://203.0.113.1:8280/cloudresume_db/restful/resume/fulshResume/";
	private String urlResumeSwitch = "http://203.0.113.1:8280/cloudresume_db/restful/resume/getResumeSwitch/";	
	
	//获取简历url
	private String urlGetResume = "http://203.0.113.1:8280/cloudresume_db/restful/resume/getResume/";
	
	/**
	 * Raw ids from the last successful load. The views show names looked up from these, and
	 * onClick saves ids and names as separate keys.
	 */
	private String desiredPayId,desiredPositionId,desiredWorkplaceId;
	private String workSkillId,workTimeId;
	private String workRequirement;
	private String martialStatus;
	
	/**
	 * figurePhoto1 comes from the résumé's photo2 field and figurePhoto2 from photo3; only
	 * figurePhoto1 is shown as the avatar.
	 */
	private String figurePhoto1,figurePhoto2;
	private String realname,hometown,nickName,signature;
	private String birth;//出生日期
	
	/** 当前用户全局变量 */
	private MyApplication myApplication;
	private String workStatusId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_resume_details);
		
		myApplication = (MyApplication)getApplication();// 获得userId
		userId = myApplication.getUserId();
		initView();
	}

	private void initView()
	{
		layout_img_text = (FrameLayout) findViewById(R.id.layout_img_text);
		layout_img_text.setOnClickListener(this);
		
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.resume_details));
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setImageResource(R.drawable.icon_edit);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText(getString(R.string.edit));
		
		iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		iv_avatar.setOnClickListener(this);
		
		iv_resume_switch = (ImageView) findViewById(R.id.iv_resume_switch);
		iv_resume_switch.setOnClickListener(this);
		
		iv_resume_refresh = (ImageView) findViewById(R.id.iv_resume_refresh);
		iv_resume_refresh.setOnClickListener(this);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_education = (TextView) findViewById(R.id.tv_education);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
		tv_resume_refresh_lasttime = (TextView) findViewById(R.id.tv_resume_refresh_lasttime);
		
		tv_desired_pay = (TextView) findViewById(R.id.tv_desired_pay);
		tv_desired_position = (TextView) findViewById(R.id.tv_desired_position);
		tv_desired_workplace = (TextView) findViewById(R.id.tv_desired_workplace);
		
		tv_work_time = (TextView) findViewById(R.id.tv_work_time);
		tv_work_skill = (TextView) findViewById(R.id.tv_work_skill);
		tv_work_experience = (TextView) findViewById(R.id.tv_work_experience);
		tv_work_status = (TextView) findViewById(R.id.tv_work_status);
		
		// Loading, empty-URI and failure states all show the same placeholder. Images are cached
		// on disk but not in memory, which is why onClick clears the disk cache before editing.
		options = new DisplayImageOptions.Builder()
		  		.showImageOnLoading(R.drawable.resume_avatar)
		  		.showImageForEmptyUri(R.drawable.resume_avatar)   
				.showImageOnFail(R.drawable.resume_avatar)  
				.cacheInMemory(false)  // 默认为false
				.cacheOnDisk(true)  
				.considerExifParams(true)  
				.build();  
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Re-read on every resume so that coming back from LoginActivity with a new user loads
		// that user's résumé.
		userId = myApplication.getUserId();
		if(userId!=0)//有userId
		{
			if(NetworkUtil.CheckNetWork(ResumeActivity.this))//当前有网络，访问服务器
			{
				// Runs on every resume, not only the first, so the screen shows fresh data after
				// returning from the edit screen.
				new QueryResumeInfoAsyncTask().execute();	
			}
			else//无网络，弹出提示
			{
				MyToast.makeText(ResumeActivity.this, "当前设备没有网络连接！");
			}									
		}
		else
		{
			MyToast.makeText(ResumeActivity.this,
					getString(R.string.please_login));
			// 跳转登录
			intent = new Intent(ResumeActivity.this, LoginActivity.class);
			// This runs from onResume, so if the user comes back without logging in, the toast and
			// redirect repeat.
			startActivity(intent);
		}	
	}	
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
			// Falls through: both the update button and the personal-info block open the same edit
			// flow.
			case R.id.btn_update://立即修改简历
			case R.id.layout_img_text://个人信息		
				myApplication = (MyApplication) getApplication();// 获得userId
				userId = myApplication.getUserId(); 
				if (userId != 0)//说明已经登录
				{
					// Saves what the edit screen may need. Values still null because no load has
					// succeeded are passed to putString as null, which SharedPreferences treats as
					// removing that key.
					sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("figurePhoto1", figurePhoto1);
					editor.putString("figurePhoto2", figurePhoto2);
					editor.putString("realName", realname);
					editor.putString("nickName", nickName);
					editor.putString("signature", signature);
					// Phone, sex, education and the work and desired fields take the text now
					// shown in the views, so they hold whatever the last load displayed, including
					// the wait_completed text.
					editor.putString("phone", tv_phone.getText().toString().trim());
					editor.putString("sex", tv_sex.getText().toString().trim());
					editor.putString("hometown", hometown);
					editor.putString("education", tv_education.getText().toString().trim());
					editor.putString("age", birth);
					editor.putString("martialStatus", martialStatus);
					
					editor.putString("workSkill", tv_work_skill.getText().toString().trim());
					editor.putString("workSkillId", workSkillId);
					editor.putString("workTime", tv_work_time.getText().toString().trim());
					editor.putString("workTimeId", workTimeId);
					editor.putString("workExperience", tv_work_experience.getText().toString().trim());
					
					editor.putString("desiredPay", tv_desired_pay.getText().toString().trim());
					editor.putString("desiredPayId", desiredPayId);
					editor.putString("desiredPosition", tv_desired_position.getText().toString().trim());
					editor.putString("desiredPositionId", desiredPositionId);
					editor.putString("desiredWorkplace", tv_desired_workplace.getText().toString().trim());
					editor.putString("desiredWorkplaceId", desiredWorkplaceId);
					editor.putString("workStatus", tv_work_status.getText().toString().trim());
					editor.putString("workStatusId", workStatusId);
					
					editor.putString("workRequirement", workRequirement);
					
					// commit() writes synchronously, so the values are stored before the next
					// activity starts.
					editor.commit();
					
					// With disk caching on, an avatar changed under the same URI would otherwise
					// show the old cached file on return.
					imageLoader.clearDiskCache();// 清除磁盘缓存
					
					intent = new Intent(ResumeActivity.this,
							UpdateResumeInformationActivity.class);
					intent.putExtra("userId", userId);
					// The extra tells the opened screen which screen started it.
					intent.putExtra("flag", "resumeactivity");//为了判断跳转
					startActivity(intent);
				}
				else 
				{
					MyToast.makeText(ResumeActivity.this,
							getString(R.string.please_login));
					// 跳转登录
					intent = new Intent(ResumeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_resume_switch://开关简历
				myApplication = (MyApplication) getApplication();// 获得userId
				userId = myApplication.getUserId(); 
				if (userId != 0)//说明已经登录
				{
					if(NetworkUtil.CheckNetWork(ResumeActivity.this))//当前有网络
					{
						// The task decides whether to open or close from switchStatus, so the
						// request always asks for the opposite of the state shown now.
						new UpdateResumeSwitchAsyncTask().execute();
					}
					else//无网络，弹出提示
					{
						MyToast.makeText(ResumeActivity.this, "当前设备没有网络连接！");
					}//无网络
				}
				else 
				{
					MyToast.makeText(ResumeActivity.this,
							getString(R.string.please_login));
					// 跳转登录
					intent = new Intent(ResumeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_resume_refresh://刷新简历
				myApplication = (MyApplication) getApplication();// 获得userId
				userId = myApplication.getUserId(); 
				if (userId != 0)//说明已经登录
				{
					if(NetworkUtil.CheckNetWork(ResumeActivity.this))//当前有网络
					{
						// The server enforces its own limits on refreshing, which come back as
						// result codes handled in onPostExecute.
						new UpdateTimeAsyncTask().execute();
					}
					else//无网络，弹出提示
					{
						MyToast.makeText(ResumeActivity.this, "当前设备没有网络连接！");
					}//无网络
				}
				else 
				{
					MyToast.makeText(ResumeActivity.this,
							getString(R.string.please_login));
					// 跳转登录
					intent = new Intent(ResumeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;			
			default:
				break;
		}
	}
	
	
	//获取简历信息数据
	class QueryResumeInfoAsyncTask extends AsyncTask<String, Void, String>
	{
		/**
		 * The dialog is shown on the UI thread before the request and dismissed first thing in
		 * onPostExecute, whatever the result.
		 */
		@Override
		protected void onPreExecute() {
			// 显示加载提示框
			customLoadingDialog = CustomLoadingDialog
					.createDialog(ResumeActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
					
			// The user id is appended straight to the path; userId was checked non-zero by the
			// caller.
			String result = HttpUtils_2.requestByGet(urlGetResume+userId);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null)
				customLoadingDialog.dismiss();
			
			if (result != null && !result.trim().equals("")) {
				// Appending "" turns the returned object into text so codes compare as strings; a
				// null becomes "null", which matches no code and falls to the failure toast.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if ("0".equals(resultCode)) {
					// The "resume" object is parsed into a fresh Resume, and the fields below are
					// copied from it.
					Resume resume = (Resume) JsonUtils.getObjectFromJson(result, new Resume(), "resume", 0);
					
					figurePhoto1 = resume.getPhoto2().trim();
					figurePhoto2 = resume.getPhoto3().trim();
					
					realname = resume.getName().trim();
					String sex = resume.getSex().trim();
					hometown = resume.getBirthplace().trim();
					String education = resume.getEducation().trim();
					birth = resume.getBirth().trim();
					String age = resume.getAge().trim();
					String phone = resume.getPhone().trim();
					String resumeSwitchStatus= resume.getSwitchStatus().toString().trim();
					String lastUpdateTime = resume.getUpdateTime().trim();
					
					
					desiredPayId = resume.getExpectedSalary().trim();
					desiredPositionId = resume.getHopeJob().trim();
					String desiredWorkplace = resume.getHopePlace().trim();
					desiredWorkplaceId = resume.getHopePlaceId().trim();
					
					workTimeId = resume.getWorkYears().trim();
					workSkillId = resume.getSkill().trim();
					
					// These four values are kept without trim(), unlike the others, so surrounding
					// spaces survive into the saved preferences.
					nickName = resume.getNickName();
					signature = resume.getQianMing();
					martialStatus = resume.getMartialStatus();	
					workRequirement = resume.getJobRequirement();//工作要求
					
					String workExperience = resume.getWorkExperience().trim();
					workStatusId = resume.getCurrentState().toString().trim();
					
					// 设置布局
					if(!"".equals(figurePhoto1))
					{
						imageLoader.displayImage(figurePhoto1, iv_avatar, options);
					}
					if (!"".equals(realname)) 
					{
						// The "/" separates the name from the sex shown next to it; the hometown
						// is wrapped in full-width brackets.
						tv_name.setText(realname + "/");
					} 
					if (!"".equals(sex)) 
					{
						tv_sex.setText(sex);
					} 
					if (!"".equals(hometown)) 
					{
						tv_hometown.setText("（" + hometown + "）");
					} 
					if (!"".equals(education)) 
					{
						tv_education.setText(education);
					}
					if (!"".equals(age)) 
					{
						tv_age.setText(age);
					}
					if (!"".equals(phone)) 
					{
						tv_phone.setText(phone);
					}
					// Only the stored value changes here; marital status is not shown on this
					// screen but is saved with the rest in onClick.
					if("".equals(martialStatus))//没有完善
					{
						martialStatus=getString(R.string.wait_completed);
					}
					
					// "0" means switched on: for example "0" shows header_on and sets switchStatus
					// true, while "1" or any other non-empty value shows header_off and sets it
					// false.
					if (!"".equals(resumeSwitchStatus)) 
					{
						if ("0".equals(resumeSwitchStatus)) 
						{
							iv_resume_switch
									.setImageResource(R.drawable.header_on);
							switchStatus = true;
						} else 
						{
							iv_resume_switch
									.setImageResource(R.drawable.header_off);
							switchStatus = false;
						}
					} 
					else//switchStatus为空，此时隐藏
					{
						iv_resume_switch.setVisibility(View.GONE);
					}

					if (!"".equals(lastUpdateTime)) 
					{
						tv_resume_refresh_lasttime
								.setText("最后更新时间：" + lastUpdateTime);
					} 
					else 
					{
						tv_resume_refresh_lasttime.setText("最后更新时间：从未");
					}
					
					if (!"".equals(desiredPayId))
					{
						// ListChoose turns the stored id into a display name; the number is the
						// category code for the list it looks in, and work time, skill and status
						// each use their own.
						tv_desired_pay.setText(ListChoose.getParaName(ResumeActivity.this, 10003, desiredPayId));
					}
					else
					{
						tv_desired_pay.setText(getString(R.string.wait_completed));
					}
					
					// Several positions are stored as ids joined by "/"; for example "A/B/C"
					// becomes the names for A, B and C joined by commas, while a single id is
					// looked up directly.
					if (!"".equals(desiredPositionId))
					{
						String[] dPosition = desiredPositionId.split("/");
						if(dPosition!=null&&dPosition.length>1)
						{
							String dPositionResult=ListChoose.getJobName(ResumeActivity.this, dPosition[0]);
							for(int i=1;i<dPosition.length;i++)
							{
								dPositionResult+=","+ListChoose.getJobName(ResumeActivity.this,dPosition[i]);
							}
							tv_desired_position.setText(dPositionResult);
						}
						else
						{
							tv_desired_position.setText(ListChoose.getJobName(ResumeActivity.this, desiredPositionId));
						}						
					}
					else
					{
						tv_desired_position.setText(getString(R.string.wait_completed));
					}
					
					if (!"".equals(desiredWorkplace))
					{
						tv_desired_workplace.setText(desiredWorkplace);
					}
					else
					{
						tv_desired_workplace.setText(getString(R.string.wait_completed));
					}
					
					if (!"".equals(workTimeId))
					{
						tv_work_time.setText(ListChoose.getParaName(ResumeActivity.this, 10004, workTimeId));
					}
					else
					{
						tv_work_time.setText(getString(R.string.wait_completed));
					}
					
					if (!"".equals(workSkillId))
					{
						tv_work_skill.setText(ListChoose.getParaName(ResumeActivity.this, 10005, workSkillId));
					}
					else
					{
						tv_work_skill.setText(getString(R.string.wait_completed));
					}
					
					if (!"".equals(workExperience))
					{
						tv_work_experience.setText(workExperience);
					}
					else
					{
						tv_work_experience.setText(getString(R.string.wait_completed));
					}
					
					if (!"".equals(workStatusId))
					{
						tv_work_status.setText(ListChoose.getParaName(ResumeActivity.this, 10002, workStatusId));
					}
					else
					{
						tv_work_status.setText(getString(R.string.wait_completed));
					}
				}//resultCode 
				else 
				{
					MyToast.makeText(ResumeActivity.this, "访问失败，请检查网络或稍后重试");
				}
			} 
			else 
			{
				MyToast.makeText(ResumeActivity.this, "获取简历状态失败，请检查网络或稍后重试");
			}// result != null
		}		
	}
	
	//修改简历
	class UpdateResumeSwitchAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			// 显示加载提示框
			customLoadingDialog = CustomLoadingDialog
					.createDialog(ResumeActivity.this);
			customLoadingDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// The value sent is the opposite of the current state: with switchStatus true the
			// request ends in "/1" to close the résumé, and with false it ends in "/0" to open it.
			if(switchStatus)//此时相反
			{
				resumeSwitch="1";//开启了，现在做关闭操作
			}
			else
			{
				resumeSwitch="0";//关闭了，现在做开启操作
			}						
			
			// switchStatus is read again after the reply, so the value sent and the flip in
			// onPostExecute stay in step only if nothing else changes it while the request runs.
			String result=HttpUtils_2.requestByPost(urlResumeSwitch+userId+"/"+resumeSwitch);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null)
				customLoadingDialog.dismiss();

			if (result != null && !result.trim().equals(""))
			{
				sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				
				String str = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if ("0".equals(str)) 
				{
					// The local state flips only after the server confirms with "0"; on any other
					// reply the icon and switchStatus stay as they were.
					switchStatus=!switchStatus;
					if (switchStatus) 
					{
						switchStatus=true;
						iv_resume_switch.setImageResource(R.drawable.header_on);
						// Stored as "0" for on and "1" for off, the same encoding the server uses
						// in the load response.
						editor.putString("switchStatus", "0");
						MyToast.makeText(ResumeActivity.this, "云简历已开启");
					} 
					else 
					{
						switchStatus=false;
						iv_resume_switch.setImageResource(R.drawable.header_off);
						editor.putString("switchStatus", "1");
						MyToast.makeText(ResumeActivity.this, "云简历已关闭");
					}
					editor.commit();
				}
				else if("1009".equals(str))
				{
					// Result code 1009 shows the repair_time message; the same code is handled the
					// same way by the refresh task.
					MyToast.makeText(ResumeActivity.this, getString(R.string.repair_time));
				}
				else 
				{
					MyToast.makeText(ResumeActivity.this, "修改简历状态失败，请稍后重试");
				}
				
			} 
			else 
			{
				MyToast.makeText(ResumeActivity.this, "修改简历状态失败，请检查网络或稍后重试");
			}//result不为空
		}
	}
	
	//刷新时间
	class UpdateTimeAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
			// 显示加载提示框
			customLoadingDialog = CustomLoadingDialog
					.createDialog(ResumeActivity.this);
			customLoadingDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
							
			// A POST with only the user id in the path; the server returns the new refresh time in
			// the same JSON.
			String result=HttpUtils_2.requestByPost(urlResumeFulsh+userId);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null)
				customLoadingDialog.dismiss();

			if (result != null && !result.trim().equals(""))
			{
				String str = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if ("0".equals(str)) 
				{
					MyToast.makeText(ResumeActivity.this, "刷新成功");
					
					// Read with the same "" conversion as resultCode, so a missing updateTime
					// would show and be saved as the text "null".
					String updateTime = JsonUtils.getObjectFromJson(result, null, "updateTime", -1)+"";//刷新时间
					tv_resume_refresh_lasttime.setText("最后刷新时间："+updateTime);
					
					// Saved alongside the switch state so other screens reading this preferences
					// file see the latest refresh time.
					SharedPreferences sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_user", MODE_PRIVATE);
					sharedPreferences.edit().putString("updateTime", updateTime)
					.commit();
					
				}
				else if("1002".equals(str))
				{
					// Codes 1002, 1009 and 1017 each get their own message; any other non-zero
					// code gives the unknown-error toast.
					MyToast.makeText(ResumeActivity.this, "刷新失败，请稍后重试");
				}
				else if("1009".equals(str))
				{
					MyToast.makeText(ResumeActivity.this, getString(R.string.repair_time));
				}
				else if("1017".equals(str))//1017-一天只能刷新一次
				{
					MyToast.makeText(ResumeActivity.this, "简历一天只能刷一次");
				}
				else
				{
					MyToast.makeText(ResumeActivity.this, "刷新失败，未知错误");
				}
			} 
			else 
			{
				MyToast.makeText(ResumeActivity.this, "刷新失败，请检查网络或稍后重试");
			}
		}
	}
}
