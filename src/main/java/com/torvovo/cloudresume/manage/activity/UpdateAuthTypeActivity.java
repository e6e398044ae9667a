/*
 * Lets a company user switch qualification certification on or off and attach a business-licence
 * photo, then hands the choice back to the caller through setResult. The photo comes either from
 * the camera, which writes to a fixed temp.jpg on external storage, or from the gallery. Both
 * sources go through the system crop action. The cropped bitmap it returns is JPEG-compressed and
 * Base64-encoded into file1. The isAuthType flag decides whether the upload section is shown, and
 * confirming while it is on requires file1 to be set.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateAuthTypeActivity extends BaseActivity implements OnClickListener {

	private CameraView cameraView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private Date nowDate = new Date();

	/**
	 * Request codes that onActivityResult dispatches on: a camera capture or a gallery pick each
	 * lead to a crop request, and a crop result leads to encoding.
	 */
	public static final int PHOTOGRAPH1 = 1;// 拍照
	public static final int PHOTOZOOM1 = 2;// 相册
	public static final int PHOTORESULT1 = 3;// 结果
	private Intent intent;
	private File picture;
	private Bitmap photo;
	private Bundle extras;
	private SquareImageView iv_photo1;
	/**
	 * Base64 text of the cropped licence image; it stays null until a crop returns a bitmap, and a
	 * licence URL passed in auth_img never fills it.
	 */
	private String file1;
	private ByteArrayOutputStream stream;
	private byte[] bt;
	private TextView tv_save;
	private TextView tv_header;
	private LinearLayout ll_authType, ll_auth;
	private String AuthType;
	private TextView tv_no_authtype;
	private View view_auth;
	private TextView auth_text;
	/**
	 * Must stay in step with the visibility of ll_auth, view_auth and auth_text and with the
	 * background of ll_authType; initview and the ll_authType click both set all of them together.
	 */
	private boolean isAuthType = false;
	private CustomLoadingDialog customLoadingDialog;
	private ImageView iv_auth_tips;
	private String comId;
	private String auth_img;// 营业执照
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/companyServlet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_auth_type);
		intent = getIntent();
		comId = intent.getStringExtra("comId");
		auth_img = intent.getStringExtra("auth_img");
		AuthType = intent.getStringExtra("auth");

		// The activity cannot run without a comId extra, so it shows an error toast and closes
		// before any view is bound.
		if (comId != null) {
			initview();
		} else {
			MyToast.makeText(UpdateAuthTypeActivity.this, getString(R.string.program_exception));
			finish();
		}

	}

	private void initview() {

		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("资格认证");

		tv_save = (TextView) findViewById(R.id.tv_text);
		tv_save.setText(getString(R.string.ok));
		tv_save.setOnClickListener(this);

		tv_no_authtype = (TextView) findViewById(R.id.tv_no_authType);
		tv_no_authtype.setOnClickListener(this);
		iv_photo1 = (SquareImageView) findViewById(R.id.authtype_img);
		iv_photo1.setOnClickListener(this);
		ll_auth = (LinearLayout) findViewById(R.id.ll_auth);
		view_auth = findViewById(R.id.view_auth);
		auth_text = (TextView) findViewById(R.id.auth_text);
		ll_authType = (LinearLayout) findViewById(R.id.ll_authType);
		ll_authType.setOnClickListener(this);
		iv_auth_tips = (ImageView) findViewById(R.id.iv_auth_tips);

		// Images are cached on disk but not in memory, and the same placeholder covers loading,
		// empty URI and failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading_200_200) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_loading_200_200)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_loading_200_200) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

		// A non-empty licence URL from the caller starts the toggle in the on state and loads that
		// image into the preview.
		if (auth_img != null && !"".equals(auth_img)) {
			isAuthType = true;
			imageLoader.displayImage(auth_img, iv_photo1, options);
			ll_auth.setVisibility(View.VISIBLE);
			view_auth.setVisibility(View.VISIBLE);
			auth_text.setVisibility(View.VISIBLE);
			ll_authType.setBackgroundResource(R.drawable.desired_position_item_bg_s);
		} else {
			isAuthType = false;
			ll_auth.setVisibility(View.GONE);
			view_auth.setVisibility(View.GONE);
			auth_text.setVisibility(View.GONE);
			ll_authType.setBackgroundResource(R.drawable.desired_position_item_bg_n);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Flips certification on or off, repeating the same view changes as initview so the flag
		// and the screen agree.
		case R.id.ll_authType:
			if (isAuthType) {
				isAuthType = false;
				ll_auth.setVisibility(View.GONE);
				view_auth.setVisibility(View.GONE);
				auth_text.setVisibility(View.GONE);
				ll_authType.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			} else {
				isAuthType = true;
				ll_auth.setVisibility(View.VISIBLE);
				view_auth.setVisibility(View.VISIBLE);
				auth_text.setVisibility(View.VISIBLE);
				ll_authType.setBackgroundResource(R.drawable.desired_position_item_bg_s);
			}
			break;
		// Opting out returns RESULT_OK with an empty licence extra instead of simply closing.
		case R.id.tv_no_authType:
			intent = new Intent();
			intent.putExtra("result", "待审核");
			intent.putExtra("licence", "");
			intent.putExtra("result", "不认证");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.authtype_img:
			// A second tap on the image while the camera/album popup is open closes the popup
			// instead of opening another one.
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(UpdateAuthTypeActivity.this);
			} else {
				cameraView = new CameraView(this, "拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation((View) findViewById(R.id.layout_update_authtype), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_text:
			// With certification on, a licence must already have been cropped and encoded; with it
			// off, the activity closes without setting a result.
			if (isAuthType) {
				if (file1 != null && !file1.equals("")) {
					intent = new Intent();
					intent.putExtra("result", "待审核");
					intent.putExtra("licence", file1);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					MyToast.makeText(UpdateAuthTypeActivity.this, "请上传营业执照");
				}
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * Only type 1 launches the camera, which is the value both listeners pass. The full-size photo
	 * goes to the temp.jpg path, which onActivityResult reads back by the same path, so no bitmap
	 * comes back in the result data.
	 */
	private void startPhotograph(int type) {
		cameraView.popupExit(UpdateAuthTypeActivity.this);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定照片保存路径（SD卡），temp.jpg为一个临时文件，每次拍照后这个图片都会被替换
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			if (type == 1) {
				startActivityForResult(intent, PHOTOGRAPH1);
			}
		} else {
			MyToast.makeText(this, "SD卡不存在");
		}
	}

	private void openAlbum(int type) {
		cameraView.popupExit(UpdateAuthTypeActivity.this);
		// Opens the gallery filtered to images; the chosen content URI comes back in
		// data.getData().
		intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (type == 1) {
			startActivityForResult(intent, PHOTOZOOM1);
		}
	}

	/**
	 * Builds a 1:1 crop request. return-data true makes the crop activity put the bitmap in the
	 * "data" extra. Type 1 asks for 200x200 output and is the only type that starts the activity;
	 * any other type builds a 400x400 request that is never launched.
	 */
	public void startPhotoZoom(Uri uri, int type) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		if (type == 1) {
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		} else {
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
		}
		if (type == 1) {
			startActivityForResult(intent, PHOTORESULT1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, which leaves file1 and the preview as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTOGRAPH1:
				// Must match the EXTRA_OUTPUT path set in startPhotograph, since the capture
				// result carries no image.
				picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture), 1);
				break;
			case PHOTOZOOM1:
				if (data != null) {
					startPhotoZoom(data.getData(), 1);
				}
				break;
			case PHOTORESULT1:
				// Guards against a crop result with no data or no extras, so no bitmap means no
				// change to file1.
				extras = data != null ? data.getExtras() : null;
				photo = extras != null ? (Bitmap) extras.getParcelable("data") : null;
				if (photo != null) {
					iv_photo1.setImageBitmap(photo);

					stream = new ByteArrayOutputStream();
					// Compresses at quality 100 to JPEG bytes, and Base64Coder.encodeLines turns
					// them into text that is returned as the licence extra on confirm.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(bt));
				}
				break;
			default:
				break;
			}
		}
	}

	// 拍照监听器
	private OnClickListener photographListener1 = new OnClickListener() {
		// Camera choice from the popup; it passes type 1 so that startPhotograph actually launches
		// the capture.
		@Override
		public void onClick(View v) {
			startPhotograph(1);
		}
	};

	// 相册监听器
	private OnClickListener albumListener1 = new OnClickListener() {
		// Gallery choice from the popup; it also passes type 1, the only type that starts the
		// pick.
		@Override
		public void onClick(View v) {
			openAlbum(1);
		}
	};

}
