/*
 * Company account registration. The user enters a name, password and phone, picks an account type
 * on ListChooseActivity, and requests an SMS code. GetCodeAsyncTask stores the returned code in
 * MyApplication, and btn_next compares the typed code against it. The next button stays disabled
 * until a code has arrived. On success ComRegisterTask posts the details, opens
 * CompanyWriteBasicInfoActivity with the new comId and the credentials, and finishes this screen.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.ListChooseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.ListChoose;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @use 企业注册
 */
public class CompanyRegisterActivity extends BaseActivity implements
        View.OnClickListener {

    // 是否显示密码
    private boolean passwordIsVisible = false;

    /**
     * userName, userPsw and phone are re-read from the inputs on each code or next click;
     * ComRegisterTask.onPostExecute later reads userName and userPsw from these fields.
     */
    private String userName;

    private String userPsw;

    private String phone;

    private TextView tv_header;

    private TableRow tr_account_type;

    private TextView tv_account_type;

    private Button btn_next;

    private EditText et_name;

    private EditText et_phone_number;

    private EditText et_password;

    private ImageView iv_password;

    private EditText et_verification_code;

    private TextView tv_get_verification_code;

    /**
     * The resend countdown, started only after a non-empty code response.
     */
    private TimeCount timeCount;

    private CustomLoadingDialog customLoadingDialog;

    /**
     * Shared by the account-type picker and the hand-off after registration; each use builds a new
     * Intent.
     */
    private Intent intent;

    //传过来的账号类型
    private String accountType;

    //临时存放每个人选择的结果
    private ArrayList<String> list;

    // 企业注册
    private String urlregister = "http://203.0.113.10:8280/cloudresume_db/restful/com/registCom";

    // 获取短信验证码
    private String urlSMS = "http://203.0.113.10:8280/cloudresume_db/restful/base/getSms2/";

    private String verification_code;

    private MyApplication myApplication;

    /**
     * 生命周期方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_company_register);
        initView();
    }

    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.register));

        tr_account_type = (TableRow) findViewById(R.id.tr_account_type);
        tr_account_type.setOnClickListener(this);
        tv_account_type = (TextView) findViewById(R.id.tv_account_type);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Next starts unclickable and greyed out; GetCodeAsyncTask enables it once a non-empty
        // code response arrives.
        btn_next.setClickable(false);
        btn_next.setBackgroundResource(R.drawable.smssdk_btn_disenable);

        et_name = (EditText) findViewById(R.id.et_name);
        et_password = (EditText) findViewById(R.id.et_password);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);

        iv_password = (ImageView) findViewById(R.id.iv_password);
        iv_password.setOnClickListener(this);

        tv_get_verification_code = (TextView) findViewById(R.id.tv_get_verification_code);
        tv_get_verification_code.setOnClickListener(this);

        // 30000 ms in total with 1000 ms ticks, so onTick runs about once a second while the shown
        // seconds count down from about 30.
        timeCount = new TimeCount(30000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_password:
                // passwordIsVisible holds the current state, so each tap flips it and swaps the
                // icon and input type together.
                if (!passwordIsVisible) {// 隐藏密码的情况

                    passwordIsVisible = true;// 设置标记为true，下次监听点击事件的时候为隐藏密码
                    iv_password.setImageResource(R.drawable.icon_visible);
                    et_password
                            .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                } else {

                    passwordIsVisible = false;// 设置标记为false，下次监听点击事件的时候为显示密码
                    iv_password.setImageResource(R.drawable.icon_invisible);
                    et_password
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // typed text.
                et_password.setSelection(et_password.getText().toString().length());

                break;
            case R.id.tr_account_type:
                list = new ArrayList<String>();
                // The choices come from ListChoose for the given parameter code; the pick comes
                // back under request code 0.
                list = (ArrayList<String>) ListChoose.getParaList(this, 10015);

                intent = new Intent(this, ListChooseActivity.class);
                intent.putExtra("type", "账号类型");
                intent.putStringArrayListExtra("value", list);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_get_verification_code:
                userName = et_name.getText().toString().trim();
                userPsw = et_password.getText().toString().trim();
                phone = et_phone_number.getText().toString().trim();

                // Checks run in order and only the first failing one is shown, e.g. an empty name
                // with a 5-character password reports only the name.
                if ("".equals(userName)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入用户名");
                } else if ("".equals(userPsw)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入密码");
                } else if ("".equals(phone)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入手机号");
                } else if (userName.length() > 18) {
                    // This path caps the name only at 18 characters and checks the phone only by
                    // length.
                    MyToast.makeText(CompanyRegisterActivity.this, "请控制用户名长度在18个汉字以内");
                }else if (userPsw.length() < 6 || userPsw.length() > 12) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请控制密码长度在6~12位");
                } else if (phone.length() != 11) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入正确的手机号");
                }else {
                    // Network is checked before starting the task, so an offline tap only shows a
                    // toast.
                    if (NetworkUtil.CheckNetWork(CompanyRegisterActivity.this)) {
                        new GetCodeAsyncTask().execute();

                    } else {
                        MyToast.makeText(CompanyRegisterActivity.this, "当前设备没有网络连接！");
                    }
                }
                break;
            case R.id.btn_next:
                userName = et_name.getText().toString().trim();
                userPsw = et_password.getText().toString().trim();
                phone = et_phone_number.getText().toString().trim();
                verification_code = et_verification_code.getText().toString().trim();
                // The stored code is the one GetCodeAsyncTask saved; the comparison below is done
                // locally against it.
                myApplication = (MyApplication) getApplication();

                if ("".equals(userName)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入用户名");
                } else if ("".equals(userPsw)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入密码");
                } else if (accountType == null || "".equals(accountType)) {
                    // accountType stays null until a choice returns from ListChooseActivity.
                    MyToast.makeText(CompanyRegisterActivity.this, "请选择账号类型");
                } else if ("".equals(phone)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入手机号");
                } else if ("".equals(verification_code)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入验证码");
                } else if (userName.length() < 3 || userName.length() > 12) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请控制用户名长度在3~12位");
                } else if (userPsw.length() < 6 || userPsw.length() > 12) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请控制密码长度在6~12位");
                } else if (phone.length() != 11) {
                    MyToast.makeText(CompanyRegisterActivity.this, "请输入正确的手机号");
                } else if (!verification_code.equals(myApplication.getRegisterCode())) {
                    MyToast.makeText(CompanyRegisterActivity.this, "验证码不正确");
                } else {
                    myApplication = (MyApplication) getApplication();
                    // Clearing the stored code before the request makes a second tap on next fail
                    // the code check until a new code is fetched, because a non-empty typed code
                    // never equals "".
                    myApplication.setRegisterCode("");
                    if (NetworkUtil.CheckNetWork(CompanyRegisterActivity.this)) {
                        // Argument order must match the params indexes in doInBackground: name,
                        // password, account type, phone.
                        new ComRegisterTask().execute(userName, userPsw, accountType, phone);
                    } else {
                        MyToast.makeText(CompanyRegisterActivity.this, "当前设备没有网络连接！");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 选择某个item的时候的回调函数，主要用于处理结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Non-OK results, such as backing out of the picker, leave the previous account type
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The label shown and the value sent to the server come from separate extras,
                    // "result" and "resultCode".
                    tv_account_type.setText(data.getStringExtra("result"));
                    accountType = data.getStringExtra("resultCode");
                    System.out.println("****输出企业账号类型****" + accountType);
                    break;
                default:
                    break;

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取短信验证码线程
     */
    class GetCodeAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is held in the shared field so onPostExecute can dismiss it; both tasks
            // reuse this field.
            customLoadingDialog = CustomLoadingDialog.createDialog(CompanyRegisterActivity.this);
            customLoadingDialog.show();
            // The phone field is locked during the request and stays locked after a success; it is
            // re-enabled only on failure.
            et_phone_number.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println("****输出获取验证码传入参数****" + phone);
            // The phone is appended straight onto the urlSMS path, and the raw response body is
            // treated as the code itself.
            String result = HttpUtils_2.requestByGet(urlSMS + phone);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
            }
            // A null or blank response counts as failure; any other body becomes the expected
            // code, starts the countdown and enables next.
            if (result != null && !result.trim().equals("")) {

                myApplication = (MyApplication) getApplication();
                myApplication.setRegisterCode(result);

                timeCount.start();
                btn_next.setClickable(true);
                btn_next.setBackgroundResource(R.drawable.app_btn_bg);

            } else {
                MyToast.makeText(CompanyRegisterActivity.this, "获取验证码失败，请检查网络或稍后重试");
                et_phone_number.setEnabled(true);
            }
        }

    }

    /**
     * 企业注册线程
     */
    class ComRegisterTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            customLoadingDialog = CustomLoadingDialog
                    .createDialog(CompanyRegisterActivity.this);
            customLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // 封装注册的信息进json对象
            JSONObject jObj = new JSONObject();
            try {
                // params indexes follow the order of the execute call in onClick.
                jObj.put("loginAccount", params[0]);
                jObj.put("loginPassword", params[1]);
                jObj.put("accountType", params[2]);
                jObj.put("phone", params[3]);
            } catch (JSONException e) {
                // A JSONException here only leaves keys out of jObj; the post below still runs.
                e.printStackTrace();
            }
            System.out.println("****输出企业注册传入参数**loginAccount**" + params[0]);
            System.out.println("****输出企业注册传入参数**accountType**" + params[2]);
            System.out.println("****输出企业注册传入参数**phone**" + params[3]);
            // 向服务器发送注册的信息，并接收返回值
            String result = HttpUtils_2.requestByPost(urlregister, jObj);
            System.out.println("****输出企业注册返回结果****" + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (customLoadingDialog != null) {
                customLoadingDialog.dismiss();
            }
            if (result != null && !result.trim().equals("")) {
                // 通过code的值处理相应的东西
                String resultCode = JsonUtils.getObjectFromJson(result, null,
                        "resultCode", -1) + "";
                // Concatenating with "" turns whatever JsonUtils returns into text, so a numeric 0
                // and a string "0" both match here.
                if ("0".equals(resultCode)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "注册成功，请继续完善企业信息");
                    String comId = JsonUtils.getObjectFromJson(result, null,
                            "comId", -1) + "";
                    intent = new Intent(CompanyRegisterActivity.this,
                            CompanyWriteBasicInfoActivity.class);
                    // The new comId is passed with the entered name, password and account type, so
                    // the next screen receives them.
                    intent.putExtra("comId", comId);
                    intent.putExtra("userName", userName);
                    intent.putExtra("userPsw", userPsw);
                    intent.putExtra("accountType", accountType);
                    startActivity(intent);
                    // Finishing removes the registration screen from the back stack.
                    finish();
                } else if ("1000".equals(resultCode)) {
                    // Codes not listed in this chain produce no message.
                    MyToast.makeText(CompanyRegisterActivity.this, "注册失败，用户名已被占用");
                } else if ("1001".equals(resultCode)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "注册失败，手机号已注册");
                } else if ("1005".equals(resultCode)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "注册失败，缺少参数");
                } else if ("1002".equals(resultCode)) {
                    MyToast.makeText(CompanyRegisterActivity.this, "操作失败");
                }

            } else {
                MyToast.makeText(CompanyRegisterActivity.this, "注册失败，请检查网络或稍后重试");
            }
        }
    }

    /**
     * Drives the resend view: it is disabled while ticking and re-enabled when the countdown
     * finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the view unclickable and shows whole seconds left, e.g. 12400 ms
            // remaining shows 12.
            tv_get_verification_code.setClickable(false);
            tv_get_verification_code.setText(millisUntilFinished / 1000 + "秒后再次发送");
            tv_get_verification_code.setBackgroundResource(R.drawable.smssdk_btn_disenable);

        }

        @Override
        public void onFinish() {
            // Once the countdown ends the view can be tapped again for a new request.
            tv_get_verification_code.setClickable(true);
            tv_get_verification_code.setText("重新获取验证码");
            tv_get_verification_code.setBackgroundResource(R.drawable.app_btn_bg);
        }

    }
}
