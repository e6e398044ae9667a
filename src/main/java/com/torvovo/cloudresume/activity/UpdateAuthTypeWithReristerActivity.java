/*
 * Lets the user either skip verification or attach a business licence photo, and hands the choice
 * back to the calling activity. Tapping the toggle row flips authType and shows or hides the
 * upload area. Tapping the image opens a CameraView popup whose two listeners start either the
 * camera or the gallery. Both paths lead to startPhotoZoom, which launches a square crop, and
 * onActivityResult stores the cropped bitmap as Base64 text in file1. The confirm button returns
 * the authType and licence extras only when authType is on and file1 is non-empty.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** 
 * @Title: UpdateAuthTypeWithReristerActivity.java 
 * @Package com.torvovo.cloudresume.activity  
 * @Description: (添加资格证书和营业执照) 
 */
public class UpdateAuthTypeWithReristerActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes that onActivityResult switches on: a camera shot and a gallery pick each go on
	 * to cropping, and the crop result is the final image.
	 */
	public static final int PHOTOGRAPH1 = 1;// 拍照
	public static final int PHOTOZOOM1 = 2; // 从相册中选择
	public static final int PHOTORESULT1 = 3;// 结果
	
	private CameraView cameraView;

	private SquareImageView iv_photo1;
	private Bundle extras;
	private Bitmap photo;
	private byte[] bt;
	private ByteArrayOutputStream stream;
	/**
	 * Base64 text of the cropped JPEG; it stays null until a crop returns a bitmap, and the
	 * confirm button checks it before returning.
	 */
	private String file1;
	/**
	 * One field reused for every intent launched and for the result intent.
	 */
	private Intent intent;
	private File picture;

	private TextView tv_header;
	private TextView tv_save;
	private LinearLayout ll_authType;// 是否认证
	private LinearLayout ll_auth;
	private View view_auth;
	private TextView auth_text;
	private TextView tv_authtype;// 营业执照

	/**
	 * Starts false, so pressing confirm without touching the toggle just finishes.
	 */
	private boolean authType = false;
	private TextView tv_no_authtype;// 暂不认证

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_auth_type);
		initview();
	}

	private void initview() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("资格认证");

		tv_save = (TextView) findViewById(R.id.tv_text);
		tv_save.setText(getString(R.string.ok));
		tv_save.setOnClickListener(this);
		
		tv_no_authtype = (TextView) findViewById(R.id.tv_no_authType);
		tv_no_authtype.setOnClickListener(this);

		tv_authtype = (TextView) findViewById(R.id.tv_authType);
		tv_authtype.setOnClickListener(this);

		iv_photo1 = (SquareImageView) findViewById(R.id.authtype_img);
		iv_photo1.setOnClickListener(this);

		ll_auth = (LinearLayout) findViewById(R.id.ll_auth);
		ll_authType = (LinearLayout) findViewById(R.id.ll_authType);
		ll_authType.setOnClickListener(this);

		view_auth = findViewById(R.id.view_auth);
		auth_text = (TextView) findViewById(R.id.auth_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_authType:
			// Each tap flips the flag and, in step with it, the visibility of the three upload
			// views and the background drawable of the licence item.
			if (authType) {
				authType = false;
				ll_auth.setVisibility(View.GONE);
				view_auth.setVisibility(View.GONE);
				auth_text.setVisibility(View.GONE);
				tv_authtype.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				authType = true;
				ll_auth.setVisibility(View.VISIBLE);
				view_auth.setVisibility(View.VISIBLE);
				auth_text.setVisibility(View.VISIBLE);
				tv_authtype.setBackgroundResource(R.drawable.desired_position_item_bg_s);
			}
			break;
		case R.id.tv_no_authType:
			intent = new Intent();
			intent.putExtra("authType", "暂不认证");
			intent.putExtra("licence", "");
			// -1 equals RESULT_OK, so the caller receives the skip choice with an empty licence.
			this.setResult(-1, intent);
			finish();
			break;
		case R.id.authtype_img:
			// A second tap on the image while the popup is showing closes it instead of stacking
			// another popup.
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(this);
			} else {
				cameraView = new CameraView(UpdateAuthTypeWithReristerActivity.this, "拍照", "从相册选择", photographListener1,
						albumListener1);
				cameraView.showAtLocation((View) findViewById(R.id.layout_update_authtype), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_text:
			if (authType) {
				// 编辑状态是否认证
				if (file1 != null && !file1.equals("")) {
					intent = new Intent();
					intent.putExtra("authType", "认证");
					intent.putExtra("licence", file1);
					this.setResult(-1, intent);
					finish();
				}else {
					MyToast.makeText(UpdateAuthTypeWithReristerActivity.this, "请上传营业执照");
				}
			}else {
				// With authType off, no result is set, so the caller sees the default cancelled
				// result.
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	/** 拍照 */
	private OnClickListener photographListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startPhotograph(PHOTOGRAPH1);
		}
	};

	private void startPhotograph(int photo) {
		cameraView.popupExit(this);
		String status = Environment.getExternalStorageState();
		// The camera is told to write the full image to temp.jpg in the storage root, the same
		// path onActivityResult reads; without mounted storage only a toast appears.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			// Only request code 1 launches the camera; any other value builds the intent but
			// starts nothing.
			if (photo == 1) {
				startActivityForResult(intent, PHOTOGRAPH1);
			}
		} else {
			MyToast.makeText(this, "SD卡不存在");			
		}
	}

	/** 从相册中选择 */
	private OnClickListener albumListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openAlbum(1);
		}
	};

	private void openAlbum(int album) {
		cameraView.popupExit(this);
		// 调用相册
		intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (album == 1) {
			startActivityForResult(intent, PHOTOZOOM1);
		}
	}

	/** 裁剪图片 */
	public void startPhotoZoom(Uri uri, int zoom) {
		// return-data asks the crop screen to send the bitmap back in the extras under "data". The
		// aspect extras of 1 and 1 make the crop square, and zoom 1 asks for 200 by 200 pixels.
		// Only zoom 1 starts the activity, and both callers pass 1.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 剪切
		intent.putExtra("crop", "true");
		// 裁剪取原图
		intent.putExtra("return-data", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (zoom == 1) {
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		} else {
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
		}
		if (zoom == 1) {
			startActivityForResult(intent, PHOTORESULT1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为成功时
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOGRAPH1:
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture), 1);
				break;
			case PHOTOZOOM1:
				// The gallery returns the chosen image's content URI in data.
				if (data != null) {
					startPhotoZoom(data.getData(), 1);
				}
				break;
			case PHOTORESULT1:
				// Reads data with a null check, like the PHOTOZOOM1 branch above.
				extras = data != null ? data.getExtras() : null;
				// If the crop returned no bitmap, file1 keeps its previous value.
				if (extras != null && extras.getParcelable("data") != null) {
					photo = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					// JPEG at quality 100, then Base64 so the licence can travel as a String
					// extra.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(bt));
					iv_photo1.setImageBitmap(photo);
				}
				break;
			default:
				break;
			}
		}
	}

}
