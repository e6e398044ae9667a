/*
 * Shows an applicant's cloud résumé to a company user and puts contact behind a paid unlock.
 * onCreate reads the user, job, company and applyStatus from the launching extras. initLoadingView
 * then checks the stored company id and the network before QueryResumeAsyncTask posts the user id.
 * Only after a successful reply does initView build the detail layout from the returned resume,
 * work-experience list and boughtStatus, so the buttons and boughtStatus exist only once data has
 * arrived. The phone and interview buttons act directly when applyStatus is nonzero or the item is
 * already bought; otherwise a PromptView confirmation runs PayAsyncTask, whose success opens
 * InvitationActivity.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.entity.WorkExperience;
import com.torvovo.cloudresume.util.AgeUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CircleImageView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PromptView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HR端云简历详情
 */
public class ApplicantActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * URL
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resumeServlet";
	/**
	 * Endpoint for the payment request in PayAsyncTask; url above serves only the résumé query.
	 */
	private String payurl = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";

	/**
	 * 用户
	 */
	private User user;
	/**
	 * Filled from the query reply before initView runs; initView reads its fields with no null
	 * check, so it must be set first.
	 */
	private Resume resume;
	/**
	 * Replaced wholesale by the query reply; MyAdapter reads this field on every call, so
	 * reassigning it needs only notifyDataSetChanged, not a new adapter.
	 */
	private List<WorkExperience> workExperienceList;
	/**
	 * Forwarded to InvitationActivity, and its id is sent as jobId with the payment request.
	 */
	private Job job;

	/**
	 * 设置传递消息
	 */
	private Intent intent;

	/**
	 * 标题
	 */
	private TextView tv_header, tv_text, list_text;

	/**
	 * Both buttons share this activity's onClick, which tells them apart by view id.
	 */
	private Button phoneBtn;
	private Button interviewBtn;

	/**
	 * 加载提示框
	 */
	private CustomLoadingDialog customLoadingDialog;

	// 是否已投递本条简历
	private int applyStatus;

	/**
	 * HR计费判断
	 */
	private String boughtStatus;

	/**
	 * 加载界面
	 */
	private LinearLayout layout_loding;

	/**
	 * HR参入详细资料UI
	 */
	private TextView tv_sex, tv_age, tv_name, tv_city, tv_phone, tv_jobStatus, tv_job, tv_education, tv_workexperice, tv_hopeAddress, tv_jobRequ;

	/**
	 * 提示框
	 */
	private PromptView promptView;

	/**
	 * 工作经验列表
	 */
	private ListView workExpercies_list;

	/**
	 * 头像显示
	 */
	private CircleImageView iv_photo1;

	/**
	 * 头像设置
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in initView each time the detail layout is created.
	 */
	private DisplayImageOptions options;

	/**
	 * 全局变量
	 */
	private MyApplication myApplication;

	/**
	 * Read from MyApplication in onCreate; a value of 0 sends the user to CompanyLoginActivity
	 * instead of running the query.
	 */
	private int comId = 0;
	/**
	 * Sent with the résumé query alongside comId.
	 */
	private int comType = 0;

	/**
	 * Source of buyerId in the payment request and forwarded to InvitationActivity.
	 */
	private Company company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		comId = myApplication.getComId();
		comType = myApplication.getComType();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user = (User) bundle.getSerializable("user");
			job = (Job) bundle.getSerializable("job");
			company = (Company) bundle.getSerializable("company");
			// 投递完本条简历状态 0为未投递 1为已经投递
			applyStatus = (Integer) bundle.getSerializable("applyStatus");
			// An id of 0 is handled like a missing user: a toast is shown and the screen closes.
			if (user != null && user.getId() != 0) {
				initLoadingView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		} else {
			// Without extras no query is made and only the failure layout is shown.
			initLoadingFailedView();
		}

	}

	/**
	 * 加載頁面
	 */
	private void initLoadingView() {
		setContentView(R.layout.activity_loading_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));
		layout_loding = (LinearLayout) findViewById(R.id.layout_loding);
		// The layout's own loading area stays hidden; progress is shown instead by the dialog the
		// query task opens.
		layout_loding.setVisibility(View.GONE);
		// 获取网络信息
		if (comId != 0) {
			if (NetworkUtil.CheckNetWork(this)) {
				// The id travels as a string and becomes the uid parameter.
				new QueryResumeAsyncTask().execute(user.getId() + "");
			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
				initLoadingFailedView();
			}
		} else {
			MyToast.makeText(this, getString(R.string.please_login));
			intent = new Intent(this, CompanyLoginActivity.class);
			// This activity is not finished here, so it stays behind the login screen with the
			// loading layout.
			startActivity(intent);
		}

	}

	/**
	 * 加载失败
	 */
	private void initLoadingFailedView() {
		setContentView(R.layout.activity_loading_failed_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));

	}

	private void initView() {
		// Called only after a successful query; it replaces the whole content view, so every view
		// found here supersedes those from the loading layout.
		setContentView(R.layout.activity_cloud_resume_detail);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));
		tv_text = (TextView) findViewById(R.id.tv_text);
		list_text = (TextView) findViewById(R.id.list_text);

		tv_sex = (TextView) findViewById(R.id.cloud_sex);
		tv_age = (TextView) findViewById(R.id.cloud_age);
		tv_name = (TextView) findViewById(R.id.cloud_name);
		tv_city = (TextView) findViewById(R.id.cloud_city);

		phoneBtn = (Button) findViewById(R.id.phone_btn);
		phoneBtn.setOnClickListener(this);

		interviewBtn = (Button) findViewById(R.id.interview_btn);
		interviewBtn.setOnClickListener(this);

		tv_phone = (TextView) findViewById(R.id.cloud_phone);
		tv_job = (TextView) findViewById(R.id.cloud_job);

		tv_workexperice = (TextView) findViewById(R.id.cloud_experice);
		tv_education = (TextView) findViewById(R.id.cloud_education);

		tv_hopeAddress = (TextView) findViewById(R.id.cloud_address);
		tv_jobStatus = (TextView) findViewById(R.id.cloud_jobStatus);

		tv_jobRequ = (TextView) findViewById(R.id.cloud_job_requ);

		workExpercies_list = (ListView) findViewById(R.id.cloud_list);
		// 保留已查询到的工作经验
		if (workExperienceList == null) {
			workExperienceList = new ArrayList<WorkExperience>();
		}
		// A new adapter is created each time initView runs, and onPostExecute notifies it
		// afterwards.
		myAdapter = new MyAdapter(this);
		workExpercies_list.setAdapter(myAdapter);

		iv_photo1 = (CircleImageView) findViewById(R.id.resume_avatar);
		// The default avatar covers loading, an empty photo value and failure; images are cached
		// on disk only, not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default).showImageForEmptyUri(R.drawable.avatar_default).showImageOnFail(R.drawable.avatar_default).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
		imageLoader.displayImage("http://img.photo-host.example/" + user.getPhoto(), iv_photo1, options);

		// 判断能否直接显示手机号码 applyStatus 值为0 提示HR先付费，不为0 直接显示手机号码
		tv_name.setText(user.getName());
		// Example: with applyStatus 0 and a ten-character phone 0123456789, the text is
		// 01234567***; a phone of exactly 8 characters shows only ***, and a blank one shows 暂无.
		if (applyStatus != 0) {
			tv_phone.setText(user.getPhone());
		} else {
			String phone = user.getPhone();
			if (StringUtil.checkIsNotNull(phone)) {
				if (phone.length() > 8) {
					tv_phone.setText(user.getPhone().substring(0, 8) + "***");
				} else {
					tv_phone.setText("***");
				}
			} else {
				tv_phone.setText("暂无");
			}
		}
		tv_sex.setText(user.getSex());
		// The computed age gets the suffix 岁 appended.
		tv_age.setText(AgeUtil.CaculateAge(user.getBirth()) + " 岁");
		tv_city.setText(user.getBirthplace());

		// 判断是否有求职意向
		String hopejob = resume.getHopeJob();
		if (StringUtil.checkIsNotNull(hopejob)) {
			tv_job.setText(resume.getHopeJob());
		} else {
			tv_job.setText("暂无");
		}

		tv_workexperice.setText(resume.getWorkExperience());
		tv_jobRequ.setText(resume.getJobRequirement());
		tv_education.setText(user.getEducation());

		tv_hopeAddress.setText(resume.getHopePlace());

		String str = null;
		// 当前是否在职 0代表离职，1代表在职
		int currentStatus = resume.getCurrentState();
		// Any value other than 0 or 1 falls through to the third text.
		if (currentStatus == 0) {
			str = "离职中，马上可以上岗";
		} else if (currentStatus == 1) {
			str = "任职中，想换个工作环境";
		} else {
			str = "目前暂无换工作打算";
		}
		tv_jobStatus.setText(str);

	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		Intent callIntent;
		switch (v.getId()) {
		// 面试邀请按钮点击事件
		case R.id.interview_btn:
			// The payment prompt appears only when applyStatus is 0 and boughtStatus is exactly
			// the string false; any other boughtStatus, including the string null, goes straight
			// to InvitationActivity.
			if (applyStatus == 0) {
				if (boughtStatus.equals("false")) {
					// The prompt's confirm listener is apply, which starts payment; the prompt is
					// anchored at the bottom centre of layout_work_detail.
					promptView = new PromptView(this, "您需要花费3米粒来推送该条通知", "确定", apply);
					promptView.showAtLocation((View) findViewById(R.id.layout_work_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					Intent intent = new Intent(this, InvitationActivity.class);
					intent.putExtra("company", company);
					intent.putExtra("user", user);
					intent.putExtra("job", job);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, InvitationActivity.class);
				intent.putExtra("company", company);
				intent.putExtra("user", user);
				intent.putExtra("job", job);
				startActivity(intent);
			}
			break;
		// 电话按钮点击事件
		case R.id.phone_btn:
			// Same gate as the interview button; when it is open, ACTION_DIAL fills the dialer
			// with the number rather than placing the call.
			if (applyStatus == 0) {
				if (boughtStatus.equals("false")) {
					promptView = new PromptView(this, "您需要花费3米粒来才能电话通知", "确定", apply);
					promptView.showAtLocation((View) findViewById(R.id.layout_work_detail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone()));
					startActivity(callIntent);
				}
			} else {
				callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone()));
				startActivity(callIntent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 确认付费后执行支付
	 */
	private View.OnClickListener apply = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Payment starts before the prompt closes; the prompt closed is the one stored in the
			// promptView field by onClick.
			new PayAsyncTask().execute();
			promptView.popupExit(ApplicantActivity.this);
		}
	};

	/**
	 * 获取云简历详情
	 */
	class QueryResumeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// customLoadingDialog is shared with PayAsyncTask; each task stores its own dialog
			// there on start and dismisses it on completion.
			customLoadingDialog = CustomLoadingDialog.createDialog(ApplicantActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryresumework");
			map.put("uid", params[0]);
			map.put("comId", comId);
			map.put("comType", comType);
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			if (result != null && !result.trim().equals("")) {
				// Concatenating with an empty string turns a missing value into the string null,
				// which matches no code below and ends in the unknown-error branch.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					// resume and the list must be set before initView, which reads both; myAdapter
					// only exists after initView, so the notify call has to follow it.
					resume = (Resume) JsonUtils.getObjectFromJson(result, new Resume(), "resume", 0);

					workExperienceList = (List<WorkExperience>) JsonUtils.getObjectFromJson(result, new WorkExperience(), "workExperience", 1);
					boughtStatus = "" + JsonUtils.getObjectFromJson(result, null, "boughtStatus", -1);

					initView();

					// An empty list reveals list_text with the fallback 暂无.
					if (workExperienceList.size() == 0) {
						list_text.setVisibility(View.VISIBLE);
						list_text.setText("暂无");
					}
					myAdapter.notifyDataSetChanged();

				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(ApplicantActivity.this, "查询失败，请稍后重试");

				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(ApplicantActivity.this, getString(R.string.repair_time));

				} else {
					MyToast.makeText(ApplicantActivity.this, "查询失败，未知错误");
				}
			} else {
				MyToast.makeText(ApplicantActivity.this, "获取资料失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * 工作经验列表适配器
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity field at call time, so it reflects whatever list the last query
			// stored.
			return workExperienceList.size();
		}

		@Override
		public Object getItem(int position) {
			return workExperienceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated once and their views cached in a ViewHolder tag that recycled
			// rows reuse; the arrow is hidden only at inflation and no row code shows it again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_work_experience_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_jobs_name = (TextView) convertView.findViewById(R.id.tv_jobs_name);
				viewHolder.tv_company_name = (TextView) convertView.findViewById(R.id.tv_company_name);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				viewHolder.iv_arrow.setVisibility(View.INVISIBLE);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_jobs_name.setText(workExperienceList.get(position).getJob());
			viewHolder.tv_company_name.setText(workExperienceList.get(position).getCompanyName());
			// Start and end times are joined by 至, so a start A and end B display as A至B.
			viewHolder.tv_time.setText(workExperienceList.get(position).getStartTime() + "至" + workExperienceList.get(position).getEndTime());
			return convertView;
		}

	}

	private MyAdapter myAdapter;

	public class ViewHolder {
		public TextView tv_jobs_name;
		public TextView tv_company_name;
		public TextView tv_time;
		public ImageView iv_arrow;
	}

	/**
	 * 支付推送通知费用
	 */
	class PayAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(ApplicantActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "pay_apply");
			// buyerId comes from the company passed in extras, not from comId in MyApplication;
			// buyerType is fixed at 0.
			map.put("buyerId", company.getId());
			map.put("buyerType", 0);
			map.put("jobId", job.getId());
			map.put("uid", user.getId());
			String result = HttpUtils_2.requestByPost(payurl, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// Success always opens InvitationActivity, whichever button led to the payment.
				if ("0".equals(resultCode)) {
					MyToast.makeText(ApplicantActivity.this, "支付成功");
					Intent intent = new Intent(ApplicantActivity.this, InvitationActivity.class);
					intent.putExtra("company", company);
					intent.putExtra("user", user);
					intent.putExtra("job", job);
					startActivity(intent);
				} else if ("1015".equals(resultCode)) {
					Toast.makeText(ApplicantActivity.this, "支付失败，米粒不足请先充值", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(ApplicantActivity.this, CompanyManageActivity.class);
					intent.putExtra("tabSelection", 2);
					startActivity(intent);
				} else {
					MyToast.makeText(ApplicantActivity.this, "支付失败，未知错误");
				}
			} else {
				MyToast.makeText(ApplicantActivity.this, "支付失败，请检查网络或稍后重试");
			}
		}
	}
}
