/*
 * Collects a user's real name, ID number and two cropped photos, then posts them as JSON to the
 * server. onCreate requires a "userId" other than "0" and a "flag" extra, or it finishes. With
 * flag "initiative" it first loads saved data through QueryIdentityAsyncTask and fills the form.
 * Each image view opens a CameraView popup whose listeners start the camera or gallery.
 * onActivityResult sends each pick through a system crop step and stores the encoded image in
 * file1 or file2. The commit button validates the inputs and runs VerificationAsyncTask, and
 * isChanged drives a warn-once-then-close rule for leaving the screen.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @功能    实人验证界面
 */
public class IdentityVerificationActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Root layout; anchor for the photo popup and target of the jitter animation played when
	 * leaving with unsaved changes.
	 */
	private LinearLayout layout_identify;
	
	private TextView tv_header;
	// 真实姓名
	private EditText et_name;
	
	// 身份证号
	private EditText et_id;
	
	// 证件照
	private ImageView iv_photo;
	
	// 身份证照片
	private ImageView iv_idcard_photo;
	
	/**
	 * Replaced by the "userId" extra in onCreate; the value "0" is treated there as invalid and
	 * closes the screen.
	 */
	private String uid = "0";
	
	/**
	 * Endpoint that returns saved identity data; called only in "initiative" mode.
	 */
	private String urlGetInfo = "http://203.0.113.10:8280/cloudresume_db/restful/user/toUserAccInfo";
	/**
	 * Endpoint that receives the name, ID number and both encoded photos.
	 */
	private String urlCommitInfo = "http://203.0.113.10:8280/cloudresume_db/restful/user/updUserIde";
	
	private Button btn_commit;
	
	private Animation jitter;
	private DisplayImageOptions options;
	private String name;
	private String identityNo;
	/**
	 * Launch mode from the "flag" extra; only "initiative" loads existing data before editing.
	 */
	private String flag;
	private CustomLoadingDialog customLoadingDialog;
	
	/** 是否第一次加载数据 */
	private boolean firstLoading = true;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Scratch buffers shared by both photo branches in onActivityResult; each branch creates a
	 * fresh stream before compressing, so one image never mixes into the other.
	 */
	private ByteArrayOutputStream stream;
	private byte[] bt;
	/**
	 * Encoded handheld-with-ID photo taken from iv_photo; an empty string means not chosen yet and
	 * blocks submission.
	 */
	private String file1 = "";
	/**
	 * Encoded ID card front photo taken from iv_idcard_photo; same empty-means-missing rule as
	 * file1.
	 */
	private String file2 = "";
	
	private Intent intent;
	
	// ---------------------------
	public static final int PHOTOGRAPH1 = 101;// 拍照
	/**
	 * The 10x codes belong to iv_photo and file1, the 20x codes to iv_idcard_photo and file2. 102
	 * and 202 arrive from the gallery pick and lead into the crop step. onActivityResult uses the
	 * code to know both which image and which step a result ends.
	 */
	public static final int PHOTOZOOM1 = 102; // 调用系统裁剪
	public static final int PHOTORESULT1 = 103;// 获取处理结果
	
	public static final int PHOTOGRAPH2 = 201;// 拍照
	public static final int PHOTOZOOM2 = 202; // 调用系统裁剪
	public static final int PHOTORESULT2 = 203;// 获取处理结果
	
	/**
	 * Last cropped bitmaps; only the encoded copies in file1 and file2 are submitted.
	 */
	private Bitmap photo1, photo2;
	/**
	 * One popup shared by both image views; each click replaces it with a popup bound to that
	 * view's own pair of listeners.
	 */
	private CameraView cameraView;
	// ----------------------------
	
	private boolean isChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_verification);
		
		// Missing extras, a "userId" of "0" or no "flag" all end the screen with an error toast
		// before any view is wired.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			uid = bundle.getString("userId");
			flag = bundle.getString("flag");
			if("0".equals(uid) || flag == null) {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}else {
				// 正常运行的时候初始化界面
				initView();
			}
		}else {
			MyToast.makeText(this, getString(R.string.program_exception));
			finish();
		}
	}
	
	private void initView() {
		layout_identify = (LinearLayout) findViewById(R.id.layout_identify);
		
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("身份验证");
		
		jitter = AnimationUtils.loadAnimation(this, R.anim.jitter);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		iv_idcard_photo = (ImageView) findViewById(R.id.iv_idcard_photo);
		iv_idcard_photo.setOnClickListener(this);
		
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		
		// The same placeholder is shown while loading, for an empty URI and on failure; images are
		// cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.your_photo)
		.showImageForEmptyUri(R.drawable.your_photo)
		.showImageOnFail(R.drawable.your_photo)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		
		// Other flags start with an empty form and never call the query endpoint.
		if("initiative".equals(flag)) {
			if (NetworkUtil.CheckNetWork(this)) {
				// 获取用户信息
				new QueryIdentityAsyncTask().execute();

			} else {
				MyToast.makeText(this, "当前设备没有网络连接！");
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo:
			// A second tap while the popup is open closes it instead of stacking another one.
			if(cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(IdentityVerificationActivity.this);
			}else {
				cameraView = new CameraView(IdentityVerificationActivity.this,
						"拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation((View) findViewById(R.id.layout_identify),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.iv_idcard_photo:
			if(cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(IdentityVerificationActivity.this);
			}else {
				cameraView = new CameraView(IdentityVerificationActivity.this,
						"拍照", "从相册选择", photographListener2, albumListener2);
				cameraView.showAtLocation((View) findViewById(R.id.layout_identify),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			
			break;
		case R.id.btn_commit:
			// Checks run in a fixed order and stop at the first missing item: name, ID number,
			// handheld photo, then ID front photo.
			name = et_name.getText().toString().trim();
			identityNo = et_id.getText().toString().trim();
			
			if ("".equals(name)) {
				MyToast.makeText(this, "请输入真实姓名");
				
			}else if("".equals(identityNo)) {
				MyToast.makeText(this, "请输入身份照号码");
				
			}else if("".equals(file1)){
				MyToast.makeText(this, "请上传手持身份证照片");
				
			}else if("".equals(file2)){
				MyToast.makeText(this, "请上传身份证正面照");
				
			}else {
				// 验证网络
				if(NetworkUtil.CheckNetWork(this)) {
					
					new VerificationAsyncTask().execute();
		
				}else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}
				
			}

			break;

		default:
			break;
		}
		
	}
	
	// 采用启动Activity方式
	private OnClickListener photographListener1 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cameraView.popupExit(IdentityVerificationActivity.this);
			// 调用系统拍照程序
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The camera writes to temp.jpg at the external storage root, and onActivityResult
				// reads that same path back for PHOTOGRAPH1, so both places must name the same
				// file.
				intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH1);
			} else {
				MyToast.makeText(IdentityVerificationActivity.this, "SD卡不存在");
			}
		
		}
	};
	
	private OnClickListener albumListener1 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cameraView.popupExit(IdentityVerificationActivity.this);
			// Gallery pick limited to images; the chosen URI comes back under PHOTOZOOM1 and is
			// handed to the crop step.
			intent = new Intent(Intent.ACTION_PICK, null);
			
			// 调用系统图库：MediaStore.Images.Media.EXTERNAL_CONTENT_URI 为主要外部存储卷的内容URI
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTOZOOM1);
		
		}
	};
	
	/**
	 * Same capture flow as photographListener1, but results use the 20x codes so they land in
	 * file2 and iv_idcard_photo.
	 */
	private OnClickListener photographListener2 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cameraView.popupExit(IdentityVerificationActivity.this);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH2);
			} else {
				MyToast.makeText(IdentityVerificationActivity.this, "SD卡不存在");
			}
		
		}
	};
	
	private OnClickListener albumListener2 = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cameraView.popupExit(IdentityVerificationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTOZOOM2);
		
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled steps are ignored, leaving the previous image and encoded data in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera result carries no data; the image is read from the temp.jpg path set in
			// the capture intent.
			case PHOTOGRAPH1:
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment
						.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom1(Uri.fromFile(picture));
				break;
			
			case PHOTOZOOM1:
				
				// With no data the flow stops here and nothing is cropped.
				if (data != null)
					startPhotoZoom1(data.getData());
				
				break;
			
			case PHOTORESULT1:
				// 处理结果(此时的data为包含Image的一个Intent)
				Bundle extras = data != null ? data.getExtras() : null;
				// The crop activity returns the bitmap inline under "data" because startPhotoZoom1
				// sets return-data.
				if (extras != null && extras.getParcelable("data") != null) {
					// 取得裁剪后的图片
					photo1 = extras.getParcelable("data");
					// 将图片转换成二进制文件流
					stream = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 100 and then turned into text
					// with Base64Coder.encodeLines so it can travel as a JSON string field.
					photo1.compress(Bitmap.CompressFormat.JPEG, 100,
							stream);
					// 图片转为字节
					bt = stream.toByteArray();
					// 图片转为字节串
					file1 = new String(Base64Coder.encodeLines(bt));
					
					iv_photo.setImageBitmap(photo1);
					// Marks unsaved work so the next back press warns instead of closing.
					isChanged = true;
					MyToast.makeText(IdentityVerificationActivity.this, "选择成功");
				}
				
				break;
			
			case PHOTOGRAPH2:
				
				// 设置文件保存路径这里放在跟目录下
				File picture2 = new File(Environment
						.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom2(Uri.fromFile(picture2));
				break;
			
			case PHOTOZOOM2:
				
				if (data != null)
					startPhotoZoom2(data.getData());
				
				break;
			
			case PHOTORESULT2:
				// 处理结果(此时的data为包含Image的一个Intent)
				Bundle extras2 = data != null ? data.getExtras() : null;
				if (extras2 != null && extras2.getParcelable("data") != null) {
					// 取得裁剪后的图片
					photo2 = extras2.getParcelable("data");
					// 将图片转换成二进制文件流
					stream = new ByteArrayOutputStream();
					photo2.compress(Bitmap.CompressFormat.JPEG, 100,
							stream);
					// 图片转为字节
					bt = stream.toByteArray();
					// 图片转为字节串
					file2 = new String(Base64Coder.encodeLines(bt));
					
					iv_idcard_photo.setImageBitmap(photo2);
					isChanged = true;
					MyToast.makeText(IdentityVerificationActivity.this, "选择成功");
				}
				
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Asks the crop activity for a 1:1 crop scaled to 200x200 px, returned as a bitmap; the result
	 * arrives as PHOTORESULT1.
	 */
	public void startPhotoZoom1(Uri uri) {
		
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT1);
	}
	
	/**
	 * Same crop settings as startPhotoZoom1, but the result arrives as PHOTORESULT2.
	 */
	public void startPhotoZoom2(Uri uri) {
		
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT2);
	}
	
	@Override
	public void onBackClick(View v) {
		// With unsaved changes the first press only shakes the layout and warns, then clears
		// isChanged so the next press finishes.
		if (isChanged) {
			layout_identify.startAnimation(jitter);

			MyToast.makeText(IdentityVerificationActivity.this, "身份验证资料还没提交，确定关闭吗？");
			isChanged = false;
		} else {
			finish();
		}
	}
	
	// 点击手机back键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on back-key release. An open popup is closed first, then unsaved changes get
		// the same warn-once handling as onBackClick. Every other event goes to the default
		// dispatch, and the handled cases return true to consume it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && cameraView != null && cameraView.isShowing()) {
			cameraView.popupExit(IdentityVerificationActivity.this);
			
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && isChanged) {
			layout_identify.startAnimation(jitter);

			MyToast.makeText(IdentityVerificationActivity.this, "身份验证资料还没提交，确定关闭吗？");
			isChanged = false;
		} else {
			return super.dispatchKeyEvent(event);
		}
		
		return true;
	}
	
	/**
	 * Marks the form as changed on any edit. It is attached only after the query has filled the
	 * fields, so those setText calls do not count as edits.
	 */
	private class MyTextWatcher implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isChanged = true;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	private MyTextWatcher myTextWatcher = new MyTextWatcher();
	
	/******************************************************************************/
	
	/**
	 * 异步请求用户身份信息数据
	 * 
	 */
	class QueryIdentityAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is created only while firstLoading is still set, and that flag is shared
			// with VerificationAsyncTask.
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(IdentityVerificationActivity.this);
				customLoadingDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			// A JSONException from put is only logged, so the request still goes out with whatever
			// fields were added.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", uid);
				jObj.put("userType", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String result = HttpUtils_2.requestByPost(urlGetInfo, jObj);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			// A null or blank response is treated as a network failure.
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(IdentityVerificationActivity.this, "获取身份信息失败，请检查网络或稍后重试");
				
			} else {
				// Concatenating with "" turns the returned value into a string, so a numeric 0 and
				// a string "0" both pass the check below.
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				
				if ("0".equals(resultCode)) {
					name = "" + JsonUtils.getObjectFromJson(result, null, "name", -1);
					identityNo = "" + JsonUtils.getObjectFromJson(result, null, "identityNo", -1);
					// identityCard is the handheld photo and identityCard2 the ID front, matching
					// file1 and file2 in the submit request; both values are loaded as image URIs.
					String photoWithIDCard = "" + JsonUtils.getObjectFromJson(result, null, "identityCard", -1);
					String idCardPhoto = "" + JsonUtils.getObjectFromJson(result, null, "identityCard2", -1);
					
					et_name.setText(name);
					et_id.setText(identityNo);
					imageLoader.displayImage(photoWithIDCard, iv_photo, options);
					imageLoader.displayImage(idCardPhoto, iv_idcard_photo, options);
					
					et_name.addTextChangedListener(myTextWatcher);
					et_id.addTextChangedListener(myTextWatcher);
				} else {
					MyToast.makeText(IdentityVerificationActivity.this, "未知错误");
				}
			}
		} // end onPostExecute
	}
	
	/**
	 * 异步提交身份验证信息
	 * 
	 */
	class VerificationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			if (firstLoading) {
				firstLoading = false;
				customLoadingDialog = CustomLoadingDialog.createDialog(IdentityVerificationActivity.this);
				customLoadingDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("uid", uid);
				// name and identityNo were set by the commit click, already trimmed and checked
				// non-empty.
				jObj.put("name", name);
				jObj.put("identityNo", identityNo);
				jObj.put("identityCard", file1);
				jObj.put("identityCard2", file2);
				jObj.put("userType", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String result = HttpUtils_2.requestByPost(urlCommitInfo, jObj);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null) {
				customLoadingDialog.dismiss();
			}
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(IdentityVerificationActivity.this, "提交信息失败，请检查网络或稍后重试");
				
			} else {
				String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				
				// Success returns "identityFlag" "0" with RESULT_OK and closes. Codes 1019 and
				// 1005 get specific messages, and any other code a generic one.
				if ("0".equals(resultCode)) {
					MyToast.makeText(IdentityVerificationActivity.this, "提交信息成功");
					
					intent = new Intent();
					intent.putExtra("identityFlag", "0");
					setResult(RESULT_OK, intent);
					finish();
					
				} else if( "1019".equals(resultCode) ) {
					MyToast.makeText(IdentityVerificationActivity.this, "文件上传失败");
					
				} else if("1005".equals(resultCode)) {
					MyToast.makeText(IdentityVerificationActivity.this, "提交信息失败，缺少参数");
					
				} else {
					MyToast.makeText(IdentityVerificationActivity.this, "访问失败");
				}
			}
		} // end onPostExecute
	}
	
}
