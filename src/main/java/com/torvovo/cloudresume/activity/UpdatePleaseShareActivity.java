/*
 * Lets a logged-in user write a post of up to 500 characters, attach up to three pictures and
 * publish it to a remote servlet. Each picture slot takes a photo from the camera or a gallery
 * pick. onActivityResult scales and re-encodes the image, stores it as a Bitmap for display and as
 * a Base64 JPEG string for upload, then reveals the next slot. Delete buttons shift the later
 * pictures down so that the filled slots always stay in a row starting at slot 1. Publishing reads
 * the saved city, then PublishConversationAsyncTask posts the text, user id, city and the three
 * Base64 strings off the UI thread and maps the returned resultCode to a toast.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.FileUtils;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.util.PictureUtils;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PleaseBaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 求分享
 * 
 */
@SuppressWarnings("all")
public class UpdatePleaseShareActivity extends PleaseBaseFragment implements OnClickListener {

	private View view;
	private MyApplication myApplication;
	/**
	 * Holds the id from MyApplication; 0 is treated everywhere in this class as "not logged in".
	 */
	private int userId = 0;
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/conversationServlet";
	private TextView tv_content_length;
	private EditText et_content;
	private ImageView iv_upload_picture1, iv_upload_picture2, iv_upload_picture3;
	private TextView tv_delete_picture1, tv_delete_picture2, tv_delete_picture3;
	private Button btn_publish;
	/**
	 * One bitmap per picture slot, kept in step with file1..file3; slots fill in order, so bitmap3
	 * is set only when bitmap1 and bitmap2 are.
	 */
	private Bitmap bitmap1, bitmap2, bitmap3;
	private Bitmap compressedBitmap;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	/**
	 * Sent as "city" in the publish request; stays "" unless getCity ran while the network was
	 * reachable.
	 */
	private String location = "";
	/**
	 * Slots never filled are still null and cleared slots hold ""; the publish map carries
	 * whichever value is there.
	 */
	private String file1, file2, file3;// Base64 编码的图片
	private ByteArrayOutputStream stream;
	private byte[] jpegBytes;// 压缩后的图片
	private boolean isChanged;
	private String filePath;
	private CameraView cameraView;
	private CustomLoadingDialog customLoadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent; the fragment itself returns it as its root
		// view.
		view = inflater.inflate(R.layout.activity_update_please_share, null);
		myApplication = (MyApplication) getActivity().getApplication();
		userId = myApplication.getUserId();
		// Without a user id the host activity is finished at once, so no listeners are ever wired.
		if (userId != 0) {
			initView();
		} else {
			MyToast.makeText(getActivity(), getString(R.string.program_exception));
			getActivity().finish();
		}
		return view;
	}

	private void initView() {
		tv_content_length = (TextView) view.findViewById(R.id.tv_content_length);
		et_content = (EditText) view.findViewById(R.id.et_content);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = et_content.getText().toString();
				tv_content_length.setText(new StringBuilder(String.valueOf(content.length())).append("/")
						.append("500").toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Sets the starting label, because the watcher only runs once the text changes.
		tv_content_length.setText("0/500");
		iv_upload_picture1 = (ImageView) view.findViewById(R.id.iv_upload_picture1);
		iv_upload_picture1.setOnClickListener(this);
		iv_upload_picture2 = (ImageView) view.findViewById(R.id.iv_upload_picture2);
		iv_upload_picture2.setOnClickListener(this);
		iv_upload_picture3 = (ImageView) view.findViewById(R.id.iv_upload_picture3);
		iv_upload_picture3.setOnClickListener(this);
		tv_delete_picture1 = (TextView) view.findViewById(R.id.tv_delete_picture1);
		tv_delete_picture1.setOnClickListener(this);
		tv_delete_picture2 = (TextView) view.findViewById(R.id.tv_delete_picture2);
		tv_delete_picture2.setOnClickListener(this);
		tv_delete_picture3 = (TextView) view.findViewById(R.id.tv_delete_picture3);
		tv_delete_picture3.setOnClickListener(this);
		btn_publish = (Button) view.findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
	}

	/**
	 * 获取本地存储的城市
	 */
	private void getCity() {
		// The city is read from local preferences, not from the network; the check only decides
		// whether to read it. If offline, location keeps its earlier value.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			// 判断网络是否连接
			sharedPreferences = getActivity().getSharedPreferences("com.torvovo.cloudresume.activity_temp",
					Context.MODE_PRIVATE);
			location = sharedPreferences.getString("location", "");
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_upload_picture1:// 上传图片
			// A second tap while the chooser popup is open closes it instead of opening a new one.
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(getActivity());
			} else {
				cameraView = new CameraView(getActivity(), "拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation((View) view.findViewById(R.id.layout_publish), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture1:
			// Deleting slot 1 shifts later pictures down. With pictures A, B, C the result is B, C
			// in slots 1 and 2 and slot 3 reset to the placeholder; the file strings move together
			// with the bitmaps.
			if (bitmap3 != null) {
				file1 = file2;
				file2 = file3;
				file3 = "";
				bitmap1 = bitmap2;
				bitmap2 = bitmap3;
				bitmap3 = null;
				iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
				tv_delete_picture3.setVisibility(View.GONE);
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
		case R.id.iv_upload_picture2:// 上传图片
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(getActivity());
			} else {
				cameraView = new CameraView(getActivity(), "拍照", "从相册选择", photographListener2, albumListener2);
				cameraView.showAtLocation((View) view.findViewById(R.id.layout_publish), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture2:
			// Deleting slot 2 with slot 3 filled moves C into slot 2 and resets slot 3; otherwise
			// slot 2 is cleared and slot 3 hidden.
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
		case R.id.iv_upload_picture3:// 上传图片
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(getActivity());
			} else {
				cameraView = new CameraView(getActivity(), "拍照", "从相册选择", photographListener3, albumListener3);
				cameraView.showAtLocation((View) view.findViewById(R.id.layout_publish), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tv_delete_picture3:
			// Slot 3 is last, so nothing needs shifting and it stays visible for a new pick.
			file3 = "";
			bitmap3 = null;
			iv_upload_picture3.setImageResource(R.drawable.icon_upload_picture);
			tv_delete_picture3.setVisibility(View.GONE);
			iv_upload_picture3.setClickable(true);
			break;
		case R.id.btn_publish:
			// The user id is read again here, since the user may have logged in through
			// LoginActivity after this screen was created.
			myApplication = (MyApplication) getActivity().getApplication();
			userId = myApplication.getUserId();
			if (userId != 0) {
				String content = et_content.getText().toString().trim();
				// The limit is checked on trimmed text, so 501 characters of content are rejected
				// even when the counter shown above counted surrounding spaces too.
				if (content.length() > 500) {
					MyToast.makeText(getActivity(), "请控制内容长度在500字以内");
				} else if ("".equals(content)) {
					MyToast.makeText(getActivity(), "请填写内容");
				} else {
					if (NetworkUtil.CheckNetWork(getActivity())) {
						// getCity must run before the task starts, because doInBackground reads
						// location when it builds the request.
						getCity();
						new PublishConversationAsyncTask().execute(new String[] { content });
					} else {
						MyToast.makeText(getActivity(), "当前设备没有网络连接！");
					}
				}
			} else {
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				// Login is opened over this screen, which stays in place so the draft and pictures
				// are kept.
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each slot and source has its own request code, so onActivityResult knows which slot the
	 * returned image belongs in.
	 */
	public final static int PHOTOGRAPH1 = 1;// 拍照
	public final static int ALBUM1 = 2;// 从相册选择
	public final static int PHOTOGRAPH2 = 3;// 拍照
	public final static int ALBUM2 = 4;// 从相册选择
	public final static int PHOTOGRAPH3 = 5;// 拍照
	public final static int ALBUM3 = 6;// 从相册选择

	/**
	 * 拍照事件监听器
	 */
	private OnClickListener photographListener1 = new OnClickListener() {
		public void onClick(View v) {
			cameraView.popupExit(getActivity());
			// The camera is told to write its full-size photo to FileUtils.getTakePhotoPath(); all
			// three slots share that path, so each result is read as soon as it returns.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检查sd卡是否可用
				File file = new File(FileUtils.getTakePhotoPath());// 生成File文件对象
				File parent = file.getParentFile();// 获取父文件
				if (!parent.exists()) {
					// mkdir creates only the last directory level; deeper missing parents are not
					// created.
					parent.mkdir();// 父文件不存在则创建
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtils.getTakePhotoPath())));// 设置最终照片
				startActivityForResult(intent, PHOTOGRAPH1);
			} else {
				MyToast.makeText(getActivity(), "SD卡不存在");
			}
		}
	};

	/**
	 * 从相册选择按钮事件监听器
	 */
	private OnClickListener albumListener1 = new OnClickListener() {
		public void onClick(View v) {
			cameraView.popupExit(getActivity());
			// The gallery result comes back as a Uri in the result Intent, which ALBUM1 turns into
			// a file path.
			intent = new Intent(Intent.ACTION_PICK, null);
			// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM1);// 打开系统图库
		}
	};

	/**
	 * 拍照事件监听器
	 */
	private OnClickListener photographListener2 = new OnClickListener() {
		public void onClick(View v) {
			cameraView.popupExit(getActivity());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检查sd卡是否可用
				File file = new File(FileUtils.getTakePhotoPath());// 生成File文件对象
				File parent = file.getParentFile();// 获取父文件
				if (!parent.exists()) {
					parent.mkdir();// 父文件不存在则创建
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtils.getTakePhotoPath())));// 设置最终照片
				startActivityForResult(intent, PHOTOGRAPH2);
			} else {
				MyToast.makeText(getActivity(), "SD卡不存在");
			}
		}
	};

	/**
	 * 从相册选择按钮事件监听器
	 */
	private OnClickListener albumListener2 = new OnClickListener() {
		public void onClick(View v) {
			cameraView.popupExit(getActivity());
			intent = new Intent(Intent.ACTION_PICK, null);
			// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM2);// 打开系统图库
		}
	};

	/**
	 * 拍照事件监听器
	 */
	private OnClickListener photographListener3 = new OnClickListener() {
		public void onClick(View v) {
			cameraView.popupExit(getActivity());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检查sd卡是否可用
				File file = new File(FileUtils.getTakePhotoPath());// 生成File文件对象
				File parent = file.getParentFile();// 获取父文件
				if (!parent.exists()) {
					parent.mkdir();// 父文件不存在则创建
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(FileUtils.getTakePhotoPath())));// 设置最终照片
				startActivityForResult(intent, PHOTOGRAPH3);
			} else {
				MyToast.makeText(getActivity(), "SD卡不存在");
			}
		}
	};

	/**
	 * 从相册选择按钮事件监听器
	 */
	private OnClickListener albumListener3 = new OnClickListener() {
		public void onClick(View v) {
			cameraView.popupExit(getActivity());
			intent = new Intent(Intent.ACTION_PICK, null);
			// 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, ALBUM3);// 打开系统图库
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored, so the slot keeps its earlier state.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case PHOTOGRAPH1:// 拍照
				filePath = FileUtils.getTakePhotoPath();
				try {
					// Steps: load a scaled bitmap from the saved photo, rotate it by the
					// orientation read from the same file, then re-encode as JPEG at quality 100
					// and Base64 it for the upload string.
					compressedBitmap = compressImage(filePath);
					// 按照片的方向旋转图片
					int degree = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap1 = PictureUtils.rotateBitmap(compressedBitmap, degree);

					stream = new ByteArrayOutputStream();
					bitmap1.compress(CompressFormat.JPEG, 100, stream);
					jpegBytes = stream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(jpegBytes)); // base64处理
					iv_upload_picture1.setImageBitmap(bitmap1);
					// A filled slot stops reacting to taps; only its delete button can clear it
					// and make it clickable again.
					iv_upload_picture1.setClickable(false);
					tv_delete_picture1.setVisibility(View.VISIBLE);
					// Filling slot 1 reveals slot 2, which keeps the slots filling in order.
					iv_upload_picture2.setVisibility(View.VISIBLE);
					MyToast.makeText(getActivity(), "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM1:// 从相册选择
				// Gallery picks are decoded without the orientation step that camera photos go
				// through.
				if (data != null) {// 判断数据是否为空
					Uri originalUri = data.getData(); // 获得图片的uri
					// Resolves the content Uri to a filesystem path, because compressImage works
					// on paths.
					filePath = getFilePath(originalUri);
					try {
						bitmap1 = compressImage(filePath);
						stream = new ByteArrayOutputStream();
						bitmap1.compress(CompressFormat.JPEG, 100, stream);
						jpegBytes = stream.toByteArray();
						file1 = new String(Base64Coder.encodeLines(jpegBytes)); // base64处理
						iv_upload_picture1.setImageBitmap(bitmap1);
						iv_upload_picture1.setClickable(false);
						tv_delete_picture1.setVisibility(View.VISIBLE);
						iv_upload_picture2.setVisibility(View.VISIBLE);
						MyToast.makeText(getActivity(), "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case PHOTOGRAPH2:// 拍照
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					// 按照片的方向旋转图片
					int degree = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap2 = PictureUtils.rotateBitmap(compressedBitmap, degree);

					stream = new ByteArrayOutputStream();
					bitmap2.compress(CompressFormat.JPEG, 100, stream);
					jpegBytes = stream.toByteArray();
					file2 = new String(Base64Coder.encodeLines(jpegBytes)); // base64处理
					iv_upload_picture2.setImageBitmap(bitmap2);
					iv_upload_picture2.setClickable(false);
					tv_delete_picture2.setVisibility(View.VISIBLE);
					iv_upload_picture3.setVisibility(View.VISIBLE);
					MyToast.makeText(getActivity(), "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM2:// 从相册选择
				if (data != null) {// 判断数据是否为空
					Uri originalUri = data.getData(); // 获得图片的uri
					filePath = getFilePath(originalUri);
					try {
						bitmap2 = compressImage(filePath);
						stream = new ByteArrayOutputStream();
						bitmap2.compress(CompressFormat.JPEG, 100, stream);
						jpegBytes = stream.toByteArray();
						file2 = new String(Base64Coder.encodeLines(jpegBytes)); // base64处理
						iv_upload_picture2.setImageBitmap(bitmap2);
						iv_upload_picture2.setClickable(false);
						tv_delete_picture2.setVisibility(View.VISIBLE);
						iv_upload_picture3.setVisibility(View.VISIBLE);
						MyToast.makeText(getActivity(), "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			// Slot 3 is the last one, so a successful pick reveals no further slot.
			case PHOTOGRAPH3:// 拍照
				filePath = FileUtils.getTakePhotoPath();
				try {
					compressedBitmap = compressImage(filePath);
					// 按照片的方向旋转图片
					int degree = PictureUtils.getImageOrientation(FileUtils.getTakePhotoPath());
					bitmap3 = PictureUtils.rotateBitmap(compressedBitmap, degree);

					stream = new ByteArrayOutputStream();
					bitmap3.compress(CompressFormat.JPEG, 100, stream);
					jpegBytes = stream.toByteArray();
					file3 = new String(Base64Coder.encodeLines(jpegBytes)); // base64处理
					iv_upload_picture3.setImageBitmap(bitmap3);
					iv_upload_picture3.setClickable(false);
					tv_delete_picture3.setVisibility(View.VISIBLE);
					MyToast.makeText(getActivity(), "上传成功");
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case ALBUM3:// 从相册选择
				if (data != null) {// 判断数据是否为空
					Uri originalUri = data.getData(); // 获得图片的uri
					filePath = getFilePath(originalUri);
					try {
						bitmap3 = compressImage(filePath);
						stream = new ByteArrayOutputStream();
						bitmap3.compress(CompressFormat.JPEG, 100, stream);
						jpegBytes = stream.toByteArray();
						file3 = new String(Base64Coder.encodeLines(jpegBytes)); // base64处理
						iv_upload_picture3.setImageBitmap(bitmap3);
						iv_upload_picture3.setClickable(false);
						tv_delete_picture3.setVisibility(View.VISIBLE);
						MyToast.makeText(getActivity(), "上传成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * 通过uri获取文件路径
	 * 
	 * @param mUri
	 * @return
	 */
	private String getFilePath(Uri mUri) {
		// A file Uri already carries the path; any other Uri is looked up through the content
		// resolver.
		String mFilePath = null;
		if (mUri.getScheme().equals("file")) {
			mFilePath = mUri.getPath();
			return mFilePath;
		}
		try {
			mFilePath = getFilePathByUri(mUri);
		} catch (FileNotFoundException e) {
		}
		return mFilePath;
	}

	/**
	 * 通过 Uri获取文件路径
	 * 
	 * @throws FileNotFoundException
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		String imgPath = null;
		// Queries every column of the single row behind the Uri and reads the MediaStore DATA
		// column from it.
		Cursor cursor = getActivity().getContentResolver().query(mUri, null, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Returns null when the provider has no DATA column or returns no rows; the cursor is
			// closed on both paths.
			if (index != -1 && cursor.moveToFirst()) {
				imgPath = cursor.getString(index); // 图片文件路径
			}
			cursor.close();
		}
		return imgPath;
	}

	/**
	 * 压缩并缩放图片
	 * 
	 * @param p_szImagePath
	 * @return
	 * @throws IOException
	 */
	private Bitmap compressImage(String p_szImagePath) throws IOException {
		// Both steps pass their fixed arguments, 800 and 100.0, straight through to PictureUtils;
		// every slot and source is decoded this same way.
		Bitmap bitmap = PictureUtils.compressImage(p_szImagePath, 800);
		return PictureUtils.imageZoom(bitmap, 100.0);
	}

	/**
	 * Runs the publish request on a background thread, with the loading dialog shown from before
	 * the request until its result arrives.
	 */
	class PublishConversationAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// The form fields sent to the servlet; uid and city are read from the fragment's
			// fields when this runs, not when the task was created.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "addConversation");
			map.put("conversation", param[0]);
			map.put("uid", userId);
			map.put("title", "");
			map.put("status", "conversation");
			map.put("image1", file1);
			map.put("image2", file2);
			map.put("image3", file3);
			map.put("city", location);
			String result = HttpUtils_2.requestByPost(url, map);
			// Only resultCode is read from the reply; if it is missing the default -1 becomes
			// "-1", which falls through to the unknown-error toast. An empty or null reply returns
			// null.
			if (result != null && !result.trim().equals("")) {
				return "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed first, so it closes on every outcome.
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// "0" means success and closes the screen; "1002" and "1009" get their own
				// messages, and any other code counts as an unknown error.
				if ("0".equals(result)) {
					MyToast.makeText(getActivity(), "发布成功");
					getActivity().finish();
				} else if ("1002".equals(result)) {
					MyToast.makeText(getActivity(), "发布失败，请稍后重试");
				} else if ("1009".equals(result)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(), "发布失败，未知错误");
				}
			} else {
				// A null result here means the HTTP call returned nothing usable.
				MyToast.makeText(getActivity(), "发布失败，请检查网络或稍后重试");
			}
		}
	}

	@Override
	public boolean setKeyEvent(int keyCode, KeyEvent paramKeyEvent) {
		// A back key release while the chooser popup is showing only closes the popup and is
		// consumed; every other key event goes to the base class.
		if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (paramKeyEvent.getAction() == KeyEvent.ACTION_UP) {
				if (cameraView != null && cameraView.isShowing()) {
					cameraView.popupExit(getActivity());
					return true;
				}
			}
		}
		return super.setKeyEvent(keyCode, paramKeyEvent);
	}
}
