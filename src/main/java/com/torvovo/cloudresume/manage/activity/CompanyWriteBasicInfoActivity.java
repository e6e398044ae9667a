/*
 * Collects a company account's profile, checks it, and sends it to a server. onCreate requires the
 * account extras before building the form. Selector rows open picker screens whose results return
 * to onActivityResult by request code. Each of four picture slots runs camera or album, then crop,
 * and ends as a Base64 JPEG string. Saving checks the fields in a fixed order, then
 * PerfectInfoAsyncTask turns a NewCompany into JSON, posts it, and on result code "0" stores the
 * session and opens CompanyManageActivity. The shared isChanged flag records unsaved edits so the
 * back handlers can ask for a second press.
 */
package com.torvovo.cloudresume.manage.activity;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ChangeCityActivity;
import com.torvovo.cloudresume.activity.ListChooseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.activity.UpdateAuthTypeWithReristerActivity;
import com.torvovo.cloudresume.entity.NewCompany;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.MD5;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every tap in the form by view id, which is why the class implements
 * View.OnClickListener; picker and photo results all come back through one onActivityResult.
 */
public class CompanyWriteBasicInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_header;
	private SquareImageView iv_photo1;
	private SquareImageView iv_photo2;
	private SquareImageView iv_photo3;
	private SquareImageView iv_photo4;
	private TableRow tr_company_ownership;
	private TableRow tr_company_industry;
	private TableRow tr_company_firm_size;
	private TableRow tr_company_address;
	private TableRow tr_company_recruitment_type;
	private TableRow tr_company_auto;
	private TextView tv_company_ownership;
	private TextView tv_company_industry;
	private TextView tv_company_firm_size;
	private TextView tv_company_address;
	private TextView tv_upload1;
	private TextView tv_upload2;
	private TextView tv_upload3;
	private TextView tv_upload4;
	private TextView tv_company_recruitment_type;
	private TextView tv_company_auto;
	private EditText et_company_name;
	private EditText et_company_description;
	private EditText et_link_man;
	private EditText et_company_linkphone;
	private EditText et_email;
	private EditText et_detail_address;
	private EditText et_company_wechat;
	private Button btn_save;
	private CameraView cameraView;
	private Animation jitter;
	private LinearLayout layout_all;
	/**
	 * Read from the "userPsw" extra; it goes into the request body as read, and only the value
	 * returned by MD5.getMd5Str for it is written to preferences.
	 */
	private String comPsw;
	private String accountType;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is shown only while a save
	 * request is running.
	 */
	private CustomLoadingDialog customLoadingDialog;

	/**
	 * Endpoint that PerfectInfoAsyncTask posts the serialized NewCompany to.
	 */
	private String url="http://203.0.113.10:8280/cloudresume_db/restful/com/updateCom";
	
	/**
	 * Starts empty, so the request sends "" for the licence unless the auth screen (request 5) has
	 * returned one.
	 */
	private String licence="";
	private String authType;        //企业认证状态
	
	private String comName;
	private String comId;
	
	/**
	 * Request codes for photos: the tens digit is the slot (1 is the logo, 2 to 4 are company
	 * photos) and the units digit is the step (1 camera, 2 album, 3 crop). For example, an album
	 * pick for slot 3 uses 32 and its crop uses 33; none of these clash with the picker codes 0 to
	 * 5.
	 */
	public static final int PHOTOGRAPH1 = 11;
	public static final int PHOTOZOOM1 = 12;
	public static final int PHOTORESULT1 = 13;
	
	public static final int PHOTOGRAPH2 = 21;
	public static final int PHOTOZOOM2 = 22;
	public static final int PHOTORESULT2 = 23;
	
	public static final int PHOTOGRAPH3 = 31;
	public static final int PHOTOZOOM3 = 32;
	public static final int PHOTORESULT3 = 33;
	
	public static final int PHOTOGRAPH4 = 41;
	public static final int PHOTOZOOM4 = 42;
	public static final int PHOTORESULT4 = 43;
	
	/**
	 * One shared field holds every intent this activity launches, so each launch overwrites the
	 * last one.
	 */
	private Intent intent;
	
	/**
	 * Points at temp.jpg in the external storage root, where the camera writes its full image for
	 * every slot.
	 */
	private File picture;
	private ArrayList<String> list;
	private Bundle extras;
	
	private ByteArrayOutputStream stream; 
	/**
	 * The region names build the address shown on screen; only the three ids are sent to the
	 * server.
	 */
	private String area;
	private String areaId;
	private String city;
	private String cityId;
	private String province;
	private String provinceId;
	/**
	 * Ids returned by the pickers and sent with the save; the recruitment type id is also parsed
	 * as an int after a successful save.
	 */
	private String companyRecruitmentTypeId;
	private String companyFirmSizeId;
	private String companyIndustryId;
	private String companyOwnershipId;
	/**
	 * Base64 JPEG text for each slot: null until a crop succeeds, and "" after a photo is removed.
	 * Save requires file1 (logo) and file2; file3 and file4 are sent even when null or empty.
	 */
	private String file1;
	private String file2;
	private String file3;
	private String file4;
	
	
	private byte[] bt;
	
	/**
	 * Bitmaps kept so they can be shown, moved between slots 3 and 4, and recycled in onDestroy.
	 */
	private Bitmap photo1;
	private Bitmap photo2;
	private Bitmap photo3;
	private Bitmap photo4;
	
	private MyTextWatcher myTextWatcher=new MyTextWatcher();
	/**
	 * Set by any edit, picker result or photo; the back handlers clear it after one warning, so a
	 * second back press leaves the screen.
	 */
	private boolean isChanged=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_write_basic_info);
		// A missing bundle, an empty comId, or any null account extra shows an error and finishes
		// before initView runs, so the view fields stay unbound.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			comId=bundle.getString("comId");
			comName=bundle.getString("userName");
			comPsw=bundle.getString("userPsw");
			accountType=bundle.getString("accountType");
			if(comId!=null&&!"".equals(comId)&&comName!=null&&comPsw!=null&&accountType!=null){
				initView();
			}else{
				MyToast.makeText(CompanyWriteBasicInfoActivity.this, getString(R.string.program_exception));
				finish();
			}
		}else{
			MyToast.makeText(CompanyWriteBasicInfoActivity.this, getString(R.string.program_exception));
			finish();
		}
	}

	/**
	 * Binds the views and attaches listeners. Selector rows, photo views and removal labels go to
	 * onClick; text fields get the shared watcher.
	 */
	private void initView() {
		layout_all=(LinearLayout) findViewById(R.id.layout_company_register_info);
		jitter=AnimationUtils.loadAnimation(this, R.anim.jitter);
		tv_header=(TextView) findViewById(R.id.tv_header);
		tv_header.setText("完善企业信息");
		tr_company_ownership=(TableRow) findViewById(R.id.tr_company_ownership);
		tr_company_ownership.setOnClickListener(this);
		tr_company_industry=(TableRow) findViewById(R.id.tr_company_industry);
		tr_company_industry.setOnClickListener(this);
		tr_company_firm_size=(TableRow) findViewById(R.id.tr_company_firm_size);
		tr_company_firm_size.setOnClickListener(this);
		tr_company_address=(TableRow) findViewById(R.id.tr_company_address);
		tr_company_address.setOnClickListener(this);
		tv_company_ownership=(TextView) findViewById(R.id.tv_company_ownership);
		tv_company_industry=(TextView) findViewById(R.id.tv_company_industry);
		tv_company_firm_size=(TextView) findViewById(R.id.tv_company_firm_size);
		tv_company_address=(TextView) findViewById(R.id.tv_company_address);
		et_company_name=(EditText) findViewById(R.id.et_company_name);
		// All seven EditTexts share one watcher, so typing in any of them marks the form as
		// changed.
		et_company_name.addTextChangedListener(myTextWatcher);
		et_company_description=(EditText) findViewById(R.id.et_company_description);
		et_company_description.addTextChangedListener(myTextWatcher);
		et_link_man=(EditText) findViewById(R.id.et_company_linkMan);
		et_link_man.addTextChangedListener(myTextWatcher);
		et_company_linkphone=(EditText) findViewById(R.id.et_company_linkphone);
		et_company_linkphone.addTextChangedListener(myTextWatcher);
		et_email=(EditText) findViewById(R.id.et_company_email);
		et_email.addTextChangedListener(myTextWatcher);
		btn_save=(Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		et_detail_address=(EditText) findViewById(R.id.et_detail_address);
		et_detail_address.addTextChangedListener(myTextWatcher);
		et_company_wechat=(EditText) findViewById(R.id.et_company_wechat);
		et_company_wechat.addTextChangedListener(myTextWatcher);
		tv_upload1=(TextView) findViewById(R.id.tv_upload1);
		tv_upload2=(TextView) findViewById(R.id.tv_upload2);
		tv_upload2.setOnClickListener(this);
		tv_upload3=(TextView) findViewById(R.id.tv_upload3);
		tv_upload3.setOnClickListener(this);
		tv_upload4=(TextView) findViewById(R.id.tv_upload4);
		tv_upload4.setOnClickListener(this);
		tv_company_recruitment_type=(TextView) findViewById(R.id.tv_company_recruitment_type);
		tv_company_auto=(TextView) findViewById(R.id.tv_company_auto);
		tr_company_recruitment_type=(TableRow) findViewById(R.id.tr_company_recruitment_type);
		tr_company_recruitment_type.setOnClickListener(this);
		tr_company_auto=(TableRow) findViewById(R.id.tr_company_auto);
		tr_company_auto.setOnClickListener(this);
		
		// The logo slot uses the com_logo id, and onClick routes it to the slot-1 listeners.
		iv_photo1=(SquareImageView) findViewById(R.id.com_logo);
		iv_photo1.setOnClickListener(this);
		iv_photo2=(SquareImageView) findViewById(R.id.iv_photo2);
		iv_photo2.setOnClickListener(this);
		iv_photo3=(SquareImageView) findViewById(R.id.iv_photo3);
		iv_photo3.setOnClickListener(this);
		iv_photo4=(SquareImageView) findViewById(R.id.iv_photo4);
		iv_photo4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_save:
			String companyName=et_company_name.getText().toString().trim();
			String companyOwnership=tv_company_ownership.getText().toString().trim();
			String companyIndustry=tv_company_industry.getText().toString().trim();
			String companySize=tv_company_firm_size.getText().toString().trim();
			String companyAddress =tv_company_address.getText().toString().trim();
			String detailAddress =et_detail_address.getText().toString().trim();
			String companyDescription =et_company_description.getText().toString().trim();
			String linkMan =et_link_man.getText().toString().trim();
			String linkPhone =et_company_linkphone.getText().toString().trim();
			String email =et_email.getText().toString().trim();
			String weChat=et_company_wechat.getText().toString().trim();
			// Checks run in order and the first failure shows its toast and stops. The order is
			// logo, first company photo, empty fields, then length ranges. For example, a name of
			// "A" passes the empty check but fails the 2 to 20 length check.
			if(file1!=null&&!"".equals(file1)){
				if(file2!=null&&!"".equals(file2)){
					if("".equals(companyName)){
						MyToast.makeText(this, "请填写您的企业名称");
					}else if("".equals(companyOwnership)){
						MyToast.makeText(this, "请选择您的企业性质");
					}else if("".equals(companyIndustry)){
						MyToast.makeText(this, "请选择您的所属行业");
					}else if("".equals(companySize)){
						MyToast.makeText(this, "请选择您的企业规模");
					}else if("".equals(tv_company_recruitment_type.getText().toString().trim())){
						MyToast.makeText(this, "请选择您的招聘类型");
					}else if("".equals(linkMan)){
						MyToast.makeText(this, "请填写联系人");
					}else if("".equals(linkPhone)){
						MyToast.makeText(this, "请填写联系号码");
					}else if("".equals(email)){
						MyToast.makeText(this, "请填写电子邮箱");
					}else if("".equals(companyAddress)){
						MyToast.makeText(this, "请选择您的企业地址");
					}else if("".equals(detailAddress)){
						MyToast.makeText(this, "请填写您的详细地址");
					}else if("".equals(companyDescription)){
						MyToast.makeText(this, "请填写您的企业简介");
					}else if(companyName.length()>20||companyName.length()<2){
						MyToast.makeText(this, "请控制企业名在2~20个汉字");
					}else if(linkMan.length()>8||linkMan.length()<2){
						MyToast.makeText(this, "请控制联系人在2~8个汉字");
					}else if(detailAddress.length()>30||detailAddress.length()<5){
						MyToast.makeText(this, "请控制详细地址在5~30个汉字");
					}else if(companyDescription.length()>3000||companyDescription.length()<10){
						MyToast.makeText(this, "请控制企业简介在10~3000个汉字");
					}else{
						// Connectivity is checked before starting the task, so an offline save
						// shows a toast and sends nothing.
						if(NetworkUtil.CheckNetWork(CompanyWriteBasicInfoActivity.this)){
							// The position of each argument must match the index read in
							// doInBackground: 0 to 3 are images, 4 is the name, 19 is comId and 20
							// is accountType. Reordering here silently swaps server fields.
							new PerfectInfoAsyncTask().execute(file1,file2,file3,file4,companyName,companyOwnershipId,companyIndustryId,companyFirmSizeId,companyRecruitmentTypeId,licence,linkMan,linkPhone,email,provinceId,cityId,areaId,detailAddress,companyDescription,weChat,comId,accountType);
						}else{
							MyToast.makeText(CompanyWriteBasicInfoActivity.this, "当前设备没有网络连接！");
						}
					}
				}else{
					MyToast.makeText(this, "请至少上传一张企业照");
				}
			}else{
				MyToast.makeText(this, "请上传企业logo");
			}
			
			break;
		// A tap while the popup is open only closes it. Otherwise a new CameraView is built with
		// this slot's camera and album listeners and anchored at the bottom centre of the root
		// layout.
		case R.id.com_logo:
			if(cameraView!=null&&cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(CompanyWriteBasicInfoActivity.this, "拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation((View) findViewById(R.id.layout_company_register_info), Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0,0);
			}
			break;
		case R.id.iv_photo2:
			if(cameraView!=null&&cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(CompanyWriteBasicInfoActivity.this, "拍照", "从相册选择", photographListener2, albumListener2);
				cameraView.showAtLocation((View) findViewById(R.id.layout_company_register_info), Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0,0);
			}
			break;
		case R.id.iv_photo3:
			if(cameraView!=null&&cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(CompanyWriteBasicInfoActivity.this, "拍照", "从相册选择", photographListener3, albumListener3);
				cameraView.showAtLocation((View) findViewById(R.id.layout_company_register_info), Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0,0);
			}
			break;
		case R.id.iv_photo4:
			if(cameraView!=null&&cameraView.isShowing()){
				cameraView.popupExit(this);
			}else{
				cameraView = new CameraView(CompanyWriteBasicInfoActivity.this, "拍照", "从相册选择", photographListener4, albumListener4);
				cameraView.showAtLocation((View) findViewById(R.id.layout_company_register_info), Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0,0);
			}
			break;
		// Removing the third photo keeps the photos contiguous. If slot 4 holds a picture it moves
		// down into slot 3 and slot 4 is cleared; otherwise slot 3 is cleared and slot 4 is hidden
		// again. For example, with photos in 3 and 4, slot 3 then shows the former fourth photo
		// and slot 4 becomes empty and tappable.
		case R.id.tv_upload3:
			if(photo4!=null){
				file3=file4;
				file4="";
				photo3=photo4;
				photo4=null;
				iv_photo4.setImageBitmap(null);
				tv_upload4.setVisibility(View.GONE);
				iv_photo4.setClickable(true);
				iv_photo3.setImageBitmap(photo3);
			}else{
				file3="";
				photo3=null;
				iv_photo3.setImageBitmap(null);
				tv_upload3.setVisibility(View.GONE);
				iv_photo4.setVisibility(View.GONE);
				iv_photo3.setClickable(true);
			}
			
			break;
		// Clears only slot 4 and makes it tappable so a new photo can be chosen.
		case R.id.tv_upload4:
			file4="";
			photo4=null;
			iv_photo4.setImageBitmap(null);
			tv_upload4.setVisibility(View.GONE);
			iv_photo4.setClickable(true);
			break;
		// Options come from ListChoose.getParaList for a numeric key. ListChooseActivity returns
		// the chosen label as "result" and its id as "resultCode" under the request code used here
		// (0, 1, 2 or 4).
		case R.id.tr_company_ownership:
			list=new ArrayList<String>();
			list=(ArrayList<String>) ListChoose.getParaList(CompanyWriteBasicInfoActivity.this, 10008);
			intent = new Intent(this, ListChooseActivity.class);
			intent.putExtra("type", "企业性质");
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 0);
			break;
		case R.id.tr_company_industry:
			list=new ArrayList<String>();
			list=(ArrayList<String>) ListChoose.getParaList(CompanyWriteBasicInfoActivity.this, 10009);
			intent = new Intent(this, ListChooseActivity.class);
			intent.putExtra("type", "所属行业");
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 1);
			break;
		case R.id.tr_company_firm_size:
			list=new ArrayList<String>();
			list=(ArrayList<String>) ListChoose.getParaList(CompanyWriteBasicInfoActivity.this, 10010);
			intent = new Intent(this, ListChooseActivity.class);
			intent.putExtra("type", "企业规模");
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 2);
			break;
		case R.id.tr_company_recruitment_type:
			list=new ArrayList<String>();
			list=(ArrayList<String>) ListChoose.getParaList(CompanyWriteBasicInfoActivity.this, 10011);
			intent = new Intent(this, ListChooseActivity.class);
			intent.putExtra("type", "招聘类型");
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 4);
			break;
		// Request 5 returns "authType" for display and "licence" for the request.
		case R.id.tr_company_auto:
			intent=new Intent(CompanyWriteBasicInfoActivity.this,UpdateAuthTypeWithReristerActivity.class);
			startActivityForResult(intent, 5);	
			
			break;
		// Request 3 returns the names and ids of province, city and area.
		case R.id.tr_company_address:
			intent=new Intent(this, ChangeCityActivity.class);
			startActivityForResult(intent, 3);
			break;
		}
	}
	
	/**
	 * Each slot's pair of listeners passes its slot number, 1 to 4, so the shared launch methods
	 * can pick that slot's request code.
	 */
	private View.OnClickListener photographListener1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			startPhotograph(1);
		}
	};
	private View.OnClickListener albumListener1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			openAlbum(1);
		}
	};
	
	private View.OnClickListener photographListener2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			startPhotograph(2);
		}
	};
	private View.OnClickListener albumListener2 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			openAlbum(2);
		}
	};
	
	private View.OnClickListener photographListener3 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			startPhotograph(3);
		}
	};
	private View.OnClickListener albumListener3 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			openAlbum(3);
		}
	};
	
	private View.OnClickListener photographListener4 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			startPhotograph(4);
		}
	};
	private View.OnClickListener albumListener4 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			openAlbum(4);
		}
	};

	/**启动系统照相*/
	private void startPhotograph(int phoneNum) {
		cameraView.popupExit(this);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			if(phoneNum==1){
				startActivityForResult(intent, PHOTOGRAPH1);
			}else if(phoneNum==2){
				startActivityForResult(intent, PHOTOGRAPH2);
			}else if(phoneNum==3){
				startActivityForResult(intent, PHOTOGRAPH3);
			}else if(phoneNum==4){
				startActivityForResult(intent, PHOTOGRAPH4);
			}
		} else {
			MyToast.makeText(CompanyWriteBasicInfoActivity.this, "SD卡不存在");
		}
	}
		
	/**调用系统相册*/
	private void openAlbum(int phoneNum) {
		cameraView.popupExit(this);
		intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if(phoneNum==1){
			startActivityForResult(intent, PHOTOZOOM1);
		}else if(phoneNum==2){
			startActivityForResult(intent, PHOTOZOOM2);
		}else if(phoneNum==3){
			startActivityForResult(intent, PHOTOZOOM3);
		}else if(phoneNum==4){
			startActivityForResult(intent, PHOTOZOOM4);
		}
	}
		
	/**
	 * Asks a crop activity for a square crop returned in the result extras as "data" rather than
	 * as a file. The logo is cropped to 200x200 and the other slots to 400x400.
	 */
	public void startPhotoZoom(Uri uri,int phoneNum) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if(phoneNum==1){
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		}else{
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
		}
		if(phoneNum==1){
			startActivityForResult(intent, PHOTORESULT1);//启动图片裁剪
		}else if(phoneNum==2){
			startActivityForResult(intent, PHOTORESULT2);
		}else if(phoneNum==3){
			startActivityForResult(intent, PHOTORESULT3);
		}else if(phoneNum==4){
			startActivityForResult(intent, PHOTORESULT4);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera, album, crop or picker leaves all state
		// unchanged.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case PHOTOGRAPH1:
				// The camera result carries no image, so the cropper reads temp.jpg back from the
				// path passed to the camera.
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture),1);
				break;
			case PHOTOZOOM1:
				if (data != null) {
					startPhotoZoom(data.getData(),1);//相册返回
				}
				break;
			case PHOTORESULT1:
				// The crop can come back without extras or without a "data" bitmap; in that case
				// the slot stays as it was.
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo1 = extras.getParcelable("data");
					stream=new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 100 and Base64-encoded; this
					// string, not the bitmap, is what save sends.
					photo1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt=stream.toByteArray();
					file1=new String(Base64Coder.encodeLines(bt));
					iv_photo1.setImageBitmap(photo1);
					// INVISIBLE rather than GONE keeps the logo label's space in the layout.
					tv_upload1.setVisibility(View.INVISIBLE);
					isChanged=true;
				}
				break;	
			case PHOTOGRAPH2:
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture),2);
				break;
			case PHOTOZOOM2:
				if (data != null) {
					startPhotoZoom(data.getData(),2);//相册返回
				}
				break;
			case PHOTORESULT2:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo2 = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					photo2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt=stream.toByteArray();
					file2=new String(Base64Coder.encodeLines(bt));
					iv_photo2.setImageBitmap(photo2);
					// A filled slot 2 reveals slot 3, so photo slots open one at a time.
					tv_upload2.setText("点击更换");
					iv_photo3.setVisibility(View.VISIBLE);
					isChanged=true;
				}
				break;
			case PHOTOGRAPH3:
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture),3);
				break;
			case PHOTOZOOM3:
				if (data != null) {
					startPhotoZoom(data.getData(),3);//相册返回
				}
				break;
			case PHOTORESULT3:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo3 = extras.getParcelable("data");
					stream=new ByteArrayOutputStream();
					photo3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt=stream.toByteArray();
					file3=new String(Base64Coder.encodeLines(bt));
					iv_photo3.setImageBitmap(photo3);
					// A filled slot 3 stops responding to taps; to change it, the user removes it
					// through tv_upload3 first.
					iv_photo3.setClickable(false);
					tv_upload3.setVisibility(View.VISIBLE);
					iv_photo4.setVisibility(View.VISIBLE);
					isChanged=true;
				}
				break;
			case PHOTOGRAPH4:
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture),4);
				break;
			case PHOTOZOOM4:
				if (data != null) {
					startPhotoZoom(data.getData(),4);//相册返回
				}
				break;
			case PHOTORESULT4:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo4 = extras.getParcelable("data");
					stream=new ByteArrayOutputStream();
					photo4.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt=stream.toByteArray();
					file4=new String(Base64Coder.encodeLines(bt));
					iv_photo4.setImageBitmap(photo4);
					iv_photo4.setClickable(false);
					tv_upload4.setVisibility(View.VISIBLE);
					isChanged=true;
				}
				break;
			// Picker results store the label for display and validation, and the id for the
			// request.
			case 0:
				tv_company_ownership.setText(data.getStringExtra("result"));
				companyOwnershipId=data.getStringExtra("resultCode");
				isChanged=true;
				break;
			case 1:
				tv_company_industry.setText(data.getStringExtra("result"));
				companyIndustryId=data.getStringExtra("resultCode");
				isChanged=true;
				break;
			case 2:
				tv_company_firm_size.setText(data.getStringExtra("result"));
				companyFirmSizeId=data.getStringExtra("resultCode");
				isChanged=true;
				break;
			case 3:
				province=data.getStringExtra("province");
				provinceId=data.getStringExtra("provinceId");
				city=data.getStringExtra("city");
				cityId=data.getStringExtra("cityId");
				area=data.getStringExtra("area");
				areaId=data.getStringExtra("areaId");
				// When the area returned is "全部" (all), the shown address uses only province and
				// city; areaId is still stored as returned.
				if(area.equals("全部")){
					tv_company_address.setText(province+city);
				}else{
					tv_company_address.setText(province+city+area);
				}
				// The detail address field is enabled once a region has been chosen.
				et_detail_address.setEnabled(true);
				isChanged=true;
				break;
			case 4:
				tv_company_recruitment_type.setText(data.getStringExtra("result"));
				companyRecruitmentTypeId=data.getStringExtra("resultCode");
				isChanged=true;
				break;
			case 5:
				authType=data.getStringExtra("authType");
				licence=data.getStringExtra("licence");
				tv_company_auto.setText(authType);
				isChanged=true;
				break;
			}
		}
	}
	/**按下实体返回键*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is intercepted. An open photo popup is closed first and
		// the event is consumed.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&cameraView!=null&&cameraView.isShowing()){
			cameraView.popupExit(this);
			return true;
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP&&isChanged) {
			layout_all.startAnimation(jitter);
			MyToast.makeText(this, "您修改的资料尚未保存，确定关闭页面吗？");
			isChanged=false;
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	/**按下界面返回键*/
	@Override
	public void onBackClick(View v) {
		if(isChanged){
			layout_all.startAnimation(jitter);
			MyToast.makeText(this, "您修改的资料尚未保存，确定关闭页面吗？");
			isChanged=false;
		}else{
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Each bitmap still held and not yet recycled is recycled before the activity is torn
		// down.
		if(photo1!=null&&!photo1.isRecycled()){
			photo1.recycle();
			photo1=null;
		}
		if(photo2!=null&&!photo2.isRecycled()){
			photo2.recycle();
			photo2=null;
		}
		if(photo3!=null&&!photo3.isRecycled()){
			photo3.recycle();
			photo1=null;
		}
		if(photo4!=null&&!photo4.isRecycled()){
			photo4.recycle();
			photo4=null;
		}
		System.gc();
		super.onDestroy();
	}
	/**
	 * Any text change, including deletions, marks the form as changed; the before and after
	 * callbacks do nothing.
	 */
	private class MyTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				isChanged=true;
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	}
/**
 * Shows the loading dialog, builds and posts the request on a background thread, then handles the
 * reply on the UI thread.
 */
class PerfectInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog=CustomLoadingDialog.createDialog(CompanyWriteBasicInfoActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads params by fixed index in the order the save click passes them; the account
			// name and password come from fields rather than params.
			NewCompany com=new NewCompany();
			com.setLoginAccount(comName);
			com.setLoginPassword(comPsw);
			com.setComLogo(params[0]);
			com.setDescrImage1(params[1]);
			com.setDescrImage2(params[2]);
			com.setDescrImage3(params[3]);
			com.setComName(params[4]);
			com.setNature(params[5]);
			com.setIndustry(params[6]);
			com.setScale(params[7]);
			com.setComType(params[8]);
			com.setLicense(params[9]);
			com.setLinkman(params[10]);
			com.setContactWay(params[11]);
			com.setEmail(params[12]);
			com.setProvince(params[13]);
			com.setCity(params[14]);
			com.setDistrict(params[15]);
			com.setAddress(params[16]);
			com.setDescription(params[17]);
			com.setWeiXin(params[18]);
			com.setComId(params[19]);
			com.setAccountType(params[20]);
			// Gson serializes the entity to text, which is then parsed into the JSONObject that
			// HttpUtils_2.requestByPost takes. If parsing fails, jObj stays null and is still
			// passed.
			Gson gson=new Gson();
			String json=gson.toJson(com);
			JSONObject jObj = null;
			try {
				jObj = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result=HttpUtils_2.requestByPost(url,jObj);
			System.out.println("****输出企业注册返回结果****"+result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any branch, so it closes whether the reply succeeds
			// or fails.
			customLoadingDialog.dismiss();
			// A null or blank reply is treated as a network failure.
			if(result!=null&&!result.trim().equals("")){
				// Reads "resultCode" with a default of -1 and turns it into a string, so codes are
				// compared as text. A code other than 0, 1016, 1005 or 1002 shows no message.
				String resultCode=""+ JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				if("0".equals(resultCode)){
					MyApplication myApplication=(MyApplication) getApplication();
					// Both ids must be numeric strings, because Integer.parseInt throws on
					// anything else, including null.
					myApplication.setComType(Integer.parseInt(companyRecruitmentTypeId));
					myApplication.setComId(Integer.parseInt(comId));
					// Stores the recruitment type, account type, name and hashed password, so
					// other screens can read the company session.
					SharedPreferences preferences = getSharedPreferences("com.torvovo.cloudresume.activity_company", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("comType", companyRecruitmentTypeId);
					editor.putString("accountType", accountType);
					
					editor.putString("comName", comName);
					editor.putString("comPsw", MD5.getMd5Str(comPsw));
					editor.commit();
					intent=new Intent(CompanyWriteBasicInfoActivity.this,CompanyManageActivity.class);
					startActivity(intent);
					intent=new Intent();
					// Broadcasts "LoginOk" to any registered receivers, then closes the login
					// screen through its static instance and this screen, so back does not return
					// to either.
					intent.setAction("LoginOk");
					sendBroadcast(intent);
					CompanyLoginActivity.instance.finish();
					finish();
				}else if ("1016".equals(resultCode)) {
					MyToast.makeText(CompanyWriteBasicInfoActivity.this, "完善信息失败，公司名已被占用");
				}else if("1005".equals(resultCode)){
					MyToast.makeText(CompanyWriteBasicInfoActivity.this, "完善信息失败，缺少参数");
				}else if("1002".equals(resultCode)){
					MyToast.makeText(CompanyWriteBasicInfoActivity.this, "完善信息失败");
				} 
			}else{
				MyToast.makeText(CompanyWriteBasicInfoActivity.this, "注册失败，请检查网络或稍后重试");
			}
		}
	}
	
}
