/*
 * Lets a company user invite one job seeker to an interview for one job by pushing a notification
 * through a servlet. onCreate takes the user, job and company from the intent extras and closes
 * the screen if any is missing. Otherwise it starts QueryPushAsyncTask to ask whether this user
 * was already notified about this job, then fills the form from the job. The date row opens a
 * picker that accepts only future dates, and the send button checks the fields and runs
 * PushAsyncTask. Either task can lock the form by greying the button and clearing clickDefault,
 * which then blocks the date picker.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.PushMessage;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.DateUtil;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InvitationActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * Both tasks post to this one endpoint, and the action parameter picks the operation.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/pushMessageServlet";
	private TextView username,MrOrMs,editjob,tv_header,edittime;
	private EditText editaddress,editphone;
	private Button applyjobs;
	private String applytime,applyaddress,applyphone;
	private Date nowDate = new Date();
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");	
	private RelativeLayout layout_time;
	private CustomLoadingDialog customLoadingDialog;
	private DatePickerDialog datePickerDialog;  
	private Calendar calendar;
	/**
	 * Stays true until a push succeeds or the query finds an earlier push. While it is false,
	 * tapping the date row shows a toast instead of the picker.
	 */
	private boolean clickDefault = true;
	private PushMessage pushMessage;
	private User user;
	private Job job;
	private Company company;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_apply);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			user = (User) bundle.getSerializable("user");
			job = (Job) bundle.getSerializable("job");
			company = (Company) bundle.getSerializable("company");
			// If any of the three extras is missing, the screen shows an error and closes without
			// querying the server.
			if(company == null || job == null || user == null)
			{
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
			else
			{
				//判断有没有通知过、通知消息状态
				new QueryPushAsyncTask().execute(user.getUserName(),PushMessage.MsgType.JOB.ordinal()+"",job.getId()+"");
				initView();
			}
		}
		else
		{
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}
	
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		edittime = (TextView) findViewById(R.id.edittime);
		editaddress = (EditText) findViewById(R.id.editaddress);
		editphone = (EditText) findViewById(R.id.editphone);
		editjob = (TextView) findViewById(R.id.editjob);
		applyjobs = (Button) findViewById(R.id.applyjobs);
		applyjobs.setOnClickListener(this);
		username = (TextView) findViewById(R.id.username);
		MrOrMs = (TextView) findViewById(R.id.textView4);
		layout_time = (RelativeLayout) findViewById(R.id.layout_time);
		layout_time.setOnClickListener(this);
		
		username.setText(user.getName()); 								// 姓名
		tv_header.setText("邀请面试");
		// Only the exact string 男 selects 先生; any other value shows 女士.
		if(user.getSex().equals("男")){
			MrOrMs.setText("先生：");
		}else{
			MrOrMs.setText("女士：");
		}
		
		// The address and phone are prefilled from the job but stay editable until the form is
		// locked.
		editaddress.setText(job.getWorkplace()); 							//面试地点
		editphone.setText(job.getContactPhone()); 						//联系电话
		editjob.setText(job.getCategory());										//面试职位
		
		calendar=Calendar.getInstance();
		// The picker is built once here and only shown from onClick. Its first selection is
		// today's date from calendar.
		datePickerDialog=new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth)
					{
						// DatePicker months are zero-based, so January arrives as 0 and becomes 1.
						// The month is not zero-padded, which the yyyy-MM-dd parser still accepts
						// when reading numbers.
						final String select_data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						try
						{
							Date birthday = df.parse(select_data);
							// A date is accepted only if it is after nowDate, which is fixed when
							// the activity is created. Today's date counts as not after and is
							// rejected.
							if(!birthday.after(nowDate))
							{
								MyToast.makeText(InvitationActivity.this, "面试时间不能早于当前时间");
							}
							else
							{
								edittime.setText(select_data);
							}
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
					}
				}
				,calendar.get(Calendar.YEAR)
				,calendar.get(Calendar.MONTH)
				,calendar.get(Calendar.DAY_OF_MONTH));
	}

	// 点击事件
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.layout_time:
			//如果未获取之前的通知状态就出现弹窗，有可能连续推送
			if(!clickDefault)
			{
				MyToast.makeText(this, "通知消息发送，不能再通知");
			}
			else
			{
				datePickerDialog.show();
			}
			break;
		case R.id.applyjobs:
			// The values are trimmed, so a field that holds only spaces counts as empty. Each
			// empty field shows its own toast, and break stops the send.
			applytime = edittime.getText().toString().trim();
			applyaddress = editaddress.getText().toString().trim();
			applyphone = editphone.getText().toString().trim();
			if ("".equals(applytime))
			{
				MyToast.makeText(this, "请输入面试时间");
				break;
			}
			if ("".equals(applyaddress))
			{
				MyToast.makeText(this, "请输入面试地点");
				break;
			}
			if ("".equals(applyphone))
			{
				MyToast.makeText(this, "请输入联系电话");
				break;
			}
			if ("".equals(applytime))
			{
				MyToast.makeText(this, "请输入面试时间");
			}
			// The task takes no arguments; doInBackground reads the company, job, user and form
			// fields itself.
			new PushAsyncTask().execute();
			break;
		}
	}

	class PushAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			customLoadingDialog = CustomLoadingDialog
					.createDialog(InvitationActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// 创建请求参数
			Map<String, Object> map = new HashMap<String, Object>();
			// The request carries the company, job and invitee identities plus the interview time,
			// address and phone. comType and deviceType are always sent as 0.
			map.put("action", "pushNotificationMsg");
			map.put("comId", company.getId());
			map.put("comType", 0);
			map.put("comName", company.getName());
			map.put("jobName", job.getCategory());
			map.put("jobId", job.getId());
			map.put("uid", user.getId());
			map.put("userName", user.getUserName());
			map.put("informtimes", edittime.getText());
			map.put("address", editaddress.getText());
			map.put("phone", editphone.getText());
			map.put("deviceType", 0);
			
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			customLoadingDialog.dismiss();
			// A null or blank response is treated as a network failure, and the form stays usable
			// so the user can retry.
			if (result == null || result.trim().equals(""))
			{
				MyToast.makeText(InvitationActivity.this,
						"推送失败，请检查网络或稍后重试");
			}
			else
			{
				// The code is turned into a string by concatenation, so it can be compared with
				// "0" whatever type the JSON value has.
				String str_code = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);

				if ("0".equals(str_code))
				{
					MyToast.makeText(InvitationActivity.this, "推送成功");
					// After a successful push the button is greyed and unclickable, the fields
					// stop taking focus, and clickDefault is cleared, so this screen cannot send
					// the invitation again.
					applyjobs.setBackgroundColor(Color.parseColor("#d4d4d4"));
					applyjobs.setClickable(false);
					editphone.setFocusable(false);
					editaddress.setFocusable(false);
					clickDefault = false;
				}
				else
				{
					MyToast.makeText(InvitationActivity.this, "推送失败，未知错误");
				}
			}
		}
	}
	
	class QueryPushAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			customLoadingDialog = CustomLoadingDialog
					.createDialog(InvitationActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// 创建请求参数
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "is_push");
			map.put("msgTo", params[0]);//用户名
			map.put("msgType", params[1]);//消息类型
			map.put("contentId", params[2]);//职位ID
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed only if one exists.
			if (customLoadingDialog != null)
			{
				customLoadingDialog.dismiss();
			}
			if (result == null || result.trim().equals(""))
			{
				MyToast.makeText(InvitationActivity.this,
						"获取信息失败，请检查网络或稍后重试");
			}
			else
			{
				// Only codes 1013 and 1002 change the form; any other code leaves it open for
				// sending.
				String str_code = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				
				// Code 1013 carries the earlier pushMessage. Its pushTime is compared with now,
				// and a difference under 3 days locks the form with 请等待. For example, a difference
				// of 2 locks the form, while a difference of 3 leaves it usable.
				if("1013".equals(str_code))
				{
					pushMessage = (PushMessage) JsonUtils.getObjectFromJson(result, new PushMessage(), "pushMessage", 0);
					String nowDateStr = DateUtil.getNowDateStr(null);
					final int des = DateUtil.getDifferDays(nowDateStr,pushMessage.getPushTime());
					if (des < 3)  {
						clickDefault = false;
						String text = "请等待";
						applyjobs.setText(text); 
						applyjobs.setBackgroundColor(Color.parseColor("#d4d4d4"));
						applyjobs.setClickable(false);
						editphone.setFocusable(false);
						editaddress.setFocusable(false);
					}
				}
				else if("1002".equals(str_code))//之前发送过通知
				{
					clickDefault = false;
					applyjobs.setText("已发送通知"); 
					applyjobs.setBackgroundColor(Color.parseColor("#d4d4d4"));
					applyjobs.setClickable(false);
					editphone.setFocusable(false);
					editaddress.setFocusable(false);
				}
			}
		}
	}
}
