/*
 * Lets the user edit their friend profile: nickname, city, signature, a head photo and up to three
 * more pictures. onCreate checks the userId extra, and initView wires the views, shows the cached
 * head photo and starts QueryFriendInformationAsyncTask. That task's success branch fills the form
 * and only then attaches the save button, the handlers for photo slots 2 to 4 and the change
 * watchers. Each photo slot goes through camera or album, then a square crop, and comes back
 * through onActivityResult by request code. Slot 1 is uploaded at once by UploadAsyncTask, while
 * slots 2 to 4 are Base64-encoded and held until UpdateFriendInformationAsyncTask saves
 * everything. The isChanged flag makes the first back press after an edit only show a warning.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.entity.Friend;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Handles clicks only for the head photo slot and the city row; slots 2 to 4 and the save button
 * get their own anonymous listeners once the profile has loaded.
 */
public class UpdateFriendInformationActivity extends Activity implements
		OnClickListener {
	private TextView tv_header;// 页面标题
	private Button btn_save;// 确认
	private TextView resume_present_address;// 所在城市
	private TableRow tr_present_address;// 所在城市
	private EditText resume_nick_name;// 昵称
	private EditText resume_signature;// 个性签名
	private TextView tv_upload2;
	private TextView tv_upload3;
	private TextView tv_upload4;

	/**
	 * Set by a city selection, by a picture cropped into slots 2 to 4, or by typing in nickname or
	 * signature once the watchers exist. The back key and onBackClick clear it after one warning,
	 * so a second back press closes the page.
	 */
	private boolean isChanged = false;

	private Intent intent;
	/**
	 * Scratch fields shared by upload() and the slot 2 to 4 result branches; each use overwrites
	 * them, so they only hold the JPEG bytes of the latest picture.
	 */
	private ByteArrayOutputStream stream;
	/**
	 * Last cropped bitmap. For slot 1 it must stay set until UploadAsyncTask finishes, because
	 * both upload() and its onPostExecute read it.
	 */
	private Bitmap photo;
	private byte[] bt;
	/**
	 * Base64 text of the head photo, built inside upload() and sent right away.
	 */
	private String file1;
	/**
	 * file2 to file4 hold Base64 JPEGs for slots 2 to 4 and are sent as image1 to image3 on save;
	 * each stays null until a picture is cropped into its slot during this session.
	 */
	private String file2;
	private String file3;
	private String file4;
	/**
	 * Points at temp.jpg, the file the camera intent was told to write. A capture that uses
	 * EXTRA_OUTPUT is read back from that file, not from the result Intent.
	 */
	private File picture;
	private Bundle extras;
	private SharedPreferences sharedPreferences;

	/**
	 * Each slot i uses three consecutive codes: PHOTOGRAPH = 3i-2, PHOTOZOOM = 3i-1 and
	 * PHOTORESULT = 3i, so slot 3 uses 7, 8 and 9. Code 0 is kept for the city picker, so none of
	 * these may be 0 or overlap.
	 */
	public static final int PHOTOGRAPH1 = 1;// 拍照
	public static final int PHOTOZOOM1 = 2;// 在相册中选取
	public static final int PHOTORESULT1 = 3;// 结果
	public static final int PHOTOGRAPH2 = 4;// 拍照
	public static final int PHOTOZOOM2 = 5;// 在相册中选取
	public static final int PHOTORESULT2 = 6;// 结果
	public static final int PHOTOGRAPH3 = 7;// 拍照
	public static final int PHOTOZOOM3 = 8;// 在相册中选取
	public static final int PHOTORESULT3 = 9;// 结果
	public static final int PHOTOGRAPH4 = 10;// 拍照
	public static final int PHOTOZOOM4 = 11;// 在相册中选取
	public static final int PHOTORESULT4 = 12;// 结果

	private LinearLayout layout_view;
	private SquareImageView iv_photo1;
	private SquareImageView iv_photo2;
	private SquareImageView iv_photo3;
	private SquareImageView iv_photo4;

	/**
	 * One popup offering camera or album. It is rebuilt on each open with the listeners of the
	 * tapped slot, so the slot that opened it decides which request codes follow.
	 */
	private CameraView cameraView;// 展示框
	private CustomLoadingDialog customLoadingDialog;// 自定义菊花

	private String nick_name;
	private String present_address;
	private String signature;

	/**
	 * Zero means no user: onCreate then shows an error toast and finishes, so every request below
	 * runs with a non-zero uid.
	 */
	private int userId = 0;// 用户id

	/**
	 * url1 serves both the profile query and the profile update, told apart by the action field;
	 * url2 is used only by upload() for the head photo.
	 */
	private String url1 = "http://203.0.113.10:8280/cloudresume_db/restful/friendServlet";
	private String url2 = "http://203.0.113.10:8280/cloudresume_db/restful/userServlet";

	/**
	 * Built in initView with one placeholder for loading, empty and failed images, with disk
	 * caching on and memory caching off.
	 */
	private DisplayImageOptions options;// 用于装载各个显示图片的参数
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_friend_information);

		// 获取Intent传来的数据
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, so a missing userId takes the error
		// branch just like an explicit 0.
		if (extras != null) {
			userId = extras.getInt("userId");
			if (userId != 0) {
				// 初始化
				initView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
				finish();
			}
		}
	}

	private void initView() {
		// 页面标题
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header
				.setText(getString(R.string.resume_friend_information));

		// 初始化按钮
		btn_save = (Button) findViewById(R.id.btn_save);

		// 初始化所在城市
		resume_present_address = (TextView) findViewById(R.id.resume_present_address);// 所在城市
		tr_present_address = (TableRow) findViewById(R.id.tr_present_address);

		// Tapping the city row opens CityListActivity with request code 0; its result text is
		// later written into resume_present_address.
		tr_present_address.setOnClickListener(this);

		// 初始化昵称
		resume_nick_name = (EditText) findViewById(R.id.resume_nick_name);

		// 初始化个性签名
		resume_signature = (EditText) findViewById(R.id.resume_signature);

		layout_view = (LinearLayout) findViewById(R.id.layout_view);

		// 初始化iv_photo1
		iv_photo1 = (SquareImageView) findViewById(R.id.iv_photo1);
		// Only slot 1 is clickable at this point. Slots 2 to 4 get listeners in the query task's
		// success branch, so they do nothing if the profile fails to load.
		iv_photo1.setOnClickListener(this);

		// 初始化iv_photo2
		iv_photo2 = (SquareImageView) findViewById(R.id.iv_photo2);

		// 初始化iv_photo3
		iv_photo3 = (SquareImageView) findViewById(R.id.iv_photo3);

		// 初始化iv_photo4
		iv_photo4 = (SquareImageView) findViewById(R.id.iv_photo4);

		tv_upload2 = (TextView) findViewById(R.id.tv_upload2);
		tv_upload3 = (TextView) findViewById(R.id.tv_upload3);
		tv_upload4 = (TextView) findViewById(R.id.tv_upload4);

		// 图片缩放加载
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();

		// Reads the stored head photo path, the same key UploadAsyncTask rewrites after a
		// successful upload, and appends it to the image host to show the current head photo.
		sharedPreferences = getSharedPreferences(
				"com.torvovo.cloudresume.activity_user", 0);
		String userPhoto = sharedPreferences.getString("userPhoto", "");
		imageLoader.displayImage("http://img.photos.example/" + userPhoto, iv_photo1,
				options);

		// 判断网络状况
		if (NetworkUtil.CheckNetWork(this)) {
			// The profile is queried only when a network is present; otherwise the form stays
			// empty and the save button never gets a listener.
			new QueryFriendInformationAsyncTask().execute();
		} else {
			MyToast.makeText(this, "当前设备没有网络连接！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo1:
			// A second tap while the popup is open closes it instead of opening another one.
			if (cameraView != null && cameraView.isShowing()) {
				// 关闭创建方式窗口
				cameraView.popupExit(UpdateFriendInformationActivity.this);
			} else {
				cameraView = new CameraView(UpdateFriendInformationActivity.this,
						"拍照", "从相册选择", photographListener1, albumListener1);
				cameraView.showAtLocation(
						(View) findViewById(R.id.layout_update_friend_info),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.tr_present_address:
			intent = new Intent(this, CityListActivity.class);
			intent.putExtra("type", getString(R.string.present_address));
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * The four listener pairs differ only in the slot number they pass; startPhotograph and
	 * openAlbum map that number to the slot's request code.
	 */
	private View.OnClickListener photographListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startPhotograph(1);
		}
	};
	private View.OnClickListener albumListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openAlbum(1);
		}
	};

	private View.OnClickListener photographListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startPhotograph(2);
		}
	};
	private View.OnClickListener albumListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openAlbum(2);
		}
	};
	private View.OnClickListener photographListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startPhotograph(3);
		}
	};
	private View.OnClickListener albumListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openAlbum(3);
		}
	};
	private View.OnClickListener photographListener4 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startPhotograph(4);
		}
	};
	private View.OnClickListener albumListener4 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			openAlbum(4);
		}
	};

	/**
	 * Closes the popup, then asks the camera app to write the shot to temp.jpg at the external
	 * storage root. All slots share that one file, so each capture overwrites the previous one.
	 * Without mounted storage it only shows a message.
	 */
	private void startPhotograph(int i) {
		cameraView.popupExit(UpdateFriendInformationActivity.this);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));
			// A slot number outside 1 to 4 starts no activity.
			if (i == 1) {
				startActivityForResult(intent, PHOTOGRAPH1);
			} else if (i == 2) {
				startActivityForResult(intent, PHOTOGRAPH2);
			} else if (i == 3) {
				startActivityForResult(intent, PHOTOGRAPH3);
			} else if (i == 4) {
				startActivityForResult(intent, PHOTOGRAPH4);
			}
		} else {
			MyToast.makeText(this, "SD卡不存在");
		}
	}

	/**
	 * Picks from the media store image collection; the chosen content Uri comes back in
	 * data.getData() under the slot's PHOTOZOOM code.
	 */
	private void openAlbum(int i) {
		cameraView.popupExit(UpdateFriendInformationActivity.this);
		intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if (i == 1) {
			startActivityForResult(intent, PHOTOZOOM1);
		} else if (i == 2) {
			startActivityForResult(intent, PHOTOZOOM2);
		} else if (i == 3) {
			startActivityForResult(intent, PHOTOZOOM3);
		} else if (i == 4) {
			startActivityForResult(intent, PHOTOZOOM4);
		}
	}

	/**
	 * Sends the image to the system crop action with return-data set, so the cropped bitmap comes
	 * back inside the result extras under data rather than as a file, under the slot's PHOTORESULT
	 * code.
	 */
	public void startPhotoZoom(Uri uri, int i) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("return-data", true);
		// Forces a 1:1 crop. Slot 1, the head photo, is cropped to 200 by 200 pixels; slots 2 to 4
		// are cropped to 400 by 400.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		if (i == 1) {
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		} else {
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
		}
		if (i == 1) {
			startActivityForResult(intent, PHOTORESULT1);
		} else if (i == 2) {
			startActivityForResult(intent, PHOTORESULT2);
		} else if (i == 3) {
			startActivityForResult(intent, PHOTORESULT3);
		} else if (i == 4) {
			startActivityForResult(intent, PHOTORESULT4);
		}
	}

	/**
	 * Runs on UploadAsyncTask's background thread. It encodes photo as JPEG at quality 100,
	 * Base64-encodes it into file1, and posts action, photo and uid as a UTF-8 form to the address
	 * HttpUtils_2.toServer builds from url2. Returns true only for HTTP 200; any exception is
	 * printed and yields false.
	 */
	public boolean upload() {
		stream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		bt = stream.toByteArray();
		file1 = new String(Base64Coder.encodeLines(bt));
		HttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("action", "uploadPhoto"));
		formparams.add(new BasicNameValuePair("photo", file1));
		formparams.add(new BasicNameValuePair("uid", userId + ""));
		boolean result_bool = false;
		HttpPost httpPost = new HttpPost(HttpUtils_2.toServer(url2));
		UrlEncodedFormEntity urlEncodedFormEntity;
		try {
			urlEncodedFormEntity = new UrlEncodedFormEntity(formparams,
					HTTP.UTF_8);
			httpPost.addHeader("Accept",
					"text/javascript, text/html, application/xml, text/xml");
			httpPost.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
			httpPost.addHeader("Accept-Encoding", "gzip,deflate,sdch");
			httpPost.addHeader("Connection", "Keep-Alive");
			httpPost.addHeader("Cache-Control", "no-cache");
			httpPost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpPost.setEntity(urlEncodedFormEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// The response body is not read; any 200 reply counts as success.
			if (HttpStatus.SC_OK == statusCode) {
				result_bool = true;
			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result_bool;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Cancelled results are ignored, so backing out of camera, album or crop leaves the slot
		// unchanged.
		if (resultCode == this.RESULT_OK) {
			switch (requestCode) {
			// City picker result: the chosen text is shown and the form is marked as changed.
			case 0:
				resume_present_address.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 上传头像1-com.torvovo.cloudresume
			case PHOTOGRAPH1:
				// Camera results carry no data because EXTRA_OUTPUT was set, so the image is read
				// again from temp.jpg and sent to cropping for slot 1.
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				this.startPhotoZoom(Uri.fromFile(picture), 1);
				break;
			case PHOTOZOOM1:
				// The album result can be null; then nothing is cropped.
				if (data != null)
					this.startPhotoZoom(data.getData(), 1);
				break;
			// A slot 1 crop starts the upload at once instead of waiting for save; iv_photo1 shows
			// the new bitmap only after the server answers 200.
			case PHOTORESULT1:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo = extras.getParcelable("data");
					new UploadAsyncTask().execute();
				}
				break;
			// 上传头像2-com.torvovo.cloudresume
			case PHOTOGRAPH2:
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				this.startPhotoZoom(Uri.fromFile(picture), 2);
				break;
			case PHOTOZOOM2:
				if (data != null)
					this.startPhotoZoom(data.getData(), 2);
				break;
			// Slots 2 to 4 upload nothing here. The crop is JPEG-encoded at quality 100,
			// Base64-encoded into its file field, shown as a preview and marked as changed, and
			// the save task sends it later.
			case PHOTORESULT2:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file2 = new String(Base64Coder.encodeLines(bt));
					iv_photo2.setImageBitmap(photo);
					isChanged = true;

				}
				break;

			// 上传头像3-com.torvovo.cloudresume
			case PHOTOGRAPH3:
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				this.startPhotoZoom(Uri.fromFile(picture), 3);
				break;
			case PHOTOZOOM3:
				if (data != null)
					this.startPhotoZoom(data.getData(), 3);
				break;
			// Same steps as slot 2, storing into file3 and iv_photo3.
			case PHOTORESULT3:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file3 = new String(Base64Coder.encodeLines(bt));
					iv_photo3.setImageBitmap(photo);
					isChanged = true;
				}
				break;

			// 上传头像4-com.torvovo.cloudresume
			case PHOTOGRAPH4:
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				this.startPhotoZoom(Uri.fromFile(picture), 4);
				break;
			case PHOTOZOOM4:
				if (data != null)
					this.startPhotoZoom(data.getData(), 4);
				break;
			// Same steps as slot 2, storing into file4 and iv_photo4.
			case PHOTORESULT4:
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo = extras.getParcelable("data");
					stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file4 = new String(Base64Coder.encodeLines(bt));
					iv_photo4.setImageBitmap(photo);
					isChanged = true;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only when the back key is released. It first closes the popup if it is showing;
		// otherwise, with unsaved edits, it shows a warning, clears isChanged and consumes the
		// key, so the next back press leaves normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (cameraView != null && cameraView.isShowing()) {
				// 关闭创建方式窗口
				cameraView.popupExit(UpdateFriendInformationActivity.this);
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP && isChanged) {
				MyToast.makeText(UpdateFriendInformationActivity.this,
						"您修改的资料尚未保存，确定关闭页面吗？");
				isChanged = false;
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void onBackClick(View view) {
		// Same one-warning rule as the hardware back key, but the popup is not checked here.
		if (isChanged) {
			MyToast.makeText(UpdateFriendInformationActivity.this,
					"您修改的资料尚未保存，确定关闭页面吗？");
			isChanged = false;
		} else {
			finish();
		}
	}

	/**
	 * Loads the saved profile with action seachFriendByUid; on resultCode 0 it fills the form and
	 * enables editing, and any other outcome only shows a message.
	 */
	class QueryFriendInformationAsyncTask extends AsyncTask<String, Void, String> {
		// 该方法运行在UI线程当中，并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPreExecute() {
			// Shows a loading dialog, which onPostExecute dismisses before looking at the result.
			customLoadingDialog = CustomLoadingDialog
					.createDialog(UpdateFriendInformationActivity.this);
			customLoadingDialog.show();// 显示
		}

		// 后台运行的方法，并且在后接收参数s
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "seachFriendByUid");
			map.put("uid", userId);
			// requestByPost returns the reply body; onPostExecute treats a null or blank body as a
			// network failure.
			result = HttpUtils_2.requestByPost(url1, map);
			return result;
		}

		// 运行在UI线程当中的，可以对UI控件进行设置
		@Override
		protected void onPostExecute(String result) {
			String resultCode;
			customLoadingDialog.dismiss();
			// 判断是否有数据上传
			if (result != null && !result.trim().equals("")) {
				// resultCode is read from the reply JSON and turned into a string, so it is
				// compared as text against 0, 1002 and 1009.
				resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					if ("0".equals(resultCode)) {
						// The friend JSON is mapped onto a new Friend. Its text goes into the form
						// before any TextWatcher is attached, so loading the profile does not mark
						// the form as changed.
						Friend friend = (Friend) JsonUtils.getObjectFromJson(
								result, new Friend(), "friend", 0);
						resume_nick_name.setText(friend.getNickName());
						resume_present_address.setText(friend
								.getPresentAddress());
						resume_signature.setText(friend.getSignature());
						// Server photos are shifted by one slot: photo1 shows in iv_photo2, photo2
						// in iv_photo3 and photo3 in iv_photo4. Only the first empty slot after
						// the filled ones stays visible: with no photo1 only iv_photo2 remains,
						// and with photo1 but no photo2, iv_photo3 is the empty slot and iv_photo4
						// is hidden.
						if ("".equals(friend.getPhoto1())) {
							iv_photo3.setVisibility(View.INVISIBLE);
							iv_photo4.setVisibility(View.INVISIBLE);
						} else {
							if ("".equals(friend.getPhoto2())) {
								imageLoader.displayImage(
										"http://img.photos.example/" + friend.getPhoto1(),
										iv_photo2, options);
								// The tv_upload label is made visible under each filled slot.
								tv_upload2.setVisibility(View.VISIBLE);
								iv_photo4.setVisibility(View.INVISIBLE);
							} else {
								if ("".equals(friend.getPhoto3())) {
									imageLoader.displayImage(
											"http://img.photos.example/" + friend.getPhoto1(),
											iv_photo2, options);
									imageLoader.displayImage(
											"http://img.photos.example/" + friend.getPhoto2(),
											iv_photo3, options);
									tv_upload2.setVisibility(View.VISIBLE);
									tv_upload3.setVisibility(View.VISIBLE);
								} else {
									imageLoader.displayImage(
											"http://img.photos.example/" + friend.getPhoto1(),
											iv_photo2, options);
									imageLoader.displayImage(
											"http://img.photos.example/" + friend.getPhoto2(),
											iv_photo3, options);
									imageLoader.displayImage(
											"http://img.photos.example/" + friend.getPhoto3(),
											iv_photo4, options);
									tv_upload2.setVisibility(View.VISIBLE);
									tv_upload3.setVisibility(View.VISIBLE);
									tv_upload4.setVisibility(View.VISIBLE);
								}
							}
						}

					}
					// Slots 2 to 4 become clickable only here, after a successful load; each opens
					// the popup wired to its own slot's listeners.
					iv_photo2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cameraView != null && cameraView.isShowing()) {
								// 关闭创建方式窗口
								cameraView
										.popupExit(UpdateFriendInformationActivity.this);
							} else {
								// 打开创建方式窗口
								cameraView = new CameraView(
										UpdateFriendInformationActivity.this,
										"拍照", "从相册选择",
										photographListener2, albumListener2);
								cameraView.showAtLocation(
										(View) findViewById(R.id.layout_update_friend_info),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}
					});
					iv_photo3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cameraView != null && cameraView.isShowing()) {
								// 关闭创建方式窗口
								cameraView
										.popupExit(UpdateFriendInformationActivity.this);
							} else {
								// 打开创建方式窗口
								cameraView = new CameraView(
										UpdateFriendInformationActivity.this,
										"拍照", "从相册选择",
										photographListener3, albumListener3);
								cameraView.showAtLocation(
										(View) findViewById(R.id.layout_update_friend_info),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}
					});
					iv_photo4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cameraView != null && cameraView.isShowing()) {
								// 关闭创建方式窗口
								cameraView
										.popupExit(UpdateFriendInformationActivity.this);
							} else {
								// 打开创建方式窗口
								cameraView = new CameraView(
										UpdateFriendInformationActivity.this,
										"拍照", "从相册选择",
										photographListener4, albumListener4);
								cameraView.showAtLocation(
										(View) findViewById(R.id.layout_update_friend_info),
										Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}
					});
					// layout_view is shown only after a successful load.
					layout_view.setVisibility(View.VISIBLE);
					// Checks run in order: empty nickname, nickname over 18 chars, then signature
					// over 50 chars; the first failure shows a message and stops. For example, a
					// 19-character nickname is rejected before the signature is checked. Lengths
					// count Java chars, so each Chinese character counts as one.
					btn_save.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							nick_name = resume_nick_name.getText().toString()
									.trim();
							present_address = resume_present_address.getText()
									.toString().trim();
							signature = resume_signature.getText().toString()
									.trim();
							// 判断基本个人信息设置是否合法，不合法给出相应提示信息
							if ("".equals(nick_name)) {
								MyToast.makeText(
										UpdateFriendInformationActivity.this,
										"请填写您的昵称");
							} else if (nick_name.length() > 18) {
								MyToast.makeText(
										UpdateFriendInformationActivity.this,
										"请控制昵称长度在18个汉字以内");
							} else if (signature.length() > 50) {
								MyToast.makeText(
										UpdateFriendInformationActivity.this,
										"个性签名长度超出范围");
							} else {
								// An empty signature is replaced by a default string resource
								// before sending, and this replaced value is the one returned to
								// the caller on success.
								if ("".equals(signature)) {
									signature = getString(R.string.this_person_is_lazy);
								}
								// 判断网络状况
								if (NetworkUtil.CheckNetWork(UpdateFriendInformationActivity.this)) {
									new UpdateFriendInformationAsyncTask()
											.execute();
								} else {
									MyToast.makeText(
											UpdateFriendInformationActivity.this,
											"当前设备没有网络连接！");
								}
							}

						}
					});
					// These watchers flag any edit to nickname or signature; city changes are
					// flagged in onActivityResult instead.
					resume_nick_name.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							isChanged = true;
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					resume_signature.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							isChanged = true;
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							"获取资料失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							"获取资料失败，未知错误");
				}
			} else {
				MyToast.makeText(UpdateFriendInformationActivity.this,
						"获取资料失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Sends the values the save listener copied into nick_name, present_address and signature,
	 * plus the slot 2 to 4 images, with action updatefriend.
	 */
	class UpdateFriendInformationAsyncTask extends AsyncTask<String, Void, String> {
		// 该方法运行在UI线程当中，并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(UpdateFriendInformationActivity.this);
			customLoadingDialog.show();// 显示
		}

		// 后台运行的方法，并且在后接收参数s
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "updatefriend");
			map.put("uid", userId);
			map.put("nickName", nick_name);
			map.put("presentAddress", present_address);
			map.put("signature", signature);
			// image1 to image3 carry file2 to file4; a slot not changed during this session sends
			// null.
			map.put("image1", file2);
			map.put("image2", file3);
			map.put("image3", file4);
			result = HttpUtils_2.requestByPost(url1, map);
			return result;
		}

		// 运行在UI线程当中的，可以对UI控件进行设置
		@Override
		protected void onPostExecute(String result) {
			String resultCode;
			customLoadingDialog.dismiss();
			// 判断是否有数据上传
			if (result != null && !result.trim().equals("")) {
				resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							"修改资料成功");
					// On success the server's updateTime is stored in the user preferences, and
					// nickName and signature go back to the caller with RESULT_OK before the
					// screen finishes.
					String updateTime = JsonUtils.getObjectFromJson(result,
							null, "updateTime", -1) + "";
					// 存储更新时间
					SharedPreferences sharedPreferences = getSharedPreferences(
							"com.torvovo.cloudresume.activity_user", 0);
					sharedPreferences.edit().putString("updateTime", updateTime)
							.commit();
					intent = new Intent();
					intent.putExtra("nickName", nick_name);
					intent.putExtra("signature", signature);
					setResult(RESULT_OK, intent);
					finish();
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							"修改资料失败，请稍后重试");
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(UpdateFriendInformationActivity.this,
							"修改资料失败，未知错误");
				}
			} else {
				MyToast.makeText(UpdateFriendInformationActivity.this,
						"修改资料失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Wraps upload() for the slot 1 head photo with a loading dialog.
	 */
	class UploadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		// 该方法运行在UI线程当中，并且运行在UI线程当中 可以对UI空间进行设置
		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(UpdateFriendInformationActivity.this);
			customLoadingDialog.show();// 显示
		}

		// 后台运行的方法，并且在后接收参数s
		@Override
		protected Boolean doInBackground(Void... params) {
			return upload();
		}

		// 运行在UI线程当中的，可以对UI控件进行设置
		@Override
		protected void onPostExecute(Boolean bool) {
			customLoadingDialog.dismiss();
			if (bool) {
				MyToast.makeText(UpdateFriendInformationActivity.this, "上传成功");
				// The disk cache is cleared because the stored head photo path depends only on
				// userId and stays the same across uploads, so a cached copy would keep showing
				// the old image. For example, userId 7 gives upload/user/7/photo/user_head7.jpg.
				imageLoader.clearDiskCache();
				sharedPreferences = getSharedPreferences(
						"com.torvovo.cloudresume.activity_user", 0);
				sharedPreferences.edit()
						.putString("userPhoto","upload/user/" + userId + "/photo/user_head" + userId + ".jpg")
						.commit();
				// The local bitmap is shown directly instead of being loaded again from the
				// server.
				iv_photo1.setImageBitmap(photo);
			} else {
				MyToast.makeText(UpdateFriendInformationActivity.this,
						"上传失败，请检查网络或稍后再试");
			}
		}
	}
}
