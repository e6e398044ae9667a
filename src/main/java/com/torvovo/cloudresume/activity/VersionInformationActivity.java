/*
 * Version screen that shows the installed version and the last known update state, offers a manual
 * update check through the Umeng update agent, and links to the guide pages. initView reads the
 * update state from the activity_temp preference file. The check's listener writes or removes that
 * same key, so the label on the next visit reflects the latest check, and it also updates the
 * label while the screen is open.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torvovo.cloudresume.view.MyToast;

public class VersionInformationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_header;
    private TextView tv_version_number;
    private TextView tv_update_status;
    private TableRow tr_check_update;
    private TableRow tr_welcome_page;

    private Intent intent;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_information);
        initView();
    }

    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.version_information));

        tv_version_number = (TextView) findViewById(R.id.tv_version_number);
        // The version name gets a "v" prefix, e.g. a version name of 1.2 shows "v1.2", and only
        // "v" if the lookup fails.
        tv_version_number.setText("v" + getVerName(this));

        // 查询版本更新状态
        tv_update_status = (TextView) findViewById(R.id.tv_update_status);
        sharedPreferences = getSharedPreferences(
                "com.torvovo.cloudresume.activity_temp", MODE_PRIVATE);
        // Only the exact stored string marks a new version; a missing key gives the empty default,
        // which shows the latest-version text.
        String update_status = sharedPreferences.getString("update_status", "");
        if ("发现新版本".equals(update_status)) {
            tv_update_status.setText(getString(R.string.discover_new_version));
            tv_update_status.setTextColor(getResources().getColor(R.color.update_status_red));
        } else {
            tv_update_status.setText(getString(R.string.is_the_latest_version));
            tv_update_status.setTextColor(getResources().getColor(R.color.header_color_light));
        }
        tr_check_update = (TableRow) findViewById(R.id.tr_check_update);
        tr_check_update.setOnClickListener(this);
        tr_welcome_page = (TableRow) findViewById(R.id.tr_welcome_page);
        tr_welcome_page.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_check_update:
                // 手动检测更新，检测到新版本后弹出对话框
                UmengUpdateAgent.setDefault();
                UmengUpdateAgent.setUpdateAutoPopup(false);
                // The listener is set before forceUpdate starts the check, so the result of this
                // check reaches it.
                UmengUpdateAgent
                        .setUpdateListener(new UmengUpdateListener() {
                            @Override
                            public void onUpdateReturned(int updateStatus,
                                    UpdateResponse updateInfo) {
                                // Status 0 shows the dialog and saves the state. Status 1 clears
                                // it and toasts, status 3 only toasts. Any other status is ignored
                                // with no feedback.
                                switch (updateStatus) {
                                    case 0: // has update
                                        UmengUpdateAgent.showUpdateDialog(
                                                VersionInformationActivity.this,
                                                updateInfo);
                                        tv_update_status.setText("发现新版本");
                                        tv_update_status.setTextColor(getResources().getColor(R.color.update_status_red));
                                        // 临时存储更新状态
                                        sharedPreferences = getSharedPreferences(
                                                "com.torvovo.cloudresume.activity_temp",
                                                MODE_PRIVATE);
                                        // The "update found" state is written here and cleared
                                        // when a later check reports no update.
                                        sharedPreferences.edit()
                                                .putString("update_status", "发现新版本")
                                                .commit();
                                        break;
                                    case 1: // has no update
                                        tv_update_status.setText(getString(R.string.is_the_latest_version));
                                        tv_update_status.setTextColor(getResources().getColor(R.color.header_color_light));
                                        // Uses the sharedPreferences field as set by initView or
                                        // by an earlier status-0 result; both point at the
                                        // activity_temp file.
                                        sharedPreferences.edit()
                                                .remove("update_status")
                                                .commit();
                                        MyToast.makeText(VersionInformationActivity.this, "已是最新版本，无需更新");
                                        break;
                                    case 3: // time out
                                        MyToast.makeText(VersionInformationActivity.this, "访问服务器超时");
                                        break;
                                }
                            }
                        });
                // forceUpdate starts the check right away, and its result comes back through the
                // listener registered above.
                UmengUpdateAgent.forceUpdate(this);
                break;
            case R.id.tr_welcome_page:
                // 进入引导页面
                intent = new Intent(this, GuideActivity
                        .class);
                // Marks the guide launch with this screen's name under the "flag" extra.
                intent.putExtra("flag", "VersionInformationActivity");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取版本名称
     */
    public String getVerName(Context context) {
        // Same lookup as on the settings screen: an empty string when the package is not found,
        // with the error logged.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("版本名称获取异常", e.getMessage());
        }
        return verName;
    }
}
