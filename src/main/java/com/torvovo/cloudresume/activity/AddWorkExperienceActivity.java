/*
 * Lets a user add one work-experience entry. onCreate requires a nonzero userId extra, initView
 * wires up two date-picker dialogs and the save button, and onClick routes taps to them. Each
 * picker checks its date against the time the screen opened and against the other picker's current
 * text before writing its own label, so the two labels always hold a valid range. Saving reads the
 * form, checks required fields and connectivity, then SaveAsyncTask posts the values as JSON on a
 * background thread. On a zero resultCode it returns RESULT_OK to the caller and closes.
 */
package com.torvovo.cloudresume.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkExperienceActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	private TableRow tr_start_time;
	private TextView tv_start_time;
	private TableRow tr_end_time;
	private TextView tv_end_time;
	private Button btn_save;
	private EditText et_company_name;
	private EditText et_jobs;
	private EditText et_job_desc;
	/**
	 * Captured once when the activity object is built, so both pickers compare against the time
	 * the screen opened, not the moment a date is picked.
	 */
	private Date nowDate = new Date();
	/**
	 * Also parses the picker's unpadded text, e.g. "2021-3-7" becomes 7 March 2021 at midnight,
	 * which is how each dialog reads back the other label.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar calendar;
	private DatePickerDialog start_time_dialog;
	private DatePickerDialog end_time_dialog;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resume/addWorkExp/"; // 接口地址
	private CustomLoadingDialog customLoadingDialog;
	private String cname; // 公司名称
	private String job; // 所从事的职位名称
	private String startTime; // 开始时间
	private String endTime; // 结束时间
	private String jobDesc; // 工作描述
	private Intent intent;
	/**
	 * Stays 0 when the caller passes no userId extra; onCreate treats 0 as a failure and closes
	 * the screen.
	 */
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_work_experience);
		// 接收从上个页面传递过来的值
		intent = getIntent();
		userId = intent.getIntExtra("userId", 0);
		// initView is skipped on the failure path, so no listeners or dialogs exist when finish
		// runs.
		if (userId != 0) {
			initView();
		} else {
			MyToast.makeText(AddWorkExperienceActivity.this,
					getString(R.string.program_exception));
			finish();
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.add_work_experience));
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		tr_start_time = (TableRow) findViewById(R.id.tr_start_time);
		tr_start_time.setOnClickListener(this);
		tr_end_time = (TableRow) findViewById(R.id.tr_end_time);
		tr_end_time.setOnClickListener(this);

		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_jobs = (EditText) findViewById(R.id.et_jobs);
		et_job_desc = (EditText) findViewById(R.id.et_job_desc);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		calendar = Calendar.getInstance();
		start_time_dialog = new DatePickerDialog(AddWorkExperienceActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					// onDateSet方法会在点击完Date后调用
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so picking March gives 2; adding one yields
						// e.g. "2021-3-7".
						String my_start_time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						try {
							Date start_date = df.parse(my_start_time);
							// 期望的工作开始时间不能晚于当前时间
							if (!start_date.before(nowDate)) {
								MyToast.makeText(AddWorkExperienceActivity.this,
										"开始时间不能晚于当前时间");
								return;
							}

							// 期望的工作开始时间不能晚于离职时间
							if (!"".equals(tv_end_time.getText().toString())) {
								Date end_date = df.parse(tv_end_time.getText()
										.toString());
								if (!start_date.before(end_date)) {
									MyToast
											.makeText(AddWorkExperienceActivity.this,
													"开始时间不能晚于结束时间");
									return;
								}
							}
							// Only reached after both checks pass, so a rejected pick leaves the
							// previous label unchanged.
							tv_start_time.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// 初始化时显示的数据：year,monthOfYear,dayOfMonth
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		end_time_dialog = new DatePickerDialog(AddWorkExperienceActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					// onDateSet方法会在点击完Date后调用
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String my_end_time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						try {
							Date end_date = df.parse(my_end_time);
							// 期望的工作结束时间不能晚于当前时间
							if (!end_date.before(nowDate)) {
								MyToast.makeText(AddWorkExperienceActivity.this,
										"结束时间不能晚于当前时间");
								return;
							}

							// 期望的工作开始时间不能晚于离职时间
							if (!"".equals(tv_start_time.getText().toString())) {
								Date start_date = df.parse(tv_start_time
										.getText().toString());
								if (!start_date.before(end_date)) {
									MyToast
											.makeText(AddWorkExperienceActivity.this,
													"结束时间不能早于开始时间");
									return;
								}
							}

							tv_end_time.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

					// 初始化时显示的数据：year,monthOfYear,dayOfMonth
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_start_time:
			start_time_dialog.show();
			break;
		case R.id.tr_end_time:
			end_time_dialog.show();
			break;
		case R.id.btn_save:
			cname = et_company_name.getText().toString().trim();
			job = et_jobs.getText().toString().trim();
			startTime = tv_start_time.getText().toString().trim();
			endTime = tv_end_time.getText().toString().trim();
			// An empty end date is sent as a fixed placeholder for an ongoing job, so the end
			// picker is optional while the start is required.
			if ("".equals(endTime)) {
				endTime = "至今";
			}
			jobDesc = et_job_desc.getText().toString().trim();
			// Checks run in form order and stop at the first missing field, so only one toast
			// shows per tap; the network check comes last.
			if (cname.equals("")) {
				MyToast.makeText(AddWorkExperienceActivity.this, "请输入工作企业");
			} else if (startTime.equals("")) {
				MyToast.makeText(AddWorkExperienceActivity.this, "请选择起始时间");
			} else if (job.equals("")) {
				MyToast.makeText(AddWorkExperienceActivity.this, "请填写所从事职位");
			} else if (jobDesc.equals("")) {
				MyToast.makeText(AddWorkExperienceActivity.this, "请填写工作描述");
			} else if (!NetworkUtil.CheckNetWork(this)) {
				MyToast.makeText(this, "当前设备没有网络连接！");
			} else {
				// Argument order matters because doInBackground reads params by index, from 0 for
				// company through 4 for description.
				new SaveAsyncTask().execute(cname, job, startTime, endTime, jobDesc);
			}
			break;
		default:
			break;
		}
	}

	class SaveAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() { // 此方法在主线程执行，任务执行前的准备工作
			customLoadingDialog = CustomLoadingDialog.createDialog(AddWorkExperienceActivity.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// Besides the five form values, the uid from the starting intent is added so the
			// server can attach the entry to that user.
			JSONObject jObj = new JSONObject();// 用于封装参数
			try {
				jObj.put("uid", userId);
				jObj.put("companyName", params[0]);
				jObj.put("job", params[1]);
				jObj.put("startTime", params[2]);
				jObj.put("endTime", params[3]);
				jObj.put("jobDesc", params[4]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String responseStr = HttpUtils_2.requestByPost(url, jObj);
			return responseStr;
		}
		@Override
		protected void onPostExecute(String result) {// 将信息回传主线程
			// A null or blank response is treated as a request failure before any JSON parsing is
			// tried.
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(AddWorkExperienceActivity.this, "获取资料失败，请检查网络或稍后重试");
			} else {
				// resultCode is read with -1 as the fallback and turned into text, so a missing
				// code lands in the unknown-error branch; e.g. 1009 shows the repair-time message.
				String str = "" + JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1);
				if ("0".equals(str)) {
					MyToast.makeText(AddWorkExperienceActivity.this, "保存成功");
					// Returns the same intent that started the screen, so the caller can act on
					// RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
				} else if ("1002".equals(str)) {
					MyToast.makeText(AddWorkExperienceActivity.this, "保存失败，请稍后重试");
				} else if ("1009".equals(str)) {
					MyToast.makeText(AddWorkExperienceActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(AddWorkExperienceActivity.this, "保存失败，未知错误");
				}
			}
		}
	}

}
