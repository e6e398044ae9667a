/*
 * Shows a form where a user who has just registered by phone completes a resume to earn a cash
 * reward; the user id, phone number and reward amount come from the launching intent. onCreate
 * checks those extras, and initView then wires the text fields, table rows and photo views to the
 * one onClick handler. Each row opens a picker with its own request code, and onActivityResult
 * writes the returned label back into the view, plus an id for some rows; photos go through a crop
 * step and are kept as Base64 text. Saving copies every view into fields, checks the required ones
 * in a fixed order, and UpdateResumeInfoAsyncTask posts them as JSON. The isChanged flag makes the
 * first back press warn instead of closing.
 */
package com.torvovo.cloudresume.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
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
 * 新手机号码登陆完善简历获得红包界面
 */
public class UpdateResumeRegisterActivity extends BaseActivity implements
	View.OnClickListener {
    /**
     * Endpoint that doInBackground posts the serialized resume to.
     */
    private String url = "http://203.0.113.10:8280/cloudresume_db/restful/resume/updateResume";
    /**
     * One Intent field is shared by every launcher in this class and is overwritten on each click,
     * so it only ever holds the most recently started request.
     */
    private Intent intent;
    /**
     * Set to true by text edits, picker results, a valid birthday pick and photo crops. The back
     * handlers clear it after one warning, so the next back press closes the screen.
     */
    private boolean isChanged = false;
    private Button btn_save;

    private Animation jitter;
    private LinearLayout layout_all;
    private EditText et_realname;
    private EditText et_nickname;
    private EditText et_signature;
    private EditText et_phone;

    private TextView resume_sex;
    private TextView resume_hometown;
    private TextView resume_education;
    private TextView resume_birthday;
    private TextView resume_marital_status;
    private TextView work_skill;
    private TextView work_time;
    private TextView work_experience2;
    private TextView desired_pay;
    private TextView desired_position;
    private TextView desired_workplace;
    private TextView current_work_status;
    private TextView work_requirement;

    private TableLayout layout_table;
    private TableRow tr_sex;
    private TableRow tr_hometown;
    private TableRow tr_education;
    private TableRow tr_birthday;
    private TableRow tr_marital_status;
    private TableRow tr_work_skill;
    private TableRow tr_work_time;
    private TableRow tr_work_experience2;
    private TableRow tr_desired_pay;
    private TableRow tr_desired_position;
    private TableRow tr_desired_workplace;
    private TableRow tr_current_work_status;
    private TableRow tr_work_requirement;

    private Calendar calendar;
    private DatePickerDialog datePickerDialog;

    /**
     * Rebuilt on every tap of a fixed-choice row (sex, education, marital status) before it is
     * passed to ChooseActivity.
     */
    private ArrayList<String> list;

    private CustomLoadingDialog customLoadingDialog;

    private RoundedImageView iv_figure_photo1;
    private RoundedImageView iv_figure_photo2;
    private ImageView iv_edit;
    private FrameLayout layout_img_text;
    private TextView tv_first_update_resume_tips;
    private TextView tv_nickname;
    private TextView tv_signature;
    private TextView tv_skill;
    private TextView tv_experience2;
    private TextView tv_requirement;
    private TextView tv_header;
    private TextView save;

    private String realName;
    private String nickName;
    private String signature;
    private String phone;

    private String sex;
    private String hometown;
    private String education;
    private String age;
    private String martialStatus;
    private String desiredPay;
    /**
     * The *Id fields hold the code extra returned with a list choice. The request sends these
     * codes, not the labels, for skill, work years, salary, job, place and state.
     */
    private String desiredPayId;
    private String desiredPosition;
    private String desiredPositionId;
    private String desiredWorkplace;
    private String desiredWorkplaceId;
    private String workStatus;
    private String workStatusId;
    private String workRequirement;
    private String workExperience;
    private String workTime;
    private String workTimeId;
    private String workSkill;
    private String workSkillId;
    private TextView tv_delete_figure_photo2;
    
    /**
     * Taken once when the activity is built; every birthday pick is compared against this moment,
     * not the time of the pick.
     */
    private Date nowDate = new Date();
	/**
	 * When parsing, SimpleDateFormat does not enforce the number of pattern letters for delimited
	 * numeric fields, so unpadded input such as "1990-3-7" from onDateSet still parses.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
    /**
     * Zero means no user id was supplied; onCreate treats it as an error and closes.
     */
    private int userId = 0;
    /**
     * Reward amount shown in the tip text; onCreate rejects a null value.
     */
    private String registerAmount="";
    /**
     * One watcher instance is shared by the four edit texts; any keystroke in any of them sets
     * isChanged.
     */
    private MyTextWatcher myTextWatcher = new MyTextWatcher();

    /**
     * Used only after a successful submit, to clear the image loader's disk cache.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_update_resume_info);

	// With no extras bundle at all, neither branch below runs, so initView is not called.
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
	    userId = bundle.getInt("userId");
	    phone = bundle.getString("phone");
	    registerAmount=bundle.getString("registerAmount");
	    // Bundle.getInt returns 0 for a missing key, so an absent user id lands here as well.
	    // Either failure shows a toast and closes the screen before any view is wired.
	    if (userId == 0 || registerAmount == null) {
		MyToast.makeText(this, getString(R.string.program_exception));
		finish();
	    } else {
		// initView must wait until registerAmount is known, because it builds the tip text from
		// it.
		initView();
	    }
	}
    }

    /**
     * 初始化界面
     */
    private void initView() {

	layout_all = (LinearLayout) findViewById(R.id.layout_resume_info);
	jitter = AnimationUtils.loadAnimation(this, R.anim.jitter);
	// Each label is HTML: the field name in grey followed by an orange optional marker.
	// Html.fromHtml turns it into styled text for the TextView.
	String about_nickname = "<font color='#333333'>昵称</font><font color= '#ff9600'>（选填）</font>";
	String about_signature = "<font color='#333333'>个性签名</font><font color= '#ff9600'>（选填）</font>";
	String about_skill = "<font color='#333333'>技能标签</font><font color= '#ff9600'>（选填）</font>";
	String about_experience2 = "<font color='#333333'>工作经历</font><font color= '#ff9600'>（选填）</font>";
	String about_requirement = "<font color='#333333'>工作要求</font><font color= '#ff9600'>（选填）</font>";

	tv_nickname = (TextView) findViewById(R.id.tv_nickname);
	tv_nickname.setText(Html.fromHtml(about_nickname));
	tv_signature = (TextView) findViewById(R.id.tv_signature);
	tv_signature.setText(Html.fromHtml(about_signature));
	tv_skill = (TextView) findViewById(R.id.tv_skill);
	tv_skill.setText(Html.fromHtml(about_skill));
	tv_experience2 = (TextView) findViewById(R.id.tv_experience2);
	tv_experience2.setText(Html.fromHtml(about_experience2));
	tv_requirement = (TextView) findViewById(R.id.tv_requirement);
	tv_requirement.setText(Html.fromHtml(about_requirement));
	tv_header = (TextView) findViewById(R.id.tv_header);
	tv_header.setText(getString(R.string.update_personal_info));
	iv_edit = (ImageView) findViewById(R.id.iv_edit);
	iv_edit.setImageResource(R.drawable.icon_edit);
	save = (TextView) findViewById(R.id.tv_edit);
	save.setText(getString(R.string.save));

	layout_img_text = (FrameLayout) findViewById(R.id.layout_img_text);
	layout_img_text.setOnClickListener(this);

	tv_first_update_resume_tips = (TextView) findViewById(R.id.tv_first_update_resume_tips);
	// The amount is placed into the sentence as given; for example, a registerAmount of "5" puts 5
	// in front of the yuan unit.
	String showTip = "首次注册并填写完整简历即可获得"+registerAmount+"元红包";
	tv_first_update_resume_tips.setText(showTip);
	tv_first_update_resume_tips.setVisibility(View.VISIBLE);

	et_realname = (EditText) findViewById(R.id.realname);
	et_realname.addTextChangedListener(myTextWatcher);

	et_nickname = (EditText) findViewById(R.id.nickname);
	et_nickname.addTextChangedListener(myTextWatcher);

	et_signature = (EditText) findViewById(R.id.signature);
	et_signature.addTextChangedListener(myTextWatcher);
	
	et_phone = (EditText) findViewById(R.id.phone);
	// The phone number is filled in before the watcher is attached, so this prefill does not mark
	// the form as changed.
	et_phone.setText(phone);
	et_phone.addTextChangedListener(myTextWatcher);

	resume_sex = (TextView) findViewById(R.id.resume_sex);
	resume_hometown = (TextView) findViewById(R.id.resume_hometown);
	resume_education = (TextView) findViewById(R.id.resume_education);
	resume_birthday = (TextView) findViewById(R.id.resume_birthday);
	resume_marital_status = (TextView) findViewById(R.id.resume_marital_status);

	work_skill = (TextView) findViewById(R.id.work_skill);
	work_time = (TextView) findViewById(R.id.work_time);
	// On a fresh launch workTime, desiredPay and workStatus are still null here. TextView shows
	// null as empty text, so these rows start blank.
	work_time.setText(workTime);
	work_experience2 = (TextView) findViewById(R.id.work_experience2);
	desired_pay = (TextView) findViewById(R.id.desired_pay);
	desired_pay.setText(desiredPay);
	desired_position = (TextView) findViewById(R.id.desired_position);
	desired_workplace = (TextView) findViewById(R.id.desired_workplace);
	current_work_status = (TextView) findViewById(R.id.current_work_status);
	current_work_status.setText(workStatus);
	work_requirement = (TextView) findViewById(R.id.work_requirement);

	// Hidden until a second photo is chosen; tapping it clears the second photo slot.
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

	calendar = Calendar.getInstance();
	// Created once and reused on every birthday tap. It opens on today's date, read from the
	// Calendar at setup.
	datePickerDialog = new DatePickerDialog(this,
		new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker dp, int year, int monthOfYear,
			    int dayOfMonth) {
		    	
		    	// monthOfYear is zero-based, so 1 is added. Picking 7 March 1990 (monthOfYear 2)
		    	// gives "1990-3-7".
		    	String select_birth = year + "-" + (monthOfYear+1) +"-"+dayOfMonth ;
		    	
		    	try {
		    		Date birthday= df.parse(select_birth);
		    		// The parsed date is midnight of the chosen day. Today is therefore accepted,
		    		// because midnight comes before nowDate, while a future day shows a toast and
		    		// leaves the field unchanged.
		    		if (birthday.before(nowDate)) {
		    			resume_birthday.setText(select_birth);
		    			isChanged = true;
		    		} else {
		    			MyToast.makeText(UpdateResumeRegisterActivity.this, "出生年月不能晚于当前时间");
		    		}
		    	} catch (ParseException e) {
		    		// A parse failure is only logged; the birthday field and isChanged stay as
		    		// they were.
		    		e.printStackTrace();
		    	}
		    }

		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
		calendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, so each field keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Codes 0 to 11 match the startActivityForResult calls in onClick; photo codes come
			// from the camera, gallery and crop launchers.
			case 0:
				resume_sex.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 1:
				Bundle bundle = data.getExtras();
				String Province = bundle.getString("province");
				String City = bundle.getString("city");
				// Province and city are joined with no separator, and the combined text is later
				// read back as hometown.
				resume_hometown.setText(Province + City);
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
			case 4:
				// List pickers return the label under "result" and its code under "resultCode".
				// The label fills the view, and the code is what the request sends.
				workSkill = data.getStringExtra("result");
				work_skill.setText(workSkill);
				workSkillId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 5:
				workTime = data.getStringExtra("result");
				work_time.setText(workTime);
				workTimeId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 6:
				work_experience2.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			case 7:
				desiredPay = data.getStringExtra("result");
				desired_pay.setText(desiredPay);
				desiredPayId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 8:
				desiredPosition = data.getStringExtra("result");
				desired_position.setText(desiredPosition);
				desiredPositionId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 9:
				desired_workplace.setText(data.getStringExtra("result"));
				// The workplace picker returns its id under "resultId", not "resultCode".
				desiredWorkplaceId = data.getStringExtra("resultId");
				isChanged = true;
				break;
			case 10:
				workStatus = data.getStringExtra("result");
				current_work_status.setText(workStatus);
				workStatusId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 11:
				work_requirement.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// The camera was told to write to temp.jpg on external storage (EXTRA_OUTPUT), so the
			// result intent may carry no image. The same path is rebuilt here and handed to the
			// crop step.
			case PHOTOGRAPH1:
	            // 读取拍照保存在根目录下的临时文件
	            File picture = new File(Environment.getExternalStorageDirectory()
	                    + "/temp.jpg");
	            startPhotoZoom1(Uri.fromFile(picture));
	            break;
	        case PHOTOZOOM1:
	            // The gallery returns the chosen image's URI in the data intent, which is passed
	            // straight to the crop step.
	            if (data != null){
	            	startPhotoZoom1(data.getData());
	            }
	            break;
	        case PHOTORESULT1:
	            // Because the crop was asked for return-data, the cropped bitmap comes back inline
	            // under the "data" extra. A missing bitmap leaves the current photo as it is.
	            Bundle extras = data != null ? data.getExtras() : null;
	            if (extras != null && extras.getParcelable("data") != null) {
	                photo1 = extras.getParcelable("data");
	                // 转码
	                stream = new ByteArrayOutputStream();
	                // Compressed as JPEG at quality 100, then Base64-encoded with line breaks into
	                // file1, the text sent as photo2 in the request.
	                photo1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					// 进行Base64转码
					bt=stream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(bt));
	                iv_figure_photo1.setImageBitmap(photo1);
	                // The second photo slot appears only after a first photo has been set.
	                iv_figure_photo2.setVisibility(View.VISIBLE);
	                isChanged = true;
	                MyToast.makeText(UpdateResumeRegisterActivity.this, "选择成功");
	            }
	            break;
	        case PHOTOGRAPH2:
	            // 读取拍照保存在根目录下的临时文件
	            File picture2 = new File(Environment.getExternalStorageDirectory()
	                    + "/temp.jpg");
	            // Same camera-to-crop path as the first slot, but the crop result returns under
	            // PHOTORESULT2.
	            startPhotoZoom2(Uri.fromFile(picture2));
	            break;
	        case PHOTOZOOM2:
	            if (data != null){
	            	startPhotoZoom2(data.getData());
	            }
	            break;
	        case PHOTORESULT2:
	            Bundle extras2 = data != null ? data.getExtras() : null;
	            if (extras2 != null && extras2.getParcelable("data") != null) {
	                photo2 = extras2.getParcelable("data");
	                // 转码
	                stream = new ByteArrayOutputStream();
	                photo2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					// 进行Base64转码
					bt=stream.toByteArray();
					file2 = new String(Base64Coder.encodeLines(bt));
	                iv_figure_photo2.setImageBitmap(photo2);
	                // A filled second slot stops taking taps; the delete label, now shown, makes
	                // it clickable again.
	                iv_figure_photo2.setClickable(false);
	                tv_delete_figure_photo2.setVisibility(View.VISIBLE);
	                isChanged = true;
	                MyToast.makeText(UpdateResumeRegisterActivity.this, "选择成功");
	            }
	            break;

			default:
				break;
			}
		}

	}
    /**
     * Only onTextChanged does any work; the other two callbacks are required by TextWatcher and
     * left empty.
     */
    private class MyTextWatcher implements TextWatcher {

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {
	    // 当文本框信息改变后, 就将isChanged值改为true.
	    isChanged = true;
	}
    }

    
    //updateResumeInfo
    class UpdateResumeInfoAsyncTask extends
    	AsyncTask<String, Void, String> {
    
        /**
         * The dialog is kept in a field so onPostExecute can dismiss it once the request ends.
         */
        @Override
        protected void onPreExecute() {
            customLoadingDialog = CustomLoadingDialog
                    .createDialog(UpdateResumeRegisterActivity.this);
            customLoadingDialog.show();
        }
    
        @Override
        protected String doInBackground(String... params) {
        	
	    	 // Runs off the main thread and reads the fields that onClick filled just before
	    	 // execute. The view text is never read here.
	    	 Resume resume = new Resume();
	    	 resume.setUid(userId);
	    	 // file1 and file2 stay null if no photo was chosen; after the second photo is
	    	 // deleted, file2 is an empty string.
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
    		 resume.setSkill(workSkillId);
    		 resume.setWorkYears(workTimeId);
    		 resume.setExpectedSalary(desiredPayId);
    		 resume.setHopeJob(desiredPositionId);
    		 resume.setHopePlace(desiredWorkplaceId);
    		 // The work state is sent as an int parsed from the code returned by the status picker
    		 // under request code 10.
    		 resume.setCurrentState(Integer.parseInt(workStatusId));
    		 resume.setJobRequirement(workRequirement);

    		 
    		 Gson gson = new Gson();
        	 // The Resume is turned into a JSON string by Gson and then re-parsed into a
        	 // JSONObject, the type requestByPost takes. If parsing fails, jObj stays null and
        	 // null is passed on.
        	 String s = gson.toJson(resume);
        	 
        	 JSONObject jObj=null;
			try {
				jObj = new JSONObject(s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
    		 // Blocking network call; its return value reaches onPostExecute on the main thread.
    		 String result = HttpUtils_2.requestByPost(url, jObj);
    		 
    		 return result;
        }
    
        @Override
        protected void onPostExecute(String result) {
    	// The dialog is dismissed first, on every outcome.
    	customLoadingDialog.dismiss();
    	if (result != null && !result.trim().equals("")) {
    		// The looked-up value is turned into text, so either a numeric 0 or the string "0"
    		// compares equal to "0" below. Any other value counts as failure.
    		String resultCode=""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
    		
			if ("0".equals(resultCode) ) {
	    
			    MyToast.makeText(UpdateResumeRegisterActivity.this,
				    "提交简历信息成功");
			    // Clears the image loader's disk cache before closing, so later loads fetch images
			    // again instead of using cached copies.
			    imageLoader.clearDiskCache();
			    finish();
			} else {
			    MyToast.makeText(UpdateResumeRegisterActivity.this,
				    "提交简历信息失败，请稍后重试");
			}
    		
    	} else {
    	    MyToast.makeText(UpdateResumeRegisterActivity.this,
    		    "提交简历信息失败，请检查网络或稍后重试");
    	}
        }
    }
    
    /**
     * Holds the option list loaded by ListChoose for skill, work time, salary and work status; the
     * empty list made first is replaced at once by the getParaList result.
     */
    private ArrayList<String> newList;
    /*
     * 头像框架及修改工作状态
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	// The bottom save button and the header edit area both submit the form.
	case R.id.btn_save:
	case R.id.layout_img_text:
	    // Copies every view into fields first, because the background task reads only these
	    // fields.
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

	    // Checks run in order and stop at the first empty required field; with both name and phone
	    // empty, only the name toast shows. Nickname, signature, skill, experience and requirement
	    // are optional. Work time is checked through the field set in onActivityResult, not the
	    // view text.
	    if ("".equals(realName)) {
		MyToast.makeText(this, "请输入真实姓名");
	    } else if ("".equals(phone)) {
		MyToast.makeText(this, "请输入手机号");
	    } else if ("".equals(sex)) {
		MyToast.makeText(this, "请选择性别");
	    } else if ("".equals(hometown)) {
		MyToast.makeText(this, "请选择籍贯");
	    } else if ("".equals(education)) {
		MyToast.makeText(this, "请选择学历");
	    } else if ("".equals(age)) {
		MyToast.makeText(this, "请选择出生年月");
	    } else if ("".equals(martialStatus)) {
		MyToast.makeText(this, "请选择婚姻状况");
	    } else if (workTime == null || "".equals(workTime)) {
		MyToast.makeText(this, "请选择工作年限");
	    } else if ("".equals(desiredPay)) {
		MyToast.makeText(this, "请选择期望薪资");
	    } else if ("".equals(desiredPosition)) {
		MyToast.makeText(this, "请选择期望职位");
	    } else if ("".equals(desiredWorkplace)) {
		MyToast.makeText(this, "请选择期望工作地点");
	    } else if ("".equals(workStatus)) {
		MyToast.makeText(this, "请选择目前工作状态");
	    } else {
	    	// The task starts only if the device reports a network connection; otherwise a toast
	    	// is shown and nothing is sent.
	    	if(NetworkUtil.CheckNetWork(this)){
		    new UpdateResumeInfoAsyncTask().execute();
	    	}else{
	    		MyToast.makeText(this, "当前设备没有网络连接！");
	    	}
	    }
	    break;
	case R.id.tr_sex:
	    // Moving focus to the table takes it away from the edit texts before another screen opens.
	    layout_table.requestFocus();
	    // Fixed choices; ChooseActivity returns the picked string under "result", handled by
	    // request code 0.
	    list = new ArrayList<String>();
	    list.add("男");
	    list.add("女");

	    intent = new Intent(this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.sex));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 0);
	    break;
	case R.id.tr_hometown:
	    layout_table.requestFocus();
	    intent = new Intent(this, ChangeCityActivity.class);
	    startActivityForResult(intent, 1);
	    break;
	case R.id.tr_education:
	    layout_table.requestFocus();
	    list = new ArrayList<String>();
	    list.add("初中以下");
	    list.add("初中");
	    list.add("高中");
	    list.add("中专");
	    list.add("大专");
	    list.add("本科");
	    list.add("本科以上");

	    intent = new Intent(this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.education));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 2);
	    break;
	case R.id.tr_birthday:
	    layout_table.requestFocus();
	    // The birthday row has no picker screen; the shared date dialog handles it, and its
	    // listener writes the text.
	    datePickerDialog.show();
	    break;
	case R.id.tr_marital_status:
	    layout_table.requestFocus();
	    list = new ArrayList<String>();
	    list.add("未婚");
	    list.add("已婚未育");
	    list.add("已婚已育");

	    intent = new Intent(this, ChooseActivity.class);
	    intent.putExtra("type", getString(R.string.marital_status));
	    intent.putStringArrayListExtra("value", list);
	    startActivityForResult(intent, 3);
	    break;
	case R.id.tr_work_experience2:
	    layout_table.requestFocus();
	    // Opened with startActivity, so no result returns and the experience row's text is not
	    // updated here.
	    intent = new Intent(this, WorkExperienceListActivity.class);
	    intent.putExtra("userId", userId);
	    startActivity(intent);
	    break;
	
	case R.id.iv_figure_photo1:
	    // A tap while the popup is showing closes it. Otherwise a new popup is built whose buttons
	    // start the camera or the gallery for slot 1.
	    if (cameraView != null && cameraView.isShowing()) {
	        cameraView.popupExit(this);
	    } else {
	        cameraView = new CameraView(this, "拍照", "从相册选择",
	                photographListener1, albumListener1);
	        cameraView.showAtLocation((View) findViewById(R.id.layout_resume_info),
	                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	    }
	    break;
	case R.id.iv_figure_photo2:
	    // Same toggle as slot 1, but with the listeners that send results to the PHOTO*2 request
	    // codes.
	    if (cameraView != null && cameraView.isShowing()) {
		cameraView.popupExit(this);
	    } else {
		cameraView = new CameraView(this, "拍照", "从相册选择",
			photographListener2, albumListener2);
		cameraView.showAtLocation((View) findViewById(R.id.layout_resume_info),
			Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	    }
	    break;
	case R.id.tv_delete_figure_photo2:
	    // Resets slot 2 to empty. file2 becomes an empty string, not null, and the slot can be
	    // tapped again.
	    file2 = "";
	    photo2 = null;
	    iv_figure_photo2.setImageBitmap(null);
	    tv_delete_figure_photo2.setVisibility(View.GONE);
	    iv_figure_photo2.setClickable(true);
	    break;
	case R.id.tr_work_skill:
	    layout_table.requestFocus();
	    newList = new ArrayList<String>();
	    // getParaList is called with the activity and a numeric list key; the result is cast to
	    // ArrayList because putStringArrayListExtra needs that type.
	    newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeRegisterActivity.this,10005);
	    intent = new Intent(this, ListChooseActivity.class);
	    intent.putExtra("type", getString(R.string.work_skill));
	    intent.putStringArrayListExtra("value", newList);
	    startActivityForResult(intent, 4);
	    break;
	case R.id.tr_work_time:
	    layout_table.requestFocus();
	    newList = new ArrayList<String>();
	    newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeRegisterActivity.this,10004);
	    intent = new Intent(this, ListChooseActivity.class);
	    intent.putExtra("type", getString(R.string.work_experience));
	    intent.putStringArrayListExtra("value", newList);
	    startActivityForResult(intent, 5);
	    break;
	case R.id.tr_desired_pay:
	    layout_table.requestFocus();
	    newList = new ArrayList<String>();
	    newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeRegisterActivity.this,10003);
	    intent = new Intent(this, ListChooseActivity.class);
	    intent.putExtra("type", getString(R.string.desired_pay));
	    intent.putStringArrayListExtra("value", newList);
	    startActivityForResult(intent, 7);
	    break;
	case R.id.tr_desired_position:
	    layout_table.requestFocus();
	    intent = new Intent(this, DesiredPositionsActivity.class);
	    intent.putExtra("type", getString(R.string.job_list));
	    // Passes a flag naming this screen along with the list title.
	    intent.putExtra("flag", "updateResumeRegisterActivity");
	    startActivityForResult(intent, 8);
	    break;
	case R.id.tr_desired_workplace:
	    layout_table.requestFocus();
	    intent = new Intent(this, DesiredWorkplaceActivity.class);
	    startActivityForResult(intent, 9);
	    break;
	case R.id.tr_current_work_status:
	    layout_table.requestFocus();
	    newList = new ArrayList<String>();
	    newList = (ArrayList<String>) ListChoose.getParaList(UpdateResumeRegisterActivity.this,10002);
	    intent = new Intent(this, ListChooseActivity.class);
	    intent.putExtra("type", getString(R.string.current_work_status));
	    intent.putStringArrayListExtra("value", newList);
	    startActivityForResult(intent, 10);
	    break;
	case R.id.tr_work_requirement:
	    layout_table.requestFocus();
	    intent = new Intent(this, WorkRequirementActivity.class);
	    startActivityForResult(intent, 11);
	    break;
	}

    }

    /** 拍照 */
    public static final int PHOTOGRAPH1 = 101;
    /** 从相册选择 */
    public static final int PHOTOZOOM1 = 102;
    /** 裁剪后得到结果 */
    public static final int PHOTORESULT1 = 103;
    /** 拍照 */
    public static final int PHOTOGRAPH2 = 201;
    /** 从相册选择 */
    public static final int PHOTOZOOM2 = 202;
    /** 裁剪后得到结果 */
    public static final int PHOTORESULT2 = 203;
    /**
     * Hold the last cropped bitmap for each slot; photo2 is set back to null on delete.
     */
    private Bitmap photo1;
    private Bitmap photo2;
    /**
     * One popup is shared by both photo slots; the back key and a second tap close it through
     * popupExit.
     */
    private CameraView cameraView;
    String figurePhoto1;
    String figurePhoto2;
    /*
     * 拍照
     */
    private View.OnClickListener photographListener1 = new View.OnClickListener() {
        // The popup is closed first. The camera starts only when external storage is mounted,
        // because its output goes to a file there.
        public void onClick(View v) {
            cameraView.popupExit(UpdateResumeRegisterActivity.this);
            // 用来判断SD卡是否存在
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置临时文件名
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, PHOTOGRAPH1);
            } else {
                MyToast.makeText(UpdateResumeRegisterActivity.this, "SD卡不存在");
            }
        }
    };

    /* 从相册选择 */
    private View.OnClickListener albumListener1 = new View.OnClickListener() {
        public void onClick(View v) {
            cameraView.popupExit(UpdateResumeRegisterActivity.this);
            // ACTION_PICK on the external image store opens the gallery; the chosen URI comes back
            // under PHOTOZOOM1.
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, PHOTOZOOM1);
        }
    };
    
    /*
     * 拍照
     */
    private View.OnClickListener photographListener2 = new View.OnClickListener() {
        // Same as photographListener1, but the result comes back under PHOTOGRAPH2. Both slots
        // write to the same temp.jpg.
        public void onClick(View v) {
            cameraView.popupExit(UpdateResumeRegisterActivity.this);
            // 用来判断SD卡是否存在
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置临时文件名
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment
                                .getExternalStorageDirectory(), "temp.jpg")));
                startActivityForResult(intent, PHOTOGRAPH2);
            } else {
                MyToast.makeText(UpdateResumeRegisterActivity.this, "SD卡不存在");
            }
        }
    };

    /* 从相册选择 */
    private View.OnClickListener albumListener2 = new View.OnClickListener() {
        // Gallery pick for the second slot; the result comes back under PHOTOZOOM2.
        public void onClick(View v) {
            cameraView.popupExit(UpdateResumeRegisterActivity.this);
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, PHOTOZOOM2);
        }
    };

    /**
     * Asks a crop activity for a square (1:1) image scaled to 200 by 200. return-data makes it
     * return the bitmap inline, which PHOTORESULT1 reads.
     */
    public void startPhotoZoom1(Uri uri) {
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESULT1);// 裁剪结果
    }

    /**
     * Scratch buffers reused by both photo branches; each crop result replaces them.
     */
    private ByteArrayOutputStream stream;
    private byte[] bt;
    /**
     * Base64 JPEG text for the two photo slots, sent as the resume's photo2 and photo3.
     */
    private String file1;
    private String file2;
    
    /**
     * Same crop request as startPhotoZoom1, but the result comes back under PHOTORESULT2.
     */
    public void startPhotoZoom2(Uri uri) {
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX",200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESULT2);// 裁剪结果
    }

    /**
     * The first tap with unsaved changes shakes the form and warns, then clears isChanged so the
     * next tap closes. Any later edit sets the flag again.
     */
    @Override
    public void onBackClick(View v) {
	if (isChanged) {
	    layout_all.startAnimation(jitter);
	    MyToast.makeText(this, "资料还没保存，确定关闭吗？");
	    isChanged = false;
	} else {
	    finish();
	}
    }

    /**
     * Only the back key's ACTION_UP is handled here; a key-down and other keys go to the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// An open photo popup comes first. With the popup open and unsaved edits, the first back press
	// closes the popup, the second warns, and the third closes the screen.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_UP
		&& cameraView != null && cameraView.isShowing()) {
	    cameraView.popupExit(this);
	} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_UP && isChanged) {
	    layout_all.startAnimation(jitter);
	    MyToast.makeText(this, "资料还没保存，确定关闭吗？");
	    isChanged = false;
	} else {
	    return super.dispatchKeyEvent(event);
	}
	// Returning true consumes the event, so the default back handling does not also close the
	// activity.
	return true;
    }

}
