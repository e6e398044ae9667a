/*
 * Collects one block of text for a calling screen. The title comes from the "header" extra, and a
 * counter under the field shows the current length out of 200. Tapping the confirm area returns
 * the trimmed text as the "result" extra with RESULT_OK, then finishes.
 */
package com.torvovo.cloudresume.manage.activity;

import android.app.Activity;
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

/**
 * 动态内容输入页面
 *
 */
public class NewsContentActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_header, tv_text, tv_requirement_length;
	private FrameLayout layout_text;
	private String header;
	private Intent intent;
	private EditText et_requirement;

	/**
	 * 页面创建时调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_requirement);

		// 获取传递过来的页首标题
		Bundle bundle = getIntent().getExtras();
		// Without extras, header stays null and the header view then shows no text.
		if (bundle != null) {
			header = bundle.getString("header");
		}
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 设置页首内容
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(header);

		// 设置确定按钮文字
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setText(getString(R.string.ok));

		// 添加点击监听
		layout_text = (FrameLayout) findViewById(R.id.layout_text);
		layout_text.setOnClickListener(this);

		// 内容输入框及字数显示
		et_requirement = (EditText) findViewById(R.id.et_requirement);
		tv_requirement_length = (TextView) findViewById(R.id.tv_requirement_length);
		// The counter starts at 0/200, and onTextChanged recomputes it from the whole field on
		// each edit; for example, typing "abc" shows 3/200.
		tv_requirement_length.setText("0/200");
		et_requirement.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String etLength = et_requirement.getText().toString();
				tv_requirement_length.setText(etLength.length() + "/" + 200);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		et_requirement.setHint("为了在手机上更好的显示，一个文本框只能输入200字");
	}

	/**
	 * 事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_text:
			intent = new Intent();
			// Leading and trailing spaces are dropped, so a field holding only spaces returns an
			// empty string.
			intent.putExtra("result", et_requirement.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
