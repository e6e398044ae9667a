/*
 * Screen, hosted through getActivity(), that loads a job seeker's basic profile from a server,
 * lets the user edit it and posts the changes back. On creation it reads the user id from the
 * application and starts QueryBasicInformationAsyncTask, which fills the fields and only then
 * shows the table and wires the save button. Table rows open picker activities with distinct
 * request codes, and onActivityResult writes each returned text into the matching field and sets
 * isChanged. Saving validates the fields and runs UpdateBasicInformationAsyncTask, whose success
 * closes the host activity. Both tasks share the loading-dialog field and post to one endpoint,
 * differing in the action value.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.Conversation;
import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;
import com.torvovo.cloudresume.view.PleaseBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改求职资料实现业务逻辑
 */
public class UpdatePleaseBasicActivity extends PleaseBaseFragment implements OnClickListener {

	/**
	 * Root view inflated in onCreateView; initView looks up every widget from it, so it must be
	 * assigned first.
	 */
	private View view;
	// 页面跳转用的Intent
	private Intent intent;
	// 传给选择页面的选项列表
	private ArrayList<String> list;
	private CustomLoadingDialog customLoadingDialog;
	private MyApplication myApplication;
	private Button btn_save;
	// TableLayout
	private TableLayout layout_table;
	// TableRow
	private TableRow tr_sex, tr_home, tr_edu, tr_job, tr_experice, tr_experice2, tr_workstatus, tr_hopePlcae;
	// TextView
	private TextView tv_sex, tv_name, tv_home, tv_edu, tv_job, tv_experice, tv_experice2, tv_workstatus, tv_hopePlace,
			tv_content_length;
	// EditText
	private EditText tv_job_declaration;
	/**
	 * Set by any accepted picker result and read by setKeyEvent to warn before the back key closes
	 * the screen; typing in the declaration box does not set it.
	 */
	private boolean isChanged = false;
	/**
	 * Taken from the application in onCreateView, where 0 aborts the screen; sent as uid in both
	 * requests and passed to the work-experience list.
	 */
	private int userId = 0;
	/**
	 * Single endpoint for both the query and the update; the action entry in the posted map
	 * selects the operation.
	 */
	private String url = "http://203.0.113.10:8280/cloudresume_db/restful/conversationServlet";

	/**
	 * 创建界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_update_please_basic, container, false);
		myApplication = (MyApplication) getActivity().getApplication();
		userId = myApplication.getUserId();
		// A zero id shows a toast and finishes the host activity, yet the inflated view is still
		// returned; no widgets are bound and no request is made in that case.
		if (userId != 0) {
			initView();
		} else {
			MyToast.makeText(getActivity(), getString(R.string.program_exception));
			getActivity().finish();
		}
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_save = (Button) view.findViewById(R.id.btn_save);
		layout_table = (TableLayout) view.findViewById(R.id.layout_table);
		tv_name = (TextView) view.findViewById(R.id.resume_name);
		tv_sex = (TextView) view.findViewById(R.id.resume_sex);
		tv_home = (TextView) view.findViewById(R.id.resume_hometown);
		tv_edu = (TextView) view.findViewById(R.id.resume_education);
		tv_experice = (TextView) view.findViewById(R.id.resume_work_experience);
		tv_experice2 = (TextView) view.findViewById(R.id.resume_work_experience2);
		// Placeholder for the work-history row, replaced only when request code 4 returns a
		// result, since the query task never writes this field.
		tv_experice2.setText("点击添加");
		tv_hopePlace = (TextView) view.findViewById(R.id.resume_job_place);
		tv_job = (TextView) view.findViewById(R.id.resume_job);
		tv_workstatus = (TextView) view.findViewById(R.id.resume_work_status);
		tv_job_declaration = (EditText) view.findViewById(R.id.resume_job_declaration);
		tv_content_length = (TextView) view.findViewById(R.id.tv_content_length);
		// Keeps the counter in step with the declaration box, e.g. 12 characters typed shows
		// 12/500; the 500 is only displayed, no limit is enforced here.
		tv_job_declaration.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String content = tv_job_declaration.getText().toString();
				tv_content_length.setText(content.length() + "/" + "500");
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Starting counter; when the query task later sets the declaration text, the watcher fires
		// and replaces it.
		tv_content_length.setText("0/500");
		tr_sex = (TableRow) view.findViewById(R.id.tr_sex);
		tr_sex.setOnClickListener(this);
		tr_home = (TableRow) view.findViewById(R.id.tr_hometown);
		tr_home.setOnClickListener(this);
		tr_edu = (TableRow) view.findViewById(R.id.tr_education);
		tr_edu.setOnClickListener(this);
		tr_experice = (TableRow) view.findViewById(R.id.tr_work_experience);
		tr_experice.setOnClickListener(this);
		tr_hopePlcae = (TableRow) view.findViewById(R.id.tr_job_place);
		tr_hopePlcae.setOnClickListener(this);
		tr_experice2 = (TableRow) view.findViewById(R.id.tr_work_experience2);
		tr_experice2.setOnClickListener(this);
		tr_job = (TableRow) view.findViewById(R.id.tr_job);
		tr_job.setOnClickListener(this);
		tr_workstatus = (TableRow) view.findViewById(R.id.tr_work_status);
		tr_workstatus.setOnClickListener(this);
		// The profile is fetched only with a connection present; otherwise only a toast is shown
		// and the save button never gets its listener.
		if (NetworkUtil.CheckNetWork(getActivity())) {
			new QueryBasicInformationAsyncTask().execute();
		} else {
			MyToast.makeText(getActivity(), "当前设备没有网络连接！");
		}
	}

	/**
	 * 控件的点击响应
	 */
	@Override
	public void onClick(View v) {
		// Each row opens a picker with its own request code, which onActivityResult maps back to a
		// field: 0 hometown, 1 sex, 2 education, 3 experience, 4 work history, 5 desired job, 6
		// work status, 7 desired place.
		switch (v.getId()) {
		// 性别选择
		case R.id.tr_sex:
			// The option list is rebuilt on each click, stored in the shared list field and handed
			// to ChooseActivity as the value extra.
			list = new ArrayList<String>();
			list.add("男");
			list.add("女");
			intent = new Intent(getActivity(), ChooseActivity.class);
			intent.putExtra("type", getString(R.string.sex));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 1);
			break;
		// 籍贯选择
		case R.id.tr_hometown:
			intent = new Intent(getActivity(), CityListActivity.class);
			intent.putExtra("type", getString(R.string.hometown));
			startActivityForResult(intent, 0);
			break;
		// 学历选择
		case R.id.tr_education:
			list = new ArrayList<String>();
			list.add("中专以下");
			list.add("中专");
			list.add("大专");
			list.add("本科");
			list.add("本科以上");
			intent = new Intent(getActivity(), ChooseActivity.class);
			intent.putExtra("type", getString(R.string.education));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 2);
			break;
		// 工作经验选择
		case R.id.tr_work_experience:
			list = new ArrayList<String>();
			list.add("一年以内");
			list.add("一至三年");
			list.add("三年以上");
			intent = new Intent(getActivity(), ChooseActivity.class);
			intent.putExtra("type", getString(R.string.work_experience));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 3);
			break;
		// 意向工作地点选择
		case R.id.tr_job_place:
			// Same activity and type extra as the hometown row; only request code 7 instead of 0
			// tells onActivityResult to fill the desired-place field.
			intent = new Intent(getActivity(), CityListActivity.class);
			intent.putExtra("type", getString(R.string.hometown));
			startActivityForResult(intent, 7);
			break;
		// 工作经验设置
		case R.id.tr_work_experience2:
			intent = new Intent(getActivity(), WorkExperienceListActivity.class);
			intent.putExtra("userId", userId);
			startActivityForResult(intent, 4);
			break;
		// 期望工作选择
		case R.id.tr_job:
			intent = new Intent(getActivity(), DesiredPositionActivity.class);
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 5);
			break;
		// 工作状态选择
		case R.id.tr_work_status:
			list = new ArrayList<String>();
			list.add("现在处在离职状态，马上可以上岗");
			list.add("现在处在工作阶段，想换个工作环境");
			list.add("目前暂无跳槽打算");
			intent = new Intent(getActivity(), ChooseActivity.class);
			intent.putExtra("type", getString(R.string.current_work_status));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 6);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave the fields and isChanged untouched; each accepted result is read
		// from the result extra, so every picker must return its text under that key.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 获取籍贯
			case 0:
				tv_home.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取性别
			case 1:
				tv_sex.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取学历
			case 2:
				tv_edu.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取工作经验
			case 3:
				tv_experice.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取工作经历
			case 4:
				tv_experice2.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取期望职位
			case 5:
				tv_job.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取目前工作状态
			case 6:
				tv_workstatus.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			// 获取意向工作地点
			case 7:
				tv_hopePlace.setText(data.getStringExtra("result"));
				isChanged = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 返回键提示未保存的修改
	 */
	@Override
	public boolean setKeyEvent(int keyCode, KeyEvent event) {
		// Stays true unless replaced by the base class's answer for events this method does not
		// intercept.
		boolean closeApp = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// With unsaved picker changes, the first back release only shows a warning and clears
			// the flag, so a second back press falls through to the base handling.
			if (isChanged) {
				MyToast.makeText(getActivity(), "您修改的资料尚未保存，确定关闭页面吗？");
				isChanged = false;
			} else {
				closeApp = super.setKeyEvent(keyCode, event);
			}
		} else {
			closeApp = super.setKeyEvent(keyCode, event);
		}
		return closeApp;
	}

	/**
	 * 查询求职基本资料
	 */
	@SuppressWarnings("rawtypes")
	class QueryBasicInformationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Each task replaces the shared dialog field when it starts and dismisses it in its
			// own onPostExecute.
			customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			// The action, user id and status entries form the query; uid goes in as an int, the
			// rest as strings, and the reply body is passed unchanged to onPostExecute.
			Map map = new HashMap();
			map.put("action", "query_pleaseWork");
			map.put("uid", userId);
			map.put("status", "job");
			String data = HttpUtils_2.requestByPost(url, map);
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closed before any branch so every outcome, including an empty reply, removes the
			// dialog.
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				// The result code becomes a string by concatenation and is compared as text: 0 is
				// success, 1002 and 1009 have their own messages, anything else is reported as an
				// unknown error.
				String value = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";
				// 请求成功
				if ("0".equals(value)) {
					// User, resume and conversation are each parsed from their own key of the same
					// reply.
					User user = (User) JsonUtils.getObjectFromJson(result,
							new User(), "user", 0);
					Resume resume = (Resume) JsonUtils.getObjectFromJson(
							result, new Resume(), "resume", 0);
					Conversation conversation = (Conversation) JsonUtils.getObjectFromJson(
							result, new Conversation(), "conversation", 0);
					
					// The save button is shown and wired only after a successful load, so an
					// update cannot be sent before the fields were filled from the server.
					btn_save.setVisibility(View.VISIBLE);
					btn_save.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 工作经验
							String experice = tv_experice.getText().toString().trim();
	            			// 性别
	            			String sex = tv_sex.getText().toString().trim();
	            			// 籍贯
	            			String birthplace = tv_home.getText().toString().trim();
	            			// 学历
	            			String education = tv_edu.getText().toString().trim();
	            			// 期望职位
	            			String hopeJob = tv_job.getText().toString().trim();
	            			// 目前状态
	            			String currentState = tv_workstatus.getText().toString().trim();
	            			// 求职宣言
	            			String conversation = tv_job_declaration.getText().toString().trim();
	            			// 期望地点
	            			String hopePlace = tv_hopePlace.getText().toString().trim();
	            			// 判断
	            			if ("".equals(hopeJob)) {
								// Fields are checked in this order and only the first empty one is
								// reported; sex is sent without a check, and since values are
								// trimmed a declaration of only spaces counts as empty.
								MyToast.makeText(getActivity(), "请填写您的期望工作");
							} else if ("".equals(experice)) {
								MyToast.makeText(getActivity(), "请选择您的工作经验");
							} else if ("".equals(education)) {
								MyToast.makeText(getActivity(), "请选择您的学历");
							} else if ("".equals(birthplace)) {
								MyToast.makeText(getActivity(), "请选择您的籍贯");
							} else if ("".equals(currentState)) {
								MyToast.makeText(getActivity(), "请选择您的目前工作状态");
							} else if ("".equals(hopePlace)) {
								MyToast.makeText(getActivity(), "请选择您的期望工作地点");
							} else if ("".equals(conversation)) {
								MyToast.makeText(getActivity(), "请填写您的求职宣言");
							} else {
								// Connectivity is checked again at save time because it may have
								// changed since the load.
								if (NetworkUtil.CheckNetWork(getActivity())) {
									// Argument order matters: the update task reads these by
									// index, params[0] sex through params[7] hopePlace.
									new UpdateBasicInformationAsyncTask().execute(sex, birthplace, 
											education, experice, hopeJob, currentState, conversation, hopePlace);
								} else {
									MyToast.makeText(getActivity(), "当前设备没有网络连接！");
								}
							}
						}
					});
					// The table is made visible only in the success branch.
					layout_table.setVisibility(View.VISIBLE);
					tv_sex.setText(user.getSex());
					tv_name.setText(user.getUserName());
					tv_edu.setText(user.getEducation());
					tv_home.setText(user.getBirthplace());
					if (resume != null) {
						String work_status = "";
						// The numeric state is mapped to the same sentences ChooseActivity offers
						// for the status row: 2 means no plan to switch, 1 working but looking,
						// and any other value, e.g. 0, having left and available now.
						String currentState = String.valueOf(resume.getCurrentState());
						if ("2".equals(currentState)) {
							work_status = "目前暂无跳槽打算";
						} else if ("1".equals(currentState)) {
							work_status = "现在处在工作阶段，想换个工作环境";
						} else {
							work_status = "现在处在离职状态，马上可以上岗";
						}
						tv_workstatus.setText(work_status);
						tv_experice.setText(resume.getWorkExperience());
						tv_job.setText(resume.getHopeJob());
						tv_hopePlace.setText(resume.getHopePlace());
					}
					// Setting the declaration here also triggers the watcher, so the counter shows
					// the loaded length.
					if (conversation != null) {
						tv_job_declaration.setText(conversation.getConversation());
					}
				} else if ("1002".equals(value)) {
					MyToast.makeText(getActivity(), "获取资料失败，请稍后重试");
				} else if ("1009".equals(value)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(), "获取资料失败，未知错误");
				}
			} else {
				// A null or blank body is reported as a network or server problem.
				MyToast.makeText(getActivity(), "获取资料失败，请检查网络或稍后重试");
			}
		}
	}
	
	/**
	 * 修改求职资料
	 */
	@SuppressWarnings("rawtypes")
	class UpdateBasicInformationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Replaces the dialog field left by the query task, which was already dismissed.
			customLoadingDialog = CustomLoadingDialog.createDialog(getActivity());
			customLoadingDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			Map map = new HashMap();
			map.put("action", "update_pleaseWork");
			map.put("uid", userId);
			// Each index maps to one form key; e.g. params[1], the trimmed text of tv_home, is
			// sent as hometown.
			map.put("sex", params[0]);
			map.put("hometown", params[1]);
			map.put("education", params[2]);
			map.put("workExperice", params[3]);
			map.put("hopeJob", params[4]);
			map.put("currentState", params[5]);
			map.put("conversation", params[6]);
			map.put("hopePlace", params[7]);
			String data = HttpUtils_2.requestByPost(url, map);
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes on success, failure and empty replies alike.
			customLoadingDialog.dismiss();
			if (result != null && !result.trim().equals("")) {
				String value = JsonUtils.getObjectFromJson(result, null,
						"resultCode", -1) + "";
				// 请求成功
				if ("0".equals(value)) {
					MyToast.makeText(getActivity(), "发布成功");
					// Success closes the host activity directly, bypassing the isChanged check in
					// setKeyEvent.
					getActivity().finish();
				} else if ("1002".equals(value)) {
					MyToast.makeText(getActivity(), "发布失败，请稍后重试");
				} else if ("1009".equals(value)) {
					MyToast.makeText(getActivity(), getString(R.string.repair_time));
				} else {
					MyToast.makeText(getActivity(), "发布失败，未知错误");
				}
			} else {
				// A null or blank body is reported as a failed publish with a hint to check the
				// network.
				MyToast.makeText(getActivity(), "发布失败，请检查网络或稍后重试");
			}
		}
	}
}
