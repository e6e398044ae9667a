/*
 * Shows the signed-in company's center screen: it reads the company id and type from ManageUtil,
 * binds the views and click handlers, and loads the company record from the server. If that id is
 * 0 it shows an error and finishes the host activity instead. The isInfoUpdated flag links the
 * pieces: it starts true, the "CompanyInfoChanged" receiver sets it, onResume runs
 * QueryInfoAsyncTask while it is set, and a successful query clears it. Separately, a background
 * thread writes a bundled image to a cache file for sharing. The logout actions clear the company
 * preferences, reset comId to 0 and return to the login chooser.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.LoginChooseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.activity.WebActivity;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Company.ComType;
import com.torvovo.cloudresume.entity.HumanResource;
import com.torvovo.cloudresume.entity.NewCompany;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.StringUtil;
import com.torvovo.cloudresume.view.CircleImageView;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyTextView;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.RechargePopup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPersonFragment extends Fragment implements OnClickListener {
	private ImageView iv_message_tips, iv_jobcode;
	private CircleImageView iv_company_avatar;
	private TextView tv_header, tv_clear_exit, tv_edit, tv_go_authentication,
			tv_update, tv_company_jobcode, tv_company_share, tv_company_account,
			tv_company_email, tv_company_phone, tv_company_wechat;
	private FrameLayout layout_img_text;
	/**
	 * Read once in onCreateView from ManageUtil. A comId of 0 means no company is signed in, and
	 * QueryAsyncTask treats a comType of 1 as the HR case.
	 */
	private int comId, comType;
	private Activity content;
	private RechargePopup rechargePopu;
	private MyTextView tv_company_name;
	private RelativeLayout rl_company_account;
	private TextView titleCenterView, titleRightView;
	private TextView showAccoutView;
	private TextView reloadAccountView;
	private HumanResource humanResource;
	/**
	 * Static, so the path outlives this instance. It holds the JPEG path written by initImagePath
	 * and is set to null when writing fails, in which case shareJobCode passes a null image path.
	 */
	private static String TEST_IMAGE;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private MyApplication myApplication;
	private View contentView;
	// 公司信息相关的属性
	private TextView tv_company_authentication;

	/**
	 * Image options for the avatar, using the resume_avatar placeholder while loading, for an
	 * empty URI and on failure. The images are cached on disk but not in memory.
	 */
	private DisplayImageOptions options1;

	/**
	 * Same caching as options1, but it shows the loading placeholder for the job code image.
	 */
	private DisplayImageOptions options2;
	private NewCompany company;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root layout parameters are not resolved
		// against container; the fragment manager attaches the returned view itself.
		contentView = inflater.inflate(R.layout.fragment_company_center, null);
		comId = ManageUtil.newInstance(getActivity()).getComId();
		comType = ManageUtil.newInstance(getActivity()).getComType();

		// Logout writes comId 0, so this branch catches a missing sign-in. Views are bound and the
		// receiver registered only when comId is nonzero, which is why onDestroy checks the
		// receiver for null.
		if (comId != 0) {
			initViews();
			registerBroadcast();
			// Decoding and compressing the bitmap and writing the file is kept off the UI thread.
			// The thread calls getActivity and getResources while it runs.
			new Thread() {
				public void run() {
					initImagePath();
				}
			}.start();
		} else {
			MyToast.makeText(getActivity(),
					getString(R.string.program_exception));
			// The host activity is finished, but onCreateView must still return a view, so
			// contentView is returned anyway.
			getActivity().finish();
		}
		return contentView;
	}

	/**
	 * Looks up each view inside contentView and registers this fragment as the click listener for
	 * the ids that onClick handles. It must run after inflation and before any task writes into
	 * these fields.
	 */
	private void initViews() {

		tv_clear_exit = (TextView) contentView
				.findViewById(R.id.tv_clear_exit);
		tv_clear_exit.setOnClickListener(this);
		tv_header = (TextView) contentView.findViewById(R.id.tv_header);
		tv_header.setText("中心");
		tv_edit = (TextView) contentView.findViewById(R.id.tv_edit);
		tv_edit.setText("设置");
		layout_img_text = (FrameLayout) contentView
				.findViewById(R.id.layout_img_text);
		layout_img_text.setOnClickListener(this);
		tv_company_name = (MyTextView) contentView
				.findViewById(R.id.tv_company_name);
		tv_company_authentication = (TextView) contentView
				.findViewById(R.id.tv_company_authentication);
		tv_company_email = (TextView) contentView
				.findViewById(R.id.tv_company_email);
		tv_company_phone = (TextView) contentView
				.findViewById(R.id.tv_company_phone);
		tv_company_wechat = (TextView) contentView
				.findViewById(R.id.tv_company_wechat);
		tv_go_authentication = (TextView) contentView
				.findViewById(R.id.tv_go_authentication);
		tv_go_authentication.setOnClickListener(this);
		tv_company_account = (TextView) contentView
				.findViewById(R.id.tv_company_account);
		tv_update = (TextView) contentView.findViewById(R.id.tv_update);
		tv_update.setOnClickListener(this);
		tv_company_jobcode = (TextView) contentView
				.findViewById(R.id.tv_company_jobcode);
		tv_company_jobcode.setOnClickListener(this);
		tv_company_share = (TextView) contentView
				.findViewById(R.id.tv_company_share);
		tv_company_share.setOnClickListener(this);
		iv_company_avatar = (CircleImageView) contentView
				.findViewById(R.id.iv_company_avatar);
		iv_jobcode = (ImageView) contentView.findViewById(R.id.iv_jobcode);
		rl_company_account = (RelativeLayout) contentView
				.findViewById(R.id.rl_company_account);

		rl_company_account.setOnClickListener(this);

		// Both option sets are built here so that they exist before QueryInfoAsyncTask's
		// onPostExecute passes them to the ImageLoader.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resume_avatar)
				.showImageForEmptyUri(R.drawable.resume_avatar)
				.showImageOnFail(R.drawable.resume_avatar).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading_200_200)
				.showImageForEmptyUri(R.drawable.image_loading_200_200)
				.showImageOnFail(R.drawable.image_loading_200_200)
				.cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	private BroadcastReceiver infoChangeReceiver;

	/**
	 * The receiver only raises a flag, and the reload is deferred to the next onResume, so several
	 * broadcasts received while paused lead to a single query. It is registered on the activity,
	 * so onDestroy must unregister it through the activity.
	 */
	private void registerBroadcast() {

		infoChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isInfoUpdated = true;
			}
		};
		IntentFilter infoFilter = new IntentFilter();
		// Senders must use exactly this action string or the flag is never raised.
		infoFilter.addAction("CompanyInfoChanged");// 公司信息发生改变
		getActivity().registerReceiver(infoChangeReceiver, infoFilter);

	}

	/**
	 * Starts true so that the first onResume always loads. The receiver and onResume both touch it
	 * on the main thread.
	 */
	private Boolean isInfoUpdated = true;// 基本信息是否更新过

	/**
	 * Resolves the ShareSDK cache directory and writes the share_picture drawable there as a JPEG
	 * at quality 100. Any Throwable is caught and clears TEST_IMAGE instead of propagating out of
	 * the background thread.
	 */
	private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(
					getActivity(), null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// The file is written only when it is absent, so later runs reuse the existing file
			// without decoding the resource again.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Every id here is registered with this listener in initViews.
		switch (v.getId()) {
		case R.id.tv_go_authentication:
			MyToast.makeText(getActivity(), "我将进入认证界面");
			break;
		case R.id.tv_update:// 编辑
			intent = new Intent(getActivity(), UpdateCompanyManageActivity.class);
			// Passes the NewCompany from the last successful QueryInfoAsyncTask, which is still
			// null if no query has succeeded yet.
			intent.putExtra("company", company);
			startActivity(intent);
			break;
		case R.id.tv_company_jobcode:// 职维码

			intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("header", "职维码");
			intent.putExtra("linkUrl", "http://www.imooc.com/");
			startActivity(intent);
			break;
		case R.id.tv_company_share:// 分享
			shareJobCode();
			break;
		case R.id.rl_company_account:// 米粒
			MyToast.makeText(getActivity(), "我将进入“米粒中心”界面");
			break;
		// Logout: the company preferences file is emptied, comId in the application is set to 0,
		// the login chooser is opened and the host is finished. rowClickListener's quit row
		// repeats this sequence.
		case R.id.tv_clear_exit:
			// 清除对应的sharedPreferences的数据
			sharedPreferences = getActivity().getSharedPreferences(
					"com.torvovo.cloudresume.activity_company", 0);
			sharedPreferences.edit().clear().commit();
			myApplication = (MyApplication) getActivity().getApplication();
			myApplication.setComId(0);

			// This local intent shadows the intent field.
			Intent intent = new Intent(getActivity(), LoginChooseActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.layout_img_text:
			MyToast.makeText(getActivity(), "我将进入设置界面");
			break;
		default:
			break;
		}
	}

	/** 分享 */
	private void shareJobCode() {
		// Builds a OnekeyShare request with a title, link, text, a local image from TEST_IMAGE and
		// a remote image URL, then shows the platform chooser over the host activity.
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share_title));
		oks.setTitleUrl("http://www.share-site.example");
		oks.setText(getString(R.string.share_text));
		oks.setImagePath(TEST_IMAGE);
		oks.setImageUrl("http://img.share-site.example/upload/pic_share.jpg");
		oks.setUrl("http://www.share-site.example");
		oks.setFilePath(TEST_IMAGE);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-site.example");
		oks.disableSSOWhenAuthorize();
		oks.show(getActivity());
	}

	/**
	 * 设置米粒总账
	 * 
	 * @param isShowAccount
	 * @param showAccountStr
	 */
	public void setShowAccountView(boolean isShowAccount, String showAccountStr) {

		// The balance text is shown only when the flag is true and StringUtil accepts the string.
		// Otherwise the balance is hidden and the reload view is shown so the user can ask again.
		if (isShowAccount && StringUtil.checkIsNotNull(showAccountStr)) {
			showAccoutView.setVisibility(View.VISIBLE);
			reloadAccountView.setVisibility(View.GONE);
			showAccoutView.setText(showAccountStr);
		} else {
			showAccoutView.setVisibility(View.GONE);
			reloadAccountView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取米粒总账
	 */
	public void reloadClick() {

		// Reached from otherClickListener when reload_account is tapped.
		new LoadInfoTask().execute();

	}

	/**
	 * Posts the action queryComHrInfo with comId and comType, both read fresh from ManageUtil, to
	 * URL. On success comType selects which JSON key is parsed, and any failure hides the balance
	 * and shows the reload view.
	 */
	class LoadInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "queryComHrInfo");
			map.put("comId", ManageUtil.newInstance(getActivity()).getComId());
			map.put("comType", ManageUtil.newInstance(getActivity())
					.getComType());

			String result = HttpUtils_2.requestByPost(URL, map);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}

			if (!StringUtil.checkIsNotNull(result)) {
				// 没有搜索到数据
				setShowAccountView(false, null);
			} else {
				// The value is turned into a string so that a numeric code compares equal to the
				// literal "0", "1002" or "1009".
				String resultCode = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1).toString();
				if ("0".equals(resultCode)) {

					int comType = ManageUtil.newInstance(getActivity())
							.getComType();
					// comType is stored as an enum ordinal, so reordering ComType constants would
					// change which branch matches.
					if (comType == ComType.COMPANY.ordinal()) {// 公司
						Company company = (Company) JsonUtils
								.getObjectFromJson(result, new Company(),
										"company", 0);
						// A missing balance is replaced by 0. For example, with resultCode 0 and
						// company.accountBalance null, the view shows "0米粒".
						if (company != null
								&& company.getAccountBalance() == null) {
							company.setAccountBalance(0);
						}
						// When no company object is parsed the view still shows "0米粒" rather than
						// the reload view.
						if (company == null) {
							// 公司
							setShowAccountView(true, "0米粒");
						} else {
							setShowAccountView(true,
									company.getAccountBalance() + "米粒");
						}
					} else if (comType == ComType.HR.ordinal()) {
						HumanResource hr = (HumanResource) JsonUtils
								.getObjectFromJson(result,
										new HumanResource(), "hr", 0);
						// A null payAccount becomes 0, so the text never reads "null米粒".
						if (hr.getPayAccount() == null) {// 将账户余额设置为0
							hr.setPayAccount(0);
						}
						setShowAccountView(true, hr.getPayAccount() + "米粒");
					}

				} else {

					// 1002 shows the server's errorMsg and 1009 shows the repair_time string.
					// Every other nonzero code is silent, but all of them end by showing the
					// reload view.
					if ("1002".equals(resultCode)) {
						// 获取错误信息
						String errorMsg = JsonUtils.getObjectFromJson(result,
								null, "errorMsg", -1).toString();
						MyToast.makeText(getActivity(), errorMsg);
					} else if ("1009".equals(resultCode)) {
						MyToast.makeText(getActivity(),
								getString(R.string.repair_time));
					}

					// 更新出错，此处置空
					setShowAccountView(false, null);
				}
			}
		}
	}

	/**
	 * Posts the action com_or_hr with the comId and comType fields to url. On resultCode 0 with
	 * comType 1 it parses "humanResource" and sets iv_message_tips from the logo.
	 */
	class QueryAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog1 = CustomLoadingDialog
					.createDialog(getActivity());
			customLoadingDialog1.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "com_or_hr");
			map.put("comId", comId);
			map.put("comType", comType);

			String result = HttpUtils_2.requestByPost(url, map);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog1.dismiss();
			// An empty or whitespace-only response counts as a network failure and stops before
			// any parsing.
			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(), "获取信息失败，请检查网络或稍后重试");
				return;
			}
			// Concatenating with "" turns a null value into "null", which matches no code and
			// falls through to the generic failure toast.
			String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
					"resultCode", -1);
			if ("0".equals(resultCode)) {
				if (comType == 1) {

					humanResource = (HumanResource) JsonUtils
							.getObjectFromJson(result, new HumanResource(),
									"humanResource", 0);
					// Only the empty string shows the tip. A logo of "x" or null hides it, since
					// "".equals(null) is false.
					if (!"".equals(humanResource.getLogo())) {
						iv_message_tips.setVisibility(View.GONE);
					} else {
						iv_message_tips.setVisibility(View.VISIBLE);
					}
				}

			} else if (("1009").equals(resultCode)) {

				MyToast.makeText(getActivity(),
						getString(R.string.repair_time));

			} else {
				MyToast.makeText(getActivity(), "查询失败，请稍后重试");
			}
		}
	}

	/**
	 * Creates the RechargePopup on first use, then maps each combo id to a letter, a second number
	 * and money. For example, combo_layout_b shows "B" with 380 and a money value of 300. Unknown
	 * ids show a toast instead.
	 */
	OnClickListener comboClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int money = 0;
			if (rechargePopu == null) {
				rechargePopu = new RechargePopup(content);
			}
			switch (v.getId()) {
			case R.id.combo_layout_a:
				money = 100;
				rechargePopu.show(contentView, "A", 100, money);
				break;
			case R.id.combo_layout_b:
				money = 300;
				rechargePopu.show(contentView, "B", 380, money);
				break;
			case R.id.combo_layout_c:
				money = 500;
				rechargePopu.show(contentView, "C", 590, money);
				break;
			case R.id.combo_layout_d:
				money = 1000;
				rechargePopu.show(contentView, "D", 1200, money);
				break;
			case R.id.combo_layout_e:
				money = 3000;
				rechargePopu.show(contentView, "E", 3700, money);
				break;
			default:
				MyToast.makeText(content, "敬请期待！");
				break;
			}
		}
	};

	/**
	 * Only reload_account is handled; other ids do nothing.
	 */
	OnClickListener otherClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.reload_account:
				reloadClick();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * A single Intent instance is reused across clicks, and setClass overwrites the target each
	 * time. Known rows fall through to content.startActivity, while the quit row and unknown ids
	 * return before it.
	 */
	OnClickListener rowClickListener = new OnClickListener() {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_text:// 进入充值记录
				intent.setClass(content, RechargeRecordActivity.class);
				break;
			case R.id.row_layout_invoice:// 发票
				intent.setClass(content, PersonInvoiceActivity.class);
				break;
			case R.id.row_layout_info:// 基本信息
				intent.setClass(content, UpdateCompanyManageActivity.class);
				break;
			case R.id.row_layout_psw:// 密码
				intent.setClass(content, UpdatePasswordActivity.class);
				break;
			case R.id.row_layout_pay:// 消费
				intent.setClass(content, ExpenseRecordActivity.class);
				break;
			// Same logout sequence as tv_clear_exit in onClick, preceded by a success toast.
			case R.id.row_layout_quit:
				MyToast.makeText(getActivity(), "退出当前账户成功");
				sharedPreferences = getActivity().getSharedPreferences(
						"com.torvovo.cloudresume.activity_company", 0);
				sharedPreferences.edit().clear().commit();

				myApplication = (MyApplication) getActivity().getApplication();
				myApplication.setComId(0);

				Intent i = new Intent(getActivity(), LoginChooseActivity.class);
				startActivity(i);
				getActivity().finish();
				return;
			default:
				return;
			}
			content.startActivity(intent);
		}
	};

	/**
	 * A combo click must have created rechargePopu first.
	 */
	public void closePopu() {
		rechargePopu.popupExit(content);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queries run only on the first resume and after a CompanyInfoChanged broadcast; a failed
		// query leaves the flag set, so the next resume retries.
		if (isInfoUpdated) {
			new QueryInfoAsyncTask().execute();
		}
	}

	/**
	 * Used by QueryAsyncTask and QueryInfoAsyncTask.
	 */
	private String url = "http://203.0.113.1:8280/cloudresume_db/restful/com/comGetComById";
	// 人力资源个人中心URL
	private final String URL = "http://203.0.113.1:8280/cloudresume_db/restful/personCenter";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by LoadInfoTask and QueryInfoAsyncTask; customLoadingDialog1 belongs to
	 * QueryAsyncTask.
	 */
	private CustomLoadingDialog customLoadingDialog;
	private CustomLoadingDialog customLoadingDialog1;

	/**
	 * Sends comId as a string inside a JSON object, using the JSONObject form of requestByPost. On
	 * resultCode 0 it stores the NewCompany in the company field, which onClick later passes to
	 * the edit screen, and fills the avatar, job code, name, contact, authentication and account
	 * views.
	 */
	class QueryInfoAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			customLoadingDialog = CustomLoadingDialog
					.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jObj = new JSONObject();

			try {

				jObj.put("comId", comId + "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println("****输出获取公司信息输入参数****" + comId);
			String result = HttpUtils_2.requestByPost(url, jObj);
			System.out.println("****输出获取公司信息返回结果****" + result);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
				customLoadingDialog.dismiss();
			}

			if (result == null || result.trim().equals("")) {
				MyToast.makeText(getActivity(), "获取公司信息失败，请检查网络或稍后重试");
				return;
			}
			String resultCode = "" + JsonUtils.getObjectFromJson(result, null,
					"resultCode", -1);
			// Only the success branch clears isInfoUpdated. 1005, 1008 and 1002 each show their
			// own toast, and any other code is silent.
			if ("0".equals(resultCode)) {
				company = (NewCompany) JsonUtils.getObjectFromJson(result,
						new NewCompany(), "company", 0);
				System.out.println("****输出获得的企业bean****"
						+ String.valueOf(company));
				System.out.println("****顺便输出获得的企业地址省****"
						+ company.getProvince());
				System.out.println("****顺便输出获得的企业地址市****"
						+ company.getCity());
				System.out.println("****顺便输出获得的企业地址区****"
						+ company.getDistrict());
				// 公司头像
				String comLogo = company.getComLogo();
				// The placeholders from options1 and options2 also cover an empty or failed image
				// URL.
				imageLoader.displayImage(comLogo, iv_company_avatar, options1);
				// 职维码
				String comJobCode = company.getComErWeiMaUrl();
				imageLoader.displayImage(comJobCode, iv_jobcode, options2);
				// 公司名称
				String comName = company.getComName();
				tv_company_name.setText(comName);
				// 邮箱
				String comEmail = company.getEmail();
				tv_company_email.setText(comEmail);
				// 手机号
				String comPhone = company.getPhone();
				tv_company_phone.setText(comPhone);
				// 微信
				String comWechat = company.getWeiXin();
				// A non-empty WeChat id is shown with a prefix; the empty string shows the
				// not-bound text.
				if (!comWechat.equals("")) {
					tv_company_wechat.setText("微信绑定号：" + comWechat);
				} else {
					tv_company_wechat.setText("尚未绑定微信号");
				}
				// 认证状态
				String authType = company.getAuthType();

				// "-1" and "0" show the go-authentication button and "1" hides it. Any other value
				// leaves both the label and the button as they were.
				if (authType.equals("-1")) {
					tv_company_authentication.setText("待审核");
					tv_go_authentication.setVisibility(View.VISIBLE);
				} else if (authType.equals("0")) {
					tv_company_authentication.setText("认证未通过");
					tv_go_authentication.setVisibility(View.VISIBLE);

				} else if (authType.equals("1")) {
					tv_company_authentication.setText("已认证");
					tv_go_authentication.setVisibility(View.GONE);

				}
				// 剩余可用米粒
				String infoBaoValue = "" + JsonUtils.getObjectFromJson(result, null,
						"infoBao", -1);
				// miliShu is read from the top level of the response, not from inside the company
				// object.
				String comAccount = "" + JsonUtils.getObjectFromJson(result, null,
						"miliShu", -1);
				tv_company_account.setText("米粒数：" + comAccount);
				isInfoUpdated = false;

			} else if ("1005".equals(resultCode)) {
				MyToast.makeText(getActivity(), "获取企业信息失败，缺少参数");
			} else if ("1008".equals(resultCode)) {
				MyToast.makeText(getActivity(), "获取企业信息失败，企业不存在");
			} else if ("1002".equals(resultCode)) {
				MyToast.makeText(getActivity(), "访问失败");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is null when comId was 0, and nulling it afterwards keeps a repeat call
		// from unregistering it twice.
		if (infoChangeReceiver != null) {
			getActivity().unregisterReceiver(infoChangeReceiver);
			infoChangeReceiver = null;
		}
	}
}
