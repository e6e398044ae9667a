/*
 * Lets the user choose either an open age range ("不限") or a numeric start and end age, and returns
 * the choice to the caller as the "result" extra with RESULT_OK. The flag is_buxian is shared by
 * the toggle button, the two focus listeners and the confirm handler. Pressing the toggle flips
 * the flag and clears both fields, and leaving either field clears the flag again. Confirming
 * while the flag is set ignores the fields; otherwise both fields must be filled and in order.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.view.MyToast;

/**
 * 手动输入年龄范围的activity，结束activity时把年龄范围放在startactivityforresult设计的forresult中返回
 *
 */
public class AgeRangeActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_header;
	private TextView tv_text;
	private Button tv_buxian;
	private EditText et_start_ages;
	private EditText et_end_age;
	/**
	 * The toggle button's background is switched every time this flag changes, so the two stay in
	 * step.
	 */
	private boolean is_buxian = false;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age_range);
		initView();
	}
	
	private void initView() {
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText("年龄范围");
		tv_text = (TextView)findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		tv_text.setOnClickListener(this);
		tv_buxian = (Button)findViewById(R.id.tv_buxian);
		tv_buxian.setOnClickListener(this);
		
		et_start_ages = (EditText)findViewById(R.id.et_start_ages);
		et_end_age = (EditText)findViewById(R.id.et_end_age);
		
		//两个年龄输入框失去焦点时，把不限状态改为未选择
		et_end_age.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A reset happens on losing focus, not gaining it, so typing an age and moving on
				// cancels an open-range choice.
				if(!hasFocus) {
            		is_buxian = false;
    				tv_buxian.setBackgroundResource(R.drawable.desired_position_item_bg_n);
            	}
			}
		});
		
		et_start_ages.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
            		is_buxian = false;
    				tv_buxian.setBackgroundResource(R.drawable.desired_position_item_bg_n);
            	}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tv_text:
			String str;
			// With the flag set, the result is "不限" whatever the fields hold; pressing the toggle
			// has already cleared them.
			if(is_buxian) {					//如果被选中，结果则为不限
				str = "不限";
				intent = new Intent();
	            intent.putExtra("result", str);
	            setResult(RESULT_OK, intent);
        		finish();
			}	
			else {
				String one = et_start_ages.getText().toString();
				String two = et_end_age.getText().toString();
				if(one == null || two == null) {
					MyToast.makeText(this, "年龄范围不完整");
				}
				if(one != null && one.length() > 0 && two != null && two.length() > 0) {
					// Ages are compared as integers, not strings: "9" against "10" passes because
					// 9 is not greater than 10, and equal ages such as "20" and "20" are accepted.
					if(Integer.valueOf(one) > Integer.valueOf(two)) {
						MyToast.makeText(this, "起始年龄不能大于结束年龄！");
					}
					else {
						// The result joins start and end with a hyphen, for example "18" and "35"
						// give "18-35".
						str = one + "-" + two;
						intent = new Intent();
			            intent.putExtra("result", str);
			            setResult(RESULT_OK, intent);
		        		finish();
					}
				}
				else {
					MyToast.makeText(this, "年龄范围不完整");
				}
			}
			break;
		case R.id.tv_buxian:
			if(is_buxian) {
				is_buxian = false;
				tv_buxian.setBackgroundResource(R.drawable.desired_position_item_bg_n);
			}
			else {
				is_buxian = true;
				tv_buxian.setBackgroundResource(R.drawable.desired_position_item_bg_s);
			}
			// Both fields are cleared on every toggle press, whether it selects or deselects, so a
			// later numeric confirm needs the ages typed again.
			et_start_ages.setText("");
			et_end_age.setText("");
			break;
		}
	}
}
