/*
 * Shows the signed-in user's profile summary and sends taps on its rows to other screens, most of
 * which need a nonzero user id from the application object. Tapping the avatar opens a popup to
 * choose camera or gallery. Either result goes to a crop activity that returns a 200x200 bitmap,
 * and an AsyncTask encodes it as JPEG then Base64 and posts it as JSON with the user id. The three
 * request codes chain the results in order: capture or pick, then crop, then upload. On success
 * the stored photo URL is rewritten and the image disk cache is cleared, so later loads fetch the
 * new picture.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 */
public class MineFragment extends Fragment implements OnClickListener {
	/**
	 * Inflated in onCreateView; initView finds every child through this field, so it must be set
	 * first.
	 */
	private View view;
	private ImageView iv_avatar;
	private TextView tv_name;
	private TextView tv_resume_switch;
	private TextView tv_looknum;
	private LinearLayout layout_application;
	private LinearLayout layout_collection;
	private LinearLayout layout_attention;
	private RelativeLayout layout_generalize;
	private RelativeLayout layout_share;
	private RelativeLayout layout_help;
	private RelativeLayout layout_feedback;
	private RelativeLayout layout_more;
	private RelativeLayout layout_cloud;
	
	private SharedPreferences sharedPreferences;
	private MyApplication myApplication;
	/**
	 * Zero means not logged in. It is re-read from MyApplication in onResume and before most
	 * clicks, and the upload task reads it when building its JSON.
	 */
	private int userId=0;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created on the first avatar tap; the two popup listeners and closeCameraView call popupExit
	 * on it, so they expect it to exist already.
	 */
	private CameraView cameraView;
	private Intent intent;
	/**
	 * Camera and gallery results both lead to the crop request, and only the crop result starts an
	 * upload.
	 */
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESULT = 3;// 结果
	/**
	 * Set from the crop result before UploadAsyncTask starts; compressed in the background and
	 * shown on the avatar after a successful upload.
	 */
	private Bitmap photo;
	private CustomLoadingDialog customLoadingDialog;// 加载对话框
	/**
	 * Holds the Base64 text of the last JPEG sent.
	 */
	private String file;
	/**
	 * Upload endpoint that receives the JSON fields uid and photo.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/user/updUserHead";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		initView();
		return view;
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		iv_avatar.setOnClickListener(this);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_resume_switch = (TextView) view.findViewById(R.id.tv_resume_switch);
		tv_looknum = (TextView) view.findViewById(R.id.tv_looknum);
		layout_application = (LinearLayout) view.findViewById(R.id.layout_application);
		layout_application.setOnClickListener(this);
		layout_collection = (LinearLayout) view.findViewById(R.id.layout_collection);
		layout_collection.setOnClickListener(this);
		layout_attention = (LinearLayout) view.findViewById(R.id.layout_attention);
		layout_attention.setOnClickListener(this);
		layout_generalize = (RelativeLayout) view.findViewById(R.id.layout_generalize);
		layout_generalize.setOnClickListener(this);
		layout_share = (RelativeLayout) view.findViewById(R.id.layout_share);
		layout_share.setOnClickListener(this);
		layout_help = (RelativeLayout) view.findViewById(R.id.layout_help);
		layout_help.setOnClickListener(this);
		layout_feedback = (RelativeLayout) view.findViewById(R.id.layout_feedback);
		layout_feedback.setOnClickListener(this);
		layout_more = (RelativeLayout) view.findViewById(R.id.layout_more);
		layout_more.setOnClickListener(this);
		layout_cloud = (RelativeLayout) view.findViewById(R.id.layout_cloud);
		layout_cloud.setOnClickListener(this);
		// One placeholder covers loading, empty URI and failure. Caching is on disk only, so once
		// the upload clears the disk cache the avatar must be fetched again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume so that a login or logout made in another screen shows when this
		// fragment returns.
		myApplication = (MyApplication)getActivity().getApplication();
		userId = myApplication.getUserId();
		if(userId!=0){
			// This preferences file name must match the one onPostExecute writes the new photo URL
			// into; mode 0 keeps the file private to the app.
			sharedPreferences = getActivity().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
			String userName = sharedPreferences.getString("userName", "");
			String userPhoto = sharedPreferences.getString("userPhoto", "");
			String switchStatus = sharedPreferences.getString("switchStatus", "");
			String lookNum = sharedPreferences.getString("lookNum", "");
			tv_name.setText(userName);
			// An empty stored URL shows the placeholder instead of passing an empty URI to the
			// loader.
			if(!"".equals(userPhoto)){
				imageLoader.displayImage(userPhoto, iv_avatar, options);
			}else{
				iv_avatar.setImageResource(R.drawable.image_loading_200_200);
			}
			// Only "0" and "1" choose one of the two labels; any other nonempty value leaves the
			// text as it was, and an empty value hides the view.
			if(!"".equals(switchStatus)){
				if("0".equals(switchStatus)){
					tv_resume_switch.setText("开启中");
				}else if("1".equals(switchStatus)){
					tv_resume_switch.setText("关闭中");
				}
			}else{
				tv_resume_switch.setVisibility(View.GONE);
			}
			// Only "0" hides the count; for example "5" is put into the label as 5. A missing key
			// gives "", which is not "0", so the label is still shown.
			if(!"0".equals(lookNum)){
				tv_looknum.setText("已被"+lookNum+"家公司查看");
			}else{
				tv_looknum.setVisibility(View.GONE);
			}
		}else{
			iv_avatar.setImageResource(R.drawable.image_loading_200_200);
			tv_name.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Login-gated cases read the user id again at click time instead of trusting the value
		// from onResume. When it is 0 they show a toast and open LoginActivity; otherwise they
		// pass the id as a String extra named "userId".
		switch (v.getId()) {
		case R.id.iv_avatar:// 头像
			myApplication = (MyApplication)getActivity().getApplication();
			userId = myApplication.getUserId();
			if(userId!=0){
				// Acts as a toggle: with no popup or a hidden one, a new one is built and shown;
				// otherwise the open one is closed. The static CameraView.isShowing is cleared in
				// onDismiss, so it stays correct when the popup is dismissed another way.
				if(cameraView==null||!cameraView.isShowing()){
					cameraView = new CameraView(
							getActivity(),"拍照","从相册选择",photographListener, albumListener);
					cameraView.setOnDismissListener(new PopupWindow.OnDismissListener(){
						@Override
						public void onDismiss() {
							CameraView.isShowing = false;
						}
					}); 
					// The anchor view is found in the host activity's layout, not in this
					// fragment's view.
					cameraView.showAtLocation((View) getActivity().findViewById(R.id.layout_mine),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					CameraView.isShowing = true;   
				}else{
					cameraView.popupExit(getActivity());
				}
			}else{
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Requires login but passes no user id extra, unlike the record, collection and attention
		// rows.
		case R.id.layout_cloud:// 智简云适配
			myApplication = (MyApplication)getActivity().getApplication();
			if(myApplication.getUserId()!=0){
				intent = new Intent(getActivity(), ResumeActivity.class);
				startActivity(intent);
			}else{
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_application://投递记录 
			myApplication = (MyApplication)getActivity().getApplication();
			userId = myApplication.getUserId();
			if(userId!=0){
				intent = new Intent(getActivity(), MyApplicationActivity.class);
				intent.putExtra("userId", userId+"");
				startActivity(intent);
			}else{
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_collection://我的收藏
			myApplication = (MyApplication)getActivity().getApplication();
			userId = myApplication.getUserId();
			if(userId!=0){
				intent = new Intent(getActivity(), MyCollectionActivity.class);
				intent.putExtra("userId", userId+"");
				startActivity(intent);
			}else{
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_attention://关注的企业
			myApplication = (MyApplication)getActivity().getApplication();
			userId = myApplication.getUserId();
			if(userId!=0){
				intent = new Intent(getActivity(), MyAttentionActivity.class);
				intent.putExtra("userId", userId+"");
				startActivity(intent);
			}else{
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_generalize://推广
				myApplication = (MyApplication)getActivity().getApplication();
				userId = myApplication.getUserId();
				if(userId!=0){
					intent = new Intent(getActivity(), GeneralizeActivity.class);
					intent.putExtra("userId", userId+"");
					startActivity(intent);
				}else{
					MyToast.makeText(getActivity(), getString(R.string.please_login));
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			break;
		// Share, help and feedback open without any login check.
		case R.id.layout_share://分享
			intent = new Intent(getActivity(), ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_help://帮助
			// WebActivity receives a title under "header" and the page to load under "linkUrl".
			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("header", "帮助");
			intent.putExtra("linkUrl", "http://www.resume-host.example/restful/netPage/userHelp");
			startActivity(intent);
			break;
		case R.id.layout_feedback://意见反馈
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_more://更多设置
			myApplication = (MyApplication)getActivity().getApplication();
			if(myApplication.getUserId()!=0){
				intent = new Intent(getActivity(), UserCenterActivity.class);
				startActivity(intent);
			}else{
				MyToast.makeText(getActivity(), getString(R.string.please_login));
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * 拍照监听
	 */
	private android.view.View.OnClickListener photographListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 弹出菜单消失
			cameraView.popupExit(getActivity());
			// 判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();
			// Only when external storage is mounted. The camera writes its picture to temp.jpg at
			// the storage root, and the PHOTOGRAPH case rebuilds that same path.
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent,PHOTOGRAPH);
			} else {
				MyToast.makeText(getActivity(), "SD卡不存在");
			}
		}
	};
	
	/**
	 * 相册监听
	 */
	private android.view.View.OnClickListener albumListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 弹出菜单消失
			cameraView.popupExit(getActivity());
			// Picks from external images; the chosen item's URI is passed straight to the crop
			// step.
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(intent, PHOTOZOOM);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result at any step ends the chain silently.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			// EXTRA_OUTPUT was given, so no URI is read from data; the file path is rebuilt
			// instead.
			case PHOTOGRAPH:
				// 设置文件保存路径
				File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
				break;
			case PHOTOZOOM:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case PHOTORESULT:
				// The crop intent sets return-data to true, so the bitmap arrives under the "data"
				// extra. Both a null Intent and a missing bitmap are skipped.
				Bundle extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {// 判断是否成功
					Bitmap photo = extras.getParcelable("data");
					this.photo = photo;
					new UploadAsyncTask().execute();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 裁剪方法
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// A 1:1 aspect ratio with 200x200 output gives a square 200-pixel bitmap. With return-data
		// set, it comes back inside the result Intent rather than as a file.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}
	
	/**
	 * 关闭菜单
	 */
	public void closeCameraView() {
		// Only valid after an avatar tap has created cameraView.
		cameraView.popupExit(getActivity());
	}

	/**
	 * 上传头像异步线程
	 */
	class UploadAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the upload begins; onPostExecute always dismisses it,
			// whatever the result.
			customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 100, then Base64 via encodeLines; the text is also kept in the field
			// file.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			file = new String(Base64Coder.encodeLines(b));
			// 传入JSON
			JSONObject jObj = new JSONObject();
			// A JSONException is only logged, and the request is sent anyway.
			try {
				jObj.put("uid", userId + "");
				jObj.put("photo", file);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A blocking POST that runs off the UI thread; a null or blank reply is treated as a
			// network failure.
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			// getActivity may be null if the fragment was detached while the task ran, so every
			// toast checks it first.
			if (result == null || result.trim().equals("")) {
				if (getActivity() != null) MyToast.makeText(getActivity(), "上传失败，请检查网络或稍后重试");
			} else {
				// Uses -1 when the key is missing, then turns the value into text. For example
				// {"resultCode":0} gives "0", which counts as success, while a missing key gives
				// "-1", which counts as failure.
				String resultCode = JsonUtils.getObjectFromJson(result, null, "resultCode", -1) + "";
				if ("0".equals(resultCode)) {
					if (getActivity() != null) MyToast.makeText(getActivity(), "上传成功");
					// The stored URL is built only from userId, so it is the same after every
					// upload. Clearing the disk cache stops the old cached picture from being
					// shown for it.
					imageLoader.clearDiskCache();//清除磁盘缓存
					// Uses myApplication, which onResume and onClick set, instead of the activity,
					// which may already be gone.
					sharedPreferences = myApplication.getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
					sharedPreferences.edit().putString("userPhoto", "http://img.resume-host.example/upload/user/"+userId+"/photo/user_head"+userId+".jpg").commit();
					// Shows the local bitmap at once instead of waiting for the new image to be
					// downloaded.
					iv_avatar.setImageBitmap(photo);
				} else {
					if (getActivity() != null) MyToast.makeText(getActivity(), "上传失败，请稍后再试");
				}
			}
		}
	}
}
