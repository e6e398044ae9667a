/*
 * Lets the user type a work requirement, showing its length as a live "n/200" counter. Tapping the
 * header's text button returns the trimmed text under the "result" extra with RESULT_OK and closes
 * the screen.
 */
package com.torvovo.cloudresume.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.R;

public class WorkRequirementActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_header;//标题
	private TextView tv_text, tv_requirement_length;//保存
	private FrameLayout layout_text;
	private EditText et_requirement;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_requirement);
		initView();
	}
	
	private void initView(){
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.work_requirement));
		tv_text = (TextView)findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		layout_text = (FrameLayout)findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);
		et_requirement = (EditText)findViewById(R.id.et_requirement);
		tv_requirement_length = (TextView)findViewById(R.id.tv_requirement_length);
		// The counter starts at 0 because the field starts empty. The text watcher then updates it
		// on every edit.
		tv_requirement_length.setText("0/200");
		et_requirement.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The count comes from the field's whole current text and includes spaces. Those
				// are counted even though leading and trailing ones are trimmed from the returned
				// result.
				String content = et_requirement.getText().toString();
				tv_requirement_length.setText(content.length() + "/" + "200");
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
	
	@Override
	public void onClick(View v) {
		// Only layout_text has this listener set, so it is the only case that needs handling.
		switch (v.getId()) {
		case R.id.layout_text:
			intent = new Intent();
			// The caller reads the value from the "result" extra of the returned intent.
			// Whitespace-only input comes back as an empty string.
			intent.putExtra("result", et_requirement.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
