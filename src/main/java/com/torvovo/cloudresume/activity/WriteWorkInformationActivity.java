/*
 * Collects the work half of a resume as the last step of registration and sends it in one POST,
 * along with the personal details passed in as intent extras. Each table row opens a chooser
 * activity with its own request code, and onActivityResult copies the returned "result" text into
 * the matching view. Each of three photo slots goes from camera or gallery to the crop activity.
 * The cropped bitmap comes back, is JPEG-encoded to Base64 and kept in file, file2 or file3. Save
 * validates the form, maps the status text to a code and runs WriteWorkInformationAsyncTask, which
 * closes the screen on success.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WriteWorkInformationActivity extends Activity implements OnClickListener
{
	private TextView tv_header;
	private RoundedImageView iv_avatar, iv_avatar2, iv_avatar3;
	private TextView resume_experience, resume_desired_position, resume_desired_workplace, resume_work_status, resume_work_requirement;
	private TableRow tr_experience, tr_desired_position, tr_desired_workplace, tr_work_status, tr_work_requirement;
	private TextView tv_delete_avator_photo2, tv_delete_avator_photo3;
	private Button btn_save;
	private CustomLoadingDialog customLoadingDialog;
	private Intent intent;
	/**
	 * Bottom popup offering camera or album, rebuilt each time a photo slot is tapped;
	 * dispatchKeyEvent also checks it so the back key closes it before anything else.
	 */
	private CameraView cameraView;
	/**
	 * Options handed to ChooseActivity; rebuilt before each chooser launch so the list order is
	 * the display order.
	 */
	private ArrayList<String> list;
	/**
	 * Set by every successful pick or photo and cleared after the first leave warning, so a second
	 * back press really leaves.
	 */
	private boolean isChanged = false;
	/**
	 * Bitmaps are kept so that deleting slot 2 can move slot 3's image forward.
	 */
	private Bitmap photo, photo2, photo3;
	/**
	 * Scratch buffers reused by every photo result; each result overwrites the previous contents.
	 */
	private ByteArrayOutputStream stream;
	/**
	 * Base64 JPEG text per slot, sent as photo, photo2 and photo3; a cleared slot holds "", and a
	 * slot that was never filled stays null.
	 */
	private String file, file2, file3;
	private byte[] bt;
	/**
	 * Registration details from the previous screen, resent unchanged with this form.
	 */
	private String userName, userPsw, recommended, phone, name, sex, hometown, education, birthday, marital_status;
	/**
	 * Endpoint that receives the combined registration POST.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/userServlet";
	/**
	 * Photo request codes: the tens digit is the slot and the unit digit the step (capture, album
	 * pick, crop result), so they never collide with the picker codes 0 to 5.
	 */
	public static final int PHOTOGRAPH = 11;// 拍照
	public static final int PHOTOZOOM = 12; // 从相册选择
	public static final int PHOTORESULT = 13;// 结果
	public static final int PHOTOGRAPH2 = 21;// 拍照
	public static final int PHOTOZOOM2 = 22; // 从相册选择
	public static final int PHOTORESULT2 = 23;// 结果
	public static final int PHOTOGRAPH3 = 31;// 拍照
	public static final int PHOTOZOOM3 = 32; // 从相册选择
	public static final int PHOTORESULT3 = 33;// 结果

	/**
	 * userName, userPsw and phone are required. If any of them is null or empty, or there are no
	 * extras at all, the error path closes the screen before initView runs, so no listener is ever
	 * attached.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_work_information);
		Bundle bundle = getIntent().getExtras(); // 取出Bundle中的数据
		if (bundle != null)
		{
			userName = bundle.getString("userName");
			userPsw = bundle.getString("userPsw");
			recommended = bundle.getString("recommended");
			phone = bundle.getString("phone");
			name = bundle.getString("name");
			sex = bundle.getString("sex");
			hometown = bundle.getString("hometown");
			education = bundle.getString("education");
			birthday = bundle.getString("birthday");
			marital_status = bundle.getString("marital_status");
			if ((userName == null || "".equals(userName)) || (userPsw == null || "".equals(userPsw)) || (phone == null || "".equals(phone)))
				showException();
			else
				initView();
		}
		else
			showException();
	}

	private void showException()
	{
		// The toast is shown first, then the activity closes.
		MyToast.makeText(WriteWorkInformationActivity.this, getString(R.string.program_exception));
		finish();
	}

	/**
	 * Binds every view this class touches and routes each clickable row, image and delete label to
	 * this activity's onClick.
	 */
	private void initView()
	{
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.resume_work_information));
		resume_experience = (TextView) findViewById(R.id.resume_experience);
		resume_desired_position = (TextView) findViewById(R.id.resume_desired_position);
		resume_desired_workplace = (TextView) findViewById(R.id.resume_desired_workplace);
		resume_work_status = (TextView) findViewById(R.id.resume_work_status);
		resume_work_requirement = (TextView) findViewById(R.id.resume_work_requirement);
		tr_experience = (TableRow) findViewById(R.id.tr_experience);
		tr_experience.setOnClickListener(this);
		tr_desired_position = (TableRow) findViewById(R.id.tr_desired_position);
		tr_desired_position.setOnClickListener(this);
		tr_desired_workplace = (TableRow) findViewById(R.id.tr_desired_workplace);
		tr_desired_workplace.setOnClickListener(this);
		tr_work_status = (TableRow) findViewById(R.id.tr_work_status);
		tr_work_status.setOnClickListener(this);
		tr_work_requirement = (TableRow) findViewById(R.id.tr_work_requirement);
		tr_work_requirement.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		iv_avatar.setOnClickListener(this);
		iv_avatar2 = (RoundedImageView) findViewById(R.id.iv_avatar_photo2);
		iv_avatar2.setOnClickListener(this);
		iv_avatar3 = (RoundedImageView) findViewById(R.id.iv_avatar_photo3);
		iv_avatar3.setOnClickListener(this);
		tv_delete_avator_photo2 = (TextView) findViewById(R.id.tv_delete_avator_photo2);
		tv_delete_avator_photo2.setOnClickListener(this);
		tv_delete_avator_photo3 = (TextView) findViewById(R.id.tv_delete_avator_photo3);
		tv_delete_avator_photo3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Reads the five fields only for the save case; the other cases leave these locals unused.
		String experience, desired_position, desired_workplace, work_status, work_requirement;
		switch (v.getId())
		{
			case R.id.btn_save: // 保存
				experience = resume_experience.getText().toString().trim();
				desired_position = resume_desired_position.getText().toString().trim();
				desired_workplace = resume_desired_workplace.getText().toString().trim();
				work_status = resume_work_status.getText().toString().trim();
				work_requirement = resume_work_requirement.getText().toString().trim();
				// Checks run in order and only the first failing one shows its message. The
				// avatar, experience, position, workplace and status are required; the work
				// requirement is optional.
				if (iv_avatar.getDrawable() == null)
					MyToast.makeText(WriteWorkInformationActivity.this, "请上传您的头像");
				else if ("".equals(experience))
					MyToast.makeText(WriteWorkInformationActivity.this, "请选择您的工作经验");
				else if ("".equals(desired_position))
					MyToast.makeText(WriteWorkInformationActivity.this, "请选择您的期望从事职位");
				else if ("".equals(desired_workplace))
					MyToast.makeText(WriteWorkInformationActivity.this, "请选择您的期望工作地点");
				else if ("".equals(work_status))
					MyToast.makeText(WriteWorkInformationActivity.this, "请选择您的目前工作状态");
				else
				{
					// A blank optional requirement is sent as placeholder text rather than empty.
					if ("".equals(work_requirement))
						work_requirement = "暂未填写";
					// Turns the three status texts offered at tr_work_status into codes: the last
					// option gives "2", the middle one "1", and anything else, including the first
					// option, "0".
					if ("目前暂无跳槽打算".equals(work_status))
						work_status = "2";
					else if ("现在处在工作阶段，想换个工作环境".equals(work_status))
						work_status = "1";
					else
						// "现在处在离职状态，马上可以上岗"
						work_status = "0";
					// The argument order here must match params[0] to params[4] in doInBackground.
					if (NetworkUtil.CheckNetWork(WriteWorkInformationActivity.this))
						new WriteWorkInformationAsyncTask().execute(experience, desired_position, desired_workplace, work_status, work_requirement);
					else
						MyToast.makeText(WriteWorkInformationActivity.this, "当前设备没有网络连接！");
				}
				break;
			case R.id.iv_avatar:
				// A second tap while the popup is open only closes it; otherwise a new popup is
				// wired to the slot 1 listeners.
				if (cameraView != null && cameraView.isShowing())
					cameraView.popupExit(this);
				else
				{
					cameraView = new CameraView(this, "拍照", "从相册选择", photographListener, albumListener);
					cameraView.showAtLocation((View) findViewById(R.id.layout_work_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.tr_work_status: // 当前工作状态
				// The text the user picks comes back under request code 4 and is shown as is; it
				// is converted to a code only on save.
				list = new ArrayList<String>();
				list.add("现在处在离职状态，马上可以上岗");
				list.add("现在处在工作阶段，想换个工作环境");
				list.add("目前暂无跳槽打算");
				intent = new Intent(this, ChooseActivity.class);
				intent.putExtra("type", getString(R.string.current_work_status));
				intent.putStringArrayListExtra("value", list);
				startActivityForResult(intent, 4);
				break;
			case R.id.tr_desired_position: // 期望从事的职位
				intent = new Intent(this, DesiredPositionActivity.class);
				intent.putStringArrayListExtra("value", list);
				startActivityForResult(intent, 2);
				break;
			case R.id.tr_desired_workplace: // 期望工作地点
				intent = new Intent(this, DesiredWorkplaceActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.tr_work_requirement: // 工作要求
				intent = new Intent(this, WorkRequirementActivity.class);
				startActivityForResult(intent, 5);
				break;
			// Same chooser pattern as the status row, returning under request code 0.
			case R.id.tr_experience: // 工作经验
				list = new ArrayList<String>();
				list.add("一年以内");
				list.add("一至三年");
				list.add("三年以上");
				intent = new Intent(this, ChooseActivity.class);
				intent.putExtra("type", getString(R.string.work_experience));
				intent.putStringArrayListExtra("value", list);
				startActivityForResult(intent, 0);
				break;
			// Same popup toggle as the avatar, but wired to the slot 2 listeners so results arrive
			// under the 2x codes.
			case R.id.iv_avatar_photo2:
				if (cameraView != null && cameraView.isShowing())
					cameraView.popupExit(this);
				else
				{
					cameraView = new CameraView(this, "拍照", "从相册选择", photographListener2, albumListener2);
					cameraView.showAtLocation((View) findViewById(R.id.layout_work_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.tv_delete_avator_photo2:
				// 有第三张图片时，将其前移为第二张
				if (photo3 != null)
				{
					// Keeps the filled slots contiguous. Slot 3's data moves to slot 2, and slot 3
					// is emptied but stays visible and clickable for a new photo. With no third
					// photo, slot 2 is cleared and slot 3 is hidden again.
					file2 = file3;
					file3 = "";
					photo2 = photo3;
					photo3 = null;
					iv_avatar3.setImageBitmap(null);
					tv_delete_avator_photo3.setVisibility(View.GONE);
					iv_avatar3.setClickable(true);
					iv_avatar2.setImageBitmap(photo2);
				}
				else
				{
					file2 = "";
					photo2 = null;
					iv_avatar2.setImageBitmap(null);
					tv_delete_avator_photo2.setVisibility(View.GONE);
					iv_avatar3.setVisibility(View.GONE);
					iv_avatar2.setClickable(true);
				}
				break;
			case R.id.iv_avatar_photo3:
				if (cameraView != null && cameraView.isShowing())
					cameraView.popupExit(this);
				else
				{
					cameraView = new CameraView(this, "拍照", "从相册选择", photographListener3, albumListener3);
					cameraView.showAtLocation((View) findViewById(R.id.layout_work_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case R.id.tv_delete_avator_photo3:
				// Clearing slot 3 makes it clickable again, so tapping it opens the popup for a
				// new photo.
				file3 = "";
				photo3 = null;
				iv_avatar3.setImageBitmap(null);
				tv_delete_avator_photo3.setVisibility(View.GONE);
				iv_avatar3.setClickable(true);
				break;
			default:
				break;
		}
	}

	private OnClickListener photographListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The popup is closed before launching anything, so the back key goes to the new
			// activity rather than the popup.
			cameraView.popupExit(WriteWorkInformationActivity.this);
			// The camera is told to write the full image to temp.jpg on external storage. That
			// only works when storage is mounted, so otherwise only a message is shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH);
			}
			else
				MyToast.makeText(WriteWorkInformationActivity.this, "SD卡不存在");
		}
	};
	/**
	 * Opens the system picker for images; the chosen URI comes back under PHOTOZOOM and goes
	 * straight to cropping.
	 */
	private OnClickListener albumListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			cameraView.popupExit(WriteWorkInformationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTOZOOM);
		}
	};
	/**
	 * Same as the slot 1 camera listener but returns under PHOTOGRAPH2. All three slots share the
	 * same temp.jpg.
	 */
	private OnClickListener photographListener2 = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			cameraView.popupExit(WriteWorkInformationActivity.this);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH2);
			}
			else
				MyToast.makeText(WriteWorkInformationActivity.this, "SD卡不存在");
		}
	};
	/**
	 * Slot 2 gallery pick, returning under PHOTOZOOM2.
	 */
	private OnClickListener albumListener2 = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			cameraView.popupExit(WriteWorkInformationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTOZOOM2);
		}
	};
	/**
	 * Slot 3 camera capture into the shared temp.jpg, returning under PHOTOGRAPH3.
	 */
	private OnClickListener photographListener3 = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			cameraView.popupExit(WriteWorkInformationActivity.this);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
				startActivityForResult(intent, PHOTOGRAPH3);
			}
			else
				MyToast.makeText(WriteWorkInformationActivity.this, "SD卡不存在");
		}
	};
	/**
	 * Slot 3 gallery pick, returning under PHOTOZOOM3.
	 */
	private OnClickListener albumListener3 = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			cameraView.popupExit(WriteWorkInformationActivity.this);
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTOZOOM3);
		}
	};

	/**
	 * Requests a square 1:1 crop scaled to 200x200. Because return-data is true, the bitmap comes
	 * back inline in the "data" extra that PHOTORESULT reads, not as a file.
	 */
	public void startPhotoZoom(Uri uri)
	{
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT);
	}

	/**
	 * Identical crop request for slot 2; only the result code, PHOTORESULT2, differs.
	 */
	public void startPhotoZoom2(Uri uri)
	{
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT2);
	}

	/**
	 * Identical crop request for slot 3, answering under PHOTORESULT3.
	 */
	public void startPhotoZoom3(Uri uri)
	{
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESULT3);
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled picker, camera or crop leaves all fields
	 * unchanged. Example: slot 2 camera returns code 21, which calls startPhotoZoom2; the crop
	 * then returns 23, which fills photo2 and file2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				switch (requestCode)
				{
					case 0: // 工作经验
						// Picker results are copied into their row from the "result" extra, and
						// each one marks the form as changed.
						resume_experience.setText(data.getStringExtra("result"));
						isChanged = true;
						break;
					case 2: // 期望从事的职位
						resume_desired_position.setText(data.getStringExtra("result"));
						isChanged = true;
						break;
					case 3: // 期望工作地点
						resume_desired_workplace.setText(data.getStringExtra("result"));
						isChanged = true;
						break;
					case 4: // 当前工作状态
						resume_work_status.setText(data.getStringExtra("result"));
						isChanged = true;
						break;
					case 5: // 工作要求
						resume_work_requirement.setText(data.getStringExtra("result"));
						isChanged = true;
						break;
					case PHOTOGRAPH: // 拍照
						// The camera result carries no image; the picture is read back from the
						// temp.jpg the capture intent was told to write.
						File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
						startPhotoZoom(Uri.fromFile(picture));
						break;
					case PHOTOZOOM: // 从相册选择
						if (data != null)
							startPhotoZoom(data.getData());
						break;
					case PHOTORESULT:
						// If data is null or holds no "data" bitmap, nothing changes and no toast
						// is shown.
						Bundle extras1 = data != null ? data.getExtras() : null;
						if (extras1 != null && extras1.getParcelable("data") != null)
						{
							photo = extras1.getParcelable("data");
							stream = new ByteArrayOutputStream();
							// The image is encoded as JPEG at quality 100 and then wrapped as
							// Base64 lines for the form field.
							photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							bt = stream.toByteArray();
							file = new String(Base64Coder.encodeLines(bt));
							iv_avatar.setImageBitmap(photo);
							// Filling the avatar reveals slot 2, so extra photos can only be added
							// after the avatar is set.
							iv_avatar2.setVisibility(View.VISIBLE);
							isChanged = true;
							MyToast.makeText(this, "上传成功");
						}
						break;
					case PHOTOGRAPH2: // 拍照
						File picture2 = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
						startPhotoZoom2(Uri.fromFile(picture2));
						break;
					case PHOTOZOOM2: // 从相册选择
						if (data != null)
							startPhotoZoom2(data.getData());
						break;
					case PHOTORESULT2:
						Bundle extras2 = data != null ? data.getExtras() : null;
						if (extras2 != null && extras2.getParcelable("data") != null)
						{
							photo2 = extras2.getParcelable("data");
							stream = new ByteArrayOutputStream();
							photo2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							bt = stream.toByteArray();
							file2 = new String(Base64Coder.encodeLines(bt));
							iv_avatar2.setImageBitmap(photo2);
							// Once filled, slot 2 stops responding to taps, so it can only be
							// changed through its delete label; filling it reveals slot 3.
							iv_avatar2.setClickable(false);
							iv_avatar3.setVisibility(View.VISIBLE);
							tv_delete_avator_photo2.setVisibility(View.VISIBLE);
							isChanged = true;
							MyToast.makeText(this, "上传成功");
						}
						break;
					case PHOTOGRAPH3: // 拍照
						File picture3 = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
						startPhotoZoom3(Uri.fromFile(picture3));
						break;
					case PHOTOZOOM3: // 从相册选择
						if (data != null)
							startPhotoZoom3(data.getData());
						break;
					case PHOTORESULT3:
						Bundle extras3 = data != null ? data.getExtras() : null;
						if (extras3 != null && extras3.getParcelable("data") != null)
						{
							photo3 = extras3.getParcelable("data");
							stream = new ByteArrayOutputStream();
							photo3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							bt = stream.toByteArray();
							file3 = new String(Base64Coder.encodeLines(bt));
							iv_avatar3.setImageBitmap(photo3);
							// Slot 3 is the last slot, so filling it reveals nothing new and only
							// shows its delete label.
							iv_avatar3.setClickable(false);
							tv_delete_avator_photo3.setVisibility(View.VISIBLE);
							isChanged = true;
							MyToast.makeText(this, "上传成功");
						}
						break;
					default:
						break;
				}
			default:
				break;
		}
	}

	/**
	 * With unsaved edits, the first press only warns and clears isChanged; the next press finishes
	 * the activity.
	 */
	public void onBackClick(View v)
	{
		if (isChanged)
		{
			MyToast.makeText(WriteWorkInformationActivity.this, "关闭页面将会导致注册失败，确定要关闭吗？");
			isChanged = false;
		}
		else
			finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean flag = true;
		// Acts on the key release only. An open popup is closed first; otherwise, with unsaved
		// edits, the user is warned once. Returning true consumes the event so the activity stays
		// open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && cameraView != null && cameraView.isShowing())
			cameraView.popupExit(WriteWorkInformationActivity.this);
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isChanged)
		{
			MyToast.makeText(WriteWorkInformationActivity.this, "关闭页面将会导致注册失败，确定要关闭吗？");
			isChanged = false;
		}
		else
			flag = super.dispatchKeyEvent(event);
		return flag;
	}

	/**
	 * 保存简历信息异步任务
	 */
	class WriteWorkInformationAsyncTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			// The dialog is created on the UI thread before the request starts, and onPostExecute
			// dismisses it.
			customLoadingDialog = CustomLoadingDialog.createDialog(WriteWorkInformationActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The form carries the stored registration fields, deviceType 0, the five params in
			// the order onClick passed them, and the three Base64 photos.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "register1");
			map.put("userName", userName);
			map.put("userPsw", userPsw);
			map.put("recommended", recommended);
			map.put("phone", phone);
			map.put("name", name);
			map.put("sex", sex);
			map.put("hometown", hometown);
			map.put("education", education);
			map.put("birthday", birthday);
			map.put("marital_status", marital_status);
			map.put("deviceType", 0); // 设备类型：0-安卓
			map.put("workExperience", params[0]);
			map.put("hopeJob", params[1]);
			map.put("hopePlace", params[2]);
			map.put("currentState", params[3]);
			map.put("jobRequirement", params[4]);
			map.put("photo", file);
			map.put("photo2", file2);
			map.put("photo3", file3);
			// Runs off the UI thread and returns the raw response text; null or blank is treated
			// as a failure in onPostExecute.
			String result = HttpUtils_2.requestByPost(url, map);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog is dismissed before any outcome is shown, so every path leaves the screen
			// usable.
			customLoadingDialog.dismiss();
			// A null or blank response means no usable reply, which gets the network-or-retry
			// message.
			if (result == null || result.trim().equals(""))
				MyToast.makeText(WriteWorkInformationActivity.this, "完善资料失败，请检查网络或稍后重试");
			else
			{
				Object obj = JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				// Prefixing "" turns the value into text, so a number 0 and a string "0" both
				// match the comparisons below.
				String resultCode = "" + obj;
				// Only "0" closes the screen. Each known failure code shows its own message and
				// leaves the form open for another try, and any other value gets the unknown-error
				// message.
				if ("0".equals(resultCode))
				{
					MyToast.makeText(WriteWorkInformationActivity.this, "注册成功，继续完善简历信息有助于企业选中您");
					finish();
				}
				else if ("1001".equals(resultCode))
					MyToast.makeText(WriteWorkInformationActivity.this, "注册失败，该手机号已被注册");
				else if ("1000".equals(resultCode))
					MyToast.makeText(WriteWorkInformationActivity.this, "注册失败，该用户名已被占用");
				else if ("1002".equals(resultCode))
					MyToast.makeText(WriteWorkInformationActivity.this, "注册失败，请稍后重试");
				else if ("1009".equals(resultCode))
					MyToast.makeText(WriteWorkInformationActivity.this, getString(R.string.repair_time));
				else
					MyToast.makeText(WriteWorkInformationActivity.this, "注册失败，未知错误");
			}
		}
	}
}
