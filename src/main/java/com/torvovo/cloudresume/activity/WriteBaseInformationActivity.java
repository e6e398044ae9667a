/*
 * Collects the basic resume fields of a user who is signing up (name, sex, hometown, education,
 * birthday and marital status) and forwards them with the sign-up values received from the
 * previous screen. onCreate checks those sign-up values before any view is wired. The choice rows
 * open picker screens by request code, and onActivityResult writes the returned text into the
 * matching field. The birthday row instead uses a date dialog that checks the age itself. Save
 * validates the fields in order and hands everything to WriteWorkInformationActivity, while a
 * shared isChanged flag, set by any edit, makes the first back press only warn.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.view.MyToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WriteBaseInformationActivity extends Activity implements View.OnClickListener {

	/**
	 * Sign-up values from the launching intent, forwarded unchanged on save; recommended is not
	 * checked and may be null.
	 */
	private String userName;
	private String userPsw;
	private String recommended;
	private String phone;

	private TextView tv_header;
	private Intent intent;
	private Button btn_save;

	private EditText resume_name;
	private TextView resume_sex;
	private TextView resume_hometown;
	private TextView resume_education;
	private TextView resume_birthday;
	private TextView resume_marital_status;

	private TableRow tr_sex;
	private TableRow tr_hometown;
	private TableRow tr_education;
	private TableRow tr_birthday;
	private TableRow tr_marital_status;

	/**
	 * Options for the current picker, rebuilt on each row click before being handed to
	 * ChooseActivity.
	 */
	private ArrayList<String> list;

	private Calendar calendar;
	private DatePickerDialog datePickerDialog;

	/**
	 * Set by typing a name, by an accepted birthday or by any picker result; the back handlers
	 * clear it after warning once, so a second back press closes the screen.
	 */
	private boolean isChanged = false;

	/**
	 * Captured when the activity is created, time of day included, and used as "now" in the
	 * birthday checks.
	 */
	private Date nowDate = new Date();// 当前时间
	/**
	 * Parses the dialog's unpadded year-month-day strings, since numeric pattern fields also
	 * accept fewer digits.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");;// 时间格式化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_base_information);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userName = bundle.getString("userName");
			userPsw = bundle.getString("userPsw");
			recommended = bundle.getString("recommended");
			phone = bundle.getString("phone");
			// userName, userPsw and phone must be non-empty; otherwise the screen shows an error
			// and closes before initView, so no listener is ever attached.
			if (userName == null || "".equals(userName) || userPsw == null
					|| "".equals(userPsw) || phone == null || "".equals(phone)) {
				MyToast.makeText(WriteBaseInformationActivity.this,
						getString(R.string.program_exception));
				finish();
				return;
			}
			initView();
		} else {
			MyToast.makeText(WriteBaseInformationActivity.this,
					getString(R.string.program_exception));
			finish();
		}

	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		resume_sex = (TextView) findViewById(R.id.resume_sex);
		resume_hometown = (TextView) findViewById(R.id.resume_hometown);
		resume_education = (TextView) findViewById(R.id.resume_education);
		resume_birthday = (TextView) findViewById(R.id.resume_birthday);
		resume_marital_status = (TextView) findViewById(R.id.resume_marital_status);

		resume_name = (EditText) findViewById(R.id.resume_name);
		resume_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tr_sex = (TableRow) findViewById(R.id.tr_sex);
		tr_sex.setOnClickListener(this);

		tr_hometown = (TableRow) findViewById(R.id.tr_hometown);
		tr_hometown.setOnClickListener(this);

		tr_education = (TableRow) findViewById(R.id.tr_education);
		tr_education.setOnClickListener(this);

		tr_birthday = (TableRow) findViewById(R.id.tr_birthday);
		tr_birthday.setOnClickListener(this);

		tr_marital_status = (TableRow) findViewById(R.id.tr_marital_status);
		tr_marital_status.setOnClickListener(this);

		// The dialog opens on the date on which the views were built.
		calendar = Calendar.getInstance();
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Calendar months are zero-based, hence the +1; picking the third month on
						// day 7 gives "year-3-7".
						String birthday = new StringBuilder()
								.append(year).append("-")
								.append(monthOfYear + 1).append("-")
								.append(dayOfMonth).toString();
						Calendar calendar = Calendar.getInstance();
						int nowYear  = calendar.get(Calendar.YEAR);
						int nowMonth = calendar.get(Calendar.MONTH);
						int nowDay   = calendar.get(Calendar.DAY_OF_MONTH);
						// The cutoff is today's month and day sixteen years back. A birthday later
						// than the cutoff and not after nowDate is refused as under sixteen, while
						// a birthday exactly on the cutoff passes because after() is false for
						// equal dates.
						String adultDate = new StringBuilder().append(nowYear-16).append("-")
								.append(nowMonth+1).append("-")
								.append(nowDay).toString();
						try {
							Date birthdayDate = df.parse(birthday);
							Date adultDate_  = df.parse(adultDate);
							if (birthdayDate.after(adultDate_) && (birthdayDate.before(nowDate) || birthdayDate.equals(nowDate))) {
								MyToast.makeText(WriteBaseInformationActivity.this, "谢绝16周岁以下用户注册");
							}else if (!birthdayDate.before(nowDate)) {
								// Reached only for a birthday later than nowDate, since every
								// later date is also after the cutoff but fails the first branch's
								// not-after-now test.
								MyToast.makeText(WriteBaseInformationActivity.this, "出生年月不能晚于当前时间");
							}else {
								// Only a birthday on or before the cutoff is shown and marks the
								// form changed.
								resume_birthday.setText(birthday);
								isChanged = true;
							}
						} catch (ParseException e) {
							// A parse failure leaves the field unchanged and shows no message.
							e.printStackTrace();
						}

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Fields are trimmed and checked in on-screen order; only the first empty or invalid
			// one is reported.
			String name = resume_name.getText().toString().trim();
			String sex = resume_sex.getText().toString().trim();
			String hometown = resume_hometown.getText().toString().trim();
			String education = resume_education.getText().toString().trim();
			String birthday = resume_birthday.getText().toString().trim();
			String marital_status = resume_marital_status.getText().toString()
					.trim();
			if ("".equals(name)) {
				MyToast.makeText(WriteBaseInformationActivity.this, "请填写您的姓名");
			} else if(name.length() > 10){
				// length() counts characters of any script, so the limit is ten characters whether
				// Chinese or Latin.
				MyToast.makeText(WriteBaseInformationActivity.this, "请控制姓名长度在10个汉字以内");				
			}else if ("".equals(sex)) {
				MyToast.makeText(WriteBaseInformationActivity.this, "请选择您的性别");
			} else if ("".equals(hometown)) {
				MyToast.makeText(WriteBaseInformationActivity.this, "请选择您的籍贯");
			} else if ("".equals(education)) {
				MyToast.makeText(WriteBaseInformationActivity.this, "请选择您的学历");
			} else if ("".equals(birthday)) {
				MyToast.makeText(WriteBaseInformationActivity.this, "请填写您的出生年月");
			} else if ("".equals(marital_status)) {
				MyToast.makeText(WriteBaseInformationActivity.this, "请选择您的婚姻状况");
			} else {
				
				// Forwards the sign-up values and the six fields as extras, then finishes, so
				// backing out of the next screen does not return here.
				intent = new Intent(WriteBaseInformationActivity.this, WriteWorkInformationActivity.class);
				intent.putExtra("userName", userName);
				intent.putExtra("userPsw", userPsw);
				intent.putExtra("recommended", recommended);
				intent.putExtra("phone", phone);
				intent.putExtra("name", name);
				intent.putExtra("sex", sex);
				intent.putExtra("hometown", hometown);
				intent.putExtra("education", education);
				intent.putExtra("birthday", birthday);
				intent.putExtra("marital_status", marital_status);
				startActivity(intent);
				finish();
				
			}
			break;
		case R.id.tr_sex:
			// Request codes 0 to 3 decide which field onActivityResult fills: sex, hometown,
			// education or marital status.
			list = new ArrayList<String>();
			list.add("男");
			list.add("女");
			intent = new Intent(WriteBaseInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.sex));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 0);
			break;
		case R.id.tr_hometown:
			// CityListActivity gets only the title and no option list.
			intent = new Intent(WriteBaseInformationActivity.this, CityListActivity.class);
			intent.putExtra("type", getString(R.string.hometown));
			startActivityForResult(intent, 1);
			break;
		case R.id.tr_education:
			list = new ArrayList<String>();
			list.add("中专以下");
			list.add("中专");
			list.add("大专");
			list.add("本科");
			list.add("本科以上");
			intent = new Intent(WriteBaseInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.education));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 2);
			break;
		case R.id.tr_birthday:
			datePickerDialog.show();
			break;
		case R.id.tr_marital_status:
			list = new ArrayList<String>();
			list.add("未婚");
			list.add("已婚未育");
			list.add("已婚已育");
			intent = new Intent(WriteBaseInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.marital_status));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the field and isChanged as they were; the chosen text comes
		// from the "result" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				resume_sex.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 1:
				resume_hometown.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 2:
				resume_education.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 3:
				resume_marital_status.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			}
		}
	}

	public void onBackClick(View v) {
		// With pending changes, the first press only warns and clears the flag; the next press
		// finishes.
		if (isChanged) {
			MyToast.makeText(WriteBaseInformationActivity.this, "关闭页面将会导致注册失败，确定要关闭吗？");
			isChanged = false;
		} else {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) { // 处理返回键
		boolean res = true;
		// Only the key release is intercepted, and only while changes are pending; every other
		// event, including the press itself, goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && isChanged) {
			MyToast.makeText(WriteBaseInformationActivity.this, "关闭页面将会导致注册失败，确定要关闭吗？");
			isChanged = false;
		} else {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}

}
