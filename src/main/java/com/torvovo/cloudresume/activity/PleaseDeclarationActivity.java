/*
 * Lets the user type a declaration and returns it to the screen that started this one. The
 * "status" extra picks the header and hint: "job" gives the job wording, and any other value gives
 * the friend wording. A counter label updates on each text change, and the confirm button sends
 * the trimmed text back as "result" with RESULT_OK before finishing.
 */
package com.torvovo.cloudresume.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PleaseDeclarationActivity extends BaseActivity implements View.OnClickListener {
	private Intent intent;
	private TextView tv_header;
	private TextView tv_text;
	private FrameLayout layout_text;
	private EditText et_requirement; // 宣言输入框
	private TextView tv_requirement_length; // 宣言字数提示（x/500）

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_please_declaration);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String status = bundle.getString("status");
			// initView must run first, because the header and the input field it sets up are used
			// just below.
			initView();
			if (status.equals("job")) {
				tv_header.setText(getString(R.string.please_job_declaration));
				et_requirement.setHint(getString(R.string.please_job_declaration_tips));
			} else {
				tv_header.setText(getString(R.string.please_friend_declaration));
				et_requirement.setHint(getString(R.string.please_friend_declaration_tips));
			}
		}
	}

	private void initView() {
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);
		et_requirement = (EditText) findViewById(R.id.et_requirement);
		tv_requirement_length = (TextView) findViewById(R.id.tv_requirement_length);
		// The label shows the current length over 500; the field's own text is measured untrimmed,
		// so 12 typed characters give "12/500".
		tv_requirement_length.setText("0/500");
		et_requirement.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String content = et_requirement.getText().toString();
				tv_requirement_length.setText(content.length() + "/" + "500");
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_text:
			intent = new Intent();
			// Leading and trailing spaces are dropped before the text is returned under "result".
			intent.putExtra("result", et_requirement.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

}
