/*
 * Lets a user edit six basic profile fields (name, sex, hometown, education, birthday, marital
 * status), loading them from and saving them to one remote servlet. On creation it needs a nonzero
 * userId from the extras; it then wires the row clicks, builds a birthday date picker and runs a
 * query task that fills the form and reveals the save button only when the server answers with
 * code "0". Choice rows open picker activities under request codes 0–3, and their answers come
 * back through onActivityResult. Every edit sets isChanged, which both back paths check so they
 * warn once before leaving. Saving validates the fields in a fixed order, posts them through a
 * second task, stores the returned updateTime in shared preferences and closes the page.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人中心-基本信息页面
 */
public class UpdateBasicInformationActivity extends Activity implements OnClickListener {
	
	/**
	 * Stays hidden and has no listener until the profile query succeeds, so nothing can be saved
	 * before the form holds server data.
	 */
	private Button btn_save;
	
	/**
	 * Holds the editable rows and is also made visible only after a successful query.
	 */
	private TableLayout layout_table;
	private TextView resume_sex, resume_hometown, resume_education, resume_birthday, resume_marital_status;
	private TableRow tr_sex, tr_hometown, tr_education, tr_birthday, tr_marital_status;
	/**
	 * Both intent and list are rebuilt on every row click, so no earlier choice list leaks into
	 * the next picker.
	 */
	private Intent intent;
    private ArrayList<String> list;
    
    private EditText resume_name;
    
    private TextView tv_header;
    
    private Calendar calendar ;  
    private DatePickerDialog datePickerDialog;//日期控件
    
    /**
     * Set by any picker result, birthday pick or name keystroke; the back handlers clear it after
     * one warning, so a second back press leaves without saving.
     */
    private boolean isChanged = false;
    
    /**
     * Stays 0 unless the extras carry a nonzero "userId"; both network tasks send this value as
     * "id".
     */
    private int userId = 0;
    
    private String url = "http://203.0.113.10:8280/cloudresume_db/restful/userServlet";
    
    /**
     * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses
     * whichever dialog was created last.
     */
    private CustomLoadingDialog customLoadingDialog; //自定义进度对话框
    
    /**
     * Captured once when the activity is built, so a birthday is checked against that moment and
     * not against the time of the pick.
     */
    private Date nowDate = new Date();
    
    /**
     * Parses the unpadded "y-M-d" strings the picker builds; SimpleDateFormat also accepts
     * single-digit months and days here.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_basic_information);
		
		// When there are no extras at all, neither branch runs, so no view is wired and no data is
		// loaded.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getInt("userId");
			if (userId != 0) {
				initView();
			} else {
				MyToast.makeText(this, getString(R.string.program_exception));
	        	finish();
			}
		}
		
	}
	
	private void initView() {
		
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.job_basic_information));
		
		btn_save = (Button)findViewById(R.id.btn_save);
		
		layout_table = (TableLayout)findViewById(R.id.layout_table);
		
		resume_sex = (TextView)findViewById(R.id.resume_sex);
		resume_hometown = (TextView)findViewById(R.id.resume_hometown);
		resume_education = (TextView)findViewById(R.id.resume_education);
		resume_birthday = (TextView)findViewById(R.id.resume_birthday);
		resume_marital_status = (TextView)findViewById(R.id.resume_marital_status);
		
		resume_name = (EditText)findViewById(R.id.resume_name);
		
		tr_sex = (TableRow)findViewById(R.id.tr_sex);
		tr_sex.setOnClickListener(this);
		tr_hometown = (TableRow)findViewById(R.id.tr_hometown);
		tr_hometown.setOnClickListener(this);
		tr_education = (TableRow)findViewById(R.id.tr_education);
		tr_education.setOnClickListener(this);
		tr_birthday = (TableRow)findViewById(R.id.tr_birthday);
		tr_birthday.setOnClickListener(this);
		tr_marital_status = (TableRow)findViewById(R.id.tr_marital_status);
		tr_marital_status.setOnClickListener(this);
		
		// Supplies today's year, month and day as the picker's starting date.
		calendar = Calendar.getInstance();  
		
        // 创建时间选择器，并初始化默认值(这里默认为今天)  
		datePickerDialog = new DatePickerDialog(  
                this, new OnDateSetListener() {  
                      
                    @Override  
                    public void onDateSet(DatePicker view, int year,  
                            int monthOfYear, int dayOfMonth) {  
                    	
                    	// Month is 0-based in the callback, hence +1: picking 5 March 1990 gives
                    	// year 1990, monthOfYear 2, day 5 and the string "1990-3-5", which is
                    	// shown unpadded.
                    	String str = (new StringBuilder())  
                                .append(year)  
                                .append("-")  
                                .append(monthOfYear + 1)  
                                .append("-")  
                                .append(dayOfMonth).toString();
                    	
						//将日期字符串转换成日期格式
						Date dateTime;
						try {
							dateTime = df.parse(str);
							
							// Picking today still passes: "yyyy-MM-dd" parses to midnight, which
							// lies before nowDate taken later that day; any future date only shows
							// a toast.
							if (dateTime.before(nowDate)) {
								//将选择好的日期显示在TextView上  
		                    	resume_birthday.setText(str);
		                    	isChanged = true;
							} else {
	                    		MyToast.makeText(UpdateBasicInformationActivity.this, "出生年月不能晚于当前时间");
	                    	}
	                    	
						} catch (ParseException e) {
							// A parse failure only prints the trace; the birthday text and
							// isChanged stay as they were.
							e.printStackTrace();
						}
                    }  
                }  
                , calendar.get(Calendar.YEAR)//获取当前年份  
                , calendar.get(Calendar.MONTH)//获取当前月份  
                , calendar.get(Calendar.DAY_OF_MONTH));//获取当前月份的日期号
        
        // Without a network connection the form stays hidden and the save button never gets a
        // listener.
        if (NetworkUtil.CheckNetWork(this)) {
        	new QueryBasicInformationAsyncTask().execute();
        } else {
        	MyToast.makeText(this, "当前设备没有网络连接！");
        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_sex://性别选择
			list = new ArrayList<String>();
            list.add("男");
            list.add("女");
			intent = new Intent(UpdateBasicInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.sex));
            intent.putStringArrayListExtra("value", list);
			// Request codes 0 to 3 here must match the cases in onActivityResult, which route each
			// "result" extra to its TextView.
			startActivityForResult(intent, 0);
			break;
		case R.id.tr_hometown://籍贯选择
			intent = new Intent(UpdateBasicInformationActivity.this, CityListActivity.class);
			intent.putExtra("type", getString(R.string.hometown));
            // No option list is sent for hometown; CityListActivity is started with only the type
            // extra.
            startActivityForResult(intent, 1);
			break;
		case R.id.tr_education://学历选择
			list = new ArrayList<String>();
            list.add("中专以下");
            list.add("中专");
            list.add("大专");
            list.add("本科");
            list.add("本科以上");
			intent = new Intent(UpdateBasicInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.education));
            intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 2);
			break;
		case R.id.tr_birthday://出生年月选择
			// The dialog is created once in initView, so it reopens with the last date the user
			// set rather than resetting to today.
			datePickerDialog.show();
			break;
		case R.id.tr_marital_status://婚姻状态选择
			list = new ArrayList<String>();
            list.add("未婚");
            list.add("已婚未育");
            list.add("已婚已育");
			intent = new Intent(UpdateBasicInformationActivity.this, ChooseActivity.class);
			intent.putExtra("type", getString(R.string.marital_status));
            intent.putStringArrayListExtra("value", list);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or any result other than RESULT_OK, leaves the field and isChanged
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Any returned value marks the form changed, even when it equals the text
                    // already shown.
                    resume_sex.setText(data.getStringExtra("result"));
                    isChanged = true;
                    break;
                case 1:
                    resume_hometown.setText(data.getStringExtra("result"));
                    isChanged = true;
                    break;
                case 2:
                    resume_education.setText(data.getStringExtra("result"));
                    isChanged = true;
                    break;
                case 3:
                    resume_marital_status.setText(data.getStringExtra("result"));
                    isChanged = true;
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
     * 返回按钮监听
     * @param view
     */
    public void onBackClick(View view) {
    	// The first press with unsaved edits only warns and clears the flag, so the next press
    	// calls finish.
    	if (isChanged) {//如果基本信息被修改
    		MyToast.makeText(this, "您修改的资料尚未保存，确定关闭页面吗？");
    		isChanged = false;
    	} else {
    		finish();
    	}
    }
	
	/**
     * 监控按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consume = true;
        // Only the back key's ACTION_UP is intercepted; the down event and all other keys go to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	if (isChanged) {//如果基本信息被修改
        		MyToast.makeText(this, "您修改的资料尚未保存，确定关闭页面吗？");
        		isChanged = false;
        	} else {
        		// With no pending edits the up event is dispatched normally, which lets the
        		// activity close as usual.
        		consume = super.dispatchKeyEvent(event);
        	}
        } else {
            consume = super.dispatchKeyEvent(event);
        }
        
        return consume;
    }
	
	/**
	 * 准备获取用户基本资料
	 */
    class QueryBasicInformationAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			//创建自定义转圈进度条
	  		customLoadingDialog = CustomLoadingDialog.createDialog(UpdateBasicInformationActivity.this);
	  		customLoadingDialog.show();
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// The request carries only the action "querybyid" and the user id; the form is filled
			// from the JSON "user" object in the reply.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "querybyid");
			map.put("id", userId);
	  		
	  		String result = HttpUtils_2.requestByPost(url, map);
	  		
	  		return result;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Dismissed before any branch, so the spinner closes on success and on every failure.
			customLoadingDialog.dismiss();
			
			if (result != null && !result.trim().equals("")) {//判断返回的是否是空
	    		
	    		// Prefixing "" turns whatever the parser returns into text, so one string
	    		// comparison handles numeric and string codes alike.
	    		String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
	    		
	    		if ("0".equals(resultCode)) {//0表示成功
	    			// Only code "0" reaches this cast; codes "1002" and "1009" and all other codes
	    			// just show a toast and leave the form hidden.
	    			User user = (User) JsonUtils.getObjectFromJson(result, new User(), "user", 0);
	    			
	    			btn_save.setVisibility(View.VISIBLE);
	    			
	    			// Validation stops at the first failing check in this order: empty name, name
	    			// over 10 chars, then empty sex, hometown, education, birthday and marital
	    			// status.
	    			btn_save.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String name = resume_name.getText().toString().trim();//姓名
		        			String sex = resume_sex.getText().toString().trim();//性别
		        			String hometown = resume_hometown.getText().toString().trim();//籍贯
		        			String education = resume_education.getText().toString().trim();//学历
		        			String birthday = resume_birthday.getText().toString().trim();//出生年月
		        			String marital_status = resume_marital_status.getText().toString().trim();//婚姻状态
		        			
		        			if ("".equals(name)) {
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请填写您的姓名");
		        			} else if (name.length() > 10) {
		        				// The limit counts Java chars via String.length, so 11 characters
		        				// fail while 10 pass.
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请控制姓名长度在10个汉字以内");
		        			}  else if ("".equals(sex)) {
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请选择您的性别");
		        			} else if ("".equals(hometown)) {
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请选择您的籍贯");
		        			} else if ("".equals(education)) {
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请选择您的学历");
		        			} else if ("".equals(birthday)) {
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请填写您的出生年月");
		        			} else if ("".equals(marital_status)) {
		        				MyToast.makeText(UpdateBasicInformationActivity.this, "请选择您的婚姻状况");
		        			} else {
		        				if (NetworkUtil.CheckNetWork(UpdateBasicInformationActivity.this)) {
		        					// The array order is a contract: doInBackground reads name,
		        					// sex, hometown, education, birthday and marital status from
		        					// indexes 0 to 5.
		        					new UpdateBasicInformationAsyncTask().execute(new String[] {
		        							name,
		        							sex,
		        							hometown,
		        							education,
		        							birthday,
		        							marital_status
		        					});
		        				} else {
		        					MyToast.makeText(UpdateBasicInformationActivity.this, "当前设备没有网络连接！");
		        				}
		        			}
							
						}
					});
	    			
	    			layout_table.setVisibility(View.VISIBLE);
	    			
	    			// Fields are filled before the name TextWatcher is attached, so loading server
	    			// values does not mark the form as changed.
	    			resume_name.setText(user.getName());//姓名
	    			resume_sex.setText(user.getSex());//性别
	    			resume_hometown.setText(user.getBirthplace());//籍贯
	    			resume_education.setText(user.getEducation());//学历
	    			resume_birthday.setText(user.getBirth());//出生年月
	    			resume_marital_status.setText(user.getMartialStatus());//婚姻状态
	    			
	    			//为姓名添加监听
        			resume_name.addTextChangedListener(new TextWatcher() {
						
						// Fires on every keystroke in the name box, including edits that restore
						// the original text.
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							isChanged = true;
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						}
					});
	    			
	    		} else if ("1002".equals(resultCode)) {
	    			
	    			MyToast.makeText(UpdateBasicInformationActivity.this, "获取资料失败，请稍后重试");
	    			
	    		} else if ("1009".equals(resultCode)) {
	    			
	    			MyToast.makeText(UpdateBasicInformationActivity.this, getString(R.string.repair_time));
	    			
	    		} else {
	    			
	    			MyToast.makeText(UpdateBasicInformationActivity.this, "获取资料失败，未知错误");
	    			
				}
	    		
	    	} else {
	    		
	    		MyToast.makeText(UpdateBasicInformationActivity.this, "获取资料失败，请检查网络或稍后重试");
	    		
			}
			
		}
		
	}
    
    /**
	 * 准备修改基本资料
	 */
    class UpdateBasicInformationAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			//创建自定义转圈进度条
	  		customLoadingDialog = CustomLoadingDialog.createDialog(UpdateBasicInformationActivity.this);
	  		customLoadingDialog.show();
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			// Sends the same id as the query together with the six validated values under the keys
			// the servlet reads.
			map.put("action", "updateRegistInfo");
			map.put("id", userId);
			map.put("name", params[0]);
			map.put("sex", params[1]);
			map.put("hometown", params[2]);
			map.put("education", params[3]);
			map.put("birthday", params[4]);
			map.put("marital_status", params[5]);
	  		
	  		String result = HttpUtils_2.requestByPost(url, map);
	  		
	  		return result;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Dismissed first so that a failed save leaves the form open and editable for another
			// attempt.
			customLoadingDialog.dismiss();
			
			if (result != null && !result.trim().equals("")) {//判断返回的是否是空
	    		
	    		String resultCode = "" + JsonUtils.getObjectFromJson(result, null, "resultCode", -1);
	    		
	    		if ("0".equals(resultCode)) {//0表示成功
	    			
	    			// Success shows a toast, saves the server's "updateTime" and only then
	    			// finishes the activity.
	    			MyToast.makeText(UpdateBasicInformationActivity.this, "修改资料成功");
	    			
	    			//获取服务端返回时间
	    			String updateTime = "" + JsonUtils.getObjectFromJson(result, null, "updateTime", -1);
	    			
	    			//修改本地资料修改时间为服务器端返回时间
		    		SharedPreferences sp = getSharedPreferences("com.torvovo.cloudresume.activity_user", MODE_PRIVATE);
		    		// commit writes synchronously, so the new updateTime is already stored when
		    		// finish runs.
		    		sp.edit()
			    		.putString("updateTime", updateTime)
			    		.commit();
	    			
	    			finish();
	    			
	    		} else if ("1002".equals(resultCode)){
	    			
	    			// On any non-success code the page stays open and keeps its edits; isChanged
	    			// is left as it was.
	    			MyToast.makeText(UpdateBasicInformationActivity.this, "修改资料失败，请稍后重试");
	    			
	    		} else if ("1009".equals(resultCode)) {
	    			
	    			MyToast.makeText(UpdateBasicInformationActivity.this, getString(R.string.repair_time));
	    			
	    		} else {
	    			
	    			MyToast.makeText(UpdateBasicInformationActivity.this, "修改资料失败，未知错误");
	    			
				}
	    		
	    	} else {
	    		
	    		// A null or blank reply is treated as a network failure, the same way the query
	    		// task treats it.
	    		MyToast.makeText(UpdateBasicInformationActivity.this, "修改资料失败，请检查网络或稍后重试");
	    		
			}
			
		}
		
	}
    
}
