/*
 * Shows one resume's details to a company user and lets the user buy the resume to unlock the
 * candidate's name and phone, then call the candidate or send an interview notice. onCreate reads
 * resumeId from the extras and either builds the detail layout or shows a failure page.
 * QueryAsyncTask fetches the work history and bought status, then calls initView, which rebuilds
 * the layout from the shared resume and user fields and masks or reveals contact details. Both
 * buttons branch on boughtStatus. A bought resume leads through buyResume to a confirm popup for
 * calling or notifying. An unbought one leads to a purchase popup whose confirm runs
 * BuyResumeAsyncTask, which sets boughtStatus to "true" on success.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.entity.WorkExperience;
import com.torvovo.cloudresume.util.AgeUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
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
 * Implements OnClickListener itself so the interview button, the phone button and the share header
 * all route through the single onClick switch below.
 */
public class CloudResumeDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_header, tv_age, tv_sex, tv_name, tv_city, tv_phone, tv_text, tv_edit, list_text
			, tv_hopeAddress,tv_education,tv_jobStatus,tv_jobRequ,tv_workexperice,tv_job;
	private Button phoneBtn, interviewBtn;
	private FrameLayout layout_text, layout_back, share;
	/**
	 * Backs MyAdapter; QueryAsyncTask replaces the whole list, and the adapter reads this field on
	 * every call, so the new list shows after notifyDataSetChanged.
	 */
	private List<WorkExperience> workExperienceList;
	private ImageView iv_edit;
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * boughtStatus is kept as a string because it comes from JSON concatenated with "", and every
	 * check compares it against "true".
	 */
	private String boughtStatus, resumeId;
	private CircleImageView iv_photo1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ListView workExpercies_list;
	/**
	 * Handed back to the caller together with boughtStatus in the result intent when the back
	 * button is pressed.
	 */
	private int postition;
	private MyApplication myApplication;
	private Resume resume;
	private User user;
	private MyAdapter myAdapter;
	/**
	 * Single endpoint for both tasks; the "action" entry in the posted map selects the server
	 * operation.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resumeServlet";

	private LinearLayout layout_loding;
	private PromptView promptView;
	/**
	 * Shared by the call listener and the login redirect; each use overwrites it.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			resumeId = bundle.getString("resumeId");
			// An empty or null id shows an error toast and closes the screen, while missing extras
			// altogether leave the failure page showing instead.
			if (resumeId != null && !"".equals(resumeId)) {
				initLoadingView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		} else {
			initLoadingFailedView();
		}
	}

	private void initLoadingFailedView() {
		setContentView(R.layout.activity_loading_failed_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));
	}

	private void initLoadingView() {
		setContentView(R.layout.activity_loading_page);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.resume_details));

		layout_loding = (LinearLayout) findViewById(R.id.layout_loding);
		layout_loding.setVisibility(View.GONE);

		// The dialog is shown and dismissed at once here, but QueryAsyncTask.onPostExecute
		// dismisses this field without creating its own, so it depends on an instance existing
		// from this point.
		customLoadingDialog = CustomLoadingDialog.createDialog(this);
		customLoadingDialog.show();
		customLoadingDialog.dismiss();

		initViewTemp();
	}

	/**
	 * Swaps the loading layout for the detail layout but wires only the share header; no resume
	 * data is bound until initView runs.
	 */
	private void initViewTemp() {
		setContentView(R.layout.activity_cloud_resume_detail);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.resume_details));
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("分享");
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setImageResource(R.drawable.header_share);
		share = (FrameLayout) findViewById(R.id.layout_img_text);
		share.setOnClickListener(this);

	}

	/**
	 * Calls setContentView again, so every view reference and listener from initViewTemp is
	 * replaced; resume and user must already be set, because they are read without null checks
	 * below.
	 */
	private void initView() {
		setContentView(R.layout.activity_cloud_resume_detail);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_back = (FrameLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Result carries the possibly updated bought status and the row position so the
				// caller can reflect a purchase made here.
				intent.putExtra("boughtStatus", boughtStatus);
				intent.putExtra("postition", postition);
				setResult(RESULT_OK, intent);
				finish();

			}
		});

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
		workExperienceList = new ArrayList<WorkExperience>();
		// A fresh adapter is attached on each initView call, still reading the shared
		// workExperienceList field.
		myAdapter = new MyAdapter(this);
		workExpercies_list.setAdapter(myAdapter);


		iv_photo1 = (CircleImageView) findViewById(R.id.resume_avatar);
		// The default avatar covers loading, empty path and failed load; images are cached on disk
		// only, not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// The stored photo value is a path appended to a fixed image host.
		imageLoader.displayImage("http://img.resumes.example/" + user.getPhoto(),
				iv_photo1, options);

		//设置基本信息
		tv_sex.setText(user.getSex());
		// Age is derived from the birth value by AgeUtil and shown with a unit suffix.
		tv_age.setText(AgeUtil.CaculateAge(user.getBirth()) + " 岁");
		tv_city.setText(user.getBirthplace());

		//设置求职意向
		String hopejob = resume.getHopeJob();
		// A null or empty desired job shows a placeholder instead of blank text.
		if (StringUtil.checkIsNotNull(hopejob)) {
			tv_job.setText(hopejob);
		} else {
			tv_job.setText("暂无");
		}
    //设置工作经验概述
        tv_workexperice.setText(resume.getWorkExperience());
        tv_jobRequ.setText(resume.getJobRequirement());

     //设置学历
        tv_education.setText(user.getEducation());

     //设置期望工作地点
        tv_hopeAddress.setText(resume.getHopePlace());

     //设置当前状态
		int currentStatus = resume.getCurrentState();
		String str;
        // State code mapping: 0 means available now, 1 means employed but open to a change, and
        // any other value such as 2 or -1 falls to not looking.
        if (currentStatus == 0) {
            str = "离职中，马上可以上岗";
        } else if(currentStatus == 1) {
            str = "任职中，想换个工作环境";
        } else {
            str = "目前暂无换工作打算";
        }
        tv_jobStatus.setText(str);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.interview_btn:
				// A bought resume goes straight to the confirm popup for notifying; otherwise a
				// purchase popup opens, and tapping again while it shows closes it rather than
				// stacking a second one.
				if (boughtStatus.equals("true")) {
					buyResume("是否确认通知面试 ", notificationClick);
				} else {
					if (null != promptView && promptView.isShowing()) {
						promptView.popupExit(this);
					} else {
						promptView = new PromptView(this,
								"购买简历需花费3个米粒" ,
								"确认购买", buyResumeClick);
						promptView.showAtLocation((View) findViewById(R.id.layout_work_detail)
								, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
				break;
			case R.id.phone_btn:
				if (boughtStatus.equals("true")) {
					// Same toggle pattern as the interview button, but the confirm action dials
					// the number shown in the prompt.
					buyResume("是否确认拨通该简历电话：" + user.getPhone(), call);
				} else {
					if (null != promptView && promptView.isShowing()) {
						promptView.popupExit(this);
					} else {
						promptView = new PromptView(this,
								"购买简历需花费3个米粒" ,
								"确认购买", buyResumeClick);
						promptView.showAtLocation((View) findViewById(R.id.layout_work_detail)
								, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
				break;

			case R.id.layout_img_text:
				// Sharing currently only shows a toast.
				MyToast.makeText(CloudResumeDetailActivity.this,"我要分享咧");
				break;
			default:
				break;
		}

	}

	//拨打电话
	private View.OnClickListener call = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_CALL dials immediately without a dialer confirmation, which Android allows
			// only with the CALL_PHONE permission; the popup is then closed.
			intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + user.getPhone()));
			startActivity(intent);
			promptView.popupExit(CloudResumeDetailActivity.this);
		}
	};

	//确认购买
	private View.OnClickListener buyResumeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a network the purchase is not started, but the popup is closed in both
			// branches.
			if (NetworkUtil.CheckNetWork(CloudResumeDetailActivity.this)) {
				// The numeric resume id is passed as a string and becomes params[0] in
				// doInBackground.
				new CloudResumeDetailActivity.BuyResumeAsyncTask().execute(resume.getId() + "");
			} else {
				MyToast.makeText(CloudResumeDetailActivity.this, "当前设备没有网络连接！");
			}
			promptView.popupExit(CloudResumeDetailActivity.this);
		}
	};

    //通知面试的OnClick方法
	private View.OnClickListener notificationClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the candidate's user name, id and device type so the notification screen can
			// address that user.
			Intent intent = new Intent(CloudResumeDetailActivity.this, NotificationListActivity.class);
			intent.putExtra("userName", user.getUserName());
			intent.putExtra("userId", user.getId());
			intent.putExtra("deviceType", user.getDeviceType());
			startActivity(intent);
			promptView.popupExit(CloudResumeDetailActivity.this);
		}
	};

	/**
	 * comId from ManageUtil is the login check: 0 sends the user to company login with a toast,
	 * and any other value toggles a confirm popup with the given tips and action.
	 */
	private void buyResume(String tips, View.OnClickListener performClick) {
		myApplication = (MyApplication) getApplication();
		int comId = ManageUtil.newInstance(CloudResumeDetailActivity.this).getComId();
		if (comId != 0) {
			if (null != promptView && promptView.isShowing()) {
				promptView.popupExit(this);
			} else {
				promptView = new PromptView(this, tips,
						"确认", performClick);
				promptView.showAtLocation((View) findViewById(R.id.layout_work_detail)
						, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else {
			MyToast.makeText(this, getString(R.string.please_login));
			intent = new Intent(CloudResumeDetailActivity.this, CompanyLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Posts a buy request for the resume id in params[0], showing a loading dialog before the
	 * request and dismissing it before handling the reply.
	 */
	class BuyResumeAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(CloudResumeDetailActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "buyResume");
			map.put("resumeId", params[0]);
			// The buyer identity sent here comes from MyApplication, while buyResume checks login
			// through ManageUtil.
			map.put("comType", myApplication.getComType());
			map.put("buyerId", myApplication.getComId());

			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			// A null or blank reply is treated as a network failure.
			if (null != result && !result.trim().equals("")) {
				// resultCode is read as a string: "0" is success, "1002" a purchase failure,
				// "1009" the maintenance message, and anything else, including a missing code, is
				// an unknown error.
				String str = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(str)) {
					// The key is read as spelled, "buyStauts"; only "buyError" means insufficient
					// balance, and every other value is handled as a completed purchase.
					String buyStatus = JsonUtils.getObjectFromJson(result, null, "buyStauts", -1) + "";
					if (buyStatus.equals("buyError")) {
						MyToast.makeText(CloudResumeDetailActivity.this, "账户余额不足，请到个人中心充值");
					} else {
						// Setting "true" here makes later button taps skip the purchase popup and
						// go to the call or notify confirm; name and phone are revealed in place.
						boughtStatus = "true";
						tv_text.setText(getString(R.string.has_buy_resume));
						tv_phone.setText(user.getPhone());
						tv_name.setText(user.getName());
						MyToast.makeText(CloudResumeDetailActivity.this, "购买简历成功");
					}
				} else if ("1002".equals(str)) {
					MyToast.makeText(CloudResumeDetailActivity.this, "购买简历失败，请稍后重试");
				} else if ("1009".equals(str)) {
					MyToast.makeText(CloudResumeDetailActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(CloudResumeDetailActivity.this, "购买简历失败，未知错误");
				}
			} else {
				MyToast.makeText(CloudResumeDetailActivity.this, "购买简历失败，请检查网络或稍后重试");
			}
		}

	}


	/**
	 * Queries the work history and bought status, with params[0] as the candidate uid and
	 * params[1] as the resume id; it has no onPreExecute, so it relies on the dialog created
	 * earlier.
	 */
	class QueryAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryInterviewIsBuy");
			map.put("uid", params[0]);
			map.put("resumeId", params[1]);
			map.put("buyerId", myApplication.getComId());
			map.put("comType", myApplication.getComType());

			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (null != result && !result.trim().equals("")) {
				String str = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(str)) {
					// The workExperience key is parsed into a list of WorkExperience objects, with
					// the mode argument 1 selecting list parsing; the cast is unchecked.
					workExperienceList = (List<WorkExperience>) JsonUtils.getObjectFromJson(result, new WorkExperience(), "workExperience", 1);
					boughtStatus = JsonUtils.getObjectFromJson(result, null, "boughtStatus", -1) + "";
					// initView must run before list_text, tv_name, tv_phone, tv_text and
					// layout_text are touched, because it is what looks them up.
					initView();
					// An empty work history shows a placeholder line above the empty list.
					if (workExperienceList.size() == 0) {
						list_text.setVisibility(View.VISIBLE);
						list_text.setText("暂无");
					}
					// When already bought, the full name and phone are shown and tapping the price
					// area only reports that it was bought.
					if (boughtStatus.equals("true")) {
						tv_name.setText(user.getName());
						tv_phone.setText(user.getPhone());
						tv_text.setText(getString(R.string.has_buy_resume));
						layout_text.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								MyToast.makeText(CloudResumeDetailActivity.this,"您已购买过该简历");
							}
						});
					} else {
						// When not bought, tapping the price area opens the purchase confirm
						// through buyResume.
						layout_text.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								buyResume("每次要消耗3个金豆，确定还要购买吗", buyResumeClick);
							}
						});
						//设置名字
						if (StringUtil.checkIsNotNull(user.getName())) {
							tv_name.setText(user.getName());
						} else {
							tv_name.setText("暂无");
						}
						//设置电话，未购买时隐藏部分号码
						String phone = user.getPhone();
						if (StringUtil.checkIsNotNull(phone)) {
							// Masks the number: an 11-character phone such as 12345678901 shows as
							// 12345678***, while anything of 8 characters or fewer shows only ***.
							if (phone.length() > 8) {
								tv_phone.setText(user.getPhone().substring(0,8) + "***");
							} else {
								tv_phone.setText("***");
							}
						} else {
							tv_phone.setText("暂无");
						}
						tv_text.setText(getString(R.string.buy_resume));
					}
					// Refreshes the list after the new data is in place.
					myAdapter.notifyDataSetChanged();
				} else if ("1009".equals(str)) {
					MyToast.makeText(CloudResumeDetailActivity.this, getString(R.string.repair_time));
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
	 * Reads the activity's workExperienceList field directly on every call, so the field must not
	 * be null while the list is attached.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return workExperienceList.size();
		}

		public Object getItem(int position) {
			return workExperienceList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a row is inflated only when convertView is null, the arrow is hidden
		 * once at inflation, and later calls reuse the holder stored in the tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_work_experience_list_item, null);
				holder = new ViewHolder();
				holder.tv_jobs_name = (TextView) convertView
						.findViewById(R.id.tv_jobs_name);
				holder.tv_company_name = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				holder.iv_arrow.setVisibility(View.INVISIBLE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.tv_jobs_name.setText(workExperienceList.get(position).getJob());
			holder.tv_company_name.setText(workExperienceList.get(position).getCompanyName());
			// Shows the period as the start time, a separator, then the end time, with each value
			// printed as returned.
			holder.tv_time.setText(workExperienceList.get(position).getStartTime() + "至" + workExperienceList.get(position).getEndTime());
			return convertView;
		}

	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView tv_jobs_name, tv_company_name, tv_time;
		public ImageView iv_arrow;
	}

}
