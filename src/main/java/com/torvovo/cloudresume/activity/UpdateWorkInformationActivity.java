/*
 * Loads one user's work information from the server, shows it in tappable rows and posts the
 * edited values back. onCreate needs a nonzero userId extra, otherwise it shows an error toast and
 * finishes; if the intent has no extras, neither branch runs. initView binds the rows and, when
 * the network is available, starts the query task. Tapping a row opens a picker activity, and
 * onActivityResult copies the returned "result" string into the matching text and sets isChanged.
 * A successful query reveals the table and wires the save button, which validates the fields,
 * turns the status text into a code and runs the update task. On success, the returned update time
 * is cached in shared preferences before the activity finishes.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.Resume;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 修改工作信息
 */
public class UpdateWorkInformationActivity extends Activity implements View.OnClickListener{

	private TextView tv_header, resume_experience,resume_experience2,resume_desired_position,resume_desired_workplace,resume_work_status,resume_work_requirement;
	private TableRow tr_experience,tr_experience2,tr_desired_position,tr_desired_workplace,tr_work_status,tr_work_requirement;
	private TableLayout layout_table;
	private Button btn_save;

	private Intent intent;
	/**
	 * Option list handed to the picker; it is rebuilt on the experience and status clicks, so it
	 * holds whatever the last of those clicks built.
	 */
	private ArrayList<String> list;
	/**
	 * Set by any accepted picker result; the first back attempt after a change only warns and
	 * clears it, so the next back attempt closes the page.
	 */
	private boolean isChanged=false;
	/**
	 * Shared by both tasks: each onPreExecute creates and shows a new dialog, and the matching
	 * onPostExecute dismisses it.
	 */
	private CustomLoadingDialog customLoadingDialog;
	private int userId=0;
	private String url="http://203.0.113.10:8280/cloudresume_db/restful/resumeServlet";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_work_information);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// Bundle.getInt returns 0 when the key is absent, so a missing id and an explicit 0
			// both take the error branch.
			userId=bundle.getInt("userId");
			if(userId!=0){
				initView();
			}
			else{
				MyToast.makeText(UpdateWorkInformationActivity.this, getString(R.string.program_exception));
				finish();
			}
		}
	}
	private void initView(){
		tv_header=(TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.resume_work_information));
		btn_save=(Button) findViewById(R.id.btn_save);

		resume_experience=(TextView) findViewById(R.id.resume_experience);
		resume_experience2=(TextView) findViewById(R.id.resume_experience2);
		resume_desired_position=(TextView) findViewById(R.id.resume_desired_position);
		resume_desired_workplace=(TextView) findViewById(R.id.resume_desired_workplace);
		resume_work_status=(TextView) findViewById(R.id.resume_work_status);
		resume_work_requirement=(TextView) findViewById(R.id.resume_work_requirement);

		tr_experience=(TableRow) findViewById(R.id.tr_experience);
		tr_experience.setOnClickListener(this);
		tr_experience2=(TableRow) findViewById(R.id.tr_experience2);
		tr_experience2.setOnClickListener(this);;
		tr_desired_position=(TableRow) findViewById(R.id.tr_desired_position);
		tr_desired_position.setOnClickListener(this);
		tr_desired_workplace=(TableRow) findViewById(R.id.tr_desired_workplace);
		tr_desired_workplace.setOnClickListener(this);
		tr_work_status=(TableRow) findViewById(R.id.tr_work_status);
		tr_work_status.setOnClickListener(this);
		tr_work_requirement=(TableRow) findViewById(R.id.tr_work_requirement);
		tr_work_requirement.setOnClickListener(this);
		layout_table=(TableLayout) findViewById(R.id.layout_table);
		// Saving is only wired up after a successful query, so without a network here the save
		// button never gets a listener.
		if(NetworkUtil.CheckNetWork(UpdateWorkInformationActivity.this)){
			new QueryWorkInformationAsyncTask().execute();
		}
		else{
			MyToast.makeText(UpdateWorkInformationActivity.this, "当前设备没有网络连接！");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_experience:
			list=new ArrayList<String>();
			list.add("一年以内");
			list.add("一至三年");
			list.add("三年以上");
			intent=new Intent(UpdateWorkInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.work_experience));
			intent.putStringArrayListExtra("value", list);
			// Request codes: 0 experience, 2 position, 3 workplace, 4 status, 5 requirement; each
			// must match a case in onActivityResult. The experience-list row below starts its
			// screen without a request code and gets no result.
			startActivityForResult(intent, 0);
			break;
		case R.id.tr_experience2:
			intent=new Intent(UpdateWorkInformationActivity.this, WorkExperienceListActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);

			break;
		case R.id.tr_desired_position:
			intent=new Intent(UpdateWorkInformationActivity.this, DesiredPositionActivity.class);
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 2);
			break;

		case R.id.tr_desired_workplace:
			intent=new Intent(UpdateWorkInformationActivity.this, DesiredWorkplaceActivity.class);
			startActivityForResult(intent, 3);
			break;

		case R.id.tr_work_status:
			list=new ArrayList<String>();
			list.add("现在处在离职状态，马上可以上岗");
			list.add("现在处在工作阶段，想换个工作环境");
			list.add("目前暂无跳槽打算");
			intent=new Intent(UpdateWorkInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.current_work_status));
			intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 4);
			break;

		case R.id.tr_work_requirement:
			intent=new Intent(UpdateWorkInformationActivity.this, WorkRequirementActivity.class);
			startActivityForResult(intent, 5);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// -1 is Activity.RESULT_OK, so a cancelled picker leaves the text and isChanged untouched;
		// every picker must return its choice as the "result" string extra.
		if (resultCode == -1) {
			switch (requestCode) {
			case 0:
				resume_experience.setText(data.getStringExtra("result"));
				isChanged=true;
				break;

			case 2:
				resume_desired_position.setText(data.getStringExtra("result"));
				isChanged=true;
				break;

			case 3:
				resume_desired_workplace.setText(data.getStringExtra("result"));
				isChanged=true;
				break;

			case 4:
				resume_work_status.setText(data.getStringExtra("result"));
				isChanged=true;
				break;

			case 5:
				resume_work_requirement.setText(data.getStringExtra("result"));
				isChanged=true;
				break;

			default:
				break;
			}
		}
	}
	public void onBackClick(View v){
		// A click with unsaved changes only warns and clears the flag; a second click finishes
		// unless a new picker result has set the flag again.
		if(isChanged){
			MyToast.makeText(UpdateWorkInformationActivity.this, "您修改的资料尚未保存，确定关闭页面吗？");
			isChanged=false;
		}
		else{
			finish();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With unsaved changes, the release of the back key warns and is consumed; otherwise the
		// event reaches super, whose default back handling closes the page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(isChanged){
				MyToast.makeText(UpdateWorkInformationActivity.this, "您修改的资料尚未保存，确定关闭页面吗？");
				isChanged=false;
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 异步请求：获取工作信息
	 */
	class QueryWorkInformationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			customLoadingDialog=CustomLoadingDialog.createDialog(UpdateWorkInformationActivity.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String jsonStr=null;
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "seachResume");
			param.put("uid", userId);
			jsonStr = HttpUtils_2.requestByPost(url, param);
			return jsonStr;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			// A null or blank response is reported as a network failure, and the table and save
			// button are not revealed.
			if (result!=null&&!result.trim().equals("")) {
				// Prefixing with "" turns whatever JsonUtils returns into text, so it can be
				// compared with the string codes below.
				String resultCode=""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				//如果获取资料成功
				if("0".equals(resultCode)||"1002".equals(resultCode)){
					if("0".equals(resultCode)){
						Resume resume=(Resume) JsonUtils.getObjectFromJson(result, new Resume(), "resume", 0);
						resume_experience.setText(resume.getWorkExperience());
						resume_experience2.setText("点击添加");
						resume_desired_position.setText(resume.getHopeJob());
						resume_desired_workplace.setText(resume.getHopePlace());
						// currentState 0, 1 and 2 map to the same three sentences offered by the
						// status picker; any other value leaves the status text unchanged. The
						// save handler maps these exact sentences back to codes, so the strings
						// must stay identical in all three places.
						switch (resume.getCurrentState()) {
						case 0:
							resume_work_status.setText("现在处在离职状态，马上可以上岗");
							break;
						case 1:
							resume_work_status.setText("现在处在工作阶段，想换个工作环境");
							break;
						case 2:
							resume_work_status.setText("目前暂无跳槽打算");
							break;
						default:
							break;
						}
						resume_work_requirement.setText(resume.getJobRequirement());
					}
					layout_table.setVisibility(View.VISIBLE);
					btn_save.setVisibility(View.VISIBLE);
					// Installed here so saving is only possible once a query has returned code 0
					// or 1002.
					btn_save.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							String workExperience=resume_experience.getText().toString().trim();
							String hopeJob=resume_desired_position.getText().toString().trim();
							String hopePlace=resume_desired_workplace.getText().toString().trim();
							String jobStatus=resume_work_status.getText().toString().trim();
							String jobRequirement=resume_work_requirement.getText().toString().trim();
							// Checks run in this order and only the first empty field is reported;
							// nothing is sent until all four are filled. The requirement is
							// optional.
							if("".equals(workExperience)){
								MyToast.makeText(UpdateWorkInformationActivity.this, "请选择您的工作经验");
							}
							else if("".equals(hopeJob)){
								MyToast.makeText(UpdateWorkInformationActivity.this, "请选择您的期望从事职位");
							}
							else if("".equals(hopePlace)){
								MyToast.makeText(UpdateWorkInformationActivity.this, "请选择您的期望工作地点");
							}
							else if("".equals(jobStatus)){
								MyToast.makeText(UpdateWorkInformationActivity.this, "请选择您的目前工作状态");
							}
							else{
								if("".equals(jobRequirement)){
									jobRequirement="暂未填写";
								}
								//获取工作状态
								if("目前暂无跳槽打算".equals(jobStatus)){
									jobStatus="2";
								}
								else if("现在处在工作阶段，想换个工作环境".equals(jobStatus)){
									jobStatus="1";
								}
								else{
									jobStatus="0";
								}
								if(NetworkUtil.CheckNetWork(UpdateWorkInformationActivity.this)){
									// The array order must match the params indexes read in
									// UpdateWorkInformationAsyncTask.doInBackground.
									new UpdateWorkInformationAsyncTask().execute(new String[]{workExperience,hopeJob,hopePlace,jobStatus,jobRequirement});
								}
								else{
									MyToast.makeText(UpdateWorkInformationActivity.this, "当前设备没有网络连接！");
								}
							}
						}
					});
				}
				else if("1009".equals(resultCode)){
					MyToast.makeText(UpdateWorkInformationActivity.this, getString(R.string.repair_time));
				}
				else{
					MyToast.makeText(UpdateWorkInformationActivity.this, "获取资料失败，未知错误");
				}
			}
			else{
				MyToast.makeText(UpdateWorkInformationActivity.this, "获取资料失败，请检查网络或稍后重试");
			}
		}
	}


	/**
	 * 异步请求：修改工作信息
	 */
	class UpdateWorkInformationAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			customLoadingDialog=CustomLoadingDialog.createDialog(UpdateWorkInformationActivity.this);
			customLoadingDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String jsonStr=null;
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("action", "updateResume");
			param.put("uid",userId);
			// params[0] to params[4] are, in order, experience, hope job, hope place, status code
			// and requirement, as packed by the save handler.
			param.put("workExperience",params[0]);
			param.put("hopeJob",params[1]);
			param.put("hopePlace", params[2]);
			param.put("currentState",params[3]);
			param.put("jobRequirement", params[4]);
			jsonStr = HttpUtils_2.requestByPost(url, param);
			return jsonStr;
		}
		@Override
		protected void onPostExecute(String result) {
			customLoadingDialog.dismiss();
			if (result!=null&&!result.trim().equals("")) {
				String resultCode=""+JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
				//如果修改资料成功
				if("0".equals(resultCode)){
					MyToast.makeText(UpdateWorkInformationActivity.this, "修改资料成功");
					String updateTime=""+JsonUtils.getObjectFromJson(result, null, "updateTime", -1);
					// Mode 0 is Context.MODE_PRIVATE; the response's updateTime is stored as text
					// under "updateTime" in this preferences file.
					SharedPreferences spCache=getSharedPreferences("com.torvovo.cloudresume.activity_user", 0);
					spCache.edit().putString("updateTime", updateTime).commit();
					// commit() writes the preference synchronously, so the new update time is
					// saved before the activity closes.
					finish();
				}
				else if("1002".equals(resultCode)){
					MyToast.makeText(UpdateWorkInformationActivity.this, "修改资料失败，请稍后重试");
				}
				else if("1009".equals(resultCode)){
					MyToast.makeText(UpdateWorkInformationActivity.this, getString(R.string.repair_time));
				}
				else{
					MyToast.makeText(UpdateWorkInformationActivity.this, "修改资料失败，未知错误");
				}
			}
			else{
				MyToast.makeText(UpdateWorkInformationActivity.this, "修改资料失败，请检查网络或稍后重试");
			}
		}
	}
}
