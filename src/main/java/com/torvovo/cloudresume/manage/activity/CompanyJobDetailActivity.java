/*
 * Shows the detail screen for one company job, using a job id and a status flag taken from the
 * launching Intent's extras. onCreate checks the extras and builds either a failure page or the
 * detail layout. initView then relabels or hides the three operation buttons according to the
 * flag, and for "proceed" it turns the header image-text area into the trigger for a pop-up menu.
 * onClick and onItemClick respond only with toasts, chosen by view id and flag or by menu
 * position.
 */
package com.torvovo.cloudresume.manage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.view.FindPopMenu;
import com.torvovo.cloudresume.view.MyToast;

/**
 * 公司职位详情
 */
public class CompanyJobDetailActivity extends BaseActivity implements  View.OnClickListener, FindPopMenu.OnPopItemClickListener{

    private TextView tv_header,tv_operation1,tv_operation2,tv_operation3;
    private  ImageView iv_edit;
    private FrameLayout more;
    private LinearLayout operation1,operation2,operation3;
    private TextView tv_edit;
    private FindPopMenu moreMenu;
    private String jobId;
    /**
     * Status string from the caller. Values other than "proceed", "offline" and "matured" keep the
     * layout's default labels.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            jobId = data.getString("jobId");
            flag = data.getString("flag");
            // Both extras must be non-empty, otherwise the activity toasts an error and finishes
            // without any content view. A missing Bundle shows the failure page instead, and the
            // activity stays open.
            if (jobId != null && !"".equals(jobId) && flag != null && !"".equals(flag)) {
                initView();
            } else {
                MyToast.makeText(this, getString(R.string.program_exception));
                finish();
            }
        } else {
            initLoadingFailedView();
        }
    }
    private void initLoadingFailedView(){
        setContentView(R.layout.activity_loading_failed_page);
        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.job_details));
    }
    private void initView(){
        setContentView(R.layout.activity_company_job_detail);

        tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText(getString(R.string.job_details));

        // The menu is built for every flag, but only the layout_img_text click opens it, and that
        // click is wired only in the "proceed" branch.
        moreMenu=new FindPopMenu(this);
        moreMenu.addItems(new String[]{"分享职位", "编辑职位", "下线职位"});
        moreMenu.setOnPopItemClickListener(this);

        operation1 = (LinearLayout) findViewById(R.id.ll_job_operation1);
        operation1.setOnClickListener(this);
        operation2 = (LinearLayout) findViewById(R.id.ll_job_operation2);
        operation2.setOnClickListener(this);
        operation3 = (LinearLayout) findViewById(R.id.ll_job_operation3);
        operation3.setOnClickListener(this);

        tv_operation1 = (TextView) findViewById(R.id.tv_operation1);
        tv_operation2 = (TextView) findViewById(R.id.tv_operation2);
        tv_operation3 = (TextView) findViewById(R.id.tv_operation3);

        // "proceed" and "offline" hide the third operation. iv_edit, tv_edit and more are looked
        // up only here, so they stay null for other flags.
        if("proceed".equals(flag)){
            iv_edit = (ImageView) findViewById(R.id.iv_edit);
            iv_edit.setImageResource(R.drawable.resume_info_temp);
            tv_edit = (TextView) findViewById(R.id.tv_edit);
            tv_edit.setText("更多");
            more = (FrameLayout) findViewById(R.id.layout_img_text);
            more.setOnClickListener(this);
            operation3.setVisibility(View.GONE);
            tv_operation1.setText("集结号");
            tv_operation2.setText("发红包");
        }else if("offline".equals(flag)){
            operation3.setVisibility(View.GONE);
            tv_operation1.setText("上线");
            tv_operation2.setText("编辑");
        }else if("matured".equals(flag)){
            tv_operation1.setText("恢复");
            tv_operation2.setText("编辑");
            tv_operation3.setText("删除");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only this button's toast depends on the flag. The second and third buttons always
            // show the same message.
            case R.id.ll_job_operation1:
                if("proceed".equals(flag)){
                    MyToast.makeText(this,"点击了分享");
                }else if("offline".equals(flag)){
                    MyToast.makeText(this,"点击了上线");
                }else if("matured".equals(flag)){
                    MyToast.makeText(this,"点击了恢复");
                }
                break;
            case R.id.ll_job_operation2:
                MyToast.makeText(this,"点击了编辑");
                break;
            case R.id.ll_job_operation3:
                MyToast.makeText(this,"点击了删除");
                break;
            case R.id.layout_img_text:
                // Reachable only for "proceed". The menu drops down anchored under the tapped
                // view.
                moreMenu.showAsDropDown(v);
                break;
        }
    }
    @Override
    public void onItemClick(int position) {
        // Position is the index into the array passed to addItems, so reordering those labels
        // changes which case runs.
        switch (position) {
            case 0:
                MyToast.makeText(this,"你点击了分享");
                break;
            case 1:
                MyToast.makeText(this,"你点击了编辑");
                break;
            case 2:
                MyToast.makeText(this,"你点击了下线");
                break;
        }
    }
}
