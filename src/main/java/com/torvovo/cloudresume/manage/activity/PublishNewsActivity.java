/*
 * Collects a news post (title, up to three body sections, an address, a label and up to three
 * images) and sends it to a server in one POST. Row clicks open picker activities whose answers
 * come back to onActivityResult under request codes 10–14, while each image slot opens a
 * CameraView popup whose listeners start the camera or gallery under codes 1–6. Each returned
 * image is compressed, rotated if it came from the camera, written as JPEG and stored as Base64
 * text in file1..file3, beside bitmap1..bitmap3; the three slots are kept packed from the front.
 * Publishing checks the fields, reads comId and comType from MyApplication, and starts
 * PublishNewsAsyncTask, which adds the images and interprets the JSON resultCode.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.ContentResolver;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：发布动态信息
 */
public class PublishNewsActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Replaced each time an image comes back; holds the JPEG bytes of the most recently processed
	 * picture only.
	 */
	private ByteArrayOutputStream stream;										/** 输出流 */
	private CameraView cameraView;
	private Button btn_publish;
	/**
	 * The tv_content and tv_label views hold text returned from other activities rather than typed
	 * input, and publish reads them back as strings.
	 */
	private TextView tv_header, tv_delete_picture1, tv_delete_picture2, tv_delete_picture3, tv_address, tv_content1, tv_content2, tv_content3,
	tv_label;
	private EditText et_title;
	private TableRow tr_address,tr_content1, tr_content2, tr_content3, tr_label;
	private ImageView iv_upload_picture1, iv_upload_picture2, iv_upload_picture3;
	private Intent intent;
	/**
	 * Refreshed from MyApplication on every publish click; comId 0 means no login. doInBackground
	 * reads both fields when it runs, so they must be set before the task starts.
	 */
	private int comId=0, comType=0;
	/**
	 * compressedBitmap holds a camera shot before rotation; bitmap1..bitmap3 are the images shown
	 * in slots 1..3, and a later slot is filled only while the earlier ones are.
	 */
	private Bitmap compressedBitmap,bitmap1,bitmap2,bitmap3;
	private byte[] bt;
	/**
	 * url is the endpoint the task posts to. file1..file3 hold the Base64 image text per slot:
	 * null before any image, "" after a delete, and both are sent as is.
	 */
	private String url = "http://203.0.113.1:8280/cloudresume_db/restful/newsServlet", filePath, file1, file2, file3;
	/**
	 * Rebuilt on each label click and passed to ChooseActivity as the choices.
	 */
	private ArrayList<String> list;
	private MyApplication myApplication;
	private CustomLoadingDialog customLoadingDialog;/** 自定义加载对话框 */
	
	/**
	 * Odd codes are camera and even codes are gallery, two per slot; they must not clash with
	 * 10–14, which onActivityResult uses for the text pickers.
	 */
	public static final int PHOTOGRAPH1 = 1;
	public static final int ALBUM1 = 2;
	public static final int PHOTOGRAPH2 = 3;
	public static final int ALBUM2 = 4;
	public static final int PHOTOGRAPH3 = 5;
	public static final int ALBUM3 = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_news);
		// Must follow setContentView, because findViewById only finds views once the layout is
		// inflated.
		initView();
	}
	
	/** 初始化界面 */
	private void initView() {
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("发布动态");
		et_title = (EditText)findViewById(R.id.et_title);
		tv_label = (TextView)findViewById(R.id.tv_label);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_content1 = (TextView)findViewById(R.id.tv_content1);
		tv_content2 = (TextView)findViewById(R.id.tv_content2);
		tv_content3 = (TextView)findViewById(R.id.tv_content3);
		btn_publish = (Button)findViewById(R.id.btn_publish);
		// Every clickable view registers this activity as its listener, so all taps go through the
		// id switch in onClick.
		btn_publish.setOnClickListener(this);
		iv_upload_picture1 = (ImageView)findViewById(R.id.iv_upload_picture1);
		iv_upload_picture1.setOnClickListener(this);
		iv_upload_picture2 = (ImageView)findViewById(R.id.iv_upload_picture2);
		iv_upload_picture2.setOnClickListener(this);
		iv_upload_picture3 = (ImageView)findViewById(R.id.iv_upload_picture3);
		iv_upload_picture3.setOnClickListener(this);
		tv_delete_picture1 = (TextView)findViewById(R.id.tv_delete_picture1);
		tv_delete_picture1.setOnClickListener(this);
		tv_delete_picture2 = (TextView)findViewById(R.id.tv_delete_picture2);
		tv_delete_picture2.setOnClickListener(this);
		tv_delete_picture3 = (TextView)findViewById(R.id.tv_delete_picture3);
		tv_delete_picture3.setOnClickListener(this);
		tr_label = (TableRow)findViewById(R.id.tr_label);
		tr_label.setOnClickListener(this);
		tr_address = (TableRow)findViewById(R.id.tr_address);
		tr_address.setOnClickListener(this);
		tr_content1 = (TableRow)findViewById(R.id.tr_content1);
		tr_content1.setOnClickListener(this);
		tr_content2 = (TableRow)findViewById(R.id.tr_content2);
		tr_content2.setOnClickListener(this);
		tr_content3 = (TableRow)findViewById(R.id.tr_content3);
		tr_content3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 选择发布动态地址 */
		case R.id.tr_address:
			intent = new Intent(this, CompanyProvincesActivity.class);
			// Code 10 matches the onActivityResult case that copies the "result" extra into
			// tv_address.
			startActivityForResult(intent, 10);
			break;
		/** 显示/隐藏上传照片窗口 */	
		case R.id.iv_upload_picture1:
			// A second tap while the popup is up closes it instead of stacking another. A new
			// CameraView is built per slot so its listeners return that slot's request codes.
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(this);
			} else {
				cameraView = new CameraView(this, "拍照", "从相册选择",photographListener1,albumListener1);
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		/** 点击删除按钮	 */
		case R.id.tv_delete_picture1:
			// Deleting slot 1 shifts later images forward so the slots stay packed. Example: with
			// A,B,C filled, the result is B,C and slot 3 shows the placeholder again as the next
			// add target. With A,B it gives B and hides slot 3. With A alone, slot 1 is reset and
			// slot 2 hidden.
			if (bitmap3 != null) {
				file1 = file2;
				file2 = file3;
				file3 = "";
				bitmap1 = bitmap2;
				bitmap2 = bitmap3;
				bitmap3 = null;
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture3.setVisibility(View.GONE);
				// Filled slots were made unclickable in onActivityResult; this lets the emptied
				// slot open the popup again.
				iv_upload_picture3.setClickable(true);
				iv_upload_picture2.setImageBitmap(bitmap2);
				iv_upload_picture1.setImageBitmap(bitmap1);
			} else if (bitmap2 != null) {
				file1 = file2;
				file2 = "";
				bitmap1 = bitmap2;
				bitmap2 = null;
				iv_upload_picture2.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture2.setVisibility(View.GONE);
				// Slot 2 is now the empty add target, so slot 3 is hidden to keep only one
				// placeholder visible.
				iv_upload_picture3.setVisibility(View.GONE);
				iv_upload_picture2.setClickable(true);
				iv_upload_picture1.setImageBitmap(bitmap1);
			} else {
				file1 = "";
				bitmap1 = null;
				iv_upload_picture1.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture1.setVisibility(View.GONE);
				iv_upload_picture2.setVisibility(View.GONE);
				iv_upload_picture1.setClickable(true);
			}
			break;
		case R.id.iv_upload_picture2:
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(this);
			} else {
				cameraView = new CameraView(this, "拍照", "从相册选择",photographListener2,albumListener2);
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture2:
			// Same shifting as for slot 1: C moves into slot 2 if present, otherwise slot 2 is
			// emptied and slot 3 hidden.
			if (bitmap3 != null) {
				file2 = file3;
				file3 = "";
				bitmap2 = bitmap3;
				bitmap3 = null;
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture3.setVisibility(View.GONE);
				iv_upload_picture3.setClickable(true);
				iv_upload_picture2.setImageBitmap(bitmap2);
			} else {
				file2 = "";
				bitmap2 = null;
				iv_upload_picture2.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture2.setVisibility(View.GONE);
				iv_upload_picture3.setVisibility(View.GONE);
				iv_upload_picture2.setClickable(true);
			}
			break;
		case R.id.iv_upload_picture3:
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(this);
			} else {
				cameraView = new CameraView(this, "拍照", "从相册选择",photographListener3,albumListener3);
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture3:
			// Slot 3 is last, so nothing shifts; it stays visible as the add target.
			file3 = "";
			bitmap3 = null;
			iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
			tv_delete_picture3.setVisibility(View.GONE);
			iv_upload_picture3.setClickable(true);
			break;
		/** 点击发布按钮 */	
		case R.id.btn_publish:
			// Login state is read at click time, so logging in on the login screen and returning
			// lets the next click succeed.
			myApplication = (MyApplication) getApplication();
			comId = myApplication.getComId();
			comType = myApplication.getComType();
			if (comId != 0) {
				String title = et_title.getText().toString().trim();
				String content1 = tv_content1.getText().toString().trim();
				String content2 = tv_content2.getText().toString().trim();
				String content3 = tv_content3.getText().toString().trim();
				String address = tv_address.getText().toString().trim();
				String label = tv_label.getText().toString().trim();
				/** 判断必填信息是否已经填写 */
				if ("".equals(title)) {
					MyToast.makeText(PublishNewsActivity.this, "请填写动态标题");
				} else if ("".equals(content1)) {
					MyToast.makeText(PublishNewsActivity.this, "请填写动态正文");
				} else if ("".equals(address)) {
					MyToast.makeText(PublishNewsActivity.this, "请选择动态地址");
				} else if ("".equals(label)) {
					MyToast.makeText(PublishNewsActivity.this, "请选择动态标签");
				} else if (title.length() > 25) {
					MyToast.makeText(PublishNewsActivity.this, "请控制动态标题在25字以内");	
				} else {
					/** 判断当前网络是否连接 */
					if (NetworkUtil.CheckNetWork(this)) {
						// Argument order matters: doInBackground reads the values by index 0–5 in
						// exactly this order.
						new PublishNewsAsyncTask().execute(title, content1, content2, content3, address, label);
					} else {
						MyToast.makeText(this, "当前设备没有网络连接！");
					}
				}	
			} else {
				MyToast.makeText(PublishNewsActivity.this, getString(R.string.please_login));
				// Started without a result code, so nothing here reacts when the login screen
				// closes.
				intent = new Intent(this, CompanyLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tr_label:
			// The five label choices go to ChooseActivity as the "value" extra; the choice comes
			// back under code 11 into tv_label.
			list = new ArrayList<String>();
			list.add("工厂");
			list.add("写字楼");
			list.add("商超");
			list.add("门店");
			list.add("游乐园");
			intent = new Intent(this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.news_label));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 11);
			break;
		case R.id.tr_content1:
			// Codes 12, 13 and 14 route the returned text to tv_content1, tv_content2 and
			// tv_content3 respectively.
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("header", "动态正文");
			startActivityForResult(intent, 12);
			break;
		case R.id.tr_content2:
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("header", "动态正文");
			startActivityForResult(intent, 13);
			break;
		case R.id.tr_content3:
			intent = new Intent(this, NewsContentActivity.class);
			intent.putExtra("header", "动态正文");
			startActivityForResult(intent, 14);
			break;
		default:
			break;
		}
	}
	
	/** 设置拍照监听1 */
	private OnClickListener photographListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed first, so the camera or gallery opens with no popup left over
			// it.
			cameraView.popupExit(PublishNewsActivity.this);
			// The camera is only started when external storage is mounted, since the photo is
			// written to the path from FileUtils.getTakePhotoPath.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				/** 调用系统的拍照功能 */
				File file = new File(FileUtils.getTakePhotoPath());
				// mkdir creates only the last directory level; it relies on the grandparent
				// already existing.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    // EXTRA_OUTPUT makes the camera write to the same path onActivityResult later
			    // reads. All three slots share this one file, so each capture overwrites the last,
			    // and the image is encoded into its slot as soon as it returns.
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(intent, PHOTOGRAPH1);
			} else {
				MyToast.makeText(PublishNewsActivity.this, "SD卡不存在");
			}
		}
	};
	
	/** 条件相册监听1 */
	private OnClickListener albumListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishNewsActivity.this);
			/** 调用系统的相册功能 */
			intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
			startActivityForResult(intent, ALBUM1);
		}
	};
	
	/** 设置拍照监听2 */
	private OnClickListener photographListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishNewsActivity.this);
			// Same as the slot 1 camera listener, but the result arrives under PHOTOGRAPH2 and
			// fills slot 2.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				/** 调用系统的拍照功能 */
				File file = new File(FileUtils.getTakePhotoPath());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(intent, PHOTOGRAPH2);
			} else {
				MyToast.makeText(PublishNewsActivity.this, "SD卡不存在");
			}
		}
	};
	
	/** 条件相册监听2 */
	private OnClickListener albumListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishNewsActivity.this);
			/** 调用系统的相册功能 */
			intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
			startActivityForResult(intent, ALBUM2);
		}
	};
		
	/** 设置拍照监听3 */
	private OnClickListener photographListener3 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishNewsActivity.this);
			// Same as the slot 1 camera listener, but the result arrives under PHOTOGRAPH3 and
			// fills slot 3.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				/** 调用系统的拍照功能 */
				File file = new File(FileUtils.getTakePhotoPath());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(intent, PHOTOGRAPH3);
			} else {
				MyToast.makeText(PublishNewsActivity.this, "SD卡不存在");
			}
		}
	};
	
	/** 条件相册监听3 */
	private OnClickListener albumListener3 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishNewsActivity.this);
			/** 调用系统的相册功能 */
			intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
			startActivityForResult(intent, ALBUM3);
		}
	};
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the slot or text field as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			/** 拍照调用系统相机时返回结果1*/	
			case PHOTOGRAPH1:
				// Camera results carry no usable data here; the image is read back from the fixed
				// capture path.
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					// The rotation angle is read from the original file, because the compressed
					// bitmap no longer carries the file's orientation; gallery images skip this
					// step.
					int angle = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap1 = PictureUtils.rotateBitmap(compressedBitmap, angle);//旋转(加载到View时角度错误）
					stream = new ByteArrayOutputStream();
					// Quality 100 keeps the JPEG near lossless, so the size of the Base64 upload
					// depends mainly on the scaling done in compressImage.
					bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);                                                                                                                                                   
					bt = stream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(bt));
					iv_upload_picture1.setImageBitmap(bitmap1);
					// Making the filled slot unclickable stops taps on it from reopening the
					// popup; only its delete button acts on it.
					iv_upload_picture1.setClickable(false);
					tv_delete_picture1.setVisibility(View.VISIBLE);
					// Reveals the next slot as the add target, which is how slots fill strictly in
					// order.
					iv_upload_picture2.setVisibility(View.VISIBLE);
					MyToast.makeText(PublishNewsActivity.this, "上传成功");
				} catch (IOException e) {
					// On IOException the slot keeps its previous bitmap and Base64 text; only
					// filePath has changed.
					e.printStackTrace();
				}
				break;
			case ALBUM1:
				// The gallery may return no data; the slot is then left unchanged.
				if (data != null) {
					Uri mUri = data.getData();
					// May be null if the Uri cannot be resolved to a path, and compressImage then
					// receives null.
					filePath = getFilePath(mUri);
					try {
						bitmap1 = compressImage(filePath);
						stream = new ByteArrayOutputStream();
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);                                                                                                                                                   
						bt = stream.toByteArray();
						file1 = new String(Base64Coder.encodeLines(bt));
						iv_upload_picture1.setImageBitmap(bitmap1);
						iv_upload_picture1.setClickable(false);
						tv_delete_picture1.setVisibility(View.VISIBLE);
						iv_upload_picture2.setVisibility(View.VISIBLE);
						MyToast.makeText(PublishNewsActivity.this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;	
			case PHOTOGRAPH2:
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					int angle = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap2 = PictureUtils.rotateBitmap(compressedBitmap, angle);//旋转(加载到View时角度错误）
					stream = new ByteArrayOutputStream();
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);                                                                                                                                                   
					bt = stream.toByteArray();
					file2 = new String(Base64Coder.encodeLines(bt));
					iv_upload_picture2.setImageBitmap(bitmap2);
					iv_upload_picture2.setClickable(false);
					tv_delete_picture2.setVisibility(View.VISIBLE);
					// Slot 2 filled, so slot 3 appears as the next add target.
					iv_upload_picture3.setVisibility(View.VISIBLE);
					MyToast.makeText(PublishNewsActivity.this, "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM2:
				if (data != null) {
					Uri mUri = data.getData();
					filePath = getFilePath(mUri);
					try {
						bitmap2 = compressImage(filePath);
						stream = new ByteArrayOutputStream();
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream);                                                                                                                                                   
						bt = stream.toByteArray();
						file2 = new String(Base64Coder.encodeLines(bt));
						iv_upload_picture2.setImageBitmap(bitmap2);
						iv_upload_picture2.setClickable(false);
						tv_delete_picture2.setVisibility(View.VISIBLE);
						iv_upload_picture3.setVisibility(View.VISIBLE);
						MyToast.makeText(PublishNewsActivity.this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;	
			case PHOTOGRAPH3:
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					int angle = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap3 = PictureUtils.rotateBitmap(compressedBitmap, angle);//旋转(加载到View时角度错误）
					stream = new ByteArrayOutputStream();
					bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, stream);                                                                                                                                                   
					bt = stream.toByteArray();
					file3 = new String(Base64Coder.encodeLines(bt));
					iv_upload_picture3.setImageBitmap(bitmap3);
					iv_upload_picture3.setClickable(false);
					// Slot 3 is the last, so no further slot is revealed.
					tv_delete_picture3.setVisibility(View.VISIBLE);
					MyToast.makeText(PublishNewsActivity.this, "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM3:
				if (data != null) {
					Uri mUri = data.getData();
					filePath = getFilePath(mUri);
					try {
						bitmap3 = compressImage(filePath);
						stream = new ByteArrayOutputStream();
						bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, stream);                                                                                                                                                   
						bt = stream.toByteArray();
						file3 = new String(Base64Coder.encodeLines(bt));
						iv_upload_picture3.setImageBitmap(bitmap3);
						iv_upload_picture3.setClickable(false);
						tv_delete_picture3.setVisibility(View.VISIBLE);
						MyToast.makeText(PublishNewsActivity.this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;		
			// The picker activities for codes 10–14 all return their answer in the "result" extra,
			// which replaces the field's text.
			case 10:
				tv_address.setText(data.getStringExtra("result"));
				break;
			case 11:
				tv_label.setText(data.getStringExtra("result"));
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
			default:
				break;
			}
		}
	}
	
	
	
	/** 获取文件路径 */
	private String getFilePath(Uri uri) {
		String filePath = null;
		try {
			if (uri.getScheme().equals("file")) {
				filePath = uri.getPath();
			} else {
				filePath = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
		}
		return filePath;
	}
	
	/** 通过内容提供者查询，取第二列作为文件的路径 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(mUri, null, null, null, null);
		String imgPath = null;
		try {
			// The path comes from the MediaStore DATA column of the first row; a missing column
			// (index -1) or an empty cursor gives null. The finally block closes the cursor on
			// every path.
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index != -1 && cursor.moveToFirst()) {
				imgPath = cursor.getString(index);
			}
		} finally {
			cursor.close();
		}
		return imgPath;
	}
	
	/** 质量和尺寸压缩图片 */
	private Bitmap compressImage(String srcPath) throws IOException {
		// Two passes from PictureUtils: a first compression of the file and then imageZoom on the
		// result. Any IOException reaches the caller, which then leaves the slot unfilled.
		Bitmap compressedImage = PictureUtils.compressImage(srcPath, 800);
		compressedImage = PictureUtils.imageZoom(compressedImage, 100.0);
		return compressedImage;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//拍照窗口显示时，返回键只关闭窗口
		// Only the key-up of Back is intercepted while the popup shows, so one press closes it
		// once and the activity stays open; otherwise Back behaves normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				 && cameraView != null && cameraView.isShowing()) {
			cameraView.popupExit(this);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/** 功能：异步加载发布动态信息 */
	class PublishNewsAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request starts and dismissed in onPostExecute
			// whatever the outcome.
			customLoadingDialog = CustomLoadingDialog.createDialog(PublishNewsActivity.this);
			customLoadingDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and reads file1..file3, comId and comType as they are at that
			// moment; an empty slot sends null or "" for its image.
			Map<String, Object> map = new HashMap<String,Object>();
			map.put("action", "release_news");
			map.put("title", params[0]);
			map.put("content1", params[1]);
			map.put("content2", params[2]);
			map.put("content3", params[3]);
			map.put("address", params[4]);
			map.put("label", params[5]);
			map.put("image1", file1);
			map.put("image2", file2);
			map.put("image3", file3);
			map.put("comId", comId);
			map.put("comType", comType);
			// A null or blank response is treated in onPostExecute as a network failure.
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (null==result || result.trim().equals("")) {
				MyToast.makeText(PublishNewsActivity.this, "发布失败，请检查网络或稍后重试");
			} else {
				// resultCode is read with default -1 and turned into a string for comparison.
				// Example: 0 gives "0", so the post succeeded and the activity closes; 1002 and
				// 1009 have their own messages; a missing code gives "-1", shown as unknown error.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1)+"";
				if ("0".equals(resultCode)) {
					MyToast.makeText(PublishNewsActivity.this, "发布成功");
				    finish();
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(PublishNewsActivity.this, "发布失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(PublishNewsActivity.this, getString(R.string.repair_time));
				} else {
					MyToast.makeText(PublishNewsActivity.this, "发布失败，未知错误");
				}
			}
		}
	}

}
