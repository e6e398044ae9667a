/*
 * Runs a referral bonus withdrawal screen. The user id, invite number, balance, phone and name
 * arrive as intent extras; the screen shows them and loads earlier account numbers into a list,
 * where tapping a row fills both account fields. Withdrawing requires an SMS code first.
 * GetCodeAsyncTask stores the server reply in MyApplication, starts a 60-second countdown and
 * enables the commit button. onClick then checks the fields against the balance and the stored
 * code, clears that code and posts the withdrawal through GetBonusAsyncTask. On success it returns
 * the new balance through setResult and finishes. All three network tasks share one loading dialog
 * that is created on first use.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.R;
import com.torvovo.cloudresume.entity.CommissionFetchBean;
import com.torvovo.cloudresume.util.HttpUtils_2;
import com.torvovo.cloudresume.util.JsonUtils;
import com.torvovo.cloudresume.util.NetworkUtil;
import com.torvovo.cloudresume.view.CustomLoadingDialog;
import com.torvovo.cloudresume.view.ListViewForScrollView;
import com.torvovo.cloudresume.view.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广奖金提现页面
 */
public class RecommendBonusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built only after a successful withdrawal, to carry the new balance back to the caller.
     */
    private Intent intent;
    /**
     * Fetched from getApplication() where needed; it holds the verification code between
     * GetCodeAsyncTask and the commit check.
     */
    private MyApplication myApplication;
    // 标题栏宿主
    private TextView tv_header;
    private FrameLayout layout_img_text;
    // 账户余额
    private TextView tv_have_amount;
    // 提现金额
    private EditText et_get_amount;
    // 银行卡账号
    private EditText et_account;
    // 确认银行卡账号
    private EditText et_ensure_account;
    //账户姓名
    private TextView tv_name;
    // 验证码
    private EditText et_verification_code;
    // 获取验证码宿主
    private TextView tv_verification_code_get;
    // 提现按钮
    private Button btn_commit;
    // 历史账户记录
    private ListViewForScrollView listview;
    // 等待对话框
    private CustomLoadingDialog customLoadingDialog;
    /**
     * "0" is the value onCreate treats as a missing user, so the screen closes unless the extras
     * replace it.
     */
    private String userId = "0";
    private String inviteNo;
    /**
     * Kept as text; it is shown in the header and parsed with Float.parseFloat as the upper limit
     * for the amount.
     */
    private String haveAmount;
    private String phoneNum;
    private String name;
    // 提现接口
    private String urlGetBonus = "http://203.0.113.10:8280/cloudresume_db/restful/invite/fetchCommission";
    // 获取验证码接口
    private String urlGetCode = "http://203.0.113.10:8280/cloudresume_db/restful/base/getSms2/";
    //获取历史记录
    private String urlGetARecord = "http://203.0.113.10:8280/cloudresume_db/restful/invite/queryHisAccNo";
    /**
     * Filled only by QueryARecordAsyncTask. The adapter and the row click listener index into it
     * by position, so it must exist before the adapter is attached.
     */
    private ArrayList<CommissionFetchBean> recordsList;
    private AccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_bonus);
        // Without extras, or with any required one missing, the screen shows an error and finishes
        // without calling initView, so no listener is ever wired.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("userId");
            inviteNo = bundle.getString("inviteNo");
            haveAmount = bundle.getString("haveAmount");
            phoneNum = bundle.getString("phoneNum");
            name = bundle.getString("name");
            // name is not part of this check; only userId, inviteNo, haveAmount and phoneNum must
            // be present.
            if ("0".equals(userId) || inviteNo == null || haveAmount == null || phoneNum == null) {
                MyToast.makeText(this, getString(R.string.program_exception));
                finish();
            } else {
                initView();
            }
        } else {
            MyToast.makeText(this, getString(R.string.program_exception));
            finish();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Two font spans give a grey label and an orange amount; Html.fromHtml turns the markup
        // into styled text for the TextView.
        String string = "<font color='#787878'>账户余额:</font>" + "<font color= '#ff573c'>"
                + haveAmount + "</font>";
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("推广奖金提现");
        tv_have_amount = (TextView) findViewById(R.id.tv_have_amount);
        tv_have_amount.setText(Html.fromHtml(string));
        et_get_amount = (EditText) findViewById(R.id.et_get_amount);
        et_account = (EditText) findViewById(R.id.et_account);
        et_ensure_account = (EditText) findViewById(R.id.et_ensure_account);
        tv_name = (TextView) findViewById(R.id.tv_name);
        // The prefix "账户姓名：" is exactly five characters, which onClick strips with substring(5) to
        // get the name back.
        tv_name.setText("账户姓名：" + name);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        tv_verification_code_get = (TextView) findViewById(R.id.tv_verification_code_get);
        tv_verification_code_get.setOnClickListener(this);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        // Commit stays inert until GetCodeAsyncTask receives a code and makes it clickable.
        btn_commit.setClickable(false);
        // 60000 ms total with 1000 ms ticks, so the fetch label counts down in whole seconds, e.g.
        // 45000 ms left shows 45.
        timeCount = new TimeCount(60000, 1000);
        listview = (ListViewForScrollView) findViewById(R.id.listview);
        recordsList = new ArrayList<CommissionFetchBean>();
        adapter = new AccountAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Filling both fields from the same record makes the later equality check pass
                // without retyping.
                et_account.setText(recordsList.get(position).getAccountNo());
                et_ensure_account.setText(recordsList.get(position).getAccountNo());
            }
        });
        // History loads only when a connection exists; otherwise the list stays empty for the
        // whole visit.
        if (NetworkUtil.CheckNetWork(this)) {
            new QueryARecordAsyncTask().execute();
        } else {
            MyToast.makeText(this, "当前设备没有网络连接！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:// 提现
                String amount = et_get_amount.getText().toString().trim();
                String account = et_account.getText().toString().trim();
                String ensureAccount = et_ensure_account.getText().toString().trim();
                // Removes the five-character label prefix set in initView, leaving only the
                // account holder's name.
                String name = tv_name.getText().toString().trim().substring(5);
                String code = et_verification_code.getText().toString().trim();
                myApplication = (MyApplication) getApplication();
                // The empty check comes first so parseFloat never sees an empty amount. The amount
                // must lie between 0 and the balance inclusive. With a balance of "120.5", "150"
                // and "-1" are rejected and "0" passes this step.
                if ("".equals(amount)) {
                    MyToast.makeText(this, "请输入提现金额");
                } else if ((Float.parseFloat(amount) > Float.parseFloat(haveAmount)) || (Float.parseFloat(amount) < 0)) {
                    MyToast.makeText(this, "请输入正确的提现金额");
                } else if ("".equals(account)) {
                    MyToast.makeText(this, "请输入银行卡账号");
                } else if ("".equals(ensureAccount)) {
                    MyToast.makeText(this, "请输入确认账号");
                } else if ("".equals(code)) {
                    MyToast.makeText(this, "请输入验证码");
                } else if (!account.equals(ensureAccount)) {
                    MyToast.makeText(this, "两次账号不一致");
                } else if (!code.equals(myApplication.getGetBonusCode())) {
                    MyToast.makeText(this, "验证码不正确");
                } else {
                    myApplication = (MyApplication) getApplication();
                    // Clearing the stored code makes it single-use. An empty code is rejected
                    // earlier, so a second submit needs a fresh code.
                    myApplication.setGetBonusCode("");
                    if (NetworkUtil.CheckNetWork(this)) {
                        // Argument order (amount, account, name) matches params[0..2] in
                        // GetBonusAsyncTask.doInBackground.
                        new GetBonusAsyncTask().execute(amount, account, name);
                    } else {
                        MyToast.makeText(this, "当前设备没有网络连接！");
                    }
                }
                break;
            case R.id.tv_verification_code_get:// 获取验证码
                if (NetworkUtil.CheckNetWork(this)) {
                    // Clears any code typed for an earlier request so it cannot be submitted
                    // against the new one.
                    et_verification_code.setText("");
                    new GetCodeAsyncTask().execute(phoneNum);
                } else {
                    MyToast.makeText(this, "当前设备没有网络连接！");
                }
                break;
        }
    }

    /**
     * 获取验证码异步任务 ————> 请求网络
     */
    class GetCodeAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created lazily and shared by every task; whichever task runs first creates
         * it.
         */
        @Override
        protected void onPreExecute() {
            if (customLoadingDialog == null) {
                customLoadingDialog = CustomLoadingDialog.createDialog(RecommendBonusActivity.this);
            }
            customLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The phone number is appended directly to the URL path as the request target.
            String result = HttpUtils_2.requestByGet(urlGetCode + params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any branch, so it closes on both success and failure.
            customLoadingDialog.dismiss();
            if (result == null || result.trim().equals("")) {
                MyToast.makeText(
                        RecommendBonusActivity.this,
                        "获取验证码失败，请检查网络或稍后重试");
            } else {
                // The raw response body itself becomes the expected code that onClick compares
                // against.
                myApplication = (MyApplication) getApplication();
                myApplication.setGetBonusCode(result);
                // Starting the timer locks the fetch label for 60 seconds. The commit button is
                // enabled and restyled only on this success path.
                timeCount.start();
                btn_commit.setClickable(true);
                btn_commit.setBackgroundResource(R.drawable.app_btn_bg);
            }
        }
    }

    // 倒计时
    private TimeCount timeCount;

    /**
     * 获取验证码 ————> 计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the fetch label is made clickable again and restyled so a
            // new code can be requested.
            tv_verification_code_get.setClickable(true);
            tv_verification_code_get.setText("重新获取验证码");
            tv_verification_code_get.setBackgroundResource(R.drawable.app_btn_bg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the label unclickable, so repeated taps cannot start parallel code
            // requests while the countdown runs.
            tv_verification_code_get.setClickable(false);
            tv_verification_code_get.setText(millisUntilFinished / 1000 + "秒后再次发送");
            tv_verification_code_get.setBackgroundResource(R.drawable.smssdk_btn_disenable);
        }
    }

    /**
     * 提现————>异步任务————>请求网络
     */
    @SuppressWarnings("deprecation")
    class GetBonusAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (customLoadingDialog == null) {
                customLoadingDialog = CustomLoadingDialog.createDialog(RecommendBonusActivity.this);
            }
            customLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The body carries the user and invite ids, a fixed userType of "0", and the amount,
            // account number and account name taken from params.
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", userId);
                obj.put("inviteNo", inviteNo);
                obj.put("userType", "0");
                obj.put("amount", params[0]);
                obj.put("accountNo", params[1]);
                obj.put("accountName", params[2]);
            } catch (JSONException e) {
                // If a put fails, the exception is only printed and the partly filled object is
                // still posted.
                e.printStackTrace();
            }
            String result = HttpUtils_2.requestByPost(urlGetBonus, obj);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            customLoadingDialog.dismiss();
            if (result == null || result.trim().equals("")) {
                MyToast.makeText(RecommendBonusActivity.this,
                        "提现失败，请检查网络或稍后重试");
            } else {
                // Appending "" turns whatever JsonUtils returns into text, so it can be compared
                // with the code strings below.
                String resultCode = JsonUtils.getObjectFromJson(result, null,
                        "resultCode", -1) + "";
                if ("0".equals(resultCode)) {
                    MyToast.makeText(RecommendBonusActivity.this,
                            "提现申请提交成功,审核通过后到账");
                    // totalAmount from the reply becomes the balance handed back under the same
                    // "haveAmount" key the screen was opened with.
                    String balance = JsonUtils.getObjectFromJson(result, null, "totalAmount", -1) + "";
                    intent = new Intent();
                    intent.putExtra("haveAmount",balance);
                    setResult(RESULT_OK, intent);

                    RecommendBonusActivity.this.finish();
                }else if ("1005".equals(resultCode)){
                    MyToast.makeText(RecommendBonusActivity.this,
                            "提现失败，缺少参数");
                }else if ("1002".equals(resultCode)){
                    MyToast.makeText(RecommendBonusActivity.this,
                            "提现失败，操作失败");
                }else if (("1040").equals(resultCode)){
                    MyToast.makeText(RecommendBonusActivity.this,
                            "提现失败，提现日期需在每个月的10~20号");
                }else if (("1041").equals(resultCode)){
                    MyToast.makeText(RecommendBonusActivity.this,
                            "提现失败，提现金额的最小值不低于100元");
                }else {
                    MyToast.makeText(RecommendBonusActivity.this,
                            "提现失败，未知错误");
                }
            }
        }
    }

    /**
     * Loads earlier withdrawal accounts for this user by posting uid and userType "0", then parses
     * the "hisList" array into recordsList.
     */
    class QueryARecordAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (customLoadingDialog == null) {
                customLoadingDialog = CustomLoadingDialog.createDialog(RecommendBonusActivity.this);
            }
            customLoadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", userId);
                obj.put("userType", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String result = HttpUtils_2.requestByPost(urlGetARecord, obj);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            customLoadingDialog.dismiss();
            // An empty or missing reply is ignored without any message, leaving the history list
            // empty.
            if (result == null || result.trim().equals("")) {
                //网终数据有误
            } else {
                String resultCode = JsonUtils.getObjectFromJson(result, null,
                        "resultCode", -1) + "";
                if ("0".equals(resultCode)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jArray = jsonObject.getJSONArray("hisList");
                        // Each array element is turned back into a JSON string and mapped by Gson
                        // onto CommissionFetchBean. Records are appended, not replaced; this task
                        // runs once, from initView.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject arr = jArray.getJSONObject(i);
                            Gson gson = new Gson();
                            CommissionFetchBean commission = gson.fromJson(arr.toString(), CommissionFetchBean.class);
                            recordsList.add(commission);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int size = recordsList.size();
                    // Notifies once after the loop so the list redraws with every parsed record.
                    adapter.notifyDataSetChanged();
                } else if ("1005".equals(resultCode)) {

                }
            }
        }
    }

    /**
     * 加载历史记录
     */
    class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private AccountAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count tracks recordsList directly, so the list is empty until the history task
            // adds records and notifies.
            return recordsList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountViewHolder accountViewHolder;
            // A row is inflated only when none is recycled; its two TextViews are cached in the
            // tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_account_record, null);
                accountViewHolder = new AccountViewHolder();
                accountViewHolder.tv_name =
                        (TextView) convertView.findViewById(R.id.tv_name);
                accountViewHolder.tv_account =
                        (TextView) convertView.findViewById(R.id.tv_account);
                convertView.setTag(accountViewHolder);
            } else {
                accountViewHolder = (AccountViewHolder) convertView.getTag();
            }
            // Each row shows the account holder name and account number of the record at its
            // position.
            accountViewHolder.tv_name.
                    setText(recordsList.get(position).getAccountName());
            accountViewHolder.tv_account.
                    setText(recordsList.get(position).getAccountNo());
            return convertView;
        }
    }

    /**
     * Holds one row's two TextViews, stored as the row's tag by AccountAdapter.getView.
     */
    public class AccountViewHolder {
        public TextView tv_name;
        public TextView tv_account;
    }
}
