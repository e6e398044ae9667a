/*
 * Builds a screen where a logged-in user enters a title, body text and up to three images, then
 * posts them in one request. Each image slot's ImageView opens a CameraView popup for camera or
 * gallery, and the chosen image comes back in onActivityResult. There it is scaled (and rotated if
 * it came from the camera), re-encoded as JPEG, and kept twice: as bitmapN for display and as a
 * Base64 string fileN for upload. Deleting a slot shifts later slots forward, so filled slots
 * always run from slot 1 with no gaps. Publishing checks lengths, login and network, then
 * PublishConversationAsyncTask sends the fields, whose fileN, userId and location values are set
 * on the UI thread and read on a background thread.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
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
import java.util.HashMap;
import java.util.Map;

/**
 * 发布八卦界面
 */
public class PublishConversationActivity extends BaseActivity implements OnClickListener {

	// 自定义弹出框
	private CameraView cameraView;
	/**
	 * Request codes for startActivityForResult, one camera/gallery pair per slot, so
	 * onActivityResult can tell both the source and the target slot from requestCode alone.
	 */
	public static final int PHOTOGRAPH1 = 1;
	public static final int ALBUM1 = 2;
	public static final int PHOTOGRAPH2 = 3;
	public static final int ALBUM2 = 4;
	public static final int PHOTOGRAPH3 = 5;
	public static final int ALBUM3 = 6;

	/**
	 * Holds the scaled camera image before rotation; only the rotated copy is kept in bitmapN.
	 */
	private Bitmap compressedBitmap;
	/**
	 * Scratch buffers that every onActivityResult branch overwrites; they carry nothing between
	 * results.
	 */
	private ByteArrayOutputStream byteStream;
	private byte[] imageBytes;
	/**
	 * Displayed image per slot, where null means the slot is empty; the delete handlers test
	 * bitmap3 and then bitmap2 to decide how far to shift.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	/**
	 * Base64 JPEG per slot, sent as image1..image3; a deleted slot holds "", while a slot never
	 * filled keeps the field's initial null, and both are passed to the request as-is.
	 */
	private String file1;
	private String file2;
	private String file3;
	/**
	 * Last resolved source path of a picked or captured image, overwritten on every result.
	 */
	private String filePath;
	private Intent intent;
	private CustomLoadingDialog customLoadingDialog;
	private MyApplication myApplication;
	/**
	 * 0 means not logged in; refreshed from MyApplication on each publish click and then read by
	 * the background task.
	 */
	private int userId = 0;
	/**
	 * Read once in initView with "" as the default when absent; sent as the "city" field.
	 */
	private String location;
	private SharedPreferences sharedPreferences;

	// 头部TextView
	private TextView tv_header;

	// 标题EditText和内容EditText
	private EditText et_title;
	private EditText et_content;
	/**
	 * Shows the body length against 500; it only displays the count, and the publish click
	 * enforces the limit.
	 */
	private TextView tv_content_length;

	// 上传图片的ImageView
	private ImageView iv_upload_picture1;
	private ImageView iv_upload_picture2;
	private ImageView iv_upload_picture3;

	// 删除上传图片的TextView
	private TextView tv_delete_picture1;
	private TextView tv_delete_picture2;
	private TextView tv_delete_picture3;

	// 发布Button
	private Button btn_publish;

	// 发布八卦的URL
	private String url = "http://203.0.113.1:8280/cloudresume_db/restful/conversationServlet";

	/**
	 * The layout must be set before initView, because initView looks up every view by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_conversation);
		initView();
	}

	/**
	 * 初始化相关控件
	 */
	private void initView() {
		// 头部TextView
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("发布八卦");
		// 标题EditText和内容EditText
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		// Recounts the whole body on every change, e.g. typing three characters shows "3/500";
		// input is not capped here.
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the untrimmed text, so the counter can exceed the length that the publish
				// check measures after trim().
				String string = et_content.getText().toString();
				// 显示内容的长度和总长度
				tv_content_length.setText(string.length() + "/" + "500");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Assigned after the watcher is registered; the watcher only runs on later edits, by which
		// time this field is set.
		tv_content_length = (TextView) findViewById(R.id.tv_content_length);
		tv_content_length.setText("0/500");

		// 上传图片的ImageView
		iv_upload_picture1 = (ImageView) findViewById(R.id.iv_upload_picture1);
		iv_upload_picture1.setOnClickListener(this);
		iv_upload_picture2 = (ImageView) findViewById(R.id.iv_upload_picture2);
		iv_upload_picture2.setOnClickListener(this);
		iv_upload_picture3 = (ImageView) findViewById(R.id.iv_upload_picture3);
		iv_upload_picture3.setOnClickListener(this);

		// 删除上传图片的TextView
		tv_delete_picture1 = (TextView) findViewById(R.id.tv_delete_picture1);
		tv_delete_picture1.setOnClickListener(this);
		tv_delete_picture2 = (TextView) findViewById(R.id.tv_delete_picture2);
		tv_delete_picture2.setOnClickListener(this);
		tv_delete_picture3 = (TextView) findViewById(R.id.tv_delete_picture3);
		tv_delete_picture3.setOnClickListener(this);

		// 发布Button
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		// 获取SharedPreferences
		sharedPreferences = getSharedPreferences("com.torvovo.cloudresume.activity_temp",
				Context.MODE_PRIVATE);
		// 获取发布八卦的时候的位置
		location = sharedPreferences.getString("location", "");
	}

	/**
	 * Dispatches by view id to one of three slot pickers, three delete labels, or publish.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上传图片1
		case R.id.iv_upload_picture1:
			// Tapping a slot while the popup is open only closes it; otherwise a new CameraView is
			// wired to this slot's listener pair, which decides the request code and therefore
			// which slot the result fills.
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(PublishConversationActivity.this);
			} else {
				cameraView = new CameraView(PublishConversationActivity.this, "拍照", "从相册选择",
						photographListener1, albumListener1);
				// 显示窗口,设置layout在PopupWindow中显示的位置
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		// 删除图片1
		case R.id.tv_delete_picture1:
			// Deleting slot 1 with all three filled, e.g. A,B,C, leaves B,C and an empty slot 3.
			// Slot 3 is reset to the placeholder and made clickable again, because filled slots
			// are set non-clickable when their image arrives.
			if (bitmap3 != null) {
				// 删除当前第一张图片后，其他图片都会向前移动
				file1 = file2;
				file2 = file3;
				file3 = "";
				// 删除当前第一张图片后，其他图片都会向前移动
				bitmap1 = bitmap2;
				bitmap2 = bitmap3;
				bitmap3 = null;

				// 当前第三张图片设置成默认图片
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				// 当前第三张删除图片TextView
				tv_delete_picture3.setVisibility(View.GONE);
				// 让第三张图片可以点击
				iv_upload_picture3.setClickable(true);

				// 显示移动后的图片
				iv_upload_picture2.setImageBitmap(bitmap2);
				iv_upload_picture1.setImageBitmap(bitmap1);
			} else if (bitmap2 != null) {
				// 删除当前第一张图片后，其他图片都会向前移动
				file1 = file2;
				file2 = "";
				// 删除当前第一张图片后，其他图片都会向前移动
				bitmap1 = bitmap2;
				bitmap2 = null;

				// 当前第二张图片设置成默认图片
				iv_upload_picture2.setImageResource(R.drawable.icon_upload_picture);
				// 当前第二张删除图片TextView
				tv_delete_picture2.setVisibility(View.GONE);
				// 当前第三张图片
				iv_upload_picture3.setVisibility(View.GONE);
				// 让第二张图片可以点击
				iv_upload_picture2.setClickable(true);

				// 显示移动后的图片
				iv_upload_picture1.setImageBitmap(bitmap1);
			} else {
				// 清空第一张图片
				file1 = "";
				// Only slot 1 was filled, so it is cleared and slot 2 is hidden, leaving slot 1 as
				// the only pickable slot.
				bitmap1 = null;
				// 当前第一张图片设置成默认图片
				iv_upload_picture1.setImageResource(R.drawable.icon_upload_picture);
				// 当前第一张删除图片TextView
				tv_delete_picture1.setVisibility(View.GONE);
				// 当前第二张图片
				iv_upload_picture2.setVisibility(View.GONE);
				// 让第一张图片可以点击
				iv_upload_picture1.setClickable(true);
			}
			break;

		// 上传图片2
		case R.id.iv_upload_picture2:
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(PublishConversationActivity.this);
			} else {
				cameraView = new CameraView(PublishConversationActivity.this, "拍照", "从相册选择",
						photographListener2, albumListener2);
				// 显示窗口,设置layout在PopupWindow中显示的位置
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		// 删除图片2
		case R.id.tv_delete_picture2:
			// With slot 3 filled, its image moves into slot 2 and slot 1 is untouched; otherwise
			// slot 2 is cleared and slot 3 hidden.
			if (bitmap3 != null) {
				// 删除当前第二张图片后，第三张图片会向前移动
				file2 = file3;
				file3 = "";
				// 删除当前第二张图片后，第三张图片都会向前移动
				bitmap2 = bitmap3;
				bitmap3 = null;

				// 当前第三张图片设置成默认图片
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				// 当前第三张删除图片TextView
				tv_delete_picture3.setVisibility(View.GONE);
				// 让第三张图片可以点击
				iv_upload_picture3.setClickable(true);

				// 显示移动后的图片
				iv_upload_picture2.setImageBitmap(bitmap2);
			} else {
				// 清空第二张图片
				file2 = "";
				bitmap2 = null;

				// 当前第二张图片设置成默认图片
				iv_upload_picture2.setImageResource(R.drawable.icon_upload_picture);
				// 当前第二张删除图片TextView
				tv_delete_picture2.setVisibility(View.GONE);
				// 当前第三张图片
				iv_upload_picture3.setVisibility(View.GONE);
				// 让第二张图片可以点击
				iv_upload_picture2.setClickable(true);
			}
			break;

		// 上传图片3
		case R.id.iv_upload_picture3:
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(PublishConversationActivity.this);
			} else {
				cameraView = new CameraView(PublishConversationActivity.this, "拍照", "从相册选择",
						photographListener3, albumListener3);
				// 显示窗口,设置layout在PopupWindow中显示的位置
				cameraView.showAtLocation((View) findViewById(R.id.layout_publish),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		// 删除图片3
		case R.id.tv_delete_picture3:
			// 删除当前第三张图片后，其他图片都会不变
			file3 = "";
			// 删除当前第三张图片
			bitmap3 = null;

			// 当前第三张图片设置成默认图片
			iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
			// 当前第三张删除图片TextView
			tv_delete_picture3.setVisibility(View.GONE);
			// 让第三张图片可以点击
			iv_upload_picture3.setClickable(true);
			break;

		// 发布八卦
		case R.id.btn_publish:
			// Login state is read from the application object at click time; 0 sends the user to
			// LoginActivity.
			myApplication = (MyApplication) getApplication();
			userId = myApplication.getUserId();
			// 已登陆
			if (userId != 0) {
				// 获取标题和内容
				String title = et_title.getText().toString().trim();
				String content = et_content.getText().toString().trim();
				// Checks run in order: title over 20, content over 500, then both empty, all after
				// trim(). A title alone or body alone passes, e.g. title "" and body " x " is sent
				// as "x", but images with no text are rejected.
				if (title.length() > 20) {
					MyToast.makeText(PublishConversationActivity.this, "请控制标题长度在20字以内");
				} else if (content.length() > 500) {
					MyToast.makeText(PublishConversationActivity.this, "请控制内容长度在500字以内");
				} else if ("".equals(title) && "".equals(content)) {
					MyToast.makeText(PublishConversationActivity.this, "请填写内容");
				} else {
					// 网络可用
					if (NetworkUtil.CheckNetWork(PublishConversationActivity.this)) {
						// 执行发布八卦的AsyncTask
						new PublishConversationAsyncTask().execute(title, content);
					}
					// 网络不可用
					else {
						// Reached when there is no connection, so no task starts; when there is
						// one, the task gets the trimmed title and body as params[0] and
						// params[1].
						MyToast.makeText(PublishConversationActivity.this,
								"当前设备没有网络连接！");
					}
				}
			}
			// 未登录
			else {
				// This screen is not finished, so returning from LoginActivity comes back here
				// with the inputs still in place.
				MyToast.makeText(PublishConversationActivity.this,
						getString(R.string.please_login));
				// 跳转到登陆界面
				intent = new Intent(PublishConversationActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		// default
		default:
			break;
		}
	}

	/**
	 * 监听PopupWindow中的拍照
	 */
	private OnClickListener photographListener1 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup closes first. The camera writes its full image to
			// FileUtils.getTakePhotoPath(), which is why onActivityResult reads that same path
			// rather than the returned data.
			cameraView.popupExit(PublishConversationActivity.this);
			// 判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(FileUtils.getTakePhotoPath());
				// mkdir creates only the immediate parent directory. All three camera listeners
				// share one path, so each capture overwrites the previous file after its image has
				// already been encoded into fileN.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				Intent photographIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photographIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(photographIntent, PHOTOGRAPH1);
			} else {
				MyToast.makeText(PublishConversationActivity.this, "SD卡不存在");
			}
		}
	};

	/**
	 * 监听PopupWindow中的从相册选择
	 */
	private OnClickListener albumListener1 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cameraView.popupExit(PublishConversationActivity.this);
			// ACTION_PICK on the external images collection; the chosen item comes back as a
			// content or file URI in data under ALBUM1.
			intent = new Intent(Intent.ACTION_PICK, null);
			// 获取外部存储器内容
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM1);
		}
	};

	/**
	 * 监听PopupWindow中的拍照
	 */
	private OnClickListener photographListener2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the slot 1 camera listener, with the result routed to slot 2 through
			// PHOTOGRAPH2.
			cameraView.popupExit(PublishConversationActivity.this);
			// 判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(FileUtils.getTakePhotoPath());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				Intent photographIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photographIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(photographIntent, PHOTOGRAPH2);
			} else {
				MyToast.makeText(PublishConversationActivity.this, "SD卡不存在");
			}
		}
	};

	/**
	 * 监听PopupWindow中的从相册选择
	 */
	private OnClickListener albumListener2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the slot 1 gallery picker, with the result routed to slot 2 through
			// ALBUM2.
			cameraView.popupExit(PublishConversationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			// 获取外部存储器内容
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM2);
		}
	};

	/**
	 * 监听PopupWindow中的拍照
	 */
	private OnClickListener photographListener3 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the slot 1 camera listener, with the result routed to slot 3 through
			// PHOTOGRAPH3.
			cameraView.popupExit(PublishConversationActivity.this);
			// 判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(FileUtils.getTakePhotoPath());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				Intent photographIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				photographIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
				startActivityForResult(photographIntent, PHOTOGRAPH3);
			} else {
				MyToast.makeText(PublishConversationActivity.this, "SD卡不存在");
			}
		}
	};

	/**
	 * 监听PopupWindow中的从相册选择
	 */
	private OnClickListener albumListener3 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same flow as the slot 1 gallery picker, with the result routed to slot 3 through
			// ALBUM3.
			cameraView.popupExit(PublishConversationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			// 获取外部存储器内容
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM3);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当结果码等于-1的时候认为是成功返回
		if (resultCode == -1) {
			switch (requestCode) {
			// 当requestCode=1时是拍照
			case PHOTOGRAPH1:
				// Camera pipeline: scale the saved file, read the orientation from that same file,
				// rotate the scaled bitmap, then JPEG-encode and Base64-encode it into file1.
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					// 处理图片的旋转
					int photo1Orientation = PictureUtils
							.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap1 = PictureUtils.rotateBitmap(compressedBitmap, photo1Orientation);

					byteStream = new ByteArrayOutputStream();
					// Quality 100 re-encodes without further loss; the size reduction comes from
					// compressImage, so the bytes sent match the bitmap shown.
					bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
					imageBytes = byteStream.toByteArray();

					// encodeLines output is stored as the upload string; an IOException in any
					// step skips the slot update below and only logs the stack trace.
					file1 = new String(Base64Coder.encodeLines(imageBytes));
					// 显示压缩后的图片并提示成功
					iv_upload_picture1.setImageBitmap(bitmap1);
					// 让当前图片不能点击
					iv_upload_picture1.setClickable(false);
					// 将当前移除图片TextView显示
					tv_delete_picture1.setVisibility(View.VISIBLE);
					// 显示第二张图片
					iv_upload_picture2.setVisibility(View.VISIBLE);

					// Filling slot 1 reveals slot 2, so slots are offered one at a time in order.
					MyToast.makeText(PublishConversationActivity.this, "上传成功");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;

			// 当requestCode=2时是从相册选择图片
			case ALBUM1:
				// Gallery results need data for the URI, and unlike camera results they are not
				// rotated.
				if (data != null) {
					Uri mUri = data.getData();
					// getFilePath can return null, and that value is passed to compressImage
					// unchanged.
					filePath = getFilePath(mUri);

					try {
						bitmap1 = compressImage(filePath);
						byteStream = new ByteArrayOutputStream();
						bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
						imageBytes = byteStream.toByteArray();
						file1 = new String(Base64Coder.encodeLines(imageBytes));
						// 显示压缩后的图片并提示成功
						iv_upload_picture1.setImageBitmap(bitmap1);
						// 让当前图片不能点击
						iv_upload_picture1.setClickable(false);
						// 将当前移除图片TextView显示
						tv_delete_picture1.setVisibility(View.VISIBLE);
						// 显示第二张图片
						iv_upload_picture2.setVisibility(View.VISIBLE);

						MyToast.makeText(PublishConversationActivity.this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;

			// 当requestCode=3时是拍照
			case PHOTOGRAPH2:
				// Same as slot 1's camera branch, but it fills bitmap2 and file2 and reveals slot
				// 3.
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					// 处理图片的旋转
					int photo2Orientation = PictureUtils
							.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap2 = PictureUtils.rotateBitmap(compressedBitmap, photo2Orientation);

					byteStream = new ByteArrayOutputStream();
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
					imageBytes = byteStream.toByteArray();

					file2 = new String(Base64Coder.encodeLines(imageBytes));
					// 显示压缩后的图片并提示成功
					iv_upload_picture2.setImageBitmap(bitmap2);
					// 让当前图片不能点击
					iv_upload_picture2.setClickable(false);
					// 将当前移除图片TextView显示
					tv_delete_picture2.setVisibility(View.VISIBLE);
					// 显示第三张图片
					iv_upload_picture3.setVisibility(View.VISIBLE);

					MyToast.makeText(PublishConversationActivity.this, "上传成功");
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				break;

			// 当requestCode=4时是从相册选择图片
			case ALBUM2:
				// Same as slot 1's gallery branch, but it fills slot 2 and reveals slot 3.
				if (data != null) {
					Uri mUri = data.getData();
					filePath = getFilePath(mUri);
					try {
						bitmap2 = compressImage(filePath);
						byteStream = new ByteArrayOutputStream();
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
						imageBytes = byteStream.toByteArray();
						file2 = new String(Base64Coder.encodeLines(imageBytes));
						// 显示压缩后的图片并提示成功
						iv_upload_picture2.setImageBitmap(bitmap2);
						// 让当前图片不能点击
						iv_upload_picture2.setClickable(false);
						// 将当前移除图片TextView显示
						tv_delete_picture2.setVisibility(View.VISIBLE);
						// 显示第三张图片
						iv_upload_picture3.setVisibility(View.VISIBLE);

						MyToast.makeText(PublishConversationActivity.this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;

			// 当requestCode=5时是拍照
			case PHOTOGRAPH3:
				// Last slot, so nothing further is revealed after it fills.
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					// 处理图片的旋转
					int photo3Orientation = PictureUtils
							.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap3 = PictureUtils.rotateBitmap(compressedBitmap, photo3Orientation);

					byteStream = new ByteArrayOutputStream();
					bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
					imageBytes = byteStream.toByteArray();

					file3 = new String(Base64Coder.encodeLines(imageBytes));
					// 显示压缩后的图片并提示成功
					iv_upload_picture3.setImageBitmap(bitmap3);
					// 让当前图片不能点击
					iv_upload_picture3.setClickable(false);
					// 将当前移除图片TextView显示
					tv_delete_picture3.setVisibility(View.VISIBLE);

					MyToast.makeText(PublishConversationActivity.this, "上传成功");
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				break;

			// 当requestCode=6时是从相册选择图片
			case ALBUM3:
				// Same gallery steps for the last slot, with no next slot to reveal.
				if (data != null) {
					Uri mUri = data.getData();
					filePath = getFilePath(mUri);
					try {
						bitmap3 = compressImage(filePath);
						byteStream = new ByteArrayOutputStream();
						bitmap3.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
						imageBytes = byteStream.toByteArray();
						file3 = new String(Base64Coder.encodeLines(imageBytes));
						// 显示压缩后的图片并提示成功
						iv_upload_picture3.setImageBitmap(bitmap3);
						// 让当前图片不能点击
						iv_upload_picture3.setClickable(false);
						// 将当前移除图片TextView显示
						tv_delete_picture3.setVisibility(View.VISIBLE);

						MyToast.makeText(PublishConversationActivity.this, "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 根据Uri获取图片的绝对路径
	 * 
	 * @param mUri
	 * @return
	 */
	private String getFilePath(Uri mUri) {
		// A file: URI already holds the path; any other scheme is resolved through a
		// ContentResolver query. A FileNotFoundException is swallowed, so the caller gets null.
		String filePath = null;
		try {
			if (mUri.getScheme().equals("file")) {
				filePath = mUri.getPath();
			} else {
				filePath = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return filePath;
	}

	/**
	 * 通过ContentResolver查询图片路径
	 * 
	 * @param mUri
	 * @return
	 * @throws FileNotFoundException
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		// Queries all columns and reads the DATA column of the first row; returns null when there
		// is no cursor, no row, or no such column.
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
		String imgPath = null;
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex != -1) {
					imgPath = cursor.getString(columnIndex); // 图片绝对路径
				}
			}
		} finally {
			// Runs in finally, so the cursor is closed even when reading the column throws.
			cursor.close();
		}
		return imgPath;
	}

	/**
	 * 压缩图片
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private Bitmap compressImage(String path) throws IOException {
		// 缩放到合适的大小
		Bitmap bitmap = PictureUtils.compressImage(path, 800);
		// 质量压缩到100k以下
		return PictureUtils.imageZoom(bitmap, 100.0);
	}

	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key release while the popup shows only closes the popup and returns true,
		// consuming the key so the activity stays open; all other events, including the back
		// press-down, go to the default dispatch.
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& cameraView != null && cameraView.isShowing()) {
			cameraView.popupExit(PublishConversationActivity.this);
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * 发布八卦的AsyncTask
	 */
	class PublishConversationAsyncTask extends AsyncTask<String, Void, String> {

		// 执行任务之前开启自定义等待对话框
		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so onPostExecute can dismiss it after the request
			// ends.
			customLoadingDialog = CustomLoadingDialog.createDialog(PublishConversationActivity.this);
			// 开启自定义等待对话框
			customLoadingDialog.show();
		}

		// 后台执行部分
		@Override
		protected String doInBackground(String... params) {
			// 调用HttpUtils的发送方法
			Map<String, Object> postParams = new HashMap<String, Object>();
			// uid, image1..3 and city are read from activity fields on the background thread, so
			// they reflect the values when the task runs, not when the button was pressed.
			postParams.put("action", "addConversation");
			postParams.put("title", params[0]);
			postParams.put("conversation", params[1]);
			postParams.put("uid", userId);
			postParams.put("image1", file1);
			postParams.put("image2", file2);
			postParams.put("image3", file3);
			postParams.put("city", location);

			// A null or blank response becomes a null result. Otherwise resultCode is returned as
			// a string with -1 as the fallback, e.g. {"resultCode":0} gives "0".
			String json = HttpUtils_2.requestByPost(url, postParams);
			if (json != null && !json.trim().equals("")) {
				return "" + JsonUtils.getObjectFromJson(json, null, "resultCode", -1);
			} else {
				return null;
			}
		}

		// 执行任务之后关闭自定义等待对话框
		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any branch, so it closes on every outcome; a null or
			// blank result means no usable response.
			customLoadingDialog.dismiss();
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(PublishConversationActivity.this, "发布失败，请检查网络或稍后重试");
			} else {
				if ("0".equals(result)) {
					MyToast.makeText(PublishConversationActivity.this, "发布成功");
					// Only success finishes the screen; on any failure the text and images stay in
					// place for another attempt.
					finish();
				}
				// 当返回结果码为1002时，发布八卦失败
				else if ("1002".equals(result)) {
					MyToast.makeText(PublishConversationActivity.this, "发布失败，请稍后重试");
				}
				// 当返回码为1009时，系统维护
				else if ("1009".equals(result)) {
					MyToast.makeText(PublishConversationActivity.this,
							getString(R.string.repair_time));
				}
				// 其他结果码
				else {
					// Any other code, including a -1 fallback, lands here.
					MyToast.makeText(PublishConversationActivity.this, "发布失败，未知错误");
				}
			}
		}
	}
}
