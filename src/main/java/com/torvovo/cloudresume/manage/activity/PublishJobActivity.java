/*
 * Collects a job posting from a form, checks it, and sends it to the job servlet as JSON. Each
 * selectable row opens a picker activity with startActivityForResult, and onActivityResult writes
 * the returned text into that row's TextView, chosen by request code. Those TextViews are the
 * form's only state, and onClick reads them back when publish is pressed. Checks stop at the first
 * failing field with a toast. Once every check passes and the network check succeeds,
 * PublishJobAsyncTask builds and posts the JSON off the UI thread, then maps the server's
 * resultCode to a toast, closing the screen only on success.
 */
package com.torvovo.cloudresume.manage.activity;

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

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ChangeCityActivity;
import com.torvovo.cloudresume.activity.ChooseActivity;
import com.torvovo.cloudresume.activity.DesiredPositionsActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布职位的页面
 */
public class PublishJobActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_header;	//标题栏标题
    private EditText et_name;	//职位名称
    private EditText et_need_people;	//需求人数
    private EditText et_working_hours;	//工作时间
    private EditText et_detail_address;	//详细地址
    private EditText et_telephone;	//联系电话
    
    private TextView tv_position_type;	//职位类型
    private TextView tv_salary_range;	//薪资范围
    private TextView tv_academic_requirements;	//学历要求
    private TextView tv_work_experience;	//工作经验
    private TextView tv_welfare_office;	//职位福利
    private TextView tv_work_place;	//工作地点
    private TextView tv_recruitment_type;	//招聘方式
    private TextView tv_job_profile;	//职位简介
    private TextView tv_owned_company;	//所属公司
    private TextView tv_sex_requirements;	//性别要求
    private TextView tv_age_rage;	//年龄范围
    private TextView tv_jijiehao;	//是否加入集结号
    private TextView tv_jijiehao_time;	//集结号结束时间
    
    private TableRow tr_position_type;	//点击选择职位类型
    private TableRow tr_salary_range;	//点击选择薪资范围
    private TableRow tr_academic_requirements;	//点击选择学历要求
    private TableRow tr_work_experience;	//点击选择工作经验
    private TableRow tr_welfare_office;	//点击选择职位福利
    private TableRow tr_work_place;	//点击选择工作地点
    private TableRow tr_recruitment_type;	//点击选择招聘方式
    private TableRow tr_job_profile;	//点击选择职位简介
    private TableRow tr_owned_company;	//点击选择所属公司
    private TableRow tr_sex_requirements;	//点击选择性别要求
    private TableRow tr_age_range;	//点击选择年龄范围
    private TableRow tr_jijiehao;	//点击选择是否加入集结号
    private TableRow tr_jijiehao_time;	//点击选择集结号截至时间
    private View vw_jijiehao;	//是否加入集结号之间的分割线
    private View vw_jijiehao_time;	//集结号截止时间之间的分割线
    
    private Button btn_publish;	//发布职位按钮
    private Intent intent;	//页面跳转的意图
    private ArrayList<String> list;	//传递意图的list
    private String url = "http://203.0.113.10:8280/cloudresume_db/restful/jobServlet";	//发布职位请求地址
    private MyApplication myApplication;	//application
    /**
     * Read from MyApplication. When comType is 0, onCreate moves this value into companyId and
     * sets this field to 0. It is sent as the JSON "hrId" and passed to OwnedCompanyActivity under
     * the "hrId" extra.
     */
    private int comId;	//公司id
    private int hrId;	//人事id
    private CustomLoadingDialog customLoadingDialog;	//进度条
    /**
     * Read from MyApplication. A value of 0 hides the owned-company row; a value of exactly 1
     * makes choosing an owned company required before publishing.
     */
    private int comType;	//公司类型
    private View line_owned_company;	//所属公司之间的分割线
    /**
     * Sent as the JSON "comId". onCreate sets it when comType is 0; otherwise only the
     * owned-company result (request code 8) sets it, so it stays 0 until a company is picked.
     */
    private int companyId;	//公司的id
    private DatePickerDialog start_time_dialog;	//集结号截止时间的对话框
    private Calendar calendar;	//日历
    /**
     * Fixed when the activity object is created, so the date picker's later-than-now check
     * compares against that moment, not the moment of picking.
     */
    private Date nowDate = new Date();	//当前时间
    /**
     * Used to parse the picker's text, which is not zero-padded (month 3 is written as "3");
     * numeric fields still parse with this pattern.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");	//时间的格式
    /**
     * onClick reloads this from tv_jijiehao_time each time publish is pressed, and choosing not to
     * join jijiehao clears it.
     */
    private String sendendtime;	//集结号截止时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_publish_job);
	// Only the presence of extras is checked; none of their values are read here. Without extras
	// the screen shows a toast and closes before any view is bound.
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    myApplication = (MyApplication) getApplication();
	    comId = myApplication.getComId();
	    comType = myApplication.getComType();
	    // For comType 0 the application's id is treated as the company itself: it becomes
	    // companyId and comId is set to 0, so the request later carries comId equal to that id and
	    // hrId equal to 0.
	    if(comType == 0){
		companyId = comId;
		comId = 0;
	    }
	    // Must run after comType is set, because initView uses comType to decide whether the
	    // owned-company row is shown.
	    initView();
	} else {
	    MyToast.makeText(PublishJobActivity.this, getString(R.string.program_exception));
	    finish();
	}
    }

    /**
     * Binds the views, registers this activity as the click listener for the publish button and
     * every selectable row, and builds the date picker. A row with no listener registered here
     * never reaches onClick.
     */
    private void initView() {
	tv_header = (TextView) findViewById(R.id.tv_header);
	tv_header.setText("发布职位");
	
	et_name = (EditText) findViewById(R.id.et_position_name);
	
	tv_position_type = (TextView) findViewById(R.id.tv_position_type);
	tv_salary_range = (TextView) findViewById(R.id.tv_salary_range);
	tv_academic_requirements = (TextView) findViewById(R.id.tv_academic_requirements);
	tv_work_experience = (TextView) findViewById(R.id.tv_work_experience);
	tv_welfare_office = (TextView) findViewById(R.id.tv_welfare_office);
	tv_work_place = (TextView) findViewById(R.id.tv_work_place);
	tv_recruitment_type = (TextView) findViewById(R.id.tv_recruitment_type);
	tv_job_profile = (TextView) findViewById(R.id.tv_job_profile);
	
	tr_position_type = (TableRow) findViewById(R.id.tr_position_type);
	tr_position_type.setOnClickListener(this);
	tr_salary_range = (TableRow) findViewById(R.id.tr_salary_range);
	tr_salary_range.setOnClickListener(this);
	tr_academic_requirements = (TableRow) findViewById(R.id.tr_academic_requirements);
	tr_academic_requirements.setOnClickListener(this);
	tr_work_experience = (TableRow) findViewById(R.id.tr_work_experience);
	tr_work_experience.setOnClickListener(this);
	tr_welfare_office = (TableRow) findViewById(R.id.tr_welfare_office);
	tr_welfare_office.setOnClickListener(this);
	tr_work_place = (TableRow) findViewById(R.id.tr_work_place);
	tr_work_place.setOnClickListener(this);
	tr_recruitment_type = (TableRow) findViewById(R.id.tr_recruitment_type);
	tr_recruitment_type.setOnClickListener(this);
	tr_job_profile = (TableRow) findViewById(R.id.tr_job_profile);
	tr_job_profile.setOnClickListener(this);
	
	et_need_people = (EditText) findViewById(R.id.et_need_people);
	et_working_hours = (EditText) findViewById(R.id.et_working_hours);
	et_detail_address = (EditText) findViewById(R.id.et_detail_address);
	et_telephone = (EditText) findViewById(R.id.et_telephone);
	
	btn_publish = (Button) findViewById(R.id.btn_publish);
	btn_publish.setOnClickListener(this);
	
	tr_owned_company = (TableRow) findViewById(R.id.tr_owned_company);
	tr_owned_company.setOnClickListener(this);
	tv_owned_company = (TextView) findViewById(R.id.tv_owned_company);
	line_owned_company = findViewById(R.id.line_owned_company);
	
	tv_sex_requirements = (TextView) findViewById(R.id.tv_sex_requirements);
	tr_sex_requirements = (TableRow) findViewById(R.id.tr_sex_requirements);
	tr_sex_requirements.setOnClickListener(this);
	
	tv_age_rage = (TextView) findViewById(R.id.tv_age_range);
	tr_age_range = (TableRow) findViewById(R.id.tr_age_range);
	tr_age_range.setOnClickListener(this);
	
	tv_jijiehao = (TextView) findViewById(R.id.tv_jijiehao);
	tr_jijiehao = (TableRow) findViewById(R.id.tr_jijiehao);
	tr_jijiehao.setOnClickListener(this);
	
	tv_jijiehao_time = (TextView) findViewById(R.id.tv_jijiehao_time);
	tr_jijiehao_time = (TableRow) findViewById(R.id.tr_jijiehao_time);
	tr_jijiehao_time.setOnClickListener(this);
	vw_jijiehao_time = findViewById(R.id.vw_jijiehao_time);
	vw_jijiehao = findViewById(R.id.vw_jijiehao);
	
	// Only type 0 hides the owned-company row; any other value shows it.
	if(comType == 0){
	    tr_owned_company.setVisibility(View.GONE);
	    line_owned_company.setVisibility(View.GONE);
	}else{
	    tr_owned_company.setVisibility(View.VISIBLE);
	    line_owned_company.setVisibility(View.VISIBLE);
	}
	calendar = Calendar.getInstance();
	// Built once here and only shown from onClick; it opens on today's year, month and day taken
	// from calendar.
	start_time_dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    // monthOfYear is zero-based, so a month index of 0 becomes "1" in the text.
		    String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		    try {
			Date birthday = df.parse(date);
			// The parsed date is midnight of the chosen day, while nowDate holds the time of day
			// it was created. Choosing today therefore fails this test, and only later days are
			// accepted. A rejected pick leaves the field's text unchanged.
			if (birthday.after(nowDate)) {
			    tv_jijiehao_time.setText(date);
			} else {
			    MyToast.makeText(PublishJobActivity.this, "集结号结束时间不能早于当前时间");
			}
		    } catch (ParseException e) {
			// A parse failure leaves tv_jijiehao_time unchanged.
			e.printStackTrace();
		    }
		}
	}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

    }

    /**
     * Dispatches on view id. The publish button reads, checks and sends the form; every other row
     * launches its picker with its own request code, which onActivityResult switches on.
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_publish:
	    /**
	     * 获取所有的要输出的数据
	     */
	    String position_type = tv_position_type.getText().toString().trim();
	    System.out.println("****输出发布职位**职位类型**" + position_type);
	    String need_people = et_need_people.getText().toString().trim();
	    System.out.println("****输出发布职位**需求人数**" + need_people);
	    String working_hours = et_working_hours.getText().toString().trim();
	    System.out.println("****输出发布职位**工作时间**" + working_hours);
	    String salary_range = tv_salary_range.getText().toString().trim();
	    System.out.println("****输出发布职位**薪资范围**" + salary_range);
	    String academic_requirements = tv_academic_requirements.getText().toString().trim();
	    System.out.println("****输出发布职位**学历要求**" + academic_requirements);
	    String work_experience = tv_work_experience.getText().toString().trim();
	    System.out.println("****输出发布职位**工作经验**" + work_experience);
	    String welfare_office = tv_welfare_office.getText().toString().trim();
	    System.out.println("****输出发布职位**职位福利**" + welfare_office);
	    String work_place = tv_work_place.getText().toString().trim();
	    System.out.println("****输出发布职位**工作地点**" + work_place);
	    String detail_address = et_detail_address.getText().toString().trim();
	    System.out.println("****输出发布职位**详细地址**" + detail_address);
	    String telephone = et_telephone.getText().toString().trim();
	    System.out.println("****输出发布职位**联系电话**" + telephone);
	    String recruitment_type = tv_recruitment_type.getText().toString().trim();
	    System.out.println("****输出发布职位**招聘方式**" + recruitment_type);
	    String job_profile = tv_job_profile.getText().toString().trim();
	    System.out.println("****输出发布职位**职位简介**" + job_profile);
	    String owned_company = tv_owned_company.getText().toString().trim();
	    System.out.println("****输出发布职位**所属公司**" + owned_company);
	    String age = tv_age_rage.getText().toString().trim();
	    System.out.println("****输出发布职位**年龄范围**" + age);
	    String sex = tv_sex_requirements.getText().toString().trim();
	    System.out.println("****输出发布职位**性别要求**" + sex);
	    String jijiehao = tv_jijiehao.getText().toString().trim();
	    System.out.println("****输出发布职位**是否集结号**" + jijiehao);
	    // Stored in the field rather than a local, so the visible text here overwrites any value
	    // the jijiehao result handler set.
	    sendendtime = tv_jijiehao_time.getText().toString().trim();
	    System.out.println("****输出发布职位**结束日期**" + sendendtime);
	    String name = et_name.getText().toString().trim();
	    System.out.println("****输出发布职位**职位名称**" + name);
	    
	    
	    /**
	     * 验证所有的数据
	     */
	    if("".equals(name)){
		// Each failed check breaks out of the switch, so only one toast appears and nothing is
		// sent; the order of the checks decides which message the user sees first.
		MyToast.makeText(PublishJobActivity.this, "请填写职位名称");
		break;
	    }else if(name.length()<2 || name.length()>20){
		// length() counts UTF-16 chars, so a one-character name fails and a two-character Chinese
		// name passes.
		MyToast.makeText(PublishJobActivity.this, "请控制职位名称长度在2-20汉字之间");
		break;
	    }
	    if ("".equals(position_type)) {
		MyToast.makeText(PublishJobActivity.this, "请选择职位类型");
		break;
	    }
	    // Required only when comType is exactly 1; other non-zero types show the row but let it
	    // stay empty.
	    if(comType == 1){
		if ("".equals(owned_company)) {
		    MyToast.makeText(PublishJobActivity.this, "请选择所属公司");
		    break;
		}
	    }
	    if ("".equals(need_people)) {
		MyToast.makeText(PublishJobActivity.this, "请填写需求人数");
		break;
	    }
	    if ("".equals(age)) {
		MyToast.makeText(PublishJobActivity.this, "请选择年龄范围");
		break;
	    }
	    if ("".equals(sex)) {
		MyToast.makeText(PublishJobActivity.this, "请选择性别要求");
		break;
	    }
	    if ("".equals(working_hours)) {
		MyToast.makeText(PublishJobActivity.this, "请填写工作时间");
		break;
	    }
	    if ("".equals(salary_range)) {
		MyToast.makeText(PublishJobActivity.this, "请选择薪资范围");
		break;
	    }
	    if ("".equals(academic_requirements)) {
		MyToast.makeText(PublishJobActivity.this, "请选择学历要求");
		break;
	    }
	    if ("".equals(work_experience)) {
		MyToast.makeText(PublishJobActivity.this, "请选择工作经验");
		break;
	    }
	    if ("".equals(welfare_office)) {
		MyToast.makeText(PublishJobActivity.this, "请选择职位福利");
		break;
	    }
	    if ("".equals(work_place)) {
		MyToast.makeText(PublishJobActivity.this, "请选择工作地点");
		break;
	    }
	    if ("".equals(detail_address)) {
		MyToast.makeText(PublishJobActivity.this, "请填写详细地址");
		break;
	    }
	    if ("".equals(telephone)) {
		MyToast.makeText(PublishJobActivity.this, "请填写联系电话");
		break;
	    }
	    if ("".equals(recruitment_type)) {
		MyToast.makeText(PublishJobActivity.this, "请选择招聘方式");
		break;
	    }
	    // The jijiehao choice is not required when the recruitment type is "电话招聘", because
	    // onActivityResult hides those rows in that case.
	    if ("".equals(jijiehao) && !"电话招聘".equals(recruitment_type)) {
		MyToast.makeText(PublishJobActivity.this, "请选择加入集结号状态");
		break;
	    }
	    // An end date is demanded only when joining jijiehao with a recruitment type other than
	    // "电话招聘".
	    if (jijiehao.equals("加入集结号") && !"电话招聘".equals(recruitment_type)) {
		if ("".equals(sendendtime)) {
		    MyToast.makeText(PublishJobActivity.this, "请选择集结号结束日期");
		    break;
		}
	    }
	    if ("".equals(job_profile)) {
		MyToast.makeText(PublishJobActivity.this, "请填写职位简介");
		break;
	    }
	    // Runs after the emptiness check, so the count must be 1 to 3 characters long; "1000" is
	    // rejected.
	    if (need_people.length() > 3) {
		MyToast.makeText(PublishJobActivity.this, "需求人数为1-3位数字");
		break;
	    }
	    if (working_hours.length() > 20) {
		MyToast.makeText(PublishJobActivity.this, "请控制工作时间长度在20汉字以内");
		break;
	    }
	    if (detail_address.length() > 150) {
		MyToast.makeText(PublishJobActivity.this, "请控制详细地址长度在150汉字以内");
		break;
	    }
	    // Checks length only: 7 characters are rejected, and 8 through 15 are accepted.
	    if (telephone.length() < 8 || telephone.length() > 15) {
		MyToast.makeText(PublishJobActivity.this, "请输入正确的联系电话");
		break;
	    }
	    if (NetworkUtil.CheckNetWork(PublishJobActivity.this)) {
		String send = "";
		//集结号
		if(jijiehao.equals("加入集结号") && !"电话招聘".equals(recruitment_type)){
		    send = "jijiehao";
		}
		// Encodes the recruitment mode for the server: "1" for "电话招聘" and "0" for any other
		// choice.
		String type = "0";
		//招聘方式
		if ("电话招聘".equals(recruitment_type)) {
		    type ="1";
		}
		//准备执行异步任务发送给服务器
		PublishJobAsyncTask task = new PublishJobAsyncTask();
		// doInBackground reads params[0] to params[14] by position, so this argument order must
		// stay fixed. Work place and detail address are joined with no separator, and sex and age
		// are joined as "sex/age", for example "男/" followed by the chosen age range.
		task.execute(position_type, need_people, working_hours, salary_range, academic_requirements,
			work_experience, welfare_office, work_place + detail_address, telephone, type,
			job_profile,sex + "/" + age, send, sendendtime,name);
	    } else {
		MyToast.makeText(PublishJobActivity.this, "当前设备没有网络连接！");
	    }

	    break;
	case R.id.tr_position_type:
	    // Request code 0; onActivityResult reads the chosen category from "result".
	    intent = new Intent(PublishJobActivity.this, DesiredPositionsActivity.class);
	    intent.putExtra("type", "职位类型");
	    intent.putExtra("flag", "publishJobActivity");
	    startActivityForResult(intent, 0);
	    break;
	case R.id.tr_owned_company:
	    intent = new Intent(PublishJobActivity.this, OwnedCompanyActivity.class);
	    // Passes comId as "hrId". For comType 0 that is 0, but the row is hidden in that case.
	    intent.putExtra("hrId", comId);
	    startActivityForResult(intent, 8);
	    break;
	case R.id.tr_age_range:
	    intent = new Intent(PublishJobActivity.this, AgeRangeActivity.class);
	    startActivityForResult(intent, 10);
	    break;
	case R.id.tr_sex_requirements:
	    // The list field is rebuilt on each click. ChooseActivity receives the options under
	    // "value" and the title under "type", and onActivityResult reads the pick from "result".
	    list = new ArrayList<String>();
	    list.add("不限");
	    list.add("男");
	    list.add("女");
	    intent = new Intent(PublishJobActivity.this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.sex));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 9);
	    break;
	case R.id.tr_salary_range:
	    list = new ArrayList<String>();
	    list.add("面议");
	    list.add("1000元以下");
	    list.add("1000-2000元");
	    list.add("2000-3000元");
	    list.add("3000-5000元");
	    list.add("5000元以上");
	    intent = new Intent(PublishJobActivity.this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.salary_range));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 1);
	    break;
	case R.id.tr_academic_requirements:
	    list = new ArrayList<String>();
	    list.add("学历不限");
	    list.add("初中");
	    list.add("高中");
	    list.add("中专");
	    list.add("大专");
	    list.add("本科");
	    list.add("本科以上");
	    intent = new Intent(PublishJobActivity.this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.academic_requirements));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 2);
	    break;
	case R.id.tr_work_experience:
	    list = new ArrayList<String>();
	    list.add("经验不限");
	    list.add("一年以下");
	    list.add("一至三年");
	    list.add("三至五年");
	    list.add("五年以上");
	    intent = new Intent(PublishJobActivity.this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.work_experience));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 3);
	    break;
	case R.id.tr_welfare_office:
	    intent = new Intent(PublishJobActivity.this, WelfareOfficeActivity.class);
	    startActivityForResult(intent, 4);
	    break;
	case R.id.tr_work_place:
	    intent = new Intent(PublishJobActivity.this, ChangeCityActivity.class);
	    startActivityForResult(intent, 5);
	    break;
	// The two options here set both the visibility of the jijiehao rows and the "type" flag sent
	// to the server.
	case R.id.tr_recruitment_type:
	    list = new ArrayList<String>();
	    list.add("在线申请");
	    list.add("电话招聘");
	    intent = new Intent(PublishJobActivity.this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.recruitment_type));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 6);
	    break;
	case R.id.tr_jijiehao:
	    list = new ArrayList<String>();
	    list.add("加入集结号");
	    list.add("不加入集结号");
	    intent = new Intent(PublishJobActivity.this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.push_jijiehao));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 11);
	    break;
	case R.id.tr_jijiehao_time:
	    // Reuses the single dialog built in initView.
	    start_time_dialog.show();
	    break;
	case R.id.tr_job_profile:
	    intent = new Intent(PublishJobActivity.this, JobProfileActivity.class);
	    intent.putExtra("type", getString(R.string.job_profile));
	    // The current profile text is passed as "comDesc" so editing starts from it.
	    intent.putExtra("comDesc", tv_job_profile.getText().toString());
	    startActivityForResult(intent, 7);
	    break;
	default:
	    break;
	}
    }
    /**
     * 意图传递过来的数据，根据意图的requestCode来更新控件的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A cancelled picker leaves the form unchanged.
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {
	    case 0:
		tv_position_type.setText(data.getStringExtra("result"));
		break;
	    case 1:
		tv_salary_range.setText(data.getStringExtra("result"));
		break;
	    case 2:
		tv_academic_requirements.setText(data.getStringExtra("result"));
		break;
	    case 3:
		tv_work_experience.setText(data.getStringExtra("result"));
		break;
	    case 4:
		tv_welfare_office.setText(data.getStringExtra("result"));
		break;
	    case 5:
		// When area is "全部", only province and city are shown; otherwise the area is appended to
		// them.
		if (data.getStringExtra("area").equals("全部")) {
		    tv_work_place.setText(data.getStringExtra("province") + data.getStringExtra("city"));
		} else {
		    tv_work_place.setText(data.getStringExtra("province") + data.getStringExtra("city")
			    + data.getStringExtra("area"));
		}
		break;
	    case 6:
		String type = data.getStringExtra("result");
		tv_recruitment_type.setText(data.getStringExtra("result"));
		// Hiding both jijiehao rows for phone recruitment matches the publish checks, which skip
		// jijiehao in that case.
		if (type.equals("电话招聘")) {
		    vw_jijiehao.setVisibility(View.GONE);
		    vw_jijiehao_time.setVisibility(View.GONE);
		    tr_jijiehao.setVisibility(View.GONE);
		    tr_jijiehao_time.setVisibility(View.GONE);
		} else {
		    vw_jijiehao.setVisibility(View.VISIBLE);
		    vw_jijiehao_time.setVisibility(View.VISIBLE);
		    tr_jijiehao_time.setVisibility(View.VISIBLE);
		    tr_jijiehao.setVisibility(View.VISIBLE);
		}
		break;
	    case 7:
		tv_job_profile.setText(data.getStringExtra("result"));
		break;
	    case 8:
		tv_owned_company.setText(data.getStringExtra("comName"));
		// companyId falls back to 0 when the extra is absent. The company's phone also fills the
		// contact field, replacing any number typed there.
		companyId = data.getIntExtra("comId", 0);
		et_telephone.setText(data.getStringExtra("comPhone"));
		break;
	    case 9:
		tv_sex_requirements.setText(data.getStringExtra("result"));
		break;
	    case 10:
		tv_age_rage.setText(data.getStringExtra("result"));
		break;
	    case 11:
		String jijiehao = data.getStringExtra("result");
		tv_jijiehao.setText(jijiehao);
		// Opting out hides the date row and clears sendendtime; any other result shows the row
		// again.
		if (jijiehao.equals("不加入集结号")) {
		    tr_jijiehao_time.setVisibility(View.GONE);
		    sendendtime = "";
		} else {
		    tr_jijiehao_time.setVisibility(View.VISIBLE);
		}
		break;
	    default:
		break;
	    }
	}
    }
    /**
     * 发布职位异步任务
     *
     */
    class PublishJobAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected void onPreExecute() {
	    // Kept in the activity field so onPostExecute can dismiss it.
	    customLoadingDialog = CustomLoadingDialog.createDialog(PublishJobActivity.this);
	    customLoadingDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
	    // Builds the request body from the positional params plus the ids held by the activity. A
	    // JSONException is only logged, and the object is still sent with whatever fields were
	    // added before it.
	    JSONObject jObj = new JSONObject();
	    try {
		//职位类型
		jObj.put("category", params[0]);
		///需求人数
		jObj.put("recruitingNumbers", params[1]);
		//工作时间
		jObj.put("interviewTime", params[2]);
		//薪资范围
		jObj.put("workPay", params[3]);
		//学历要求
		jObj.put("requreEducation", params[4]);
		//工作经验
		jObj.put("requreExperience", params[5]);
		//职位福利
		jObj.put("welfare", params[6]);
		//工作地点
		jObj.put("workplace", params[7]);
		//联系电话
		jObj.put("contactPhone", params[8]);
		//招聘方式
		jObj.put("phoneStatus", params[9]);
		//职位简介
		jObj.put("requirements", params[10]);
		//招聘条件
		jObj.put("requirementsCondition", params[11]);
		//集结号
		jObj.put("send", params[12]);
		//集结号结束时间
		jObj.put("sendendtime", params[13]);
		//职位名称
		jObj.put("name", params[14]);
		//公司id
		jObj.put("comId", companyId);
		//公司类型
		jObj.put("comType", comType);
		//人事id
		jObj.put("hrId", comId);
		
	    } catch (JSONException e) {

		e.printStackTrace();
	    }
	    //发布职位接口
	    String result = HttpUtils_2.requestByPost(url, jObj);
	    return result;
	}

	@Override
	protected void onPostExecute(String result) {
	    // Dismissed before any branch, so the dialog closes on every outcome.
	    customLoadingDialog.dismiss();
	    // A null or blank response is reported as a network failure.
	    if (result == null || result.trim().equals("")) {
		MyToast.makeText(PublishJobActivity.this, "发布职位失败，请检查网络或稍后重试");
	    } else {
		// Concatenating with "" turns the returned value into text so it can be compared with the
		// string codes below.
		String code = ""
			+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
		// 发布职位状态码为0，表示发布完成
		if ("0".equals(code)) {
		    // Only code "0" closes the screen; every failure keeps the form filled so the user can
		    // try again.
		    MyToast.makeText(PublishJobActivity.this, "发布职位成功");
		    finish();
		    //余额不足没充值时
		} else if ("1015".equals(code)) {
		    // Code 1015 means the balance is too low, and the toast points the user to recharging.
		    MyToast.makeText(PublishJobActivity.this, "发布职位失败，余额不足，请到个人中心充值");
		} else if ("1002".equals(code)) {
		    MyToast.makeText(PublishJobActivity.this, "发布职位失败，请稍后重试");
		} else if("1009".equals(code)){//维护时间
		    // Code 1009 shows the maintenance message from resources; any other code, including -1
		    // if that is what comes back, gets the unknown-error toast.
		    MyToast.makeText(PublishJobActivity.this, getString(R.string.repair_time));		
		} else {
		    MyToast.makeText(PublishJobActivity.this, "发布职位失败，未知错误");
		}
	    }
	}

    }
}
