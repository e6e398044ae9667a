/*
 * Shows a user's resume in an editable form, collects changes, and posts the result as JSON to a
 * resume-update endpoint. The starting data comes from one of two places, chosen by the "flag"
 * extra: a server query by user id, or values cached in the activity_user SharedPreferences. Both
 * paths fill the same fields and then call showResumeInfo. Picker rows open chooser screens for a
 * result, and onActivityResult writes the choice back into the views and the id fields. Save
 * re-reads the views, validates them in a fixed order, and starts UpdateResumeInfoAsyncTask. Each
 * edit sets isChanged, which the back button and back key check before closing.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so that the save button, the header save area, the photo views
 * and every table row share the single onClick switch, which tells them apart by view id.
 */
public class UpdateResumeInformationActivity extends BaseActivity implements OnClickListener {

	// 修改简历信息的地址
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resume/"
			+ "updateResume";
	/**
	 * Assigned only in getdata, so it stays null on the server-loading path.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * 形象照选择的请求码
	 */
	public static final int PHOTOGRAPH1 = 101;
	/**
	 * The request codes for the chooser screens (0 to 11) and the two photo flows (101 to 103 and
	 * 201 to 203) must all stay distinct, because onActivityResult tells the results apart only by
	 * request code.
	 */
	public static final int PHOTOZOOM1 = 102;
	public static final int PHOTORESULT1 = 103;
	public static final int PHOTOGRAPH2 = 201;
	public static final int PHOTOZOOM2 = 202;
	public static final int PHOTORESULT2 = 203;

	private TextView tv_header;
	private ImageView iv_edit;
	private TextView save;
	private FrameLayout layout_img_text;
	private RoundedImageView iv_figure_photo1, iv_figure_photo2;
	private EditText et_realname, et_nickname, et_signature, et_phone;
	private TextView resume_sex, resume_hometown, resume_education,
			resume_birthday, resume_marital_status, work_skill, work_time,
			work_experience2, desired_pay, desired_position, desired_workplace,
			current_work_status, work_requirement;
	private TextView tv_delete_figure_photo2;
	private TableLayout layout_table;
	private TableRow tr_sex, tr_hometown, tr_education, tr_birthday,
			tr_marital_status, tr_work_skill, tr_work_experience2,
			tr_work_time, tr_desired_pay, tr_desired_position, tr_current_work_status,
			tr_desired_workplace, tr_work_requirement;
	private Button btn_save;
	private String realName, phone, sex, hometown, education, age, nickName,
			signature, martialStatus, workSkill, workTime, workExperience, desiredPay,
			desiredPosition, desiredWorkplace, workStatus, workRequirement;
	private String workSkillId, desiredPositionId, desiredPayId, workStatusId, workTimeId,
			desiredWorkplaceId;
	/**
	 * Chooses the data source in onCreate; only "workdetailnewactivity" and "resumeactivity" lead
	 * to data being loaded.
	 */
	private String flag;
	private DisplayImageOptions options;
	/**
	 * URLs of the stored photos; an empty string means no photo, which hides the second photo slot
	 * and fails the save check when no new photo was picked either.
	 */
	String figurePhoto1, figurePhoto2; // 形象照1和形象照2
	/**
	 * Base64 JPEG text of a newly cropped photo; it stays null until a crop succeeds, file2 is set
	 * to "" when photo 2 is deleted, and each is sent as-is in the update request.
	 */
	private String file1, file2;// 上传更换的形象照
	private CameraView cameraView;
	private Intent intent;
	private ArrayList<String> list;
	private ArrayList<String> newList;
	/**
	 * Set by text edits and picker results; the back handlers use it to give one warning before
	 * closing and clear it when they do.
	 */
	private boolean isChanged = false; // 修改资料标志位
	private Bitmap photo1, photo2;
	private ByteArrayOutputStream stream;
	private byte[] bt;
	private DatePickerDialog datePickerDialog;
	private Calendar calendar;
	/**
	 * Captured when the activity is created; the date picker rejects any birthday that is not
	 * before this moment.
	 */
	private Date nowDate = new Date(); // 得到当前时间
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Zero counts as missing: onCreate finishes the activity when no non-zero id is passed.
	 */
	private int userId = 0; 
	/**
	 * One watcher instance is shared by all four text fields, since any edit only needs to set
	 * isChanged.
	 */
	private MyTextWatcher myTextWatcher = new MyTextWatcher();
	private CustomLoadingDialog customLoadingDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The user id is appended directly to this base to build the GET URL in
	 * QueryResumeInfoAsyncTask.
	 */
	private String urlGetResume = "http://203.0.113.10:8280/cloudresume_db/restful/resume/getResume/";
	/**
	 * Requires both a non-zero "userId" and a non-null "flag" in the extras, otherwise it shows an
	 * error toast and finishes. Views are bound before the load starts, because both load paths
	 * end in showResumeInfo, which writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_resume_info);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt("userId");
			flag = bundle.getString("flag");
			if (userId != 0 && flag != null) {
				initView();
				if (flag.equals("workdetailnewactivity")) {
					new QueryResumeInfoAsyncTask().execute();
				}else if (flag.equals("resumeactivity")) {
					getdata();
				}
				
			}else {
				MyToast.makeText(UpdateResumeInformationActivity.this, getString(R.string.program_exception));
				finish();
			}
		}
	}

	/**
	 * Binds every view, registers this activity as the click listener for every tappable row and
	 * photo, builds the image display options, and creates the birthday picker, which opens on
	 * today's date.
	 */
	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.update_personal_info));
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setImageResource(R.drawable.icon_edit);
		save = (TextView) findViewById(R.id.tv_edit);
		save.setText(getString(R.string.save));
		layout_img_text = (FrameLayout) findViewById(R.id.layout_img_text);
		layout_img_text.setOnClickListener(this);
		et_realname = (EditText) findViewById(R.id.realname);
		et_nickname = (EditText) findViewById(R.id.nickname);
		et_signature = (EditText) findViewById(R.id.signature);
		et_phone = (EditText) findViewById(R.id.phone);
		resume_sex = (TextView) findViewById(R.id.resume_sex);
		resume_hometown = (TextView) findViewById(R.id.resume_hometown);
		resume_education = (TextView) findViewById(R.id.resume_education);
		resume_birthday = (TextView) findViewById(R.id.resume_birthday);
		resume_marital_status = (TextView) findViewById(R.id.resume_marital_status);
		work_skill = (TextView) findViewById(R.id.work_skill);
		work_time = (TextView) findViewById(R.id.work_time);
		work_experience2 = (TextView) findViewById(R.id.work_experience2);
		desired_pay = (TextView) findViewById(R.id.desired_pay);
		desired_position = (TextView) findViewById(R.id.desired_position);
		desired_workplace = (TextView) findViewById(R.id.desired_workplace);
		current_work_status = (TextView) findViewById(R.id.current_work_status);
		work_requirement = (TextView) findViewById(R.id.work_requirement);
		tv_delete_figure_photo2 = (TextView) findViewById(R.id.tv_delete_figure_photo2);
		tv_delete_figure_photo2.setOnClickListener(this);
		iv_figure_photo1 = (RoundedImageView) findViewById(R.id.iv_figure_photo1);
		iv_figure_photo1.setOnClickListener(this);
		iv_figure_photo2 = (RoundedImageView) findViewById(R.id.iv_figure_photo2);
		iv_figure_photo2.setOnClickListener(this);
		layout_table = (TableLayout) findViewById(R.id.layout_table);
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
		tr_work_skill = (TableRow) findViewById(R.id.tr_work_skill);
		tr_work_skill.setOnClickListener(this);
		tr_work_time = (TableRow) findViewById(R.id.tr_work_time);
		tr_work_time.setOnClickListener(this);
		tr_work_experience2 = (TableRow) findViewById(R.id.tr_work_experience2);
		tr_work_experience2.setOnClickListener(this);
		tr_desired_pay = (TableRow) findViewById(R.id.tr_desired_pay);
		tr_desired_pay.setOnClickListener(this);
		tr_desired_position = (TableRow) findViewById(R.id.tr_desired_position);
		tr_desired_position.setOnClickListener(this);
		tr_desired_workplace = (TableRow) findViewById(R.id.tr_desired_workplace);
		tr_desired_workplace.setOnClickListener(this);
		tr_current_work_status = (TableRow) findViewById(R.id.tr_current_work_status);
		tr_current_work_status.setOnClickListener(this);
		tr_work_requirement = (TableRow) findViewById(R.id.tr_work_requirement);
		tr_work_requirement.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		updateImageLoader();
		calendar = Calendar.getInstance();
		// The dialog is built once here and only shown from the birthday row, so its listener runs
		// each time the user confirms a date.
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based, hence the +1; for example year 1990,
						// month index 4 and day 7 give "1990-5-7", which the "yyyy-MM-dd" parser
						// still accepts because the fields are separated by dashes.
						String result = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						try {
							Date date = df.parse(result);
							// The parsed date is midnight of the chosen day, so today passes this
							// check and any later day is refused with a toast, leaving the old
							// text in place.
							if (date.before(nowDate)) {
								resume_birthday.setText(result);
								isChanged = true;
							} else {
								MyToast.makeText(UpdateResumeInformationActivity.this,
										"出生年月不能晚于当前时间");
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 获取简历信息
	 */
	private void getdata() {
		// Every key falls back to an empty string, so a field that was never cached shows blank
		// and later fails the matching save check.
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_user", Context.MODE_PRIVATE);
		desiredPositionId = sharedPreferences.getString("desiredPositionId", "");
		workStatusId = sharedPreferences.getString("workStatusId", "");
		workSkillId = sharedPreferences.getString("workSkillId", "");
		workTimeId = sharedPreferences.getString("workTimeId", "");
		desiredPayId = sharedPreferences.getString("desiredPayId", "");
		desiredWorkplaceId = sharedPreferences.getString("desiredWorkplaceId", "");
		desiredPosition = sharedPreferences.getString("desiredPosition", "");
		workStatus = sharedPreferences.getString("workStatus", "");
		workTime = sharedPreferences.getString("workTime", "");
		desiredPay = sharedPreferences.getString("desiredPay", "");
		figurePhoto1 = sharedPreferences.getString("figurePhoto1", "");
		figurePhoto2 = sharedPreferences.getString("figurePhoto2", "");
		realName = sharedPreferences.getString("realName", "");
		nickName = sharedPreferences.getString("nickName", "");
		signature = sharedPreferences.getString("signature", "");
		phone = sharedPreferences.getString("phone", "");
		sex = sharedPreferences.getString("sex", "");
		hometown = sharedPreferences.getString("hometown", "");
		education = sharedPreferences.getString("education", "");
		age = sharedPreferences.getString("age", "");
		martialStatus = sharedPreferences.getString("martialStatus", "");
		workSkill = sharedPreferences.getString("workSkill", "");
		workExperience = sharedPreferences.getString("workExperience", "");
		desiredWorkplace = sharedPreferences.getString("desiredWorkplace", "");
		workRequirement = sharedPreferences.getString("workRequirement", "");
		showResumeInfo();
	}

	/**用于设置UniversalImageLoader的显示配置*/
	private void updateImageLoader(){
        // Only the disk cache is enabled, which is why a successful save clears the disk cache so
        // the next load fetches the replaced photos again.
        options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resume_avatar) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.resume_avatar)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.resume_avatar)   //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在磁盘中
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
    }
	
	/**
	 * Copies the loaded string fields into the views and decides which photo controls to show.
	 */
	private void showResumeInfo() {
		et_realname.setText(realName);
		// Each text watcher is attached after its setText, so filling in the loaded values does
		// not itself mark the form as changed.
		et_realname.addTextChangedListener(myTextWatcher);
		et_nickname.setText(nickName);
		et_nickname.addTextChangedListener(myTextWatcher);
		et_signature.setText(signature);
		et_signature.addTextChangedListener(myTextWatcher);
		et_phone.setText(phone);
		et_phone.addTextChangedListener(myTextWatcher);
		resume_sex.setText(sex);
		resume_hometown.setText(hometown);
		resume_education.setText(education);
		resume_birthday.setText(age);
		resume_marital_status.setText(martialStatus);
		work_skill.setText(workSkill);
		work_time.setText(workTime);
		work_experience2.setText(workExperience);
		desired_pay.setText(desiredPay);
		desired_position.setText(desiredPosition);
		desired_workplace.setText(desiredWorkplace);
		current_work_status.setText(workStatus);
		work_requirement.setText(workRequirement);
		// The second photo slot becomes visible only when a first photo exists, so a user cannot
		// fill slot 2 while slot 1 is empty.
		if (!"".equals(figurePhoto1)) {
			imageLoader.displayImage(figurePhoto1, iv_figure_photo1, options);
			iv_figure_photo2.setVisibility(View.VISIBLE);
		}
		// The delete label for photo 2 is shown only when a second photo URL was loaded.
		if (!"".equals(figurePhoto2)) {
			imageLoader.displayImage(figurePhoto2, iv_figure_photo2, options);
			tv_delete_figure_photo2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ignores every result that is not RESULT_OK, so cancelling any chooser, the camera or the
	 * crop screen leaves the form untouched. Chooser results 0 to 11 arrive under the "result"
	 * extra; the ones that also carry an id keep it in an id field, because the save request sends
	 * those ids instead of the display names.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0: // 性别
				resume_sex.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// The hometown is stored as the province text joined directly to the city text, with
			// no separator.
			case 1: // 籍贯
				Bundle bundle = data.getExtras();
				String Province = bundle.getString("province");
				String City = bundle.getString("city");
				resume_hometown.setText(Province + City);
				isChanged = true;
				break;
			case 2: // 文化程度
				resume_education.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 3:// 婚姻状况
				resume_marital_status.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 4: // 专业技能
				workSkill = data.getStringExtra("result");
				work_skill.setText(workSkill);
				workSkillId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 5: // 工作年限
				workTime = data.getStringExtra("result");
				work_time.setText(workTime);
				workTimeId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 6:// 工作经历
				work_experience2.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 7: // 期望薪资
				desiredPay = data.getStringExtra("result");
				desired_pay.setText(desiredPay);
				desiredPayId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 8: // 期望职位
				desiredPosition = data.getStringExtra("result");
				desired_position.setText(desiredPosition);
				desiredPositionId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			// This chooser returns its id under "resultId", unlike the others, which use
			// "resultCode".
			case 9: // 期望工作地点
				desired_workplace.setText(data.getStringExtra("result"));
				desiredWorkplaceId = data.getStringExtra("resultId");
				isChanged = true;
				break;
			case 10: // 目前工作状态
				workStatus = data.getStringExtra("result");
				current_work_status.setText(workStatus);
				workStatusId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 11: // 工作要求
				work_requirement.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// The camera was told to write its picture to temp.jpg on external storage, so the
			// result is read from that file instead of from the returned intent, then passed to
			// the crop step.
			case PHOTOGRAPH1: // 相机
				File picture = new File(
						Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom1(Uri.fromFile(picture));
				break;
			case PHOTOZOOM1: // 相册选择
				if (data != null) {
					startPhotoZoom1(data.getData());
				}
				break;
			case PHOTORESULT1: // 图片剪切后返回的结果
				// The crop screen was started with return-data set to true, so the cropped bitmap
				// comes back in the "data" extra; when that is missing, nothing changes.
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo1 = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 100 and then Base64-encoded,
					// because the update request carries the photo as text.
					photo1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					// 对图片进行编码
					file1 = new String(Base64Coder.encodeLines(bt));
					iv_figure_photo1.setImageBitmap(photo1);
					// A successful first photo makes the second slot available.
					iv_figure_photo2.setVisibility(View.VISIBLE);
					isChanged = true;
					MyToast.makeText(UpdateResumeInformationActivity.this, "选择成功");
				}
				break;
			case PHOTOGRAPH2: // 相机
				File picture2 = new File(
						Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom2(Uri.fromFile(picture2));
				break;
			case PHOTOZOOM2: // 相册选择
				if (data != null) {
					startPhotoZoom2(data.getData());
				}
				break;
			case PHOTORESULT2: // 图片剪切后返回的结果
				Bundle extras2 = data != null ? data.getExtras() : null;
				if (extras2 != null && extras2.getParcelable("data") != null) {
					photo2 = extras2.getParcelable("data");
					stream = new ByteArrayOutputStream();
					photo2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					// 对图片进行编码
					file2 = new String(Base64Coder.encodeLines(bt));
					iv_figure_photo2.setImageBitmap(photo2);
					// The second photo view stops taking clicks once it holds a new picture; only
					// the delete label makes it clickable again.
					iv_figure_photo2.setClickable(false);
					tv_delete_figure_photo2.setVisibility(View.VISIBLE);
					isChanged = true;
					MyToast.makeText(UpdateResumeInformationActivity.this, "选择成功");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The save button and the header save area share one branch; each picker row opens a chooser
	 * with its own request code, which onActivityResult later matches.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) { // 保存
		case R.id.btn_save:
		case R.id.layout_img_text:
			// The fields are re-read from the views before validation because the views, not the
			// fields, hold the latest edits; workTime is not re-read here, so its check uses the
			// value set while loading or from the chooser.
			realName = et_realname.getText().toString().trim();
			nickName = et_nickname.getText().toString().trim();
			signature = et_signature.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			sex = resume_sex.getText().toString().trim();
			hometown = resume_hometown.getText().toString().trim();
			education = resume_education.getText().toString().trim();
			age = resume_birthday.getText().toString().trim();
			martialStatus = resume_marital_status.getText().toString().trim();
			workSkill = work_skill.getText().toString().trim();
			workExperience = work_experience2.getText().toString().trim();
			desiredPay = desired_pay.getText().toString().trim();
			desiredPosition = desired_position.getText().toString().trim();
			desiredWorkplace = desired_workplace.getText().toString().trim();
			workStatus = current_work_status.getText().toString().trim();
			workRequirement = work_requirement.getText().toString().trim();
			// Save needs at least one first photo, either a new crop in file1 or an existing URL
			// in figurePhoto1.
			if ((file1 == null || "".equals(file1)) && (figurePhoto1 == null || "".equals(figurePhoto1))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请至少上传一张形象照");
				break;
			} 
			if ("".equals(realName)) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请输入真实姓名");
				break;
			}
			if ("".equals(phone)) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请输入手机号");
				break;
			}
			if ("".equals(sex)) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择性别");
				break;
			}
			if ("".equals(hometown)) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择籍贯");
				break;
			}
			if ("".equals(education)) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择学历");
				break;
			}
			if ("".equals(age)) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择出生年月");
				break;
			}
			// From marital status on, the placeholder text "待完善" counts as empty as well; checks
			// stop at the first failure, so only one message is shown per tap.
			if ("".equals(martialStatus)||("待完善".equals(martialStatus))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择婚姻状况");
				break;
			}
			if ("".equals(workTime)||("待完善".equals(workTime))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择工作年限");
				break;
			}
			if ("".equals(desiredPay)||("待完善".equals(desiredPay))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择期望薪资");
				break;
			}
			if ("".equals(desiredPosition)||("待完善".equals(desiredPosition))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择期望职位");
				break;
			}
			if ("".equals(desiredWorkplace)||("待完善".equals(desiredWorkplace))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择期望工作地点");
				break;
			}
			if ("".equals(workStatus)||("待完善".equals(workStatus))) {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"请选择目前工作状态");
				break;
			}
			// The request starts only when a network connection is present; otherwise the form
			// stays open with its edits.
			if (NetworkUtil
					.CheckNetWork(UpdateResumeInformationActivity.this)) {
				new UpdateResumeInfoAsyncTask().execute();
			} else {
				MyToast.makeText(UpdateResumeInformationActivity.this,
						"当前设备没有网络连接！");
			}
			
			break;
		case R.id.tr_sex: // 性别
			// Moving focus to the table takes it away from any text field before the chooser
			// opens; the same call precedes every chooser below.
			layout_table.requestFocus();
			list = new ArrayList<String>();
			list.add("男");
			list.add("女");
			intent = new Intent(UpdateResumeInformationActivity.this,
					ChooseActivity.class);
			intent.putExtra("type", getString(R.string.sex));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 0);
			break;
		case R.id.tr_hometown: // 籍贯
			layout_table.requestFocus();
			intent = new Intent(UpdateResumeInformationActivity.this,
					ChangeCityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tr_education: // 学历
			layout_table.requestFocus();
			list = new ArrayList<String>();
			list.add("初中以下");
			list.add("初中");
			list.add("高中");
			list.add("中专");
			list.add("大专");
			list.add("本科");
			list.add("本科以上");
			intent = new Intent(UpdateResumeInformationActivity.this,
					ChooseActivity.class);
			intent.putExtra("type", getString(R.string.education));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 2);
			break;
		case R.id.tr_birthday: // 出生年月
			layout_table.requestFocus();
			datePickerDialog.show();
			break;
		case R.id.tr_marital_status: // 婚姻状况
			layout_table.requestFocus();
			list = new ArrayList<String>();
			list.add("未婚");
			list.add("已婚未育");
			list.add("已婚已育");
			intent = new Intent(UpdateResumeInformationActivity.this,
					ChooseActivity.class);
			intent.putExtra("type", getString(R.string.marital_status));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 3);
			break;
		// Work experience is edited on its own screen and started without a result, so this field
		// never changes from here.
		case R.id.tr_work_experience2: // 工作经历
			layout_table.requestFocus();
			intent = new Intent(UpdateResumeInformationActivity.this,
					WorkExperienceListActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		// A tap while the photo popup is open closes it; otherwise a new popup wired to the slot 1
		// listeners is shown at the bottom of the layout.
		case R.id.iv_figure_photo1: // 形象照1
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(UpdateResumeInformationActivity.this);
			} else {
				cameraView = new CameraView(UpdateResumeInformationActivity.this,
						"拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation(
						(View) findViewById(R.id.layout_resume_info), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.iv_figure_photo2: // 形象照2
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(UpdateResumeInformationActivity.this);
			} else {
				cameraView = new CameraView(UpdateResumeInformationActivity.this,
						"拍照", "从相册选择", photographListener2, albumListener2);
				cameraView.showAtLocation(
						(View) findViewById(R.id.layout_resume_info), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		// Deleting photo 2 sets file2 to an empty string, clears the image and makes the slot
		// tappable again so a new picture can be chosen.
		case R.id.tv_delete_figure_photo2: // 形象照2的删除
			file2 = "";
			photo2 = null;
			iv_figure_photo2.setImageBitmap(null);
			tv_delete_figure_photo2.setVisibility(View.GONE);
			iv_figure_photo2.setClickable(true);
			break;
		case R.id.tr_work_skill: // 专业技能
			layout_table.requestFocus();
			newList = new ArrayList<String>();
			// The list passed to the chooser comes from ListChoose under code 10005, the same code
			// later used to turn a saved skill id back into its name.
			newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeInformationActivity.this, 10005);
			intent = new Intent(UpdateResumeInformationActivity.this, ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.work_skill));
			intent.putStringArrayListExtra("value", newList);
			startActivityForResult(intent, 4);
			break;
		case R.id.tr_work_time: // 工作年限
			layout_table.requestFocus();
			newList = new ArrayList<String>();
			newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeInformationActivity.this, 10004);
			intent = new Intent(UpdateResumeInformationActivity.this, ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.work_experience));
			intent.putStringArrayListExtra("value", newList);
			startActivityForResult(intent, 5);
			break;
		case R.id.tr_desired_pay: // 期望薪资
			layout_table.requestFocus();
			newList = new ArrayList<String>();
			newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeInformationActivity.this, 10003);
			intent = new Intent(UpdateResumeInformationActivity.this, ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.desired_pay));
			intent.putStringArrayListExtra("value", newList);
			startActivityForResult(intent, 7);
			break;
		case R.id.tr_desired_position: // 期望职位
			layout_table.requestFocus();
			intent = new Intent(UpdateResumeInformationActivity.this, DesiredPositionsActivity.class);
			intent.putExtra("type", getString(R.string.job_list));
			intent.putExtra("flag", "updateResumeInformationActivity");
			startActivityForResult(intent, 8);
			break;
		case R.id.tr_desired_workplace: // 期望工作地点
			layout_table.requestFocus();
			intent = new Intent(UpdateResumeInformationActivity.this, DesiredWorkplaceActivity.class);
			startActivityForResult(intent, 9);
			break;
		case R.id.tr_current_work_status: // 目前工作状态
			layout_table.requestFocus();
			newList = new ArrayList<String>();
			newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeInformationActivity.this, 10002);
			intent = new Intent(UpdateResumeInformationActivity.this, ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.current_work_status));
			intent.putStringArrayListExtra("value", newList);
			startActivityForResult(intent, 10);
			break;
		case R.id.tr_work_requirement: // 工作要求
			layout_table.requestFocus();
			intent = new Intent(UpdateResumeInformationActivity.this, WorkRequirementActivity.class);
			startActivityForResult(intent, 11);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the system crop activity for a square 200 by 200 crop of the given image, returned
	 * inline, and routes the result to PHOTORESULT1. startPhotoZoom2 is identical apart from
	 * routing to PHOTORESULT2.
	 */
	public void startPhotoZoom1(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT1);
	}
	
	public void startPhotoZoom2(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT2);
	}
	
	/**
	 * 形象照1的拍照
	 */
	private OnClickListener photographListener1 = new OnClickListener() {
		// Closes the popup first, then starts the camera with temp.jpg on external storage as its
		// output, but only when that storage is mounted; the PHOTOGRAPH1 result then reads the
		// same file.
		@Override
		public void onClick(View v) {
			cameraView.popupExit(UpdateResumeInformationActivity.this);
			// 調用手機照相功能
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH1);
			} else {
				MyToast.makeText(UpdateResumeInformationActivity.this, "SD卡不存在");
			}
		}
	};

	/**
	 * 形象照1的相册
	 */
	private OnClickListener albumListener1 = new OnClickListener() {
		// Opens the gallery picker for images; the chosen URI returns under PHOTOZOOM1 and goes on
		// to the crop step.
		@Override
		public void onClick(View v) {
			cameraView.popupExit(UpdateResumeInformationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTOZOOM1);
		}
	};

	/**
	 * 形象照2的照相
	 */
	private OnClickListener photographListener2 = new OnClickListener() {
		// Same as the slot 1 camera flow, but returns under PHOTOGRAPH2, so the result crops into
		// slot 2.
		@Override
		public void onClick(View v) {
			cameraView.popupExit(UpdateResumeInformationActivity.this);
			// 調用手機照相功能
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH2);
			} else {
				MyToast.makeText(UpdateResumeInformationActivity.this, "SD卡不存在");
			}
		}
	};

	/**
	 * 形象照2的相册
	 */
	private OnClickListener albumListener2 = new OnClickListener() {
		// Same as the slot 1 gallery flow, but returns under PHOTOZOOM2.
		@Override
		public void onClick(View v) {
			cameraView.popupExit(UpdateResumeInformationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTOZOOM2);
		}
	};

	/**
	 * Sends the edited resume to the update URL while a loading dialog is showing, then closes the
	 * screen on success or keeps it open with a message on failure.
	 */
	class UpdateResumeInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(UpdateResumeInformationActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The Resume is built from the fields that onClick has just refreshed from the views,
			// so this task must only start after that validation pass.
			Resume resume = new Resume();
			resume.setUid(userId);
			// New photos go in as Base64 text; when no new crop was made, the value is null.
			resume.setPhoto2(file1);
			resume.setPhoto3(file2);
			resume.setName(realName);
			resume.setNickName(nickName);
			resume.setQianMing(signature);
			resume.setPhone(phone);
			resume.setSex(sex);
			resume.setBirthplace(hometown);
			resume.setEducation(education);
			resume.setBirth(age);
			resume.setMartialStatus(martialStatus);
			// For skill, work years, salary, desired job and place the ids are sent, not the
			// display names.
			resume.setSkill(workSkillId);
			resume.setWorkYears(workTimeId);
			resume.setExpectedSalary(desiredPayId);
			resume.setHopeJob(desiredPositionId);
			resume.setHopePlace(desiredWorkplaceId);
			resume.setCurrentState(Integer.parseInt(workStatusId));
			// The two placeholder texts are sent as an empty requirement, and the field keeps that
			// empty value after the request.
			if ("待完善".equals(workRequirement) || "暂未填写".equals(workRequirement)) {
				workRequirement = "";
			}
			resume.setJobRequirement(workRequirement);
			Gson gson = new Gson();
			// The Gson output is turned into a JSONObject because requestByPost takes a
			// JSONObject; if that parse throws, jObj stays null.
			String gsonXlm = gson.toJson(resume);
			JSONObject jObj = null;
			try {
				jObj = new JSONObject(gsonXlm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String resultJson = HttpUtils_2.requestByPost(url, jObj);
			return resultJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success requires a non-blank response whose resultCode turns into the string "0";
			// anything else shows a failure toast and keeps the form open for another try.
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = "" + JsonUtils.getObjectFromJson(result,
						null, "resultCode", -1);
				if ("0".equals(resultCode)) {
					MyToast.makeText(UpdateResumeInformationActivity.this, "更新简历信息成功");
					imageLoader.clearDiskCache();
					finish();
				} else {
					MyToast.makeText(UpdateResumeInformationActivity.this, "更新简历信息失败，请稍后重试");
				}
			} else {
				MyToast.makeText(UpdateResumeInformationActivity.this, "更新简历信息失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * The first back tap while there are unsaved changes only shows a warning and clears
	 * isChanged, so a second tap closes the screen.
	 */
	@Override
	public void onBackClick(View v) {
		if (isChanged) {
			MyToast.makeText(UpdateResumeInformationActivity.this, "资料还没保存，确定关闭吗？");
			isChanged = false;
		} else {
			finish();
		}
	}
	
	/**
	 * On back key release the open photo popup is closed first; otherwise unsaved changes get one
	 * warning, as in onBackClick. Both cases consume the event, and all other events go to the
	 * default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)
				&& (cameraView != null && cameraView.isShowing())) {
			cameraView.popupExit(UpdateResumeInformationActivity.this);
		} else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP) && isChanged) {
			MyToast.makeText(UpdateResumeInformationActivity.this, "资料还没保存，确定关闭吗？");
			isChanged = false;
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	/**
	 * Marks the form changed on any edit to the four text fields; the other two callbacks are left
	 * empty on purpose.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			isChanged = true;
		}
	}
	/**
	 * 查询当前用户的简历信息
	 */
	class QueryResumeInfoAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Stores the dialog in the shared customLoadingDialog field, the same field the update
		 * task uses.
		 */
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(UpdateResumeInformationActivity.this);
			customLoadingDialog.show();
		}

		/**
		 * Builds the URL by appending the user id; for example, userId 42 gives the getResume base
		 * followed by "42".
		 */
		@Override
		protected String doInBackground(String... params) {
			String url = urlGetResume + userId;
			String resultJson = HttpUtils_2.requestByGet(url);
			return resultJson;
		}

		/**
		 * Success requires a non-blank response whose resultCode is "0"; a non-zero code closes
		 * the screen, while an empty response only shows a toast and leaves the form empty.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			if (result != null && !result.trim().equals("")) {
				String resultCode = ""
						+ JsonUtils.getObjectFromJson(result, null,
								"resultCode", -1);
				if ("0".equals(resultCode)) {
					Object object = JsonUtils.getObjectFromJson(result, new Resume(),
							"resume", 0);
					Resume resume = (Resume)object;
					// Most values are trimmed, but nickname, signature, marital status and work
					// requirement are used as returned.
					figurePhoto1 = resume.getPhoto2().trim();
					figurePhoto2 = resume.getPhoto3().trim();
					realName = resume.getName().trim();
					sex = resume.getSex().trim();
					hometown = resume.getBirthplace().trim();
					education = resume.getEducation().trim();
					age = resume.getBirth().trim();
					phone = resume.getPhone().trim();
					desiredPayId = resume.getExpectedSalary().trim();
					// Salary, work years, skill and work status come back as ids and are turned
					// into display names through ListChoose using the same codes that fill their
					// choosers.
					desiredPay = ListChoose.getParaName(UpdateResumeInformationActivity.this, 10003, desiredPayId);
					desiredPositionId = resume.getHopeJob().trim();
					// The job ids are split on "/" and the names are joined with commas; for
					// example, "12/30" becomes the name of job 12, a comma, and the name of job
					// 30.
					desiredPosition = "";
					for (String jobId : desiredPositionId.split("/")) {
						desiredPosition += ("".equals(desiredPosition) ? "" : ",") + ListChoose.getJobName(UpdateResumeInformationActivity.this, jobId);
					}
					desiredWorkplace = resume.getHopePlace().trim();
					desiredWorkplaceId = resume.getHopePlaceId().trim();
					workTimeId = resume.getWorkYears().trim();
					workTime = ListChoose.getParaName(UpdateResumeInformationActivity.this, 10004, workTimeId);
					workSkillId = resume.getSkill().trim();
					workSkill = ListChoose.getParaName(UpdateResumeInformationActivity.this, 10005, workSkillId);
					nickName = resume.getNickName();
					signature = resume.getQianMing();
					martialStatus = resume.getMartialStatus();
					workRequirement = resume.getJobRequirement();
					workExperience = resume.getWorkExperience().trim();
					// The work status is kept as a string id; the save task parses it back to an
					// int.
					workStatusId =  resume.getCurrentState().toString().trim();
					workStatus = ListChoose.getParaName(UpdateResumeInformationActivity.this, 10002, workStatusId);
					// The display is filled only after every field has been set, so the text
					// watchers attached there do not see these values as user edits.
					showResumeInfo();
				} else {
					MyToast.makeText(UpdateResumeInformationActivity.this, "获取简历信息失败，请检查网络或稍后重试");
					finish();
				}
			} else {
				MyToast.makeText(UpdateResumeInformationActivity.this, "获取简历状态失败，请检查网络或稍后重试");
			}
		}
	}
}
