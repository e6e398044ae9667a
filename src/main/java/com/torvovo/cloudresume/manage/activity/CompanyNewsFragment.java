/*
 * Shows the company messages screen and handles its two tappable views. onCreateView inflates the
 * layout and initView binds the widgets, with the fragment itself as click listener. The VIP text
 * only shows a toast, while the edit text opens PublishJobActivity.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.view.MyToast;

public class CompanyNewsFragment extends Fragment implements
        View.OnClickListener {

    private View conterView;

    private TextView tv_header;

    private TextView tv_edit;

    private ImageView iv_companyLogo;

    private TextView tv_companyAuthentication;

    private TextView tv_companyName;

    private TextView tv_lookVip;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container; the view is kept because initView finds every child through it.
        conterView = inflater.inflate(R.layout.fragment_company_news, null);

        // Must run after inflation, since every findViewById call goes through conterView.
        initView();


        return conterView;
    }

    /**
     * Only tv_edit and tv_lookVip get listeners; the logo, authentication and name views are found
     * but not filled here.
     */
    private void initView() {
        tv_header = (TextView) conterView.findViewById(R.id.tv_header);
        tv_header.setText("消息");
        tv_edit = (TextView) conterView.findViewById(R.id.tv_edit);
        tv_edit.setText("发职位");
        tv_edit.setOnClickListener(this);
        iv_companyLogo = (ImageView) conterView.findViewById(R.id.iv_cpmpany_logo);
        tv_companyAuthentication = (TextView) conterView.findViewById(R.id.tv_company_authentication);
        tv_companyName = (TextView) conterView.findViewById(R.id.tv_company_name);
        tv_lookVip = (TextView) conterView.findViewById(R.id.tv_look_vip);
        tv_lookVip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so only the two views registered in initView reach a case.
        switch (v.getId()) {
            case R.id.tv_look_vip:
                MyToast.makeText(getActivity(), "我要查看认证会员特权");
                break;
            case R.id.tv_edit:
                intent = new Intent(getActivity(), PublishJobActivity.class);
                // The comId extra is a fixed string, not read from the fragment's arguments.
                intent.putExtra("comId", "98");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
