/*
 * Lets a company send one applicant an interview notice for one job. The Intent extras name the
 * company, the job and the user, and before showing the form the page asks the server whether that
 * notice was already sent. onCreate checks the extras and calls initLoadingView, which shows a
 * loading dialog and runs QueryPushStautsAsyncTask. Only a "0" result code makes that task swap in
 * the form layout through initview and set up the send button. The button checks the chosen time
 * and the address, then runs PushAsyncTask, which posts the notice to the same URL.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ManageUtil;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知面试
 */
public class NotificationDetailActivity extends BaseActivity implements
        View.OnTouchListener {

    private String comName;
    private int comId;
    private int jobId;
    private String jobName;
    private int uId;
    private String userName;
    private String address;
    private String informtimes;
    private String applyStatus;
    /**
     * Single endpoint for both the status query and the push; the two requests differ only by
     * their "action" field.
     */
    private String url = "http://203.0.113.10:8280/cloudresume_db/restful/pushMessageServlet";
    private TableLayout layout_table;
    private TextView tv_header, notice_comName, notice_job, notice_time;
    private EditText ed_address;
    private Button pushBtn;
    private TableRow tr_time;
    private LinearLayout layout_loding;
    /**
     * Shared by both tasks: whichever task ran last holds the reference, and each onPostExecute
     * dismisses the dialog it finds here.
     */
    private CustomLoadingDialog customLoadingDialog;
    private Intent intent;
    private int deviceType;
    /**
     * Set by any edit of the address field. Choosing a time does not set it. It is cleared by the
     * first back press, so that press only warns and the next one closes the page.
     */
    private boolean isChanged = false;// 记录页面是否做出了改变

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comName = bundle.getString("comName");
            comId = bundle.getInt("comId");
            jobId = bundle.getInt("jobId");
            jobName = bundle.getString("jobName");
            uId = bundle.getInt("userId");
            userName = bundle.getString("userName");
            deviceType = bundle.getInt("deviceType");
            // Bundle.getInt returns 0 for a missing key, so the zero checks catch absent ids as
            // well as null names. deviceType is not checked and may stay 0.
            if (comName != null && comId != 0 && jobName != null && jobId != 0
                    && uId != 0 && userName != null) {
                initLoadingView();
            } else {
                MyToast.makeText(this,
                        getString(R.string.program_exception));
                finish();
            }
        } else {
            // A missing bundle leaves the user on the failure page instead of closing it, unlike
            // the incomplete-extras branch above.
            initLoadingFailedView();
        }
    }

    /**
     * Replaces the loading layout with the form, so it must run before pushBtn, ed_address or
     * notice_time are touched. QueryPushStautsAsyncTask calls it first for that reason.
     */
    private void initview() {
        setContentView(R.layout.activity_notification_detail);

        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("通知面试");

        pushBtn = (Button) findViewById(R.id.notice_save);

        notice_comName = (TextView) findViewById(R.id.notice_com_name);
        notice_comName.setText(comName);
        notice_job = (TextView) findViewById(R.id.notice_job);
        notice_job.setText(jobName);
        ed_address = (EditText) findViewById(R.id.edit_address);
        notice_time = (TextView) findViewById(R.id.notice_time);
        tr_time = (TableRow) findViewById(R.id.tr_time);
        // The whole time row opens the picker through onTouch; the time text itself is never
        // typed.
        tr_time.setOnTouchListener(this);
        // 监听面试地址EditText输入是否改变
        ed_address.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isChanged = true;
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initLoadingFailedView() {
        setContentView(R.layout.activity_loading_failed_page);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.job_basic_information));
    }

    /**
     * The loading page stays on screen until the status query answers. Its own loading layout is
     * hidden because the dialog below shows progress instead.
     */
    private void initLoadingView() {
        setContentView(R.layout.activity_loading_page);

        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.job_basic_information));

        layout_loding = (LinearLayout) findViewById(R.id.layout_loding);
        layout_loding.setVisibility(View.GONE);
        // 加载自定义的dialog
        customLoadingDialog = CustomLoadingDialog.createDialog(this);
        customLoadingDialog.show();
        if (NetworkUtil.CheckNetWork(this)) {
            // 开启异步加载通知面试状态
            new QueryPushStautsAsyncTask().execute("" + jobId, "" + uId);
        } else {
            MyToast.makeText(this, "当前设备没有网络连接！");
            initLoadingFailedView();
        }
    }


    /**
     * Asks the server whether this job and user already have a notice. The result decides whether
     * the form is shown and whether the button can send.
     */
    class QueryPushStautsAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "hasPushMsg");
            map.put("jobId", params[0]);
            map.put("userId", params[1]);
            String result = HttpUtils_2.requestByPost(
                    url, map);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
            }
            // A null or blank reply counts as a network failure. The page then stays on the
            // loading layout with only a toast.
            if (result != null && !result.trim().equals("")) {
                // Concatenating with "" turns the parsed value into text, so numeric and string
                // codes both compare against "0", "1002" and "1009".
                String resultCode = ""
                        + JsonUtils.getObjectFromJson(result, null,
                                "resultCode", -1);
                if ("0".equals(resultCode)) {
                    applyStatus =  ""
                            + JsonUtils.getObjectFromJson(result, null,"applyStatus", -1);
                    // The form is built only on success, before the button is read. Every other
                    // code leaves the loading layout in place.
                    initview();
                    // Only the exact string "true" marks the notice as sent. In that case the
                    // button is relabelled and gets no click listener, so pressing it sends
                    // nothing.
                    if (applyStatus.equals("true")) {
                        pushBtn.setText("已通知");
                    } else {
                        pushBtn.setText(R.string.cloud_resume_inform_interview);
                        pushBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                address = ed_address.getText().toString();
                                informtimes = notice_time.getText().toString();
                                // Checks run in a fixed order and stop at the first failure: time
                                // first, then an empty address, then an address over 15 characters
                                // of any kind.
                                if ("".equals(informtimes)) {
                                    MyToast.makeText(
                                            NotificationDetailActivity.this,
                                            "请填写面试时间");
                                } else if ("".equals(address)) {
                                    MyToast.makeText(
                                            NotificationDetailActivity.this,
                                            "请填写面试地点");
                                } else if (address.length() > 15) {
                                    MyToast.makeText(
                                            NotificationDetailActivity.this,
                                            "请控制面试地点长度在15个汉字以内");
                                } else {
                                    if (NetworkUtil
                                            .CheckNetWork(NotificationDetailActivity.this)) {
                                        // The eight arguments must keep this order, because
                                        // PushAsyncTask reads them by position as params[0] to
                                        // params[7].
                                        new PushAsyncTask()
                                                .execute(
                                                        "" + jobId,
                                                        jobName,
                                                        ""
                                                                + comId,
                                                        comName,
                                                        userName,
                                                        "" + deviceType,
                                                        address,
                                                        informtimes);
                                    } else {
                                        MyToast.makeText(
                                                NotificationDetailActivity.this,
                                                "当前设备没有网络连接！");
                                    }
                                }
                            }
                        });
                    }
                }else if("1002".equals(resultCode)){
                    MyToast.makeText(
                            NotificationDetailActivity.this,
                            "查询失败，请稍后重试");
                } else if ("1009".equals(resultCode)) {
                    MyToast.makeText(NotificationDetailActivity.this,getString(R.string.repair_time));
                }else {
                    MyToast.makeText(
                            NotificationDetailActivity.this,
                            "查询失败，未知错误");
                }
            } else {
                MyToast.makeText(NotificationDetailActivity.this,
                        "通知失败，请检查网络或稍后重试");
            }
        }
    }

    /**
     * Sends the interview notice. The company type is read from ManageUtil at send time rather
     * than taken from the extras.
     */
    class PushAsyncTask extends AsyncTask<String, Void, String> {
        // 在后台任务开始之前编辑一些界面
        @Override
        protected void onPreExecute() {
            // 加载自定义的dialog
            customLoadingDialog = CustomLoadingDialog
                    .createDialog(NotificationDetailActivity.this);
            customLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", "pushNotificationMsg");
            map.put("comType", ManageUtil.newInstance(NotificationDetailActivity.this).getComType());
            map.put("jobId", params[0]);
            map.put("jobName", params[1]);
            map.put("comId", params[2]);
            map.put("comName", params[3]);
            map.put("userName", params[4]);
            map.put("deviceType", params[5]);
            map.put("address", params[6]);
            map.put("informtimes", params[7]);
            String result = HttpUtils_2.requestByPost(
                    url, map);
            return result;
        }

        /**
         * Every outcome ends in a toast only. The page stays open and the button stays active
         * after a success.
         */
        @Override
        protected void onPostExecute(String result) {
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
            }
            if (result != null && !result.trim().equals("")) {
                String resultCode = ""
                        + JsonUtils.getObjectFromJson(result, null,
                                "resultCode", -1);
                if ("0".equals(resultCode)) {
                    MyToast.makeText(
                            NotificationDetailActivity.this,
                            "通知面试成功，请耐心等待用户回应！");
                } else if("1002".equals(resultCode)){
                    MyToast.makeText(
                            NotificationDetailActivity.this,
                            "通知失败，请稍后重试");
                } else if ("1009".equals(resultCode)) {
                    MyToast.makeText(NotificationDetailActivity.this,getString(R.string.repair_time));
                }  else {
                    MyToast.makeText(NotificationDetailActivity.this,"通知失败，未知错误");
                }
            } else {
                MyToast.makeText(NotificationDetailActivity.this,
                        "通知失败，请检查网络或稍后重试");
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a dialog, so one touch gesture opens one dialog rather than one
        // per move or release event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View view = View.inflate(this, R.layout.data_time_dialog,
                    null);
            final DatePicker datePicker = (DatePicker) view
                    .findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view
                    .findViewById(R.id.time_picker);
            builder.setView(view);

            // The pickers start at today's date and the current hour, with minutes set to 0.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(0);

            // onTouch is registered only on tr_time, so this check always holds here. A dialog for
            // any other view would have no confirm button.
            if (v.getId() == R.id.tr_time) {
                builder.setTitle("请选择面试时间");
                builder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                StringBuffer sb = new StringBuffer();
                                // The month is zero-based in DatePicker, so 1 is added. For
                                // example, 2024, month 2, day 5 at 9:30 gives "2024-03-05
                                // 09:30:00". Hour and minute are zero-padded.
                                sb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));
                                sb.append(" ");
                                sb.append(String.format("%02d:%02d:00",
                                        timePicker.getCurrentHour(),
                                        timePicker.getCurrentMinute()));
                                // The formatted text becomes informtimes when the button is
                                // pressed, and it is sent to the server as is.
                                notice_time.setText(sb);
                                dialog.cancel();
                            }
                        });
            }
            Dialog dialog = builder.create();
            dialog.show();
        }
        // Returning true consumes every touch on the row, so the row's own click handling never
        // runs.
        return true;
    }

    @Override
    public void onBackClick(View view) {
        // The first press with pending changes only warns and clears the flag; the next press
        // reaches finish().
        if (isChanged) {
            MyToast.makeText(NotificationDetailActivity.this,
                    "您还没有通知面试，确定关闭页面吗？");
            isChanged = false;
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is intercepted. Returning true there stops the default
        // back handling for that one press, which matches onBackClick.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (isChanged) {
                MyToast.makeText(NotificationDetailActivity.this,
                        "您还没有通知面试，确定关闭页面吗？");
                isChanged = false;
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
