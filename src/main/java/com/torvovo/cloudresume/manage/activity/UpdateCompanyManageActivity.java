/*
 * Lets a company edit its profile: onCreate requires a nonzero comId from MyApplication and a
 * NewCompany passed as the "company" extra, initView binds the views, and showOriginalInfo fills
 * them and records the current option Ids. Text fields report edits through one shared
 * MyTextWatcher. List options, address, description, verification and the four images are picked
 * in child activities whose results return through onActivityResult, keyed by request code, and
 * update both the shown text and the matching Id field. Each image slot runs a camera-or-album,
 * then crop, then Base64 chain. Saving validates the visible values in onClick, then
 * UpdateCompanyInformationAsyncTask posts the collected values as JSON and, on success, broadcasts
 * "CompanyInfoChanged" and closes.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.ChangeCityActivity;
import com.torvovo.cloudresume.activity.ListChooseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.NewCompany;
import com.torvovo.cloudresume.util.Base64Coder;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CameraView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.SquareImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改企业信息
 * 
 */
public class UpdateCompanyManageActivity extends Activity implements
		OnClickListener {
	/**
	 * Request codes for the four image slots follow one pattern: slot n uses 3n-2 to take a photo,
	 * 3n-1 to pick from the album and 3n for the crop result. For example, slot 2 gets 4, 5 and 6.
	 * The plain codes 15 to 22 used by onClick for the list and detail screens sit above 12, so
	 * the two sets never collide in onActivityResult.
	 */
	public static final int PHOTOZOOM1 = 2; // 相册
	public static final int PHOTORESULT1 = 3; // 截取结果
	public static final int PHOTOZOOM2 = 5; // 相册
	public static final int PHOTORESULT2 = 6; // 截取结果
	public static final int PHOTOZOOM3 = 8; // 相册
	public static final int PHOTORESULT3 = 9; // 截取结果
	public static final int PHOTOZOOM4 = 11; // 相册
	public static final int PHOTORESULT4 = 12; // 截取结果
	public static final int PHOTOGRAPH1 = 1; // 拍照
	public static final int PHOTOGRAPH2 = 4; // 拍照
	public static final int PHOTOGRAPH3 = 7; // 拍照
	public static final int PHOTOGRAPH4 = 10; // 拍照

	/**
	 * Shared loader that fetches existing logo and description images by URL into the
	 * SquareImageViews, using the options built in initView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private TextView tv_header, tv_hr, tv_scale, tv_indutry, tv_nature,
			tv_upload1, tv_upload2, tv_upload3, tv_upload4, tv_desc,
			tv_com_address, tv_type, tv_accountType, tv_auto;
	private LinearLayout layout_view, layout_all;
	private TableRow tr_indutry, tr_scale, tr_nature, tr_auto, tr_type,
			tr_address, tr_desc, tr_accountType;
	private RelativeLayout rl_one, rl_two, rl_three;
	private EditText et_com_name, et_phone, et_wechat, et_email,
			et_detail_address, et_linkman, et_hr_address;
	private Button btn_save;
	private SquareImageView iv_photo1, iv_photo2, iv_photo3, iv_photo4;
	private ImageView iv_hasmessage_tips;
	/**
	 * The camera output file read back after a PHOTOGRAPH result and handed to the crop step.
	 */
	private File picture;
	/**
	 * Base64 text of a newly cropped image for logo, description image 1, 2 and 3 in that order.
	 * Each stays an empty string until its crop result arrives, and is sent in that state when
	 * saving.
	 */
	private String file1 = "", file2 = "", file3 = "", file4 = "";
	// 是否改变标示
	private boolean isChanged = false;
	/**
	 * Scratch buffer and bytes reused by every crop result; each result replaces them before
	 * encoding.
	 */
	private ByteArrayOutputStream stream;
	/**
	 * Cropped bitmaps kept so onDestroy can recycle them; photo1 is the logo, photo2 to photo4 the
	 * description images.
	 */
	private Bitmap photo1, photo2, photo3, photo4;
	private byte[] bt;
	private DisplayImageOptions options;
	private DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private Date nowDate = new Date();
	private Intent intent;
	private Bundle extras;

	private String comName;// 企业名称

	/**
	 * Province, city and area hold display names, and the matching Id fields hold what is sent on
	 * save. In this declaration only licence starts as an empty string; the other names start
	 * null.
	 */
	private String province, city, area, provinceId, cityId, areaId, authType,
			nature, licence = "";
	private String linkman, contactWay, address, authTypeId;
	private String detailAddress;// 详细地址

	private String wechatNo;// 微信号
	private String email;
	private String desc;
	private NewCompany company;
	/**
	 * Endpoint posted to by QueryAsyncTask with the company id.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/com/comGetComById";
	/**
	 * Endpoint posted to by UpdateCompanyInformationAsyncTask with the full edited company.
	 */
	private String urlUpdate = "http://203.0.113.10:8280/cloudresume_db/restful/com/updateCom";
	/**
	 * One dialog field shared by both tasks; each task's onPreExecute replaces it and its
	 * onPostExecute dismisses it.
	 */
	private CustomLoadingDialog customLoadingDialog;
	private ArrayList<String> list;
	private SharedPreferences sharedPreferences;
	private MyApplication myApplication;
	private CameraView cameraView;
	private Animation jitter;
	/**
	 * One watcher instance is attached to every editable field, so any typed change sets
	 * isChanged.
	 */
	private MyTextWatcher myTextWatcher = new MyTextWatcher();
	private String indutry;// 行业
	private String scale;// 规模
	private String recruitmentType;// 招聘类型
	/**
	 * The Id fields from here down are set from the loaded company and then from list results;
	 * they, not the shown text, are sent on save.
	 */
	private String companyIndustryId;// 行业类型的Id
	private String companyOwnershipId;// 性质类型的Id
	private String companyFirmSizeId;// 规模类型的Id
	private String companyRecruitmentTypeId;// 招聘类型的id
	private String companyAccountTypeId;// 账号类型的Id
	private TableLayout tl_hr, tl_com;
	/**
	 * Company id from MyApplication; zero makes onCreate close the screen.
	 */
	private int comId;// 企业id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_company_manage);
		myApplication = (MyApplication) getApplication();
		comId = myApplication.getComId();
		Bundle bundle = getIntent().getExtras();
		// Both a nonzero comId and a non-null extras bundle are needed, and the bundle must hold a
		// NewCompany under "company". Otherwise a toast is shown and finish is called before
		// initView, so no view or field is ever bound.
		if (comId != 0 && bundle != null) {
			company = (NewCompany) bundle.getSerializable("company");
			if (company != null) {
				initView();
			} else {
				MyToast.makeText(this,
						getString(R.string.program_exception));
				finish();
			}
		} else {
			MyToast.makeText(this,
					getString(R.string.program_exception));
			finish();
		}

	}

	/**
	 * 获取控件
	 */
	private void initView() {
		// Root layout, which is also the target of the jitter animation and the anchor for every
		// CameraView popup.
		layout_all = (LinearLayout) findViewById(R.id.layout_update_friend_info);
		jitter = AnimationUtils.loadAnimation(this, R.anim.jitter);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText("修改资料");
		et_com_name = (EditText) findViewById(R.id.et_com_name);// 公司名称
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		tv_com_address = (TextView) findViewById(R.id.tv_company_address);// 企业地址
		et_detail_address = (EditText) findViewById(R.id.et_detail_address);// 详细地址
		et_linkman = (EditText) findViewById(R.id.et_linkman);// 联系人
		et_hr_address = (EditText) findViewById(R.id.et_hr_address);// 人力地址
		// The HR address field gets the watcher here, while the others get it in showOriginalInfo
		// only after their text is filled.
		et_hr_address.addTextChangedListener(myTextWatcher);

		layout_view = (LinearLayout) findViewById(R.id.layout_view);
		// 获取表格
		tl_hr = (TableLayout) findViewById(R.id.tl_human);
		tl_com = (TableLayout) findViewById(R.id.tl_company);
		// 获取第二个分组的Relative Layout
		rl_one = (RelativeLayout) findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) findViewById(R.id.rl_three);
		// 默认显示公司
		tl_com.setVisibility(View.VISIBLE);
		rl_one.setVisibility(View.VISIBLE);
		rl_two.setVisibility(View.VISIBLE);
		rl_three.setVisibility(View.VISIBLE);

		tv_hr = (TextView) findViewById(R.id.tv_hr);
		tv_scale = (TextView) findViewById(R.id.tv_scale);
		tv_indutry = (TextView) findViewById(R.id.tv_industry);
		tv_auto = (TextView) findViewById(R.id.tv_auto);
		tv_nature = (TextView) findViewById(R.id.tv_nature);
		tv_accountType = (TextView) findViewById(R.id.tv_company_account_type);
		tv_type = (TextView) findViewById(R.id.tv_company_recruitment_type);
		tv_desc = (TextView) findViewById(R.id.tv_desc);

		tr_scale = (TableRow) findViewById(R.id.tr_scale);
		tr_scale.setOnClickListener(this);
		tr_indutry = (TableRow) findViewById(R.id.tr_industry);
		tr_indutry.setOnClickListener(this);
		tr_auto = (TableRow) findViewById(R.id.tr_auto);
		tr_auto.setOnClickListener(this);
		tr_nature = (TableRow) findViewById(R.id.tr_nature);
		tr_nature.setOnClickListener(this);
		tr_desc = (TableRow) findViewById(R.id.tr_desc);
		tr_desc.setOnClickListener(this);
		tr_type = (TableRow) findViewById(R.id.tr_company_recruitment_type);
		tr_type.setOnClickListener(this);
		tr_accountType = (TableRow) findViewById(R.id.tr_company_account_type);
		tr_accountType.setOnClickListener(this);
		tr_address = (TableRow) findViewById(R.id.tr_company_address);
		tr_address.setOnClickListener(this);

		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_wechat = (EditText) findViewById(R.id.et_wechat);// 微信ID

		// 获取图片框（用来显示图片）
		iv_photo1 = (SquareImageView) findViewById(R.id.com_logo);
		// Only the logo view routes through this activity's onClick. The description image views
		// get their own listeners in showOriginalInfo.
		iv_photo1.setOnClickListener(this);
		iv_photo2 = (SquareImageView) findViewById(R.id.iv_photo2);
		iv_photo3 = (SquareImageView) findViewById(R.id.iv_photo3);
		iv_photo4 = (SquareImageView) findViewById(R.id.iv_photo4);
		tv_upload1 = (TextView) findViewById(R.id.tv_upload1);
		tv_upload2 = (TextView) findViewById(R.id.tv_upload2);
		tv_upload3 = (TextView) findViewById(R.id.tv_upload3);
		tv_upload4 = (TextView) findViewById(R.id.tv_upload4);

		iv_hasmessage_tips = (ImageView) findViewById(R.id.iv_hasmessage_tips);

		// Memory caching is off and disk caching is on; loading, empty URI and failure all show
		// the same placeholder drawable.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.build();
		// Must run last, because it writes into every view bound above and attaches the watchers.
		showOriginalInfo();
	}

	/**
	 * 设置原有显示信息
	 */
	private void showOriginalInfo() {

		// 头像单独设置
		if (!"".equals(company.getComLogo())) {
			// The logo is loaded from the URL the company holds. When it is an empty string, the
			// upload hint is shown instead. A null logo is not equal to "" and so goes to
			// displayImage.
			imageLoader.displayImage(company.getComLogo(), iv_photo1, options);
		} else {
			tv_upload1.setVisibility(View.VISIBLE);
		}

		// 经过一层层判断后显示原有的图片
		if ("".equals(company.getDescrImage1())) {
			// The first empty description image decides how many slots are shown. For example,
			// with image 1 and image 2 set and image 3 empty, the third branch loads slots 2 and 3
			// and leaves slot 4 as the layout set it.
			tv_upload2.setVisibility(View.VISIBLE);
			tv_upload2.setText("上传企业图片");
			// Slots 3 and 4 are hidden so that slot 2 is filled first. A crop result for slot 2
			// reveals slot 3, and one for slot 3 reveals slot 4.
			iv_photo3.setVisibility(View.INVISIBLE);
			iv_photo4.setVisibility(View.INVISIBLE);
		} else if ("".equals(company.getDescrImage2())) {
			imageLoader
					.displayImage(company.getDescrImage1(), iv_photo2, options);
			tv_upload2.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.INVISIBLE);
		} else if ("".equals(company.getDescrImage3())) {
			tv_upload2.setVisibility(View.VISIBLE);
			tv_upload3.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			imageLoader
					.displayImage(company.getDescrImage1(), iv_photo2, options);
			imageLoader
					.displayImage(company.getDescrImage2(), iv_photo3, options);
		} else {
			tv_upload2.setVisibility(View.VISIBLE);
			tv_upload3.setVisibility(View.VISIBLE);
			tv_upload4.setVisibility(View.VISIBLE);
			iv_photo3.setVisibility(View.VISIBLE);
			iv_photo4.setVisibility(View.VISIBLE);
			imageLoader
					.displayImage(company.getDescrImage1(), iv_photo2, options);
			imageLoader
					.displayImage(company.getDescrImage2(), iv_photo3, options);
			imageLoader
					.displayImage(company.getDescrImage3(), iv_photo4, options);
		}

		// A tap while the popup is showing only closes it. Otherwise a new CameraView is built
		// with slot 2's camera and album listeners and shown at the bottom of the root layout. The
		// cameraView field is shared by all four slots.
		iv_photo2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 弹出选择图片的窗口（拍照或者相册）
				if (cameraView != null && cameraView.isShowing()) {
					cameraView.popupExit(UpdateCompanyManageActivity.this);
				} else {
					cameraView = new CameraView(
							UpdateCompanyManageActivity.this, "拍照", "从相册选择",
							photographListener2, albumListener2);
					cameraView
							.showAtLocation(
									(View) findViewById(R.id.layout_update_friend_info),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}

		});
		iv_photo3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 弹出选择图片的窗口（拍照或者相册）
				if (cameraView != null && cameraView.isShowing()) {
					cameraView.popupExit(UpdateCompanyManageActivity.this);
				} else {
					cameraView = new CameraView(
							UpdateCompanyManageActivity.this, "拍照", "从相册选择",
							photographListener3, albumListener3);
					cameraView
							.showAtLocation(
									(View) findViewById(R.id.layout_update_friend_info),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}

		});
		iv_photo4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 弹出选择图片的窗口（拍照或者相册）
				if (cameraView != null && cameraView.isShowing()) {
					cameraView.popupExit(UpdateCompanyManageActivity.this);
				} else {
					cameraView = new CameraView(
							UpdateCompanyManageActivity.this, "拍照", "从相册选择",
							photographListener4, albumListener4);
					cameraView
							.showAtLocation(
									(View) findViewById(R.id.layout_update_friend_info),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}

		});
		// The text is set before the watcher is attached, so filling the form does not count as an
		// edit.
		et_com_name.setText(company.getComName());
		et_com_name.addTextChangedListener(myTextWatcher);
		// Each option stores its Id and shows the name that ListChoose.getParaName resolves for
		// it. The list code passed here is the same one onClick uses when opening that option's
		// choice list.
		companyRecruitmentTypeId = company.getComType();
		tv_type.setText(ListChoose.getParaName(this,
				10011, companyRecruitmentTypeId));
		companyAccountTypeId = company.getAccountType();
		tv_accountType.setText(ListChoose.getParaName(this,
				10015, companyAccountTypeId));

		// Maps the auth code to a label. For "1" the recruitment type and account type rows are
		// hidden. Any other value leaves tv_auto as the layout set it.
		authTypeId = company.getAuthType();
		if ("-1".equals(authTypeId)) {
			tv_auto.setText("待审核");
		} else if ("1".equals(authTypeId)) {
			tv_auto.setText("已认证");
			tr_type.setVisibility(View.GONE);
			tr_accountType.setVisibility(View.GONE);
		} else if ("0".equals(authTypeId)) {
			tv_auto.setText("审核未通过");
		}
		companyOwnershipId = company.getNature();
		tv_nature.setText(ListChoose.getParaName(this,
				10008, companyOwnershipId));
		companyIndustryId = company.getIndustry();
		tv_indutry.setText(ListChoose.getParaName(this,
				10009, companyIndustryId));
		companyFirmSizeId = company.getScale();
		tv_scale.setText(ListChoose.getParaName(this,
				10010, companyFirmSizeId));
		et_linkman.setText(company.getLinkman());
		et_linkman.addTextChangedListener(myTextWatcher);
		et_phone.setText(company.getContactWay());
		et_phone.addTextChangedListener(myTextWatcher);
		et_wechat.setText(company.getWeiXin());
		et_wechat.addTextChangedListener(myTextWatcher);
		et_email.setText(company.getEmail());
		et_email.addTextChangedListener(myTextWatcher);
		// 地址信息
		province = company.getProvinceName();
		city = company.getCityName();
		area = company.getDistrictName();
		provinceId = company.getProvince();
		cityId = company.getCity();
		areaId = company.getDistrict();
		tv_com_address.setText(new StringBuilder(String.valueOf(province)).append(city).append(
				area).toString());
		et_detail_address.setText(company.getAddress());
		et_detail_address.addTextChangedListener(myTextWatcher);
		// The description has no watcher; it changes only through the detail screen, whose result
		// sets isChanged.
		tv_desc.setText(company.getDescription());

	}

	/**
	 * 点击监听（修改企业信息）
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// All values are trimmed, so input made only of spaces counts as empty in the checks
			// below.
			comName = et_com_name.getText().toString().trim();
			// Only used to check that an address was chosen; the request sends provinceId, cityId
			// and areaId instead.
			address = tv_com_address.getText().toString().trim();
			contactWay = et_phone.getText().toString().trim();
			wechatNo = et_wechat.getText().toString().trim();
			email = et_email.getText().toString().trim();
			// Industry, scale, recruitment type, nature and auth are read as the shown names and
			// used only for the emptiness checks. The request uses the Id fields.
			indutry = tv_indutry.getText().toString().trim();
			scale = tv_scale.getText().toString().trim();
			recruitmentType = tv_type.getText().toString().trim();
			linkman = et_linkman.getText().toString().trim();
			nature = tv_nature.getText().toString().trim();
			detailAddress = et_detail_address.getText().toString().trim();
			desc = tv_desc.getText().toString().trim();
			authType = tv_auto.getText().toString().trim();

			// Rules are checked in order and only the first failure is shown, so nothing is sent
			// until all pass. For example, a name "A" of length 1 fails the 2 to 20 range. A
			// 7-character phone fails while 8 to 15 passes. The email is only checked for being
			// non-empty, and the WeChat field is not checked.
			if ("".equals(comName)) {
				MyToast.makeText(this, "请填写企业名称");
			} else if (comName.length() < 2 || comName.length() > 20) {
				MyToast.makeText(this, "请控制企业名称在2~20个字符之间");
			} else if ("".equals(authType)) {
				MyToast.makeText(this, "请选择企业认证");
			} else if ("".equals(nature)) {
				MyToast.makeText(this, "请选择企业性质");
			} else if ("".equals(indutry)) {
				MyToast.makeText(this, "请选择所属行业");
			} else if ("".equals(scale)) {
				MyToast.makeText(this, "请选择企业规模");
			} else if ("".equals(recruitmentType)) {
				MyToast.makeText(this, "请选择企业招聘类型");
			} else if ("".equals(linkman)) {
				MyToast.makeText(this, "请填写联系人");
			} else if (linkman.length() < 2 || linkman.length() > 8) {
				MyToast.makeText(this, "请控制联系人在2~8个字符之间");
			} else if ("".equals(contactWay)) {
				MyToast.makeText(this, "请填写联系电话");
			} else if (contactWay.length() < 8 || contactWay.length() > 15) {
				MyToast.makeText(this, "请输入正确的联系电话");
			} else if ("".equals(email)) {
				MyToast.makeText(this, "请填写电子邮箱");
			} else if ("".equals(address)) {
				MyToast.makeText(this, "请选择企业地址");
			} else if ("".equals(detailAddress)) {
				MyToast.makeText(this, "请填写详细地址");
			} else if (detailAddress.length() < 5 || detailAddress.length() > 30) {
				MyToast.makeText(this, "请控制详细地址在5~30个字符之间");
			} else if ("".equals(desc)) {
				MyToast.makeText(this, "请填写企业简介");
			} else {
				// 判断网络连接
				if (NetworkUtil.CheckNetWork(this)) {
					// 开启AsyncTask异步线程
					// 修改资料
					UpdateCompanyInformationAsyncTask asyncTask = new UpdateCompanyInformationAsyncTask();
					// The task reads the fields assigned at the top of this case, so it has to
					// start after them. Each save tap starts a new task.
					asyncTask.execute();
				} else {
					MyToast.makeText(this, "当前设备没有网络连接！");
				}

			}
			break;
		// Same popup toggle as the description image slots, but wired to slot 1's listeners.
		case R.id.com_logo:
			// 弹出选择图片的窗口（拍照或者相册）
			if (cameraView != null && cameraView.isShowing()) {
				cameraView.popupExit(this);
			} else {
				cameraView = new CameraView(UpdateCompanyManageActivity.this,
						"拍照", "从相册选择", photographListener1, albumListener1);
				cameraView
						.showAtLocation(
								(View) findViewById(R.id.layout_update_friend_info),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		// A choice list is fetched by its list code and passed as "value", with a title in "type".
		// ListChooseActivity's reply comes back under request code 20.
		case R.id.tr_company_recruitment_type:
			list = new ArrayList<String>();
			list = (ArrayList<String>) ListChoose.getParaList(this,
					10011);
			intent = new Intent(UpdateCompanyManageActivity.this,
					ListChooseActivity.class);
			intent.putExtra("type",
					getString(R.string.company_recruitment_type));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 20);
			break;
		// The city chooser replies under 21 with names and Ids for province, city and area.
		case R.id.tr_company_address:
			// 跳转选择省市区（公司地址）
			intent = new Intent(UpdateCompanyManageActivity.this,
					ChangeCityActivity.class);
			startActivityForResult(intent, 21);
			break;
		// The verification screen receives the company id as a string, the current auth code and
		// the current license value, and replies under 19.
		case R.id.tr_auto:
			intent = new Intent(UpdateCompanyManageActivity.this,
					UpdateAuthTypeActivity.class);
			if (comId != 0) {
				intent.putExtra("comId", comId + "");
				intent.putExtra("auth", authTypeId);
				intent.putExtra("auth_img", company.getLicense());
				startActivityForResult(intent, 19);
			} else {
				MyToast.makeText(this, "请检查网络是否连接");
			}
			break;

		// Account type list, answered under 22.
		case R.id.tr_company_account_type:
			list = new ArrayList<String>();
			list = (ArrayList<String>) ListChoose.getParaList(this,
					10015);
			intent = new Intent(UpdateCompanyManageActivity.this,
					ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.account_type));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 22);
			break;
		// Ownership list, answered under 16.
		case R.id.tr_nature:
			list = new ArrayList<String>();
			list = (ArrayList<String>) ListChoose.getParaList(this,
					10008);
			intent = new Intent(UpdateCompanyManageActivity.this,
					ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.company_ownership2));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 16);
			break;
		// Industry list, answered under 17.
		case R.id.tr_industry:
			list = new ArrayList<String>();
			list = (ArrayList<String>) ListChoose.getParaList(this,
					10009);
			intent = new Intent(UpdateCompanyManageActivity.this,
					ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.company_industry2));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 17);
			break;
		// Firm size list, answered under 15.
		case R.id.tr_scale:
			list = new ArrayList<String>();
			list = (ArrayList<String>) ListChoose.getParaList(this,
					10010);
			intent = new Intent(UpdateCompanyManageActivity.this,
					ListChooseActivity.class);
			intent.putExtra("type", getString(R.string.company_firm_size2));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 15);
			break;
		// The description editor starts with the current text and replies under 18.
		case R.id.tr_desc:// 企业简介
			intent = new Intent(UpdateCompanyManageActivity.this,
					JobProfileActivity.class);
			intent.putExtra("type", getString(R.string.company_company_profile));
			intent.putExtra("comDesc", tv_desc.getText().toString().trim());
			startActivityForResult(intent, 18);
			break;
		default:
			break;
		}
	}

	/**
	 * 启动拍照功能并存放图片
	 */
	private OnClickListener photographListener1 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 1 is the logo; startPhotograph maps it to PHOTOGRAPH1.
			startPhotograph(1);
		}
	};

	/**
	 * 启动相册功能并存放图片
	 */
	private OnClickListener albumListener1 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 1 album pick, mapped to PHOTOZOOM1.
			openAlbum(1);
		}
	};

	/**
	 * 启动拍照功能并存放图片
	 */
	private OnClickListener photographListener2 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 2 camera, mapped to PHOTOGRAPH2.
			startPhotograph(2);
		}
	};

	/**
	 * 启动相册功能并存放图片
	 */
	private OnClickListener albumListener2 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 2 album pick, mapped to PHOTOZOOM2.
			openAlbum(2);
		}
	};

	/**
	 * 启动拍照功能并存放图片
	 */
	private OnClickListener photographListener3 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 3 camera, mapped to PHOTOGRAPH3.
			startPhotograph(3);
		}
	};

	/**
	 * 启动相册功能并存放图片
	 */
	private OnClickListener albumListener3 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 3 album pick, mapped to PHOTOZOOM3.
			openAlbum(3);
		}
	};
	/**
	 * 启动拍照功能并存放图片
	 */
	private OnClickListener photographListener4 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 4 camera, mapped to PHOTOGRAPH4.
			startPhotograph(4);
		}
	};

	/**
	 * 启动相册功能并存放图片
	 */
	private OnClickListener albumListener4 = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Slot 4 album pick, mapped to PHOTOZOOM4.
			openAlbum(4);
		}
	};

	// 启动拍照功能并存放图片
	private void startPhotograph(int requestCode) {
		// Closes the popup first. cameraView is non-null here because these listeners only run
		// from a popup that was shown.
		cameraView.popupExit(this);

		// 判读是否有SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 启动拍照
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to one fixed temp.jpg on external storage for every slot, and
			// onActivityResult reads the same path back; a later capture overwrites the earlier
			// one.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(), "temp.jpg")));

			// Slot numbers 1 to 4 pick the request code; any other number starts nothing.
			if (requestCode == 1) {
				startActivityForResult(intent, PHOTOGRAPH1);
			} else if (requestCode == 2) {
				startActivityForResult(intent, PHOTOGRAPH2);
			} else if (requestCode == 3) {
				startActivityForResult(intent, PHOTOGRAPH3);
			} else if (requestCode == 4) {
				startActivityForResult(intent, PHOTOGRAPH4);
			}
		} else {
			// When external storage is not mounted, no camera is started and only this toast
			// appears.
			MyToast.makeText(this, "SD卡不存在");
		}
	}

	// 启动相册功能并存放图片
	private void openAlbum(int requestCode) {
		cameraView.popupExit(this);
		// 启动相册
		intent = new Intent(Intent.ACTION_PICK, null);
		// Picks from the shared image collection; the chosen URI comes back in data.getData().
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		if (requestCode == 1) {
			startActivityForResult(intent, PHOTOZOOM1);
		} else if (requestCode == 2) {
			startActivityForResult(intent, PHOTOZOOM2);
		} else if (requestCode == 3) {
			startActivityForResult(intent, PHOTOZOOM3);
		} else if (requestCode == 4) {
			startActivityForResult(intent, PHOTOZOOM4);
		}
	}

	/**
	 * 调用剪切功能，（需要传入的是图片的uri）
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int numberPage) {
		// Asks a crop activity for a square image returned inline as a bitmap.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// With return-data on, the bitmap arrives in the result extras under "data", which the
		// PHOTORESULT cases read.
		intent.putExtra("return-data", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The logo slot is cropped to 200 by 200, and the description images to 400 by 400. Both
		// are 1:1 through aspectX and aspectY.
		if (numberPage == 1) {
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		} else {
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
		}

		// Maps the slot to its PHOTORESULT code, so the crop reply lands in that slot's case.
		if (numberPage == 1) {
			startActivityForResult(intent, PHOTORESULT1);
		} else if (numberPage == 2) {
			startActivityForResult(intent, PHOTORESULT2);
		} else if (numberPage == 3) {
			startActivityForResult(intent, PHOTORESULT3);
		} else if (numberPage == 4) {
			startActivityForResult(intent, PHOTORESULT4);
		}
	}

	/**
	 * 获取返回的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, leaving fields and isChanged as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The camera reply carries no data, so the photo is read from the temp.jpg written by
			// startPhotograph.
			case PHOTOGRAPH1:// 拍照获取图片
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture), 1);
				break;
			case PHOTOZOOM1:// 获取相册中的图片进行裁剪
				// An album reply without data is skipped and no crop starts.
				if (data != null) {
					startPhotoZoom(data.getData(), 1);
				}
				break;
			case PHOTORESULT1:// 读取裁剪结果
				// The crop reply must carry a bitmap under "data". It is JPEG-compressed at
				// quality 100, then Base64-encoded into file1, while the view shows the bitmap
				// itself.
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo1 = (Bitmap) extras.getParcelable("data");// data:bitmap
					// 获取到的图片保存为String，用于上传
					stream = new ByteArrayOutputStream();
					photo1.compress(CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file1 = new String(Base64Coder.encodeLines(bt));

					// 将编码后的图片显示在组件中
					iv_photo1.setImageBitmap(photo1);
					// 显示提示
					tv_upload1.setVisibility(View.VISIBLE);
					isChanged = true;
				}
				break;
			case PHOTOGRAPH2:// 拍照获取图片
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture), 2);
				break;
			case PHOTOZOOM2:// 获取相册中的图片进行裁剪
				if (data != null) {
					startPhotoZoom(data.getData(), 2);
				}
				break;
			case PHOTORESULT2:// 读取裁剪结果
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo2 = (Bitmap) extras.getParcelable("data");// data:bitmap
					// 获取到的图片保存为String，用于上传
					stream = new ByteArrayOutputStream();
					photo2.compress(CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file2 = new String(Base64Coder.encodeLines(bt));

					// 将编码后的图片显示在组件中
					iv_photo2.setImageBitmap(photo2);
					// 显示提示
					tv_upload2.setText("点击更换");
					// Filling slot 2 reveals slot 3 for the next image.
					iv_photo3.setVisibility(View.VISIBLE);
					isChanged = true;
				}
				break;
			case PHOTOGRAPH3:// 拍照获取图片
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture), 3);
				break;
			case PHOTOZOOM3:// 获取相册中的图片进行裁剪
				if (data != null) {
					startPhotoZoom(data.getData(), 3);
				}
				break;
			case PHOTORESULT3:// 读取裁剪结果
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo3 = (Bitmap) extras.getParcelable("data");// data:bitmap
					// 获取到的图片保存为String，用于上传
					stream = new ByteArrayOutputStream();
					photo3.compress(CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file3 = new String(Base64Coder.encodeLines(bt));

					// 将编码后的图片显示在组件中
					iv_photo3.setImageBitmap(photo3);
					// 显示图片msg标示的提示
					tv_upload3.setVisibility(View.VISIBLE);
					// Filling slot 3 reveals slot 4.
					iv_photo4.setVisibility(View.VISIBLE);
					isChanged = true;
				}
				break;
			case PHOTOGRAPH4:// 拍照获取图片
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture), 4);
				break;
			case PHOTOZOOM4:// 获取相册中的图片进行裁剪
				if (data != null) {
					startPhotoZoom(data.getData(), 4);
				}
				break;
			case PHOTORESULT4:// 读取裁剪结果
				extras = data != null ? data.getExtras() : null;
				if (extras != null && extras.getParcelable("data") != null) {
					photo4 = (Bitmap) extras.getParcelable("data");// data:bitmap
					// 获取到的图片保存为String，用于上传
					stream = new ByteArrayOutputStream();
					photo4.compress(CompressFormat.JPEG, 100, stream);
					bt = stream.toByteArray();
					file4 = new String(Base64Coder.encodeLines(bt));

					// 将编码后的图片显示在组件中
					iv_photo4.setImageBitmap(photo4);
					// 显示图片msg标示的提示
					tv_upload4.setVisibility(View.VISIBLE);
					isChanged = true;
				}
				break;
			// Every list reply carries the shown name in "result" and the Id in "resultCode". The
			// name fills the row, and the Id is what the save request sends.
			case 15:
				tv_scale.setText(data.getStringExtra("result"));
				companyFirmSizeId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 16:
				tv_nature.setText(data.getStringExtra("result"));
				companyOwnershipId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			case 17:
				tv_indutry.setText(data.getStringExtra("result"));
				companyIndustryId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			// Only the text is updated; onClick reads the description back from tv_desc when
			// saving.
			case 18:
				tv_desc.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// Sets licence for the save request and shows the returned label. authTypeId keeps the
			// value loaded in showOriginalInfo.
			case 19:
				String auth = data.getStringExtra("result");
				licence = data.getStringExtra("licence");
				tv_auto.setText(auth);
				isChanged = true;
				break;
			case 20:
				tv_type.setText(data.getStringExtra("result"));
				companyRecruitmentTypeId = data.getStringExtra("resultCode");
				isChanged = true;
				break;
			// Replaces all six address values and redisplays the joined names.
			case 21:
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				area = data.getStringExtra("area");
				provinceId = data.getStringExtra("provinceId");
				cityId = data.getStringExtra("cityId");
				areaId = data.getStringExtra("areaId");
				tv_com_address.setText(new StringBuilder(String.valueOf(province))
						.append(city).append(area).toString());
				isChanged = true;
				break;
			case 22:
				// 账户名称
				tv_accountType.setText(data.getStringExtra("result"));
				companyAccountTypeId = data.getStringExtra("resultCode");
				isChanged = true;
				break;

			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back release, an open popup is closed first. Otherwise, if there are unsaved edits,
		// the layout shakes, a warning shows, and isChanged is cleared so the next back press
		// leaves. For example, editing the name and pressing back twice shakes once and then
		// exits. All other key events go to the default handling.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& cameraView != null && cameraView.isShowing()) {
			cameraView.popupExit(this);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && isChanged) {
			// 抖动动画的开启
			layout_all.startAnimation(jitter);

			MyToast.makeText(this, "您修改的资料尚未保存，确定关闭页面吗？");
			isChanged = false;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * 标题栏点击事件处理方法 onBackClick:(跳转至上一个界面方法)
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		// 修改资料过，判断是否保存
		if (isChanged) {
			// 抖动动画的开启
			layout_all.startAnimation(jitter);

			// Same two-step exit as the back key: the first tap with unsaved edits only warns and
			// clears isChanged, and the second finishes.
			MyToast.makeText(this, "您修改的资料尚未保存，确定关闭页面吗？");
			isChanged = false;
		} else {
			finish();
		}
	}

	/**
	 * 释放图片资源并结束
	 */
	@Override
	protected void onDestroy() {
		// 内存溢出处理...
		if (photo1 != null && !photo1.isRecycled()) {
			// Each cropped bitmap is recycled at most once, guarded by the null and isRecycled
			// checks, and its field is cleared.
			photo1.recycle();
			photo1 = null;
		}
		if (photo2 != null && !photo2.isRecycled()) {
			photo2.recycle();
			photo2 = null;
		}
		if (photo3 != null && !photo3.isRecycled()) {
			photo3.recycle();
			photo3 = null;
		}
		if (photo4 != null && !photo4.isRecycled()) {
			photo4.recycle();
			photo4 = null;
		}
		// Requests a collection after the recycles and before the base class teardown.
		System.gc();
		super.onDestroy();
	}

	/**
	 * Watcher shared by the editable fields; only onTextChanged acts.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Fires on typing and on any setText made after the watcher is attached.
			isChanged = true;
			System.out.println("****输出一下isChange是在什么时候改变的****1");
		}

	}

	/**
	 * 修改企业信息的异步内部类
	 */
	class UpdateCompanyInformationAsyncTask extends
			AsyncTask<String, Void, String> {
		/**
		 * Runs on the UI thread before doInBackground, so the dialog shows for the whole request.
		 */
		@Override
		protected void onPreExecute() {
			// 加载加载圈
			customLoadingDialog = CustomLoadingDialog
					.createDialog(UpdateCompanyManageActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A new local NewCompany shadows the loaded one and is built from the fields captured
			// in onClick and onActivityResult. It sends Ids for options and address, and the names
			// only for free text.
			NewCompany company = new NewCompany();
			company.setComId(comId + "");
			company.setComName(comName);
			company.setNature(companyOwnershipId);
			company.setIndustry(companyIndustryId);
			company.setScale(companyFirmSizeId);
			company.setDescription(desc);
			company.setLinkman(linkman);
			company.setContactWay(contactWay);
			company.setWeiXin(wechatNo);
			company.setEmail(email);
			company.setProvince(provinceId);
			company.setCity(cityId);
			company.setDistrict(areaId);
			company.setAddress(detailAddress);
			// licence is empty unless the verification screen replied.
			company.setLicense(licence);
			// Each image value is Base64 text for a slot replaced in this session, and an empty
			// string otherwise.
			company.setComLogo(file1);
			company.setDescrImage1(file2);
			company.setDescrImage2(file3);
			company.setDescrImage3(file4);
			company.setComType(companyRecruitmentTypeId);
			company.setAccountType(companyAccountTypeId);

			// Gson serializes the entity and the text is reparsed into a JSONObject for
			// HttpUtils_2.requestByPost. If parsing throws, jObj stays null and null is posted.
			Gson gson = new Gson();
			String jsonStr = gson.toJson(company);
			JSONObject jObj = null;
			try {
				jObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpUtils_2.requestByPost(urlUpdate, jObj);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is checked, so it closes on every outcome.
			customLoadingDialog.dismiss();
			// A null or blank reply is treated as a network failure.
			if (result != null && !result.trim().equals("")) {
				// A missing resultCode yields the default -1, which becomes "-1" and matches none
				// of the codes below.
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";

				// Success notifies listeners of "CompanyInfoChanged", then closes this screen
				// without going through the unsaved-edit warning.
				if ("0".equals(resultCode)) {
					Intent intent = new Intent();
					intent.setAction("CompanyInfoChanged");
					sendBroadcast(intent);
					MyToast.makeText(UpdateCompanyManageActivity.this, "修改资料成功");
					finish();
				} else if ("1016".equals(resultCode)) {
					MyToast.makeText(UpdateCompanyManageActivity.this,
							"修改资料失败，公司名被占用");
				} else if ("1005".equals(resultCode)) {
					MyToast.makeText(UpdateCompanyManageActivity.this,
							"修改资料失败，缺少参数");
				} else if ("1002".equals(resultCode)) {
					MyToast.makeText(UpdateCompanyManageActivity.this,
							"修改资料失败，请稍后重试");
				}
			} else {
				MyToast.makeText(UpdateCompanyManageActivity.this,
						"修改资料失败，请检查网络或稍后重试");
			}
		}
	}

	/**
	 * Posts the company id and, on resultCode "0", refills the form from the returned company,
	 * covering options, address, contact fields, auth label, logo and description image slots and
	 * their tap listeners. It saves the description to private SharedPreferences and shows
	 * layout_view. Code "1009" shows the repair_time message, any other code a query failure
	 * toast, and a blank reply a network toast.
	 */
	class QueryAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// 加载加载圈
			customLoadingDialog = CustomLoadingDialog
					.createDialog(UpdateCompanyManageActivity.this);
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The id is sent as a string, as in the update request.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("comId", comId + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtils_2.requestByPost(url, jObj);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";

				if ("0".equals(resultCode)) {
					// Replaces the outer company field with the parsed one, so later reads such as
					// the license for the verification screen use it.
					company = (NewCompany) JsonUtils.getObjectFromJson(result,
							new NewCompany(), "company", 0);
					// Names are filled from getProvince, getCity and getDistrict, while
					// provinceId, cityId and areaId are left unchanged.
					province = company.getProvince();
					city = company.getCity();
					area = company.getDistrict();
					tv_com_address.setText(new StringBuilder(String.valueOf(company
							.getProvince())).append(company.getCity()).append(
							company.getDistrict()).toString());
					// When this runs after initView, the watchers are already attached, so these
					// setText calls set isChanged.
					et_com_name.setText(company.getComName());
					// 所属行业
					companyIndustryId = company.getIndustry();
					tv_indutry.setText(ListChoose.getParaName(
							UpdateCompanyManageActivity.this,
							10009,
							company.getIndustry()));
					// 公司规模
					companyFirmSizeId = company.getScale();
					tv_scale.setText(ListChoose.getParaName(
							UpdateCompanyManageActivity.this,
							10010, company.getScale()));
					// 公司性质
					companyOwnershipId = company.getNature();
					tv_nature.setText(ListChoose.getParaName(
							UpdateCompanyManageActivity.this,
							10008, company.getNature()));

					companyRecruitmentTypeId = company.getComType();
					companyAccountTypeId = company.getAccountType();
					tv_type.setText(ListChoose.getParaName(
							UpdateCompanyManageActivity.this,
							10011, company.getComType()));

					tv_desc.setText(company.getDescription());
					// The description is stored in a private preferences file; commit writes it
					// synchronously.
					sharedPreferences = getSharedPreferences(
							"com.torvovo.cloudresume.activity_company",
							Context.MODE_PRIVATE);
					sharedPreferences
							.edit()
							.putString("description", company.getDescription())
							.commit();

					et_detail_address.setText(company.getAddress());
					et_linkman.setText(company.getLinkman());
					et_phone.setText(company.getContactWay());
					et_email.setText(company.getEmail());

					// "-1" and "1" hide the tip icon; every other auth value shows it.
					authTypeId = company.getAuthType();
					if ("-1".equals(authTypeId)) {
						tv_auto.setText("待认证");
						iv_hasmessage_tips.setVisibility(View.INVISIBLE);
					} else if ("1".equals(authTypeId)) {
						tv_auto.setText("认证");
						iv_hasmessage_tips.setVisibility(View.INVISIBLE);
					} else {
						tv_auto.setText("不认证");
						iv_hasmessage_tips.setVisibility(View.VISIBLE);
					}

					// 头像单独设置
					if (!"".equals(company.getComLogo())) {
						imageLoader.displayImage(company.getComLogo(),
								iv_photo1, options);
					} else {
						tv_upload1.setVisibility(View.VISIBLE);
					}

					// 经过一层层判断后显示原有的图片
					if ("".equals(company.getDescrImage1())) {
						tv_upload2.setVisibility(View.VISIBLE);
						tv_upload2.setText("上传企业图片");
						iv_photo3.setVisibility(View.INVISIBLE);
						iv_photo4.setVisibility(View.INVISIBLE);
					} else if ("".equals(company.getDescrImage2())) {
						imageLoader.displayImage(company.getDescrImage1(),
								iv_photo2, options);
						tv_upload2.setVisibility(View.VISIBLE);
						iv_photo4.setVisibility(View.INVISIBLE);
					} else if ("".equals(company.getDescrImage3())) {
						tv_upload2.setVisibility(View.VISIBLE);
						tv_upload3.setVisibility(View.VISIBLE);
						iv_photo3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(company.getDescrImage1(),
								iv_photo2, options);
						imageLoader.displayImage(company.getDescrImage2(),
								iv_photo3, options);
					} else {
						tv_upload2.setVisibility(View.VISIBLE);
						tv_upload3.setVisibility(View.VISIBLE);
						tv_upload4.setVisibility(View.VISIBLE);
						iv_photo3.setVisibility(View.VISIBLE);
						iv_photo4.setVisibility(View.VISIBLE);
						imageLoader.displayImage(company.getDescrImage1(),
								iv_photo2, options);
						imageLoader.displayImage(company.getDescrImage2(),
								iv_photo3, options);
						imageLoader.displayImage(company.getDescrImage3(),
								iv_photo4, options);
					}

					// Re-registers the slot listeners, replacing the ones set in showOriginalInfo
					// with equivalent ones.
					iv_photo2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 弹出选择图片的窗口（拍照或者相册）
							if (cameraView != null && cameraView.isShowing()) {
								cameraView
										.popupExit(UpdateCompanyManageActivity.this);
							} else {
								cameraView = new CameraView(
										UpdateCompanyManageActivity.this, "拍照",
										"从相册选择", photographListener2,
										albumListener2);
								cameraView
										.showAtLocation(
												(View) findViewById(R.id.layout_update_friend_info),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}

					});
					iv_photo3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 弹出选择图片的窗口（拍照或者相册）
							if (cameraView != null && cameraView.isShowing()) {
								cameraView
										.popupExit(UpdateCompanyManageActivity.this);
							} else {
								cameraView = new CameraView(
										UpdateCompanyManageActivity.this, "拍照",
										"从相册选择", photographListener3,
										albumListener3);
								cameraView
										.showAtLocation(
												(View) findViewById(R.id.layout_update_friend_info),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}

					});
					iv_photo4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 弹出选择图片的窗口（拍照或者相册）
							if (cameraView != null && cameraView.isShowing()) {
								cameraView
										.popupExit(UpdateCompanyManageActivity.this);
							} else {
								cameraView = new CameraView(
										UpdateCompanyManageActivity.this, "拍照",
										"从相册选择", photographListener4,
										albumListener4);
								cameraView
										.showAtLocation(
												(View) findViewById(R.id.layout_update_friend_info),
												Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}

					});

					// The container is shown only after a successful query has filled it.
					layout_view.setVisibility(View.VISIBLE);
				} else if ("1009".equals(resultCode)) {
					MyToast.makeText(UpdateCompanyManageActivity.this,
							getString(R.string.repair_time));
				} else {
					MyToast.makeText(UpdateCompanyManageActivity.this,
							"查询失败，请稍后重试");
				}
			} else {
				MyToast.makeText(UpdateCompanyManageActivity.this,
						"获取信息失败，请检查网络或稍后重试");
			}
		}
	}
}
