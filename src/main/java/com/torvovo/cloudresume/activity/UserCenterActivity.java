/*
 * Settings screen that shows two on/off switches, the size of the image cache and the app version,
 * and sends row taps to the password, phone, version and login screens. onCreate builds the views
 * and listeners first, and only then does getData read the saved switch states. The sound switch
 * is stored in the activity_preferences file and the events-message switch in the activity_user
 * file. Each toggle updates the icon, the text color, the in-memory flag and the stored value
 * together. A user id of 0 on the application object is treated as not logged in, and signing out
 * sets it back to 0.
 */
package com.torvovo.cloudresume.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.MyApplication;
import com.torvovo.cloudresume.util.FileUtil;
import com.torvovo.cloudresume.view.MyToast;

import java.io.File;
import java.text.DecimalFormat;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private MyApplication myApplication;
    private SharedPreferences sharedPreferences;

    private TextView tv_header;
    private Intent intent;
    private TextView tv_chat;
    private ImageView iv_chat;
    private TextView tv_events_message;
    private ImageView iv_events_message;

    private TableRow tr_update_password;
    private TableRow tr_update_phone;
    private TableRow tr_clear_cache;
    private TableRow tr_version_information;
    private TableRow tr_sign_out;
    private TextView tv_clear_cache;
    private TextView tv_version_information;

    /**
     * These mirror the stored switch values so a tap can flip them without rereading preferences;
     * both read as true when nothing is stored.
     */
    private boolean sound;
    private boolean events_message;

    // 缓存图片
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // initView must run before getData, because getData changes the icons and text colors of
        // views that initView looks up.
        initView();
        getData();
    }

    /**
     * Looks up every view, fills in the cache and version labels, and registers this activity as
     * the click listener for the two switch icons and the five table rows.
     */
    private void initView() {
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.my_setting));

        tv_events_message = (TextView) findViewById(R.id.tv_events_message);
        iv_events_message = (ImageView) findViewById(R.id.iv_events_message);
        iv_events_message.setOnClickListener(this);

        tv_chat = (TextView) findViewById(R.id.tv_chat);
        iv_chat = (ImageView) findViewById(R.id.iv_chat);
        iv_chat.setOnClickListener(this);

        tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
        try {
            // Measures the image cache folder under external storage; any exception here is only
            // printed, so the label keeps whatever text the layout gave it.
            File file = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/CloudResume/imagesCache");
            long cacheSize = FileUtil.getFolderSize(file);
            DecimalFormat df = new DecimalFormat("0.00");
            // The size is shown in megabytes with two decimals, e.g. 3,145,728 bytes / 1024 / 1024
            // gives "3.00MB"; a folder that measures zero shows the no-cache message instead.
            if (cacheSize != 0) {
                tv_clear_cache.setText("当前共有缓存"
                        + df.format((double) cacheSize / 1024 / 1024) + "MB");
            } else {
                tv_clear_cache.setText("没有发现缓存文件");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_version_information = (TextView) findViewById(R.id.tv_version_information);
        // Shows the package version name, or an empty string when the lookup fails.
        tv_version_information.setText(getVerName(this));

        tr_update_password = (TableRow) findViewById(R.id.tr_update_password);
        tr_update_password.setOnClickListener(this);
        tr_update_phone = (TableRow) findViewById(R.id.tr_update_phone);
        tr_update_phone.setOnClickListener(this);
        tr_clear_cache = (TableRow) findViewById(R.id.tr_clear_cache);
        tr_clear_cache.setOnClickListener(this);
        tr_version_information = (TableRow) findViewById(R.id.tr_version_information);
        tr_version_information.setOnClickListener(this);
        tr_sign_out = (TableRow) findViewById(R.id.tr_sign_out);
        tr_sign_out.setOnClickListener(this);
    }

    /**
     * Only the off state changes the views here; a missing key reads as true, so with nothing
     * stored both switches keep their layout appearance.
     */
    private void getData() {
        // 查询声音设备是否开启，如果没有设置默认开启
        sharedPreferences = getSharedPreferences(
                "com.torvovo.cloudresume.activity_preferences", MODE_PRIVATE);
        sound = sharedPreferences.getBoolean("sound", true);
        if (!sound) {
            iv_chat.setImageResource(R.drawable.push_off);
            tv_chat.setTextColor(getResources().getColor(
                    R.color.text_color_light_gray));
        }

        // 查询是否需要接受事件消息，如果没有设置默认开启
        sharedPreferences = getSharedPreferences(
                "com.torvovo.cloudresume.activity_user", MODE_PRIVATE);
        events_message = sharedPreferences.getBoolean("receive_events_message",
                true);
        if (!events_message) {
            iv_events_message.setImageResource(R.drawable.push_off);
            tv_events_message.setTextColor(getResources().getColor(
                    R.color.text_color_light_gray));
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks arrive here and are routed by view id; ids without a case are ignored.
        switch (v.getId()) {
            // 处理事件消息是否接受点击事件
            case R.id.iv_events_message:
                // Each branch changes the icon, the text color, the flag and the stored value
                // together, so the screen, memory and the activity_user file agree; commit writes
                // synchronously before the handler returns.
                if (events_message) {
                    iv_events_message.setImageResource(R.drawable.push_off);
                    tv_events_message.setTextColor(getResources().getColor(
                            R.color.text_color_light_gray));
                    events_message = false;
                    sharedPreferences = getSharedPreferences(
                            "com.torvovo.cloudresume.activity_user",
                            MODE_PRIVATE);
                    sharedPreferences
                            .edit()
                            .putBoolean("receive_events_message", false)
                            .commit();
                } else {
                    iv_events_message.setImageResource(R.drawable.push_on);
                    tv_events_message.setTextColor(getResources().getColor(
                            R.color.text_color_black));
                    events_message = true;
                    sharedPreferences = getSharedPreferences(
                            "com.torvovo.cloudresume.activity_user",
                            MODE_PRIVATE);
                    sharedPreferences.edit()
                            .putBoolean("receive_events_message", true)
                            .commit();
                }
                break;
            // 处理声音设备是否开启点击事件
            case R.id.iv_chat:
                // Same toggle pattern as the events switch, but this value lives in the
                // activity_preferences file, so sign-out does not reset it.
                if (sound) {
                    iv_chat.setImageResource(R.drawable.push_off);
                    tv_chat.setTextColor(getResources().getColor(
                            R.color.text_color_light_gray));
                    sound = false;
                    sharedPreferences = getSharedPreferences(
                            "com.torvovo.cloudresume.activity_preferences",
                            MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("sound", false)
                            .commit();
                } else {
                    iv_chat.setImageResource(R.drawable.push_on);
                    tv_chat.setTextColor(getResources().getColor(
                            R.color.text_color_black));
                    sound = true;
                    sharedPreferences = getSharedPreferences(
                            "com.torvovo.cloudresume.activity_preferences",
                            MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("sound", true)
                            .commit();
                }
                break;
            // 处理修改密码点击事件
            case R.id.tr_update_password:
                myApplication = (MyApplication) getApplication();
                // A user id of 0 counts as logged out, so the user gets a login prompt and is sent
                // to the login screen instead of the password screen.
                if (myApplication.getUserId() != 0) {
                    intent = new Intent(this, UpdatePasswordActivity.class);
                    startActivity(intent);
                } else {
                    MyToast.makeText(this, getString(R.string.please_login));
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // 处理修改手机号码点击事件
            case R.id.tr_update_phone:
                myApplication = (MyApplication) getApplication();
                // Same login check as the password row, leading to the phone screen only when a
                // user id is set.
                if (myApplication.getUserId() != 0) {
                    intent = new Intent(this, UpdatePhoneActivity.class);
                    startActivity(intent);
                } else {
                    MyToast.makeText(this, getString(R.string.please_login));
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // 处理清除缓存点击事件
            case R.id.tr_clear_cache:
                // Clears the image loader's disk cache and sets the label to the empty-cache text
                // directly, without measuring the folder again.
                imageLoader.clearDiskCache();
                MyToast.makeText(this, "轻轻一点，什么都没有留下~");
                tv_clear_cache.setText("没有发现缓存文件");
                break;
            // 处理版本信息点击事件
            case R.id.tr_version_information:
                intent = new Intent(this, VersionInformationActivity.class);
                startActivity(intent);
                break;
            // 处理退出点击事件
            case R.id.tr_sign_out:
                myApplication = (MyApplication) getApplication();
                // Sign-out clears every key in activity_user, including receive_events_message, so
                // that switch reads as on again the next time this screen loads, while the sound
                // switch is kept.
                if (myApplication.getUserId() != 0) {
                    MyToast.makeText(this, "退出当前账户成功");
                    sharedPreferences = getSharedPreferences(
                            "com.torvovo.cloudresume.activity_user", MODE_PRIVATE);
                    sharedPreferences.edit().clear().commit();
                    myApplication = (MyApplication) getApplication();
                    myApplication.setUserId(0);
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    // finish removes this screen from the back stack, so going back from the login
                    // screen does not return to these settings.
                    finish();
                } else {
                    // When no one is logged in, the login screen opens on top and this screen
                    // stays open.
                    MyToast.makeText(this, "您尚未登录");
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取版本名称
     */
    public String getVerName(Context context) {
        // Asks the package manager for this app's own package info with no extra flags; on
        // NameNotFoundException it logs the message and returns the empty string.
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
