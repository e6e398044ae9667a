/*
 * Lets a logged-in company fill in an event form and post it to a server. Clicks on table rows
 * open date dialogs or other activities with request codes 10 to 15, and onActivityResult writes
 * their "result" extras into the matching text views. Up to three pictures fill slots in order:
 * each slot's camera or album listener starts an activity with its own request code, and the
 * returned image is compressed, rotated if it came from the camera, JPEG-encoded and kept as
 * Base64 in file1..file3 beside bitmap1..bitmap3. The delete handlers shift later slots down so
 * filled slots stay contiguous. Publishing checks the form, then PublishEventsAsyncTask posts
 * every field, the Base64 images and the company ids, and reads resultCode from the JSON reply.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ChooseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.FileUtils;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.PictureUtils;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 发布活动
 */
public class PublishEventsActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Created in the task's onPreExecute and dismissed in onPostExecute, so it is only non-null
	 * once a publish has started.
	 */
	private CustomLoadingDialog customLoadingDialog;
	
	private MyApplication myApplication;
	
	/**
	 * Replaced with a new popup on each open; the slot click handlers, every popup listener and
	 * dispatchKeyEvent close whichever instance is current.
	 */
	private CameraView cameraView;
	/**
	 * Shared by every launch in onClick and the album listeners; each use overwrites it before
	 * startActivityForResult, so no launch relies on an earlier value.
	 */
	private Intent intent;
	private TextView tv_header;
	private EditText et_title,et_organizers,et_detail_address,et_contact_phone;
	private TextView tv_label,tv_start,tv_end,tv_address,tv_content1,tv_content2,tv_content3,tv_wait;
	private TableRow tr_label,tr_start,tr_end,tr_address,tr_content1,tr_content2,tr_content3,tr_wait;
	private DatePickerDialog start_time_dialog;
	private DatePickerDialog end_time_dialog;
	private Calendar calendar;
	/**
	 * Captured once when the activity is built, time of day included; the end-date check compares
	 * a midnight date against this instant, so picking today as the end date is rejected and the
	 * earliest accepted end date is tomorrow.
	 */
	private Date nowDate = new Date(); 
	/**
	 * The listeners build text like "year-3-7" with no zero padding; SimpleDateFormat's numeric
	 * parsing does not require two digits, so such text parses, and it is also what gets sent as
	 * holdTime and endTime.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private ImageView iv_upload_picture1,iv_upload_picture2,iv_upload_picture3;
	private TextView tv_delete_picture1,tv_delete_picture2,tv_delete_picture3;
	/**
	 * Slot rule kept by onClick and onActivityResult: slot n holds a bitmap only if every slot
	 * before it does, and fileN holds that bitmap's Base64 JPEG. Unfilled file fields start as
	 * null and become "" after a delete, and either value is put into the request as it is.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Button btn_publish;
	
	/**
	 * Rebuilt on every label or wait click and passed to ChooseActivity as the "value" extra.
	 */
	private ArrayList<String> list;
	
	/**
	 * Both are reloaded from the application on every publish click; comId 0 is treated as not
	 * logged in. The background task reads both fields when it runs.
	 */
	private int comId = 0;
	private int comType = 0;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/activitiesServlet";
	
	private String file1,file2,file3;
	/**
	 * filePath, compressedBitmap, outputStream and imageBytes are scratch values shared by all six
	 * picture cases in onActivityResult and overwritten by each result.
	 */
	private String filePath;
	private Bitmap compressedBitmap;
	private ByteArrayOutputStream outputStream;
	private byte[] imageBytes;
	
	/**
	 * Codes 1 to 6 pair a picture slot with its source, camera or album. onClick uses 10 to 15 for
	 * the pickers, so the two sets must never overlap or onActivityResult would route a result to
	 * the wrong case.
	 */
	public static final int PHOTOGRAPH1 = 1;	// 拍照
	public static final int ALBUM1 = 2;	// 图库获取
	public static final int PHOTOGRAPH2 = 3;	// 拍照
	public static final int ALBUM2 = 4;	// 图库获取
	public static final int PHOTOGRAPH3 = 5;	// 拍照
	public static final int ALBUM3 = 6;	// 图库获取
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_events);
		// Must come after setContentView, because initView looks up every view in that layout.
		initView();
	}
	
	private void initView(){
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("发布活动");
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_content1 = (TextView) findViewById(R.id.tv_content1);
		tv_content2 = (TextView) findViewById(R.id.tv_content2);
		tv_content3 = (TextView) findViewById(R.id.tv_content3);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		
		et_title = (EditText) findViewById(R.id.et_title);
		et_organizers = (EditText) findViewById(R.id.et_organizers);
		et_detail_address = (EditText) findViewById(R.id.et_detail_address);
		et_contact_phone = (EditText) findViewById(R.id.et_contact_phone);
		
		tr_label = (TableRow) findViewById(R.id.tr_label);
		tr_label.setOnClickListener(this);
		tr_wait = (TableRow) findViewById(R.id.tr_wait);
		tr_wait.setOnClickListener(this);
		tr_start = (TableRow) findViewById(R.id.tr_start);
		tr_start.setOnClickListener(this);
		tr_end = (TableRow) findViewById(R.id.tr_end);
		tr_end.setOnClickListener(this);
		tr_address = (TableRow) findViewById(R.id.tr_address);
		tr_address.setOnClickListener(this);
		tr_content1 = (TableRow) findViewById(R.id.tr_content1);
		tr_content1.setOnClickListener(this);
		tr_content2 = (TableRow) findViewById(R.id.tr_content2);
		tr_content2.setOnClickListener(this);
		tr_content3 = (TableRow) findViewById(R.id.tr_content3);
		tr_content3.setOnClickListener(this);
		
		// Gives both date dialogs today's date as their initial selection; the value is taken
		// once, when the view is built.
		calendar = Calendar.getInstance();
		start_time_dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear from the picker is zero-based, so 1 is added: month index 0 becomes
				// "-1-" in the text.
				String my_start_time = new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString();
				Date start_date;
				try {
					start_date = df.parse(my_start_time);
					// Start and end are compared only when an end date is already shown; with no
					// end date yet, any start date is accepted.
					if(!"".equals(tv_end.getText().toString())){
						Date end_date = df.parse(tv_end.getText().toString());
						// before() is false when the dates are equal, so a start on the same day
						// as the end is rejected as well; the toast returns early and tv_start
						// keeps its old value.
						if(start_date.before(end_date) == false){
							MyToast.makeText(PublishEventsActivity.this, "开始时间不能晚于结束时间");
							return;
						}
					}
					tv_start.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		end_time_dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String my_end_time = new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString();
				try {
					Date end_date = df.parse(my_end_time);
					// nowDate is the moment the activity was built, so an end date equal to today
					// parses to midnight, lies before nowDate, and is refused.
					if(end_date.before(nowDate)){
						MyToast.makeText(PublishEventsActivity.this, "结束时间不能早于当前时间");
					}else {
						// Mirrors the start dialog's rule: with a start already set, the end must
						// be strictly later, so a one-day event with equal dates cannot be
						// entered.
						if(!"".equals(tv_start.getText().toString())){
							Date start_date = df.parse(tv_start.getText().toString());
							if(start_date.before(end_date) == false){
								MyToast.makeText(PublishEventsActivity.this, "结束时间不能早于开始时间");
								return;
							}
						}
						tv_end.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth).toString());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		iv_upload_picture1 = (ImageView) findViewById(R.id.iv_upload_picture1);
		iv_upload_picture1.setOnClickListener(this);
		iv_upload_picture2 = (ImageView) findViewById(R.id.iv_upload_picture2);
		iv_upload_picture2.setOnClickListener(this);
		iv_upload_picture3 = (ImageView) findViewById(R.id.iv_upload_picture3);
		iv_upload_picture3.setOnClickListener(this);
		tv_delete_picture1 = (TextView) findViewById(R.id.tv_delete_picture1);
		tv_delete_picture1.setOnClickListener(this);
		tv_delete_picture2 = (TextView) findViewById(R.id.tv_delete_picture2);
		tv_delete_picture2.setOnClickListener(this);
		tv_delete_picture3 = (TextView) findViewById(R.id.tv_delete_picture3);
		tv_delete_picture3.setOnClickListener(this);
		
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_address:
			intent = new Intent(this, CompanyProvincesActivity.class);
			// Request code 11; the returned "result" becomes tv_address and is later joined with
			// the typed detail address.
			startActivityForResult(intent, 11);
			break;
		case R.id.iv_upload_picture1:
			// A second tap on the slot while the popup is open closes it instead of opening
			// another.
			if(cameraView != null && cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(this, "拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture1:
			// All three slots are filled: slots 2 and 3 shift down into 1 and 2, slot 3 is cleared
			// and made tappable again, and its delete label is hidden. Example: pictures A, B, C
			// become B, C and an empty third slot.
			if(bitmap3 != null){
				file1 = file2;
				file2 = file3;
				file3 = "";
				bitmap1 = bitmap2;
				bitmap2  = bitmap3;
				bitmap3 = null;
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture3.setVisibility(View.GONE);
				iv_upload_picture3.setClickable(true);
				iv_upload_picture2.setImageBitmap(bitmap2);
				iv_upload_picture1.setImageBitmap(bitmap1);
				break;
			}
			// Only slots 1 and 2 are filled: B moves into slot 1, slot 2 is reset, and slot 3 is
			// hidden because slot 2 is now the next free slot.
			if(bitmap2 != null){
				file1 = file2;
				file2 = "";
				bitmap1 = bitmap2;
				bitmap2  = null;
				iv_upload_picture2.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture2.setVisibility(View.GONE);
				iv_upload_picture3.setVisibility(View.GONE);
				iv_upload_picture2.setClickable(true);
				iv_upload_picture1.setImageBitmap(bitmap1);
				break;
			}
			// Only slot 1 is filled: it is reset, and slot 2 is hidden so that slot 1 is again the
			// only picture slot offered.
			file1 = "";
			bitmap1 = null;
			iv_upload_picture1.setImageResource(R.drawable.icon_upload_picture);
			tv_delete_picture1.setVisibility(View.GONE);
			iv_upload_picture2.setVisibility(View.GONE);
			iv_upload_picture1.setClickable(true);
			break;
		case R.id.iv_upload_picture2:
			if(cameraView != null && cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(this, "拍照", "从相册选择", photographListener2, albumListener2);
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture2:
			// Slot 3 shifts down into slot 2 and slot 3 is reset but stays visible, because slot 2
			// is still filled.
			if(bitmap3 != null){
				file2 = file3;
				file3 = "";
				bitmap2  = bitmap3;
				bitmap3 = null;
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture3.setVisibility(View.GONE);
				iv_upload_picture3.setClickable(true);
				iv_upload_picture2.setImageBitmap(bitmap2);
				break;
			}
			// Slot 2 was the last filled slot, so emptying it also hides slot 3.
			file2 = "";
			bitmap2  = null;
			iv_upload_picture2.setImageResource(R.drawable.icon_upload_picture);
			tv_delete_picture2.setVisibility(View.GONE);
			iv_upload_picture3.setVisibility(View.GONE);
			iv_upload_picture2.setClickable(true);
			break;
		case R.id.iv_upload_picture3:
			if(cameraView != null && cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(this, "拍照", "从相册选择", photographListener3, albumListener3);
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture3:
			// The last slot needs no shifting; it is cleared and made tappable again.
			file3 = "";
			bitmap3 = null;
			iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
			tv_delete_picture3.setVisibility(View.GONE);
			iv_upload_picture3.setClickable(true);
			break;
		case R.id.btn_publish:
			// Login state is read at click time, so a login finished in CompanyLoginActivity takes
			// effect on the next tap.
			myApplication = (MyApplication) getApplication();
			comId = myApplication.getComId();
			comType = myApplication.getComType();
			if(comId != 0 ){
				String title = et_title.getText().toString().trim();
				String organizers = et_organizers.getText().toString().trim();
				String label = tv_label.getText().toString().trim();
				String start = tv_start.getText().toString().trim();
				String end = tv_end.getText().toString().trim();
				String address = tv_address.getText().toString().trim();
				String detail_address = et_detail_address.getText().toString().trim();
				String content1 = tv_content1.getText().toString().trim();
				String content2 = tv_content2.getText().toString().trim();
				String content3 = tv_content3.getText().toString().trim();
				String phone = et_contact_phone.getText().toString().trim();
				String wait = tv_wait.getText().toString().trim();
				// send is "dengnilai" only when the first of the two wait options was chosen; the
				// other option sends an empty string.
				String send = "";
				if(wait.equals("加入等你来")){
					send = "dengnilai";
				}
				
				// Checks run in this order and only the first failure is shown. content2 and
				// content3 are optional and may be sent empty.
				if("".equals(title)){
					MyToast.makeText(this, "请填写活动标题");
				}else if("".equals(organizers)){
					MyToast.makeText(this, "请填写主办方名称");
				}else if("".equals(label)){
					MyToast.makeText(this, "请选择活动标签");
				}else if("".equals(start)){
					MyToast.makeText(this, "请选择活动开始时间");
				}else if("".equals(end)){
					MyToast.makeText(this, "请选择活动结束时间");
				}else if("".equals(address)){
					MyToast.makeText(this, "请选择活动地址");
				}else if("".equals(detail_address)){
					MyToast.makeText(this, "请填写活动详细地址");
				}else if("".equals(phone)){
					MyToast.makeText(this, "请填写联系方式");
				}else if("".equals(wait)){
					MyToast.makeText(this, "请选择等你来");
				}else if("".equals(content1)){
					MyToast.makeText(this, "请填写活动正文");
				}else if(title.length() > 40){
					MyToast.makeText(this, "请控制活动标题在40字以内");
				}else if(organizers.length() > 30){
					MyToast.makeText(this, "请控制主办方名称在30字以内");
				}else if(detail_address.length() > 30){
					MyToast.makeText(this, "请控制活动详细地址在30字以内");
				}else if(phone.length() < 8 || phone.length() > 15){
					MyToast.makeText(this, "请输入正确的联系电话");
				}else{
					if (NetworkUtil.CheckNetWork(this)) {
						// The order of these eleven values must match the params indexes in
						// doInBackground. address and detail_address are joined with no separator.
						new PublishEventsAsyncTask().execute(title,organizers,label,start,end,address+detail_address,send,content1,content2,content3,phone);
					} else{
						MyToast.makeText(this, "当前设备没有网络连接！");
					}
				}
			}else{
				MyToast.makeText(this, getString(R.string.please_login));
				intent = new Intent(this, CompanyLoginActivity.class);
	    		startActivity(intent);
			}
			break;
		case R.id.tr_label:
			// The chosen label comes back as the "result" extra under request code 10.
			list = new ArrayList<String>();
			list.add("商超");
			list.add("亲子");
			list.add("门店");
			list.add("景点");
			list.add("游乐园");
			list.add("展览");
			list.add("音乐");
			list.add("市集");
			list.add("主题");
			intent = new Intent(this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.events_label));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 10);
			break;
		case R.id.tr_start:
			start_time_dialog.show();
			break;	
		case R.id.tr_end:
			end_time_dialog.show();
			break;
		case R.id.tr_wait:
			// The chosen text comes back under code 15, and the publish handler compares it with
			// the first entry to set send.
			list = new ArrayList<String>();
			list.add("加入等你来");
			list.add("不加入等你来");
			intent = new Intent(this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.push_event_wait));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 15);
			break;
		case R.id.tr_content1:
			// The three body rows open the same screen with codes 12, 13 and 14, so each result
			// lands in its own tv_content view.
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("header", "活动正文");
			startActivityForResult(intent, 12);
			break;
		case R.id.tr_content2:
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("header", "活动正文");
			startActivityForResult(intent, 13);
			break;
		case R.id.tr_content3:
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("header", "活动正文");
			startActivityForResult(intent, 14);
			break;

		default:
			break;
		}
	}
	
	private OnClickListener photographListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before the camera starts, so it is not left showing on return.
			cameraView.popupExit(PublishEventsActivity.this);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断SD卡是否存在
			{
				// mkdir creates only one level, so capture relies on the directories above the
				// photo's folder already existing.
				File file = new File(FileUtils.getTakePhotoPath());
				if(!file.getParentFile().exists()){//如果路径不存在
					file.getParentFile().mkdir();//创建
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera writes the full image to this fixed path; onActivityResult reads the
				// file back from the same path and does not use the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(intent, PHOTOGRAPH1);//采用ForResult打开
			}else{
				MyToast.makeText(PublishEventsActivity.this, "SD卡不存在");
			}
		}
	};
	
	private OnClickListener albumListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishEventsActivity.this);
			// The picked image comes back as a content or file Uri in data.getData(), which the
			// ALBUM cases resolve to a path.
			intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM1);
		}
	};
	private OnClickListener photographListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishEventsActivity.this);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断SD卡是否存在
			{
				File file = new File(FileUtils.getTakePhotoPath());
				if(!file.getParentFile().exists()){//如果路径不存在
					file.getParentFile().mkdir();//创建
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(intent, PHOTOGRAPH2);//采用ForResult打开
			}else{
				MyToast.makeText(PublishEventsActivity.this, "SD卡不存在");
			}
		}
	};
	
	private OnClickListener albumListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishEventsActivity.this);
			intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM2);
		}
	};
	
	private OnClickListener photographListener3 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishEventsActivity.this);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))//判断SD卡是否存在
			{
				File file = new File(FileUtils.getTakePhotoPath());
				if(!file.getParentFile().exists()){//如果路径不存在
					file.getParentFile().mkdir();//创建
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(intent, PHOTOGRAPH3);//采用ForResult打开
			}else{
				MyToast.makeText(PublishEventsActivity.this, "SD卡不存在");
			}
		}
	};
	
	private OnClickListener albumListener3 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishEventsActivity.this);
			intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM3);
		}
	};
	
	/**************** 获取本地文件  ******************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so cancelling a capture or a picker leaves
		// every field unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PHOTOGRAPH1:	// 拍照
				filePath = FileUtils.getTakePhotoPath();
				try {
					int degree;
					compressedBitmap = compressImage(filePath);
					// Only camera shots are rotated, by the orientation read from the saved file;
					// album pictures are used as compressImage returns them.
					degree = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap1 = PictureUtils.rotateBitmap(compressedBitmap, degree);
					outputStream = new ByteArrayOutputStream();
					// The already scaled bitmap is re-encoded as JPEG at quality 100, and those
					// bytes are Base64-encoded into the string that is later sent as image1.
					bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					imageBytes = outputStream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(imageBytes));
					iv_upload_picture1.setImageBitmap(bitmap1);
					iv_upload_picture1.setClickable(false);
					tv_delete_picture1.setVisibility(View.VISIBLE);
					// Filling a slot reveals the next one; slot 3 has no next slot to reveal.
					iv_upload_picture2.setVisibility(View.VISIBLE);
					MyToast.makeText(this, "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM1:	// 图库获取
				if(data != null){
					Uri uri = data.getData();
					// getFilePath can return null when the Uri cannot be resolved, and that null
					// is passed on to compressImage.
					filePath = getFilePath(uri);
					try {
						bitmap1 = compressImage(filePath);
						outputStream = new ByteArrayOutputStream();
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						imageBytes = outputStream.toByteArray();
						file1 = new String(Base64Coder.encodeLines(imageBytes));
						iv_upload_picture1.setImageBitmap(bitmap1);
						iv_upload_picture1.setClickable(false);
						tv_delete_picture1.setVisibility(View.VISIBLE);
						iv_upload_picture2.setVisibility(View.VISIBLE);
						MyToast.makeText(this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case PHOTOGRAPH2:	// 拍照
				filePath = FileUtils.getTakePhotoPath();
				try {
					int degree;
					compressedBitmap = compressImage(filePath);
					degree = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap2 = PictureUtils.rotateBitmap(compressedBitmap, degree);
					outputStream = new ByteArrayOutputStream();
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					imageBytes = outputStream.toByteArray();
					file2 = new String(Base64Coder.encodeLines(imageBytes));
					iv_upload_picture2.setImageBitmap(bitmap2);
					iv_upload_picture2.setClickable(false);
					tv_delete_picture2.setVisibility(View.VISIBLE);
					iv_upload_picture3.setVisibility(View.VISIBLE);
					MyToast.makeText(this, "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM2:	// 图库获取
				if(data != null){
					Uri uri = data.getData();
					filePath = getFilePath(uri);
					try {
						bitmap2 = compressImage(filePath);
						outputStream = new ByteArrayOutputStream();
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						imageBytes = outputStream.toByteArray();
						file2 = new String(Base64Coder.encodeLines(imageBytes));
						iv_upload_picture2.setImageBitmap(bitmap2);
						iv_upload_picture2.setClickable(false);
						tv_delete_picture2.setVisibility(View.VISIBLE);
						iv_upload_picture3.setVisibility(View.VISIBLE);
						MyToast.makeText(this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case PHOTOGRAPH3:	// 拍照
				filePath = FileUtils.getTakePhotoPath();
				try {
					int degree;
					compressedBitmap = compressImage(filePath);
					degree = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap3 = PictureUtils.rotateBitmap(compressedBitmap, degree);
					outputStream = new ByteArrayOutputStream();
					bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					imageBytes = outputStream.toByteArray();
					file3 = new String(Base64Coder.encodeLines(imageBytes));
					iv_upload_picture3.setImageBitmap(bitmap3);
					iv_upload_picture3.setClickable(false);
					tv_delete_picture3.setVisibility(View.VISIBLE);
					MyToast.makeText(this, "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM3:	// 图库获取
				if(data != null){
					Uri uri = data.getData();
					filePath = getFilePath(uri);
					try {
						bitmap3 = compressImage(filePath);
						outputStream = new ByteArrayOutputStream();
						bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						imageBytes = outputStream.toByteArray();
						file3 = new String(Base64Coder.encodeLines(imageBytes));
						iv_upload_picture3.setImageBitmap(bitmap3);
						iv_upload_picture3.setClickable(false);
						tv_delete_picture3.setVisibility(View.VISIBLE);
						MyToast.makeText(this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			// Codes 10 to 15 read the "result" extra directly; they rely on the child activities
			// always returning data with RESULT_OK.
			case 10:
				tv_label.setText(data.getStringExtra("result"));
				break;
			case 11:
				tv_address.setText(data.getStringExtra("result"));
				break;
			case 12:
				tv_content1.setText(data.getStringExtra("result"));
				break;
			case 13:
				tv_content2.setText(data.getStringExtra("result"));
				break;
			case 14:
				tv_content3.setText(data.getStringExtra("result"));
				break;
			case 15:
				tv_wait.setText(data.getStringExtra("result"));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * "file" Uris already carry a path; any other scheme is looked up through the content
	 * resolver. A FileNotFoundException is swallowed and the method returns null.
	 */
	private String getFilePath(Uri uri) {
		String path = null;
		try{
			if (uri.getScheme().equals("file")){
				path = uri.getPath();
			}else{
				path = getFilePathByUri(uri);
			}
		}catch(FileNotFoundException e){
			
		}
	    return path;
	}
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		// Returns null when the provider has no DATA column (index -1) or the cursor is empty,
		// because moveToFirst is then false. The finally block closes the cursor either way.
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
		String imgPath = null;
		try {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index != -1 && cursor.moveToFirst()) {
				imgPath = cursor.getString(index); // 图片文件路径
			}
		} finally {
			cursor.close();
		}
		return imgPath;
	}
	
	/**
	 * Two passes through PictureUtils: compressImage with 800, then imageZoom with 100. The
	 * results feed both the preview and the upload.
	 */
	private Bitmap compressImage(String path) throws IOException {  
		double size = 100;
		Bitmap bitmap = PictureUtils.compressImage(path, 800);
		bitmap = PictureUtils.imageZoom(bitmap, size);
		return bitmap;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Back is handled only on key-up and only while the popup is showing, which closes the
		// popup and consumes the event; the key-down and all other keys go to the default
		// handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(event.getAction() == KeyEvent.ACTION_UP){
				if(cameraView != null && cameraView.isShowing()){
					cameraView.popupExit(this);
					return true;    
				}	
			}				
		}
		return super.dispatchKeyEvent(event);
	}
	

	/**
	 * An inner class, so it reads file1..file3, comId and comType from the activity at the moment
	 * doInBackground runs on the background thread, not when execute was called.
	 */
	class PublishEventsAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(PublishEventsActivity.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// "action" and "status" are fixed values; the other keys carry the form, the three
			// image strings and the company ids.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "release_activity");
			map.put("title", params[0]);
			map.put("organizers", params[1]);
			map.put("label", params[2]);
			map.put("holdTime", params[3]);
			map.put("endTime", params[4]);
			map.put("activitiesPlace", params[5]);
			map.put("send", params[6]);
			map.put("content1", params[7]);
			map.put("content2", params[8]);
			map.put("content3", params[9]);
			map.put("phone", params[10]);
			map.put("image1", file1);
			map.put("image2", file2);
			map.put("image3", file3);
			map.put("comId", comId);
			map.put("comType", comType);
			map.put("status", "activity");
			// The reply body is returned as a string; null or blank is treated as a network
			// failure in onPostExecute.
			String result = HttpUtils_2.requestByPost(url,map);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if(result == null || result.trim().equals("")){
				MyToast.makeText(PublishEventsActivity.this, "发布失败，请检查网络或稍后重试");
			}else{
				// A missing resultCode yields the default -1, which becomes "-1" and falls through
				// to the unknown-error branch. Only "0" finishes the activity.
				String resultCode = JsonUtils.getObjectFromJson(result, null,"resultCode", -1)+"";
				if("0".equals(resultCode)){
					MyToast.makeText(PublishEventsActivity.this, "发布成功");
					finish();
				}else if("1002".equals(resultCode)){
					MyToast.makeText(PublishEventsActivity.this, "发布失败，请稍后重试");
				}else if("1009".equals(resultCode)){
					// 服务维护中
					MyToast.makeText(PublishEventsActivity.this, getString(R.string.repair_time));
				}else{
					MyToast.makeText(PublishEventsActivity.this, "发布失败，未知错误");
				}
			}
		}
	}
	
}
