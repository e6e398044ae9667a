/*
 * Edits one block of profile text and returns it to the calling activity. The header shows the
 * type extra, the field starts with the comDesc extra, and a counter shows the current length out
 * of 4000. Tapping the confirm area returns the trimmed text under result with RESULT_OK and
 * closes the screen.
 */
package com.torvovo.cloudresume.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvovo.cloudresume.activity.BaseActivity;
import com.torvovo.cloudresume.activity.R;

public class JobProfileActivity extends BaseActivity implements View.OnClickListener
{
	private TextView tv_header, tv_text,tv_profile_length;
	private EditText et_profile;
	private Intent intent;

	private FrameLayout layout_text;
	private String type,desc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_profile);
		// Without extras, desc stays null and the length text below starts at 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			type = bundle.getString("type");
			desc = bundle.getString("comDesc");
		}
		initView();
	}

	private void initView()
	{
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(type);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);
		et_profile = (EditText) findViewById(R.id.et_profile);
		tv_profile_length = (TextView) findViewById(R.id.tv_profile_length);
		et_profile.setText(desc);
		tv_profile_length.setText((desc == null ? 0 : desc.length())+"/"+"4000");
		// The count is recomputed from the whole field on every change, so pastes and deletions
		// are counted too. For example, 12 characters shows 12/4000.
		et_profile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String inputContent = et_profile.getText().toString();
				tv_profile_length.setText(inputContent.length()+"/"+"4000");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
			}
			
			@Override
			public void afterTextChanged(Editable s) {
						
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.layout_text:
			intent = new Intent();
			// Leading and trailing spaces are dropped, so a field holding only spaces comes back
			// as an empty string.
			intent.putExtra("result", et_profile.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
